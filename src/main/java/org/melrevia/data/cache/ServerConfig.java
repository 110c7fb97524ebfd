/*
 * Holds the settings for one standalone Redis server. Host, port, timeout and database start at
 * the Jedis Protocol defaults, so only the values that differ need to be set.
 */
package org.melrevia.data.cache;

import redis.clients.jedis.Protocol;

/**
 * @描述: Redis单机服务配置
 */
public class ServerConfig {

    private String host = Protocol.DEFAULT_HOST;

    private int port = Protocol.DEFAULT_PORT;

    /**
     * 连接与读取超时时间（单位：毫秒）
     */
    private int timeout = Protocol.DEFAULT_TIMEOUT;

    /**
     * Null until set.
     */
    private String password;

    /**
     * Index of the logical Redis database to use; Protocol.DEFAULT_DATABASE is 0.
     */
    private int database = Protocol.DEFAULT_DATABASE;

    /**
     * False unless set, so a plain connection is the default.
     */
    private boolean ssl;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getDatabase() {
        return database;
    }

    public void setDatabase(int database) {
        this.database = database;
    }

    public boolean isSsl() {
        return ssl;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }
}
