/*
 * Gives callers a cache over Redis. get and getString share getBytes, and set and setString share
 * setBytes, which picks SETEX or SET from the expiry. The hash methods call execute directly.
 * Every call goes through execute, which gets one RedisCommands from the factory bean, runs a
 * single command and closes it. execute and toBytes are package-level, so SimpleRedisLock sends
 * its commands the same way.
 */
package org.melrevia.data.cache.redis;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.melrevia.data.serialization.Serializer;

/**
 * @描述: Redis缓存, 键为 UTF-8 字符串, 对象值经 Serializer 序列化; 每次调用取用一个 RedisCommands 并关闭
 */
public class RedisCache {

    private RedisCommandsFactoryBean redisCommandsFactoryBean;

    private Serializer serializer;

    public RedisCache(RedisCommandsFactoryBean redisCommandsFactoryBean, Serializer serializer) {
        this.redisCommandsFactoryBean = redisCommandsFactoryBean;
        this.serializer = serializer;
    }

    /**
     * Empty when the key is absent.
     */
    @SuppressWarnings("unchecked")
    public <T> Optional<T> get(String key, Class<?> type) {
        byte[] value = getBytes(key);
        // type.cast throws ClassCastException when the stored object is not a type. The cast to T
        // is unchecked, so a T that does not match type fails only where the caller uses the
        // value.
        return Optional.ofNullable(value).map(bytes -> (T) type.cast(serializer.deserialize(bytes)));
    }

    /**
     * No expiry is set when expireSeconds is 0 or less.
     */
    public <T extends Serializable> void set(String key, T value, int expireSeconds) {
        setBytes(key, serializer.serialize(value), expireSeconds);
    }

    public String getString(String key) {
        byte[] value = getBytes(key);
        // Unlike get, a missing key gives null rather than an empty Optional.
        return Objects.isNull(value) ? null : new String(value, StandardCharsets.UTF_8);
    }

    public void setString(String key, String value, int expireSeconds) {
        // A null value fails in toBytes with NullPointerException before any command is sent.
        setBytes(key, toBytes(value), expireSeconds);
    }

    public Long del(String key) {
        // Returns 1 when the key was removed and 0 when it did not exist.
        return execute(redisCommandsFactoryBean, redisCommands -> redisCommands.del(toBytes(key)));
    }

    public Object hget(String key, String field) {
        byte[] value = execute(redisCommandsFactoryBean, redisCommands -> redisCommands.hget(toBytes(key), toBytes(field)));
        // The object is returned as deserialized, without any type check, and null means the key
        // or the field is missing.
        return Objects.isNull(value) ? null : serializer.deserialize(value);
    }

    public Long hset(String key, String field, Object value) {
        // Returns 1 when the field is new and 0 when an existing field was overwritten.
        return execute(redisCommandsFactoryBean, redisCommands -> redisCommands.hset(toBytes(key), toBytes(field), serializer.serialize(value)));
    }

    public long hlen(String key) {
        // The Long is unboxed, and a missing key counts as 0 fields.
        return execute(redisCommandsFactoryBean, redisCommands -> redisCommands.hlen(toBytes(key)));
    }

    public Long hdel(String key, String field) {
        return execute(redisCommandsFactoryBean, redisCommands -> redisCommands.hdel(toBytes(key), toBytes(field)));
    }

    private byte[] getBytes(String key) {
        return execute(redisCommandsFactoryBean, redisCommands -> redisCommands.get(toBytes(key)));
    }

    private void setBytes(String key, byte[] value, int expireSeconds) {
        // For example, expireSeconds 30 sends SETEX with 30, while 0 or -1 sends a plain SET,
        // which also removes any expiry the key had before.
        execute(redisCommandsFactoryBean, redisCommands -> expireSeconds > 0
                ? redisCommands.setex(toBytes(key), expireSeconds, value)
                : redisCommands.set(toBytes(key), value));
    }

    /**
     * Runs one command on RedisCommands borrowed from the factory bean and closes them after.
     */
    static <R> R execute(RedisCommandsFactoryBean redisCommandsFactoryBean, Function<RedisCommands, R> command) {
        // try-with-resources closes the commands even when the command throws. A checked
        // IOException from getting or closing them is rethrown unchecked, so callers need no
        // throws clause.
        try (RedisCommands redisCommands = redisCommandsFactoryBean.getRedisCommands()) {
            return command.apply(redisCommands);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static byte[] toBytes(String text) {
        // A null text throws NullPointerException.
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
