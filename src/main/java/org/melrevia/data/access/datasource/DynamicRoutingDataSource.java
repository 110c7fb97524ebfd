/*
 * Sends SLAVE-keyed calls to a uniformly random configured target and all others to the default.
 * parseTargetDataSources copies the map's keys into an array when targets are set, and
 * determineCurrentLookupKey picks an index from it. Returning null makes Spring's routing fall
 * back to the default target.
 */
package org.melrevia.data.access.datasource;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DynamicRoutingDataSource overrides {@code determineCurrentLookupKey} method
 * to get lookup key.
 * 
 */
public class DynamicRoutingDataSource extends AbstractRoutingDataSourceAdapter {

  private static final Logger logger = LoggerFactory.getLogger(DynamicRoutingDataSource.class);

  private String[] lookupKeys;

  @Override
  protected Object determineCurrentLookupKey() {
    String lookupKey = null;
    String currentLookupKey = DataSourceLookupKeyHolder.getLookupKey();
    // SLAVE picks a random target; empty or other keys route to master.
    if (DataSourceRouter.RoutingType.SLAVE.equals(currentLookupKey)) {
      // The bound is exclusive, so with three keys index is 0, 1 or 2 with equal chance; an empty
      // target map gives bound zero and nextInt throws IllegalArgumentException.
      int index = ThreadLocalRandom.current().nextInt(0, lookupKeys.length);
      lookupKey = lookupKeys[index];
    }
    logger.info("Determine target DataSource for current lookup key [{}]", 
        StringUtils.isBlank(lookupKey) ? "Default Master" : lookupKey);
    return lookupKey;
  }

  @SuppressWarnings("rawtypes")
  @Override
  protected void parseTargetDataSources(Map targetDataSources) {
    this.lookupKeys = new String[targetDataSources.size()];
    // Keys must be Strings; toArray into a String[] throws ArrayStoreException for any other key
    // type.
    targetDataSources.keySet().toArray(this.lookupKeys);
  }
}
