/*
 * Provides a lock held under one Redis key. acquireLock sends SET with NX and PX through
 * RedisCache.execute, so only one holder's value can be stored and Redis drops it after
 * expireMillis. The timed acquireLock calls the single try in a loop. releaseLock runs a script
 * that deletes the key only if it still holds this instance's value, so the lock ends either by
 * release or by expiry.
 */
package org.melrevia.data.cache.redis;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * @描述: 基于 SET NX PX 与 Lua 脚本的Redis分布式锁, 只有持有者的值才能释放锁
 */
public class SimpleRedisLock implements RedisLock {

    private static final byte[] NX = RedisCache.toBytes("NX");

    private static final byte[] PX = RedisCache.toBytes("PX");

    /**
     * Deletes the key only while it still holds this lock's value, in one atomic step.
     */
    private static final String RELEASE_SCRIPT =
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";

    /**
     * 重试获取锁的间隔（单位：毫秒）
     */
    private static final long RETRY_MILLIS = 50;

    private final RedisCommandsFactoryBean redisCommandsFactoryBean;

    private final String key;

    /**
     * 锁的过期时间（单位：毫秒）, 过期后由Redis释放
     */
    private final long expireMillis;

    /**
     * Random for each instance, so two lock objects on the same key count as different owners and
     * cannot release each other's lock.
     */
    private final String value = UUID.randomUUID().toString();

    public SimpleRedisLock(RedisCommandsFactoryBean redisCommandsFactoryBean, String key, long expireMillis) {
        this.redisCommandsFactoryBean = redisCommandsFactoryBean;
        this.key = key;
        this.expireMillis = expireMillis;
    }

    @Override
    public boolean acquireLock() {
        // The reply is OK only when the key was absent; a held key gives null and so false.
        // expireMillis must be positive, since Redis rejects a PX of 0.
        return "OK".equals(RedisCache.execute(redisCommandsFactoryBean, redisCommands ->
                redisCommands.set(RedisCache.toBytes(key), RedisCache.toBytes(value), NX, PX, expireMillis)));
    }

    /**
     * Tries again every RETRY_MILLIS until the lock is taken or acquireTimeout milliseconds have
     * passed.
     */
    @Override
    public boolean acquireLock(long acquireTimeout) {
        // For example, with acquireTimeout 120 the loop tries at 0, sleeps 50, tries, sleeps 50,
        // tries, sleeps the remaining 20, then tries once more and returns false. A timeout of 0
        // or less allows a single attempt.
        long deadline = System.currentTimeMillis() + acquireTimeout;
        while (!acquireLock()) {
            long remaining = deadline - System.currentTimeMillis();
            if (remaining <= 0) {
                return false;
            }
            try {
                TimeUnit.MILLISECONDS.sleep(Math.min(RETRY_MILLIS, remaining));
            } catch (InterruptedException e) {
                // Restores the interrupt flag so that callers can still see the interrupt.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean releaseLock() {
        Object deleted = RedisCache.execute(redisCommandsFactoryBean, redisCommands -> redisCommands.eval(RELEASE_SCRIPT,
                Collections.singletonList(key), Collections.singletonList(value)));
        // The script returns 1 when it deleted the key. It returns 0 when the key has expired or
        // holds another owner's value.
        return Long.valueOf(1L).equals(deleted);
    }
}
