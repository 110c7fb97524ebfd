package org.melrevia.data.cache.operation;

import com.google.common.base.Preconditions;

import java.util.Objects;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.melrevia.data.cache.redis.RedisCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @描述: 字符串缓存操作
 */
public class StringCacheOperation {

    private static final Logger logger = LoggerFactory.getLogger(StringCacheOperation.class);

    /**
     * Truncation length for logged values; a 300-character value logs as its first 255 characters
     * plus "...".
     */
    private static final int PRINT_LIMIT = 255;

    private RedisCache redisCache;

    private String key;

    public StringCacheOperation(RedisCache redisCache) {
        this.redisCache = redisCache;
    }

    public StringCacheOperation key(String key) {
        Preconditions.checkArgument(StringUtils.isNotBlank(key), "缓存键不能为空");
        this.key = key;
        return this;
    }

    /**
     * A blank cached value counts as a miss and calls the supplier again. A blank supplier result
     * is never cached. A failed cache read counts as a miss, and a failed write still returns the
     * value. Other failures and misses return "" rather than null, so callers need no null check.
     */
    public String orElseGet(Supplier<CacheSupplier<String>> other) {
        try {
            String value = null;
            try {
                value = redisCache.getString(key);
            } catch (Exception e) {
                logger.error("缓存异常", e);
            }
            if (StringUtils.isNotBlank(value)) {
                logger.info("从缓存获取字符串成功，键：{}，值：{}", key, toLimitString(value));
                return value;
            }
            // 没有缓存时通过提供器获取字符串
            CacheSupplier<String> t = other.get();
            if (Objects.nonNull(t) && StringUtils.isNotBlank(t.getObject())) {
                // 写入缓存后返回
                if (t.isRefresh()) {
                    try {
                        redisCache.setString(key, t.getObject(), t.getExpireSeconds());
                        logger.info("缓存字符串成功，键：{}，值：{}，过期秒数：{}", key, toLimitString(t.getObject()), t.getExpireSeconds());
                    } catch (Exception e) {
                        logger.error("缓存异常", e);
                    }
                    return t.getObject();
                }
                // 不需要刷新缓存直接返回
                logger.info("不执行缓存刷新直接返回，键：{}，值：{}", key, toLimitString(t.getObject()));
                return t.getObject();
            }
        } catch (Exception e) {
            logger.error("缓存异常", e);
        }
        logger.info("未能成功获取到任何值：{}", key);
        return "";
    }

    private String toLimitString(String value) {
        return value.length() <= PRINT_LIMIT ? value : value.substring(0, PRINT_LIMIT) + "...";
    }

}
