package org.melrevia.data.cache.operation;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.melrevia.common.util.JsonUtils;
import org.melrevia.data.cache.redis.RedisCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @描述: 对象缓存操作
 */
public class ObjectCacheOperation {

    private static final Logger logger = LoggerFactory.getLogger(ObjectCacheOperation.class);

    private RedisCache redisCache;

    private String key;

    private Class<?> typeClazz;

    public ObjectCacheOperation(RedisCache redisCache) {
        this.redisCache = redisCache;
    }

    /**
     * The key and type are stored on this instance and reused by orElseGet, so call this first. A
     * blank key throws IllegalArgumentException.
     */
    public <T> ObjectCacheOperation key(String key, Class<T> typeClazz) {
        Preconditions.checkArgument(StringUtils.isNotBlank(key), "缓存键不能为空");
        this.key = key;
        this.typeClazz = typeClazz;
        return this;
    }

    /**
     * Returns the cached value if present, else the supplier's value, writing it only when refresh
     * is true. A failed cache read counts as a miss, and a failed write still returns the value. A
     * null supplier result or null object, or an exception from the supplier, logs and returns
     * null.
     */
    public <T extends Serializable> T orElseGet(Supplier<CacheSupplier<T>> other) {
        try {
            Optional<T> object = Optional.empty();
            try {
                object = redisCache.get(key, typeClazz);
            } catch (Exception e) {
                logger.error("缓存异常", e);
            }
            if (object.isPresent()) {
                logger.info("从缓存获取对象成功，键：{}，值：{}", key, JsonUtils.getJson(object));
                return object.get();
            }
            // 没有缓存时通过提供器获取对象
            CacheSupplier<T> t = other.get();
            if (Objects.nonNull(t) && Objects.nonNull(t.getObject())) {
                // 写入缓存后返回
                if (t.isRefresh()) {
                    try {
                        redisCache.set(key, t.getObject(), t.getExpireSeconds());
                        logger.info("缓存对象成功，键：{}，值：{}，过期秒数：{}", key, JsonUtils.getJson(t.getObject()), t.getExpireSeconds());
                    } catch (Exception e) {
                        logger.error("缓存异常", e);
                    }
                    return t.getObject();
                }
                // 不需要刷新缓存直接返回
                logger.info("不执行缓存刷新直接返回，键：{}，值：{}", key, JsonUtils.getJson(t.getObject()));
                return t.getObject();
            }
        } catch (Exception e) {
            logger.error("缓存异常", e);
        }
        logger.info("未能成功获取到任何对象：{}", key);
        return null;
    }

}
