/*
 * Declares the binary-key Redis commands the cache layer uses, covering strings, expiry,
 * transactions, hashes, lists, sets, sorted sets, pipelines and Lua scripts. Both factory beans
 * return implementations of it, and it is Closeable so callers can release what an implementation
 * holds.
 */
package org.melrevia.data.cache.redis;

import java.io.Closeable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.params.sortedset.ZAddParams;
import redis.clients.jedis.params.sortedset.ZIncrByParams;

/**
 * @描述: Redis命令接口
 */
public interface RedisCommands extends Closeable {

    String set(final byte[] key, final byte[] value);

    /**
     * Takes the standard Redis SET options: nxxx is NX (set only if absent) or XX (only if
     * present), and expx is EX (seconds) or PX (milliseconds) for time.
     */
    String set(final byte[] key, final byte[] value, final byte[] nxxx, final byte[] expx, final long time);

    Long expire(final byte[] key, final int seconds);

    Long pexpire(final byte[] key, final long milliseconds);

    /**
     * Takes a Unix time in seconds, while pexpireAt takes one in milliseconds.
     */
    Long expireAt(final byte[] key, final long unixTime);

    Long pexpireAt(final byte[] key, final long millisecondsTimestamp);

    byte[] get(final byte[] key);

    byte[] getSet(final byte[] key, final byte[] value);

    /**
     * Returns 1 when the key was set and 0 when it already existed.
     */
    Long setnx(final byte[] key, final byte[] value);

    String setex(final byte[] key, final int seconds, final byte[] value);

    /**
     * Per Redis, returns -2 for a missing key and -1 for a key with no expiry.
     */
    Long ttl(final byte[] key);

    Long pttl(final byte[] key);

    /**
     * Call before multi; the transaction's exec is aborted if any watched key changes in between.
     */
    String watch(final byte[]... keys);

    Transaction multi();

    String unwatch();

    Long incrBy(byte[] key, long increment);

    Long decrBy(byte[] key, long decrement);

    Boolean exists(final byte[] key);

    /**
     * Returns how many of the given keys exist, and a key listed twice counts twice.
     */
    Long exists(final byte[]... keys);

    Long del(final byte[] key);

    String rename(final byte[] oldkey, final byte[] newkey);

    Long persist(final byte[] key);

    Long hset(final byte[] key, final byte[] field, final byte[] value);

    byte[] hget(final byte[] key, final byte[] field);

    Map<byte[], byte[]> hgetAll(final byte[] key);

    String hmset(byte[] key, Map<byte[], byte[]> hash);

    List<byte[]> hmget(byte[] key, byte[]... fields);

    Long hlen(byte[] key);

    Long hdel(final byte[] key, final byte[]... fields);

    Boolean hexists(final byte[] key, final byte[] field);

    Long llen(final byte[] key);

    byte[] lpop(final byte[] key);

    Long lpush(byte[] key, byte[]... strings);

    Long lpushx(byte[] key, byte[]... strings);

    byte[] rpop(final byte[] key);

    /**
     * Moves the tail of one list to the head of another as a single atomic step.
     */
    byte[] rpoplpush(final byte[] srckey, final byte[] dstkey);

    Long rpush(byte[] key, byte[]... strings);

    Long rpushx(byte[] key, byte[]... strings);

    Long sadd(byte[] key, byte[]... members);

    Long scard(byte[] key);

    Boolean sismember(byte[] key, byte[] member);

    Long smove(byte[] srckey, byte[] dstkey, byte[] member);

    Set<byte[]> spop(byte[] key, long count);

    /**
     * A positive count gives distinct members; a negative count may repeat members.
     */
    List<byte[]> srandmember(byte[] key, int count);

    Long srem(final byte[] key, final byte[]... members);

    Long zadd(final byte[] key, final double score, final byte[] member);

    /**
     * ZAddParams carries the NX, XX and CH options of ZADD.
     */
    Long zadd(final byte[] key, final double score, final byte[] member, final ZAddParams params);

    Long zadd(final byte[] key, final Map<byte[], Double> scoreMembers);

    Long zadd(final byte[] key, final Map<byte[], Double> scoreMembers, final ZAddParams params);

    Long zcard(final byte[] key);

    Long zcount(final byte[] key, final double min, final double max);

    Double zincrby(final byte[] key, final double increment, final byte[] member);

    Double zincrby(byte[] key, double increment, byte[] member, ZIncrByParams params);

    /**
     * Start and end are inclusive ranks, and negative values count from the end, so 0 to -1 is the
     * whole set.
     */
    Set<byte[]> zrange(final byte[] key, final long start, final long end);

    Set<Tuple> zrangeWithScores(final byte[] key, final long start, final long end);

    Set<byte[]> zrevrange(final byte[] key, final long start, final long end);

    Set<Tuple> zrevrangeWithScores(final byte[] key, final long start, final long end);

    Long zrem(final byte[] key, final byte[]... members);

    Double zscore(final byte[] key, final byte[] member);

    Long zrank(final byte[] key, final byte[] member);

    Long zrevrank(final byte[] key, final byte[] member);

    Long zremrangeByRank(final byte[] key, final long start, final long end);

    Long zremrangeByScore(final byte[] key, final double min, final double max);

    Pipeline pipelined();

    /**
     * Keys are exposed to the script as KEYS and args as ARGV.
     */
    Object eval(String script, List<String> keys, List<String> args);

}
