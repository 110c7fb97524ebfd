package org.melrevia.data.cache.redis;

/**
 * @描述: Redis实现分布式锁
 */
public interface RedisLock {

    /**
     * 获取锁
     * @return 是否加锁成功
     */
    boolean acquireLock();

    /**
     * 获取锁
     * @param acquireTimeout 获取锁超时时间
     * @return 是否加锁成功
     */
    boolean acquireLock(long acquireTimeout);

    /**
     * 释放锁
     * @return 是否释放成功
     */
    boolean releaseLock();

}
