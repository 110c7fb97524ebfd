/*
 * Keeps one lookup key per thread in a ThreadLocal; the routing data sources read it to pick a
 * target, and DataSourceRouterMethodInterceptor sets and restores it around annotated calls.
 */
package org.melrevia.data.access.datasource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the data source lookup key of the current thread.
 *
 */
public final class DataSourceLookupKeyHolder {

  private static final Logger logger = LoggerFactory.getLogger(DataSourceLookupKeyHolder.class);

  private static final ThreadLocal<String> dataSourceLookupKeys = new ThreadLocal<>();

  public static void setLookupKey(String name) {
    if (logger.isDebugEnabled()) {
      logger.debug("DataSourceLookupKeyHolder set lookup key [{}]", name);
    }
    dataSourceLookupKeys.set(name);
  }

  public static String getLookupKey() {
    return dataSourceLookupKeys.get();
  }

  /**
   * remove drops the thread's entry, so getLookupKey returns null afterwards.
   */
  public static void clearLookupKey() {
    dataSourceLookupKeys.remove();
  }
}
