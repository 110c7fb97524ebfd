/*
 * Implements RedisCommands over one JedisCluster, which sends each call to the node that owns the
 * key's slot. Most methods forward the same bytes unchanged, but pttl first turns its key into a
 * String. watch, multi, unwatch and pipelined throw UnsupportedOperationException, so code that
 * needs them works only with the pooled commands. Any number of instances may share the cluster,
 * and close leaves it running.
 */
package org.melrevia.data.cache.redis;

import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.params.sortedset.ZAddParams;
import redis.clients.jedis.params.sortedset.ZIncrByParams;
import redis.clients.util.SafeEncoder;

/**
 * @描述: 基于Redis集群的命令, 共用工厂类持有的 JedisCluster, close() 不关闭集群
 */
public class RedisClusterCommands implements RedisCommands {

    private final JedisCluster jedisCluster;

    public RedisClusterCommands(JedisCluster jedisCluster) {
        this.jedisCluster = jedisCluster;
    }

    @Override
    public String set(final byte[] key, final byte[] value) {
        // Replaces any existing value and any expiry of the key; the reply is OK.
        return jedisCluster.set(key, value);
    }

    @Override
    public String set(final byte[] key, final byte[] value, final byte[] nxxx, final byte[] expx, final long time) {
        // nxxx is NX or XX, and expx is EX or PX with time in seconds or milliseconds. The reply
        // is OK when the value was written and null when the NX or XX condition stopped the write,
        // which SimpleRedisLock depends on.
        return jedisCluster.set(key, value, nxxx, expx, time);
    }

    @Override
    public Long expire(final byte[] key, final int seconds) {
        // Returns 1 when the timeout was set and 0 when the key does not exist.
        return jedisCluster.expire(key, seconds);
    }

    @Override
    public Long pexpire(final byte[] key, final long milliseconds) {
        return jedisCluster.pexpire(key, milliseconds);
    }

    @Override
    public Long expireAt(final byte[] key, final long unixTime) {
        // unixTime is seconds since the epoch, while pexpireAt takes milliseconds.
        return jedisCluster.expireAt(key, unixTime);
    }

    @Override
    public Long pexpireAt(final byte[] key, final long millisecondsTimestamp) {
        return jedisCluster.pexpireAt(key, millisecondsTimestamp);
    }

    @Override
    public byte[] get(final byte[] key) {
        // Null when the key is absent, which RedisCache turns into an empty result.
        return jedisCluster.get(key);
    }

    @Override
    public byte[] getSet(final byte[] key, final byte[] value) {
        // Returns the previous value, or null if the key did not exist.
        return jedisCluster.getSet(key, value);
    }

    @Override
    public Long setnx(final byte[] key, final byte[] value) {
        // Returns 1 when written and 0 when the key already existed; no expiry is set.
        return jedisCluster.setnx(key, value);
    }

    @Override
    public String setex(final byte[] key, final int seconds, final byte[] value) {
        // Redis rejects a seconds value of 0 or less, so RedisCache calls this only for a positive
        // expiry.
        return jedisCluster.setex(key, seconds, value);
    }

    @Override
    public Long ttl(final byte[] key) {
        // Returns -2 for a missing key, -1 for a key with no expiry, and otherwise the seconds
        // left.
        return jedisCluster.ttl(key);
    }

    @Override
    public Long pttl(final byte[] key) {
        // Unlike the other methods, the key is decoded to a String with SafeEncoder and the String
        // form of pttl is called. The reply has the same meaning as ttl, but in milliseconds.
        return jedisCluster.pttl(SafeEncoder.encode(key));
    }

    @Override
    public String watch(final byte[]... keys) {
        // Optimistic locking needs a single connection, so watch, multi and unwatch cannot be used
        // through cluster-backed commands.
        throw new UnsupportedOperationException("JedisCluster does not support watch");
    }

    @Override
    public Transaction multi() {
        throw new UnsupportedOperationException("JedisCluster does not support multi");
    }

    @Override
    public String unwatch() {
        throw new UnsupportedOperationException("JedisCluster does not support unwatch");
    }

    @Override
    public Long incrBy(byte[] key, long increment) {
        // Returns the value after the change. A missing key counts as 0, and a value that is not
        // an integer makes Redis return an error.
        return jedisCluster.incrBy(key, increment);
    }

    @Override
    public Long decrBy(byte[] key, long decrement) {
        return jedisCluster.decrBy(key, decrement);
    }

    @Override
    public Boolean exists(final byte[] key) {
        return jedisCluster.exists(key);
    }

    /**
     * Counts the keys that exist, counting a key named twice twice. In a cluster all the keys must
     * hash to one slot.
     */
    @Override
    public Long exists(final byte[]... keys) {
        return jedisCluster.exists(keys);
    }

    @Override
    public Long del(final byte[] key) {
        // Returns the number of keys removed, 0 or 1.
        return jedisCluster.del(key);
    }

    @Override
    public String rename(final byte[] oldkey, final byte[] newkey) {
        // Both keys must map to the same slot, for example by sharing a hash tag. Renaming a
        // missing key is an error.
        return jedisCluster.rename(oldkey, newkey);
    }

    @Override
    public Long persist(final byte[] key) {
        // Returns 1 when an expiry was removed and 0 when the key had none or is missing.
        return jedisCluster.persist(key);
    }

    @Override
    public Long hset(final byte[] key, final byte[] field, final byte[] value) {
        // Returns 1 for a new field and 0 when an existing field was overwritten.
        return jedisCluster.hset(key, field, value);
    }

    @Override
    public byte[] hget(final byte[] key, final byte[] field) {
        return jedisCluster.hget(key, field);
    }

    @Override
    public Map<byte[], byte[]> hgetAll(final byte[] key) {
        // A missing key gives an empty map.
        return jedisCluster.hgetAll(key);
    }

    @Override
    public String hmset(byte[] key, Map<byte[], byte[]> hash) {
        return jedisCluster.hmset(key, hash);
    }

    @Override
    public List<byte[]> hmget(byte[] key, byte[]... fields) {
        // Values come back in the order of fields, with null for each missing field.
        return jedisCluster.hmget(key, fields);
    }

    @Override
    public Long hlen(byte[] key) {
        return jedisCluster.hlen(key);
    }

    @Override
    public Long hdel(final byte[] key, final byte[]... fields) {
        // Counts only the fields that existed.
        return jedisCluster.hdel(key, fields);
    }

    @Override
    public Boolean hexists(final byte[] key, final byte[] field) {
        return jedisCluster.hexists(key, field);
    }

    @Override
    public Long llen(final byte[] key) {
        return jedisCluster.llen(key);
    }

    @Override
    public byte[] lpop(final byte[] key) {
        // Null when the list is empty or missing.
        return jedisCluster.lpop(key);
    }

    @Override
    public Long lpush(byte[] key, byte[]... strings) {
        // The values are pushed to the head one at a time, so pushing a then b leaves b first.
        // Returns the new length.
        return jedisCluster.lpush(key, strings);
    }

    @Override
    public Long lpushx(byte[] key, byte[]... strings) {
        // Pushes only when the list already exists; otherwise nothing is written and 0 is
        // returned.
        return jedisCluster.lpushx(key, strings);
    }

    @Override
    public byte[] rpop(final byte[] key) {
        return jedisCluster.rpop(key);
    }

    @Override
    public byte[] rpoplpush(final byte[] srckey, final byte[] dstkey) {
        // Both keys must share a slot. Returns null when the source list is empty.
        return jedisCluster.rpoplpush(srckey, dstkey);
    }

    @Override
    public Long rpush(byte[] key, byte[]... strings) {
        return jedisCluster.rpush(key, strings);
    }

    @Override
    public Long rpushx(byte[] key, byte[]... strings) {
        return jedisCluster.rpushx(key, strings);
    }

    @Override
    public Long sadd(byte[] key, byte[]... members) {
        // Returns how many members were new; members already present are not counted.
        return jedisCluster.sadd(key, members);
    }

    @Override
    public Long scard(byte[] key) {
        return jedisCluster.scard(key);
    }

    @Override
    public Boolean sismember(byte[] key, byte[] member) {
        return jedisCluster.sismember(key, member);
    }

    @Override
    public Long smove(byte[] srckey, byte[] dstkey, byte[] member) {
        // Both keys must share a slot. Returns 1 when the member was moved and 0 when it was not
        // in the source.
        return jedisCluster.smove(srckey, dstkey, member);
    }

    @Override
    public Set<byte[]> spop(byte[] key, long count) {
        return jedisCluster.spop(key, count);
    }

    @Override
    public List<byte[]> srandmember(byte[] key, int count) {
        // A positive count gives distinct members. A negative count may repeat members and returns
        // that many in absolute value.
        return jedisCluster.srandmember(key, count);
    }

    @Override
    public Long srem(final byte[] key, final byte[]... members) {
        return jedisCluster.srem(key, members);
    }

    @Override
    public Long zadd(final byte[] key, final double score, final byte[] member) {
        // Counts only newly added members, so changing the score of an existing member returns 0.
        return jedisCluster.zadd(key, score, member);
    }

    @Override
    public Long zadd(final byte[] key, final double score, final byte[] member, final ZAddParams params) {
        return jedisCluster.zadd(key, score, member, params);
    }

    @Override
    public Long zadd(final byte[] key, final Map<byte[], Double> scoreMembers) {
        return jedisCluster.zadd(key, scoreMembers);
    }

    @Override
    public Long zadd(final byte[] key, final Map<byte[], Double> scoreMembers, final ZAddParams params) {
        return jedisCluster.zadd(key, scoreMembers, params);
    }

    @Override
    public Long zcard(final byte[] key) {
        return jedisCluster.zcard(key);
    }

    @Override
    public Long zcount(final byte[] key, final double min, final double max) {
        return jedisCluster.zcount(key, min, max);
    }

    @Override
    public Double zincrby(final byte[] key, final double increment, final byte[] member) {
        // A missing member starts at 0, so its result is the increment itself.
        return jedisCluster.zincrby(key, increment, member);
    }

    @Override
    public Double zincrby(byte[] key, double increment, byte[] member, ZIncrByParams params) {
        return jedisCluster.zincrby(key, increment, member, params);
    }

    @Override
    public Set<byte[]> zrange(final byte[] key, final long start, final long end) {
        // start and end are inclusive ranks counted from 0, and negative values count from the
        // end; 0 to -1 covers the whole set.
        return jedisCluster.zrange(key, start, end);
    }

    @Override
    public Set<Tuple> zrangeWithScores(final byte[] key, final long start, final long end) {
        return jedisCluster.zrangeWithScores(key, start, end);
    }

    @Override
    public Set<byte[]> zrevrange(final byte[] key, final long start, final long end) {
        return jedisCluster.zrevrange(key, start, end);
    }

    @Override
    public Set<Tuple> zrevrangeWithScores(final byte[] key, final long start, final long end) {
        return jedisCluster.zrevrangeWithScores(key, start, end);
    }

    @Override
    public Long zrem(final byte[] key, final byte[]... members) {
        return jedisCluster.zrem(key, members);
    }

    @Override
    public Double zscore(final byte[] key, final byte[] member) {
        // Null when the member is absent.
        return jedisCluster.zscore(key, member);
    }

    @Override
    public Long zrank(final byte[] key, final byte[] member) {
        // A 0-based rank by ascending score, or null when the member is absent.
        return jedisCluster.zrank(key, member);
    }

    @Override
    public Long zrevrank(final byte[] key, final byte[] member) {
        return jedisCluster.zrevrank(key, member);
    }

    @Override
    public Long zremrangeByRank(final byte[] key, final long start, final long end) {
        // Both rank bounds are inclusive, as in zrange.
        return jedisCluster.zremrangeByRank(key, start, end);
    }

    @Override
    public Long zremrangeByScore(final byte[] key, final double min, final double max) {
        return jedisCluster.zremrangeByScore(key, min, max);
    }

    @Override
    public Pipeline pipelined() {
        // A pipeline belongs to one connection, so none is offered for the cluster.
        throw new UnsupportedOperationException("JedisCluster does not support pipelined");
    }

    @Override
    public Object eval(String script, List<String> keys, List<String> args) {
        // In a cluster every key a script uses must hash to one slot. SimpleRedisLock passes
        // exactly one key.
        return jedisCluster.eval(script, keys, args);
    }

    /**
     * RedisCache.execute closes the commands after every single command, so closing the cluster
     * here would break every later call.
     */
    @Override
    public void close() {
        // The cluster is shared and closed by RedisClusterCommandsFactoryBean.destroy().
    }

}
