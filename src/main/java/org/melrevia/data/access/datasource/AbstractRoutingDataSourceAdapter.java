/*
 * Extends Spring's routing data source so subclasses can see the configured targets. Each setter
 * forwards to the superclass and then keeps its own copy. Setting the target map also passes it to
 * parseTargetDataSources, so a subclass can build its lookup state from the keys. The generic
 * getters cast, unchecked, to whatever element type the caller asks for.
 */
package org.melrevia.data.access.datasource;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 基于 DataSourceLookupKeyHolder 和 AbstractRoutingDataSource 实现数据库读写分离
 * AbstractRoutingDataSource 可以参考 DataSourceTransactionManager 设置 AOP 事务同时会通过 ThreadLocal 通用机制保证事务内使用同一个数据库连接源
 * <ol>
 * <li>default data source 可以为主库, 事务必须在主库执行;</li>
 * <li>数据延迟时推荐从从库读取数据;</li>
 * </ol>
 *
 */
public abstract class AbstractRoutingDataSourceAdapter extends AbstractRoutingDataSource {

  private Object defaultTargetDataSource;

  private List<Object> targetDataSources;

  @Override
  public void setTargetDataSources(Map<Object, Object> targetDataSources) {
    super.setTargetDataSources(targetDataSources);
    // The list keeps the map's values, not its keys, in the map's iteration order; it is built
    // after super so both see the same map.
    this.targetDataSources = targetDataSources.values().stream().collect(Collectors.toList());
    parseTargetDataSources(targetDataSources);
  }

  @Override
  public void setDefaultTargetDataSource(Object defaultTargetDataSource) {
    super.setDefaultTargetDataSource(defaultTargetDataSource);
    this.defaultTargetDataSource = defaultTargetDataSource;
  }

  @SuppressWarnings("unchecked")
  public <T> T getDefaultTargetDataSource() {
    return (T) defaultTargetDataSource;
  }

  @SuppressWarnings("unchecked")
  public <T> List<T> getTargetDataSources() {
    return (List<T>) targetDataSources;
  }

  /**
   * Runs on every setTargetDataSources call, so a new map rebuilds the subclass's routing state.
   */
  protected abstract void parseTargetDataSources(Map<Object, Object> targetDataSources);
}
