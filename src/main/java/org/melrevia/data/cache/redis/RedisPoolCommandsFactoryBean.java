/*
 * Creates a JedisPool when constructed. Each getRedisCommands call borrows a connection from that
 * pool and wraps it in a RedisPoolCommands. As a Spring InitializingBean and DisposableBean, it
 * tests one connection after setup and destroys the pool on shutdown.
 */
package org.melrevia.data.cache.redis;

import com.google.common.base.Preconditions;

import java.util.Objects;

import org.melrevia.data.cache.ServerConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * @description: Redis连接池命令工厂类
 */
public class RedisPoolCommandsFactoryBean implements RedisCommandsFactoryBean {

    private static final Logger logger = LoggerFactory.getLogger(RedisPoolCommandsFactoryBean.class);

    /**
     * Jedis连接池
     */
    private JedisPool jedisPool;

    public RedisPoolCommandsFactoryBean(JedisPoolConfig jedisPoolConfig, ServerConfig serverConfig) {

        // Positional arguments in order: host, port, timeout, password, database index and whether
        // to use SSL.
        this.jedisPool = new JedisPool(jedisPoolConfig,
                serverConfig.getHost(),
                serverConfig.getPort(),
                serverConfig.getTimeout(),
                serverConfig.getPassword(),
                serverConfig.getDatabase(),
                serverConfig.isSsl()
        );
    }

    @Override
    public RedisCommands getRedisCommands() {
        // Every call takes a connection from the pool, so it waits or fails as the pool config
        // dictates when no connection is free.
        return new RedisPoolCommands(jedisPool.getResource());
    }

    @Override
    public void destroy() throws Exception {
        if (Objects.nonNull(jedisPool)) {
            jedisPool.destroy();
            logger.info("JedisPool destroyed in class [RedisPoolCommandsFactoryBean]");
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        Preconditions.checkNotNull(jedisPool);

        // 尝试从连接池里获取一个连接, 检测地址是否可达
        try (Jedis ignored = jedisPool.getResource()) {
            logger.info("JedisPool connections test OK");
        } catch (Exception e) {
            // Only this fixed message reaches the startup failure, without the underlying cause.
            throw new IllegalStateException("JedisPool connections is unavailable. Please check config properties!");
        }
    }

}
