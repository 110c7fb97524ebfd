/*
 * Holds the value a supplier produces on a cache miss, with its expiry in seconds and a flag
 * saying whether to write it to the cache. ObjectCacheOperation and StringCacheOperation call the
 * supplier on a miss and return getObject(). They pass getExpireSeconds() to the cache write only
 * when isRefresh() is true.
 */
package org.melrevia.data.cache.operation;

import java.io.Serializable;

/**
 * @描述: 缓存提供器
 */
public class CacheSupplier<T> implements Serializable {

    private static final long serialVersionUID = -8880491880800615895L;

    /**
     * 缓存值
     */
    private T object;

    /**
     * 超时时间（单位：秒）
     */
    private int expireSeconds;

    /**
     * 是否写入缓存
     * true 需要缓存；false 不需要缓存，直接返回数据
     */
    private boolean refresh;

    public CacheSupplier(T object, int expireSeconds) {
        // Refresh defaults to true, so a value built this way is written to the cache.
        this(object, expireSeconds, true);
    }

    public CacheSupplier(T object, int expireSeconds, boolean refresh) {
        this.object = object;
        this.expireSeconds = expireSeconds;
        this.refresh = refresh;
    }

    public CacheSupplier(T object, boolean refresh) {
        // Expiry is left at 0 here.
        this(object, 0, refresh);
    }

    /**
     * Leaves object null and refresh false, and the operations treat a null object as nothing
     * found.
     */
    public CacheSupplier() {
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public int getExpireSeconds() {
        return expireSeconds;
    }

    public void setExpireSeconds(int expireSeconds) {
        this.expireSeconds = expireSeconds;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

}
