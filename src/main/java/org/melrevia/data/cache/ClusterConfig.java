/*
 * Holds the connection settings for a Redis cluster: the node set, a timeout that starts at
 * Jedis's Protocol.DEFAULT_TIMEOUT, a redirection limit that starts at 5, and an optional
 * password.
 */
package org.melrevia.data.cache;

import java.util.Set;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Protocol;

/**
 * @描述: Redis集群配置
 */
public class ClusterConfig {

    /**
     * Has no default and stays null until setJedisClusterNode is called; password is likewise null
     * until set.
     */
    private Set<HostAndPort> jedisClusterNode;

    /**
     * 连接与读取超时时间（单位：毫秒）
     */
    private int timeout = Protocol.DEFAULT_TIMEOUT;

    private int maxRedirections = 5;

    private String password;

    public Set<HostAndPort> getJedisClusterNode() {
        return jedisClusterNode;
    }

    public void setJedisClusterNode(Set<HostAndPort> jedisClusterNode) {
        this.jedisClusterNode = jedisClusterNode;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getMaxRedirections() {
        return maxRedirections;
    }

    public void setMaxRedirections(int maxRedirections) {
        this.maxRedirections = maxRedirections;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
