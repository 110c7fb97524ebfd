package org.melrevia.data.cache.redis;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * @描述: Redis命令集工厂类
 */
public interface RedisCommandsFactoryBean extends InitializingBean, DisposableBean {

    /**
     * 获取Redis命令集
     * @return RedisCommands
     */
    RedisCommands getRedisCommands();

}
