/*
 * Builds one JedisCluster client from the pool settings and cluster config when constructed, and
 * hands out command wrappers that share that client. As a Spring InitializingBean and
 * DisposableBean, it checks after setup that the cluster is reachable and closes the client on
 * shutdown.
 */
package org.melrevia.data.cache.redis;

import com.google.common.base.Preconditions;

import java.util.Objects;

import org.melrevia.data.cache.ClusterConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPoolConfig;

/**
 * @描述: Redis集群命令工厂类
 */
public class RedisClusterCommandsFactoryBean implements RedisCommandsFactoryBean {

    private static final Logger logger = LoggerFactory.getLogger(RedisClusterCommandsFactoryBean.class);

    /**
     * Jedis集群
     */
    private JedisCluster jedisCluster;

    public RedisClusterCommandsFactoryBean(JedisPoolConfig jedisPoolConfig, ClusterConfig clusterConfig) {
        // The single configured timeout serves as both the connection timeout and the socket
        // timeout.
        this.jedisCluster = new JedisCluster(clusterConfig.getJedisClusterNode(), clusterConfig.getTimeout(), clusterConfig.getTimeout(), clusterConfig.getMaxRedirections(), clusterConfig.getPassword(), jedisPoolConfig);
    }

    @Override
    public RedisCommands getRedisCommands() {
        // A new wrapper is made on every call, but each one wraps the same shared cluster client.
        return new RedisClusterCommands(jedisCluster);
    }

    @Override
    public void destroy() throws Exception {
        if (Objects.nonNull(jedisCluster)) {
            jedisCluster.close();
            logger.info("JedisCluster destroyed in class [RedisClusterCommandsFactoryBean]");
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        Preconditions.checkNotNull(jedisCluster);

        // 尝试获取集群节点, 检测地址是否可达
        try {
            // Fetching the node map needs a live node, so an unreachable cluster throws here; an
            // empty map passes silently.
            if (!jedisCluster.getClusterNodes().isEmpty()) {
                logger.info("JedisCluster nodes test OK");
            }
        } catch (Exception e) {
            // The original exception is not attached, so only this fixed message reaches the
            // startup failure.
            throw new IllegalStateException("JedisCluster nodes is unavailable. Please check config properties!");
        }

    }
}
