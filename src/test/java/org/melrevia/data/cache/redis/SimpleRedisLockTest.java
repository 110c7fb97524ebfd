/*
 * Checks SimpleRedisLock against the Redis commands bean from the shared test context. It covers
 * four behaviours: only one lock holds a key at a time, only the holder can release it, a timed
 * acquire waits out its timeout before failing, and an unreleased lock lapses by itself.
 */
package org.melrevia.data.cache.redis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.melrevia.data.TestConfiguration.context;

import java.util.UUID;

import org.junit.Test;

public class SimpleRedisLockTest {

    private final RedisCommandsFactoryBean factoryBean = context().getBean(RedisCommandsFactoryBean.class);

    /**
     * JUnit builds a new instance for each test method, so each test works on its own random key
     * and a lock left behind by one test cannot block another.
     */
    private final String key = "melrevia:lock:" + UUID.randomUUID();

    @Test
    public void secondLockTakesTheKeyOnlyAfterTheFirstReleases() {
        RedisLock first = new SimpleRedisLock(factoryBean, key, 10000);
        RedisLock second = new SimpleRedisLock(factoryBean, key, 10000);
        assertTrue(first.acquireLock());
        assertFalse(second.acquireLock());
        // The second lock does not hold the key, so its release fails and the first lock still
        // holds it.
        assertFalse(second.releaseLock());
        assertTrue(first.releaseLock());
        assertTrue(second.acquireLock());
        assertTrue(second.releaseLock());
    }

    @Test
    public void timedAcquireGivesUpOnlyAfterItsTimeout() {
        RedisLock first = new SimpleRedisLock(factoryBean, key, 10000);
        assertTrue(first.acquireLock());
        long start = System.currentTimeMillis();
        assertFalse(new SimpleRedisLock(factoryBean, key, 10000).acquireLock(300));
        // The elapsed time is at least 300, so the timed acquire kept retrying for its whole
        // timeout rather than failing at once.
        assertTrue(System.currentTimeMillis() - start >= 300);
        assertTrue(first.releaseLock());
    }

    @Test
    public void lockExpiresByItself() {
        // This lock is never released; the acquire below succeeds only because the 200 lock lapses
        // within the 3000 wait.
        assertTrue(new SimpleRedisLock(factoryBean, key, 200).acquireLock());
        assertTrue(new SimpleRedisLock(factoryBean, key, 10000).acquireLock(3000));
    }
}
