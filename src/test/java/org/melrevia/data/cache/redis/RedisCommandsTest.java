/*
 * Tests the RedisCommands implementations against live servers. The pooled variant uses the
 * context's local server and runs string, hash, list, set and sorted-set commands. The pool
 * factory is checked to fail at startup when no server listens. The cluster variant starts from
 * one node at port 7000 and runs plain reads, writes and a Lua script.
 */
package org.melrevia.data.cache.redis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.melrevia.data.TestConfiguration.context;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.melrevia.data.cache.ClusterConfig;
import org.melrevia.data.cache.ServerConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPoolConfig;

public class RedisCommandsTest {

    /**
     * The commands take raw byte arrays, so keys and values are encoded as UTF-8 in one place.
     */
    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void poolCommandsReachTheServer() throws Exception {
        try (RedisCommands commands = context().getBean(RedisPoolCommandsFactoryBean.class).getRedisCommands()) {
            byte[] key = bytes("melrevia:test:string");
            byte[] hash = bytes("melrevia:test:hash");
            byte[] list = bytes("melrevia:test:list");
            byte[] set = bytes("melrevia:test:set");
            byte[] sortedSet = bytes("melrevia:test:zset");
            // Keys are deleted first so that results such as sadd's count of 2 do not depend on
            // earlier runs.
            for (byte[] name : Arrays.asList(key, hash, list, set, sortedSet)) {
                commands.del(name);
            }

            assertEquals("OK", commands.set(key, bytes("v")));
            assertArrayEquals(bytes("v"), commands.get(key));
            commands.hset(hash, bytes("f"), bytes("h"));
            assertArrayEquals(bytes("h"), commands.hget(hash, bytes("f")));
            commands.rpush(list, bytes("a"), bytes("b"));
            // rpush appends a then b, so lpop returns the head, a.
            assertArrayEquals(bytes("a"), commands.lpop(list));
            // sadd returns the number of members newly added, here 2.
            assertEquals(Long.valueOf(2), commands.sadd(set, bytes("a"), bytes("b")));
            commands.zadd(sortedSet, 2.5, bytes("m"));
            assertEquals(Double.valueOf(2.5), commands.zscore(sortedSet, bytes("m")));
        }
    }

    @Test(expected = IllegalStateException.class)
    public void poolFailsAtStartWhereNoServerListens() throws Exception {
        ServerConfig serverConfig = new ServerConfig();
        serverConfig.setHost("127.0.0.1");
        serverConfig.setPort(1);
        // Not managed by Spring, so the startup step is called by hand, and it throws the expected
        // IllegalStateException because the port is unreachable.
        new RedisPoolCommandsFactoryBean(new JedisPoolConfig(), serverConfig).afterPropertiesSet();
    }

    @Test
    public void clusterCommandsReachKeysInDifferentSlots() throws Exception {
        ClusterConfig clusterConfig = new ClusterConfig();
        clusterConfig.setJedisClusterNode(Collections.singleton(new HostAndPort("127.0.0.1", 7000)));
        RedisClusterCommandsFactoryBean factoryBean = new RedisClusterCommandsFactoryBean(new JedisPoolConfig(), clusterConfig);
        factoryBean.afterPropertiesSet();
        try (RedisCommands commands = factoryBean.getRedisCommands()) {
            for (String name : Arrays.asList("a", "b", "c")) {
                commands.set(bytes("melrevia:" + name), bytes(name));
                assertArrayEquals(bytes(name), commands.get(bytes("melrevia:" + name)));
            }
            // The script reads KEYS[1] with no extra arguments and returns the "a" written in the
            // loop above.
            assertEquals("a", commands.eval("return redis.call('get', KEYS[1])",
                    Collections.singletonList("melrevia:a"), Collections.emptyList()));
        } finally {
            // Destroy runs in finally so that the cluster connections are released even when an
            // assertion fails.
            factoryBean.destroy();
        }
    }
}
