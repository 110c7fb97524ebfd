/*
 * Implements RedisCommands over a single Jedis connection and forwards each call unchanged, so the
 * calls on one instance run in order on that connection. This is why watch, multi and pipelined
 * work here: the watched keys, the Transaction and the Pipeline all belong to this connection.
 * They must be finished before close, and the instance must not be used after it.
 */
package org.melrevia.data.cache.redis;

import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.params.sortedset.ZAddParams;
import redis.clients.jedis.params.sortedset.ZIncrByParams;

/**
 * @描述: 基于连接池的Redis命令, 每个实例持有一个从连接池借出的连接, close() 时归还
 */
public class RedisPoolCommands implements RedisCommands {

    private final Jedis jedis;

    public RedisPoolCommands(Jedis jedis) {
        this.jedis = jedis;
    }

    @Override
    public String set(final byte[] key, final byte[] value) {
        // Replaces the value and clears any expiry; the reply is OK.
        return jedis.set(key, value);
    }

    @Override
    public String set(final byte[] key, final byte[] value, final byte[] nxxx, final byte[] expx, final long time) {
        // Returns OK when the value was written, and null when NX finds the key present or XX
        // finds it absent. time is in seconds for EX and milliseconds for PX.
        return jedis.set(key, value, nxxx, expx, time);
    }

    @Override
    public Long expire(final byte[] key, final int seconds) {
        // Returns 1 when set and 0 when the key is missing; a later plain set removes the expiry
        // again.
        return jedis.expire(key, seconds);
    }

    @Override
    public Long pexpire(final byte[] key, final long milliseconds) {
        return jedis.pexpire(key, milliseconds);
    }

    @Override
    public Long expireAt(final byte[] key, final long unixTime) {
        // The time is absolute, in seconds; a time already past deletes the key.
        return jedis.expireAt(key, unixTime);
    }

    @Override
    public Long pexpireAt(final byte[] key, final long millisecondsTimestamp) {
        return jedis.pexpireAt(key, millisecondsTimestamp);
    }

    @Override
    public byte[] get(final byte[] key) {
        // Null for a missing key.
        return jedis.get(key);
    }

    @Override
    public byte[] getSet(final byte[] key, final byte[] value) {
        // Stores the new value and returns the old one, or null if there was none.
        return jedis.getSet(key, value);
    }

    @Override
    public Long setnx(final byte[] key, final byte[] value) {
        // Writes only when the key is absent, returning 1 if written and 0 if not. Unlike the set
        // with NX and PX, it gives no expiry.
        return jedis.setnx(key, value);
    }

    @Override
    public String setex(final byte[] key, final int seconds, final byte[] value) {
        // Redis rejects a seconds value of 0 or less with an error.
        return jedis.setex(key, seconds, value);
    }

    @Override
    public Long ttl(final byte[] key) {
        // Returns -2 when the key is missing and -1 when it has no expiry.
        return jedis.ttl(key);
    }

    @Override
    public Long pttl(final byte[] key) {
        // Same replies as ttl, but in milliseconds.
        return jedis.pttl(key);
    }

    @Override
    public String watch(final byte[]... keys) {
        // The keys stay watched on this connection until exec, discard or unwatch. A change by
        // another client in the meantime aborts the following transaction.
        return jedis.watch(keys);
    }

    @Override
    public Transaction multi() {
        // The Transaction sends its commands on this same connection, so no other command may go
        // through this instance until it is executed or discarded.
        return jedis.multi();
    }

    @Override
    public String unwatch() {
        // Drops every watch held by this connection.
        return jedis.unwatch();
    }

    @Override
    public Long incrBy(byte[] key, long increment) {
        // A missing key counts as 0; a value that is not an integer makes Redis return an error.
        return jedis.incrBy(key, increment);
    }

    @Override
    public Long decrBy(byte[] key, long decrement) {
        return jedis.decrBy(key, decrement);
    }

    @Override
    public Boolean exists(final byte[] key) {
        return jedis.exists(key);
    }

    @Override
    public Long exists(final byte[]... keys) {
        // A key named twice is counted twice.
        return jedis.exists(keys);
    }

    @Override
    public Long del(final byte[] key) {
        // Returns 1 if the key existed and 0 otherwise.
        return jedis.del(key);
    }

    @Override
    public String rename(final byte[] oldkey, final byte[] newkey) {
        // Fails when oldkey is missing; an existing newkey is overwritten.
        return jedis.rename(oldkey, newkey);
    }

    @Override
    public Long persist(final byte[] key) {
        return jedis.persist(key);
    }

    @Override
    public Long hset(final byte[] key, final byte[] field, final byte[] value) {
        // Returns 1 for a new field and 0 when an existing field was replaced.
        return jedis.hset(key, field, value);
    }

    @Override
    public byte[] hget(final byte[] key, final byte[] field) {
        return jedis.hget(key, field);
    }

    @Override
    public Map<byte[], byte[]> hgetAll(final byte[] key) {
        // An empty map for a missing key.
        return jedis.hgetAll(key);
    }

    @Override
    public String hmset(byte[] key, Map<byte[], byte[]> hash) {
        return jedis.hmset(key, hash);
    }

    @Override
    public List<byte[]> hmget(byte[] key, byte[]... fields) {
        // One entry per field, in the order given, with null where a field is missing.
        return jedis.hmget(key, fields);
    }

    @Override
    public Long hlen(byte[] key) {
        return jedis.hlen(key);
    }

    @Override
    public Long hdel(final byte[] key, final byte[]... fields) {
        return jedis.hdel(key, fields);
    }

    @Override
    public Boolean hexists(final byte[] key, final byte[] field) {
        return jedis.hexists(key, field);
    }

    @Override
    public Long llen(final byte[] key) {
        return jedis.llen(key);
    }

    @Override
    public byte[] lpop(final byte[] key) {
        return jedis.lpop(key);
    }

    @Override
    public Long lpush(byte[] key, byte[]... strings) {
        // Each value goes to the head in turn, so pushing a then b gives b, a. The new length is
        // returned.
        return jedis.lpush(key, strings);
    }

    @Override
    public Long lpushx(byte[] key, byte[]... strings) {
        // Writes nothing and returns 0 when the list does not exist.
        return jedis.lpushx(key, strings);
    }

    @Override
    public byte[] rpop(final byte[] key) {
        return jedis.rpop(key);
    }

    @Override
    public byte[] rpoplpush(final byte[] srckey, final byte[] dstkey) {
        // Moves the tail of srckey to the head of dstkey in one step; null when srckey is empty.
        return jedis.rpoplpush(srckey, dstkey);
    }

    @Override
    public Long rpush(byte[] key, byte[]... strings) {
        return jedis.rpush(key, strings);
    }

    @Override
    public Long rpushx(byte[] key, byte[]... strings) {
        return jedis.rpushx(key, strings);
    }

    @Override
    public Long sadd(byte[] key, byte[]... members) {
        // Counts only the members that were not already present.
        return jedis.sadd(key, members);
    }

    @Override
    public Long scard(byte[] key) {
        return jedis.scard(key);
    }

    @Override
    public Boolean sismember(byte[] key, byte[] member) {
        return jedis.sismember(key, member);
    }

    @Override
    public Long smove(byte[] srckey, byte[] dstkey, byte[] member) {
        return jedis.smove(srckey, dstkey, member);
    }

    @Override
    public Set<byte[]> spop(byte[] key, long count) {
        // Removes and returns up to count random members.
        return jedis.spop(key, count);
    }

    @Override
    public List<byte[]> srandmember(byte[] key, int count) {
        // A negative count allows repeats and returns exactly that many members in absolute value.
        return jedis.srandmember(key, count);
    }

    @Override
    public Long srem(final byte[] key, final byte[]... members) {
        return jedis.srem(key, members);
    }

    @Override
    public Long zadd(final byte[] key, final double score, final byte[] member) {
        // Counts new members only; changing the score of an existing member returns 0.
        return jedis.zadd(key, score, member);
    }

    @Override
    public Long zadd(final byte[] key, final double score, final byte[] member, final ZAddParams params) {
        return jedis.zadd(key, score, member, params);
    }

    @Override
    public Long zadd(final byte[] key, final Map<byte[], Double> scoreMembers) {
        return jedis.zadd(key, scoreMembers);
    }

    @Override
    public Long zadd(final byte[] key, final Map<byte[], Double> scoreMembers, final ZAddParams params) {
        return jedis.zadd(key, scoreMembers, params);
    }

    @Override
    public Long zcard(final byte[] key) {
        return jedis.zcard(key);
    }

    @Override
    public Long zcount(final byte[] key, final double min, final double max) {
        return jedis.zcount(key, min, max);
    }

    @Override
    public Double zincrby(final byte[] key, final double increment, final byte[] member) {
        // Adds to the score, treating a missing member as 0, and returns the new score.
        return jedis.zincrby(key, increment, member);
    }

    @Override
    public Double zincrby(byte[] key, double increment, byte[] member, ZIncrByParams params) {
        return jedis.zincrby(key, increment, member, params);
    }

    @Override
    public Set<byte[]> zrange(final byte[] key, final long start, final long end) {
        // Inclusive ranks; negative values count from the end, so 0 to -1 is the whole set.
        return jedis.zrange(key, start, end);
    }

    @Override
    public Set<Tuple> zrangeWithScores(final byte[] key, final long start, final long end) {
        return jedis.zrangeWithScores(key, start, end);
    }

    @Override
    public Set<byte[]> zrevrange(final byte[] key, final long start, final long end) {
        return jedis.zrevrange(key, start, end);
    }

    @Override
    public Set<Tuple> zrevrangeWithScores(final byte[] key, final long start, final long end) {
        return jedis.zrevrangeWithScores(key, start, end);
    }

    @Override
    public Long zrem(final byte[] key, final byte[]... members) {
        return jedis.zrem(key, members);
    }

    @Override
    public Double zscore(final byte[] key, final byte[] member) {
        return jedis.zscore(key, member);
    }

    @Override
    public Long zrank(final byte[] key, final byte[] member) {
        // A 0-based rank by ascending score, or null for a missing member.
        return jedis.zrank(key, member);
    }

    @Override
    public Long zrevrank(final byte[] key, final byte[] member) {
        return jedis.zrevrank(key, member);
    }

    @Override
    public Long zremrangeByRank(final byte[] key, final long start, final long end) {
        return jedis.zremrangeByRank(key, start, end);
    }

    @Override
    public Long zremrangeByScore(final byte[] key, final double min, final double max) {
        return jedis.zremrangeByScore(key, min, max);
    }

    @Override
    public Pipeline pipelined() {
        // The Pipeline shares this connection, so its replies must be read with sync before the
        // next direct command or close.
        return jedis.pipelined();
    }

    @Override
    public Object eval(String script, List<String> keys, List<String> args) {
        // keys fill KEYS and args fill ARGV in the script. An integer reply comes back as Long,
        // which SimpleRedisLock checks.
        return jedis.eval(script, keys, args);
    }

    @Override
    public void close() {
        // RedisCache.execute calls this after each command.
        jedis.close();
    }

}
