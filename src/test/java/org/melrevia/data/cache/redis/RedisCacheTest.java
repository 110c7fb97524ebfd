/*
 * Tests RedisCache and the cache operations against a local Redis. It covers object, string and
 * hash round trips and the expiry each write sets, and load-on-miss through CacheSupplier with a
 * write-suppressing flag. It also covers blank-key rejection, skipping blank string values,
 * falling back to the supplier when Redis is unreachable, and a repository cache held in a
 * per-mapper hash that serves repeated selects until an update clears it.
 */
package org.melrevia.data.cache.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.melrevia.data.TestConfiguration.context;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.Test;
import org.melrevia.data.TestConfiguration;
import org.melrevia.data.TestConfiguration.CachedPerson;
import org.melrevia.data.TestConfiguration.Person;
import org.melrevia.data.TestConfiguration.PersonRepository;
import org.melrevia.data.cache.ServerConfig;
import org.melrevia.data.cache.operation.CacheSupplier;
import org.melrevia.data.cache.operation.ObjectCacheOperation;
import org.melrevia.data.cache.operation.StringCacheOperation;
import org.melrevia.data.serialization.FSTSerializer;
import org.springframework.jdbc.core.JdbcTemplate;

import redis.clients.jedis.JedisPoolConfig;

public class RedisCacheTest {

    private final RedisCache redisCache = context().getBean(RedisCache.class);

    /**
     * Reads the TTL directly from Redis through a fresh command object that try-with-resources
     * closes. Redis answers -1 for a key without expiry and -2 for a missing key.
     */
    private long ttl(String key) throws Exception {
        try (RedisCommands commands = context().getBean(RedisCommandsFactoryBean.class).getRedisCommands()) {
            return commands.ttl(key.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void roundTripsObjectsStringsAndHashFields() throws Exception {
        redisCache.set("melrevia:cache:object", new Person("ann", 3), 60);
        assertEquals("ann", redisCache.<Person>get("melrevia:cache:object", Person.class).get().getName());
        // A positive TTL shows that the expiry passed to set was applied.
        assertTrue(ttl("melrevia:cache:object") > 0);
        redisCache.del("melrevia:cache:object");
        assertFalse(redisCache.get("melrevia:cache:object", Person.class).isPresent());

        // A TTL of 0 stores the key without expiry, which the TTL of -1 checked below confirms.
        redisCache.setString("melrevia:cache:string", "文本", 0);
        assertEquals("文本", redisCache.getString("melrevia:cache:string"));
        assertEquals(-1, ttl("melrevia:cache:string"));

        // The hash is deleted first so that the length checks start from zero regardless of
        // earlier runs.
        redisCache.del("melrevia:cache:hash");
        redisCache.hset("melrevia:cache:hash", "f", 5);
        assertEquals(5, redisCache.hget("melrevia:cache:hash", "f"));
        assertEquals(1, redisCache.hlen("melrevia:cache:hash"));
        redisCache.hdel("melrevia:cache:hash", "f");
        assertEquals(0, redisCache.hlen("melrevia:cache:hash"));
    }

    @Test
    public void objectCacheLoadsOnAMissAndAnswersTheNextCallFromRedis() throws Exception {
        redisCache.del("melrevia:cache:loaded");
        AtomicInteger loads = new AtomicInteger();
        // Counts supplier runs, so the test can show that the second lookup did not load again.
        Supplier<CacheSupplier<Person>> supplier = () -> {
            loads.incrementAndGet();
            return new CacheSupplier<>(new Person("ann", 3), 60);
        };
        ObjectCacheOperation operation = new ObjectCacheOperation(redisCache).key("melrevia:cache:loaded", Person.class);
        // The first call misses, runs the supplier, stores the value with its TTL and returns it.
        assertEquals("ann", operation.orElseGet(supplier).getName());
        assertTrue(ttl("melrevia:cache:loaded") > 0);
        assertEquals("ann", operation.orElseGet(supplier).getName());
        // A single load over two calls shows that the second answer came from Redis.
        assertEquals(1, loads.get());
    }

    @Test
    public void objectCacheWritesNothingWithoutRefreshAndRejectsABlankKey() {
        redisCache.del("melrevia:cache:unwritten");
        ObjectCacheOperation operation = new ObjectCacheOperation(redisCache).key("melrevia:cache:unwritten", Person.class);
        // The false flag makes orElseGet return the supplied value without storing it, as the next
        // assertion checks.
        assertEquals("bob", operation.orElseGet(() -> new CacheSupplier<>(new Person("bob", 4), false)).getName());
        assertFalse(redisCache.get("melrevia:cache:unwritten", Person.class).isPresent());
        try {
            // A key of only whitespace counts as blank and is rejected, not only the empty string.
            operation.key(" ", Person.class);
            fail("IllegalArgumentException expected");
        } catch (IllegalArgumentException expected) {
            // 缓存键不能为空
        }
    }

    @Test
    public void stringCacheLoadsOnAMissAndCachesNoBlankValue() throws Exception {
        redisCache.del("melrevia:cache:text");
        StringCacheOperation operation = new StringCacheOperation(redisCache).key("melrevia:cache:text");
        // A whitespace-only supplied value comes back as "" and is not stored, so the next lookup
        // is still a miss.
        assertEquals("", operation.orElseGet(() -> new CacheSupplier<>(" ", 60)));
        assertNull(redisCache.getString("melrevia:cache:text"));

        assertEquals("v", operation.orElseGet(() -> new CacheSupplier<>("v", 60)));
        assertTrue(ttl("melrevia:cache:text") > 0);
        // The supplier throws if it is called, so a passing assertion proves the value was read
        // from Redis.
        assertEquals("v", operation.orElseGet(() -> {
            throw new AssertionError("the supplier runs only on a miss");
        }));
    }

    @Test
    public void unreachableCacheStillHandsBackTheSuppliersValue() {
        ServerConfig serverConfig = new ServerConfig();
        serverConfig.setHost("127.0.0.1");
        // Nothing listens on port 1, so each cache call fails to connect.
        serverConfig.setPort(1);
        RedisCache down = new RedisCache(new RedisPoolCommandsFactoryBean(new JedisPoolConfig(), serverConfig), new FSTSerializer());
        // The failure does not reach the caller; the operation hands back the supplier's value.
        assertEquals("ann", new ObjectCacheOperation(down).key("melrevia:cache:down", Person.class)
                .orElseGet(() -> new CacheSupplier<>(new Person("ann", 3), 60)).getName());
        assertEquals("v", new StringCacheOperation(down).key("melrevia:cache:down").orElseGet(() -> new CacheSupplier<>("v", 60)));
    }

    @Test
    public void repositoryCacheAnswersRepeatedSelectsFromTheRedisHash() {
        JdbcTemplate jdbcTemplate = TestConfiguration.resetPersonTable();
        // Clears the hash that holds cached CachedPerson selects, so the length checks start at 0.
        redisCache.del("test:CachedPersonMapper");
        PersonRepository repository = context().getBean(PersonRepository.class);
        Person ann = new Person("ann", 3);
        repository.save(ann);
        CachedPerson query = new CachedPerson();
        query.setId(ann.getId());

        assertEquals("ann", repository.<Person>selectOne(query).getName());
        // The first select stores one hash entry.
        assertEquals(1, redisCache.hlen("test:CachedPersonMapper"));
        // The row is changed behind the cache, so the next "ann" can only come from Redis.
        jdbcTemplate.update("UPDATE person SET name = 'bob'");
        assertEquals("ann", repository.<Person>selectOne(query).getName());

        CachedPerson update = new CachedPerson();
        update.setId(ann.getId());
        update.setName("cat");
        // Updating through the cached mapper empties the hash, and the following select reads
        // "cat" from the database.
        repository.update(update);
        assertEquals(0, redisCache.hlen("test:CachedPersonMapper"));
        assertEquals("cat", repository.<Person>selectOne(query).getName());
    }
}
