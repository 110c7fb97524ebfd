/*
 * Implements the MyBatis Cache interface by keeping each cache region as one Redis hash whose key
 * is the region id, with all access going through a RedisCache bean from the Spring application
 * context. Each cache key becomes a hash field by taking the MD5 hex of its toString(), so get,
 * put and remove reach the same field for equal key strings. The RedisCache is looked up once, on
 * first use, and is then shared by every instance.
 */
package org.melrevia.data.access.mybatis.cache;

import com.google.common.base.Preconditions;

import java.util.Objects;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.ibatis.cache.Cache;
import org.melrevia.common.spring.ApplicationContextHolder;
import org.melrevia.data.cache.redis.RedisCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RepositoryCache implements Cache {
    private static final Logger logger = LoggerFactory.getLogger(RepositoryCache.class);

    /**
     * Per-instance lock handed out through getReadWriteLock; no method in this class takes it
     * itself.
     */
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    /**
     * Serves as the Redis hash key for every operation; it is not final because setCachePrefix
     * rewrites it.
     */
    private String id;

    /**
     * Static, so one looked-up bean serves every cache region; volatile so the double-checked
     * lookup in getRedisCache publishes it fully to other threads.
     */
    private static volatile RedisCache redisCache;

    public RepositoryCache(String id) {
        Preconditions.checkNotNull(id, "Repository cache instances require an ID");
        this.id = id;
        logger.info("Initialized repository cache instances [{}]", id);
    }

    public void setCachePrefix(String cachePrefix) {
        // The prefix goes in front of the current id, e.g. prefix "app" and id "UserMapper" give
        // "app:UserMapper"; a second call stacks, giving "x:app:UserMapper". Entries written
        // before the call stay under the old hash key and are no longer reached.
        StringBuffer cacheKey = new StringBuffer();
        cacheKey.append(cachePrefix);
        cacheKey.append(":");
        cacheKey.append(id);
        this.id = cacheKey.toString();
        logger.info("Set repository cache prefix to [{}]", id);
    }

    @Override
    public void clear() {
        if (logger.isDebugEnabled()) {
            logger.debug("Repository cache clear: [{}]", id);
        }
        // Deleting the hash key drops every entry of this region in one step.
        getRedisCache().del(id);
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public Object getObject(Object key) {
        final String strKey = toHexString(key);
        if (logger.isDebugEnabled()) {
            logger.debug("Repository cache getObject: [{}.{}]", this.getId(), strKey);
        }
        return getRedisCache().hget(id, strKey);
    }

    @Override
    public ReadWriteLock getReadWriteLock() {
        return this.readWriteLock;
    }

    @Override
    public int getSize() {
        if (logger.isDebugEnabled()) {
            logger.debug("Repository cache getSize: [{}]", id);
        }
        // The hash length is narrowed to int to match the Cache interface.
        return (int) getRedisCache().hlen(id);
    }

    @Override
    public void putObject(Object key, Object value) {
        final String strKey = toHexString(key);
        if (logger.isDebugEnabled()) {
            logger.debug("Repository cache putObject: [{}.{}], value: [{}]", this.getId(), strKey, value);
        }
        getRedisCache().hset(id, strKey, value);
    }

    @Override
    public Object removeObject(Object key) {
        final String strKey = toHexString(key);
        if (logger.isDebugEnabled()) {
            logger.debug("Repository cache removeObject: [{}.{}]", this.getId(), strKey);
        }
        return getRedisCache().hdel(id, strKey);
    }

    // Hash field name: MD5 hex digest of the MyBatis cache key
    private static String toHexString(Object key) {
        // A null key fails here with a NullPointerException, and two keys whose toString() is
        // equal share one field.
        return DigestUtils.md5Hex(key.toString());
    }

    private static RedisCache getRedisCache() {
        // Double-checked: the unlocked test skips the lock once the bean is set, and the locked
        // test stops two threads from both doing the lookup.
        if (Objects.isNull(redisCache)) {
            synchronized (RepositoryCache.class) {
                if (Objects.isNull(redisCache)) {
                    redisCache = ApplicationContextHolder.getBean(RedisCache.class);
                    // If the lookup returns null this throws, and the field stays null, so the
                    // next call tries the lookup again.
                    Preconditions.checkNotNull(redisCache, "Not found instance of 'RedisCache'");
                }
            }
        }
        return redisCache;
    }
}
