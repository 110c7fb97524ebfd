/*
 * Sends SLAVE-keyed calls to a target chosen by a WeightedRouter built from the target map's keys;
 * any other key returns null, so the default target is used. The router is created in
 * parseTargetDataSources, so targets must be set before the first lookup. The chosen
 * WeightedServer is itself the lookup key, so the map must be keyed by WeightedServer instances.
 */
package org.melrevia.data.access.datasource;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.melrevia.common.algorithm.weighted.WeightedRouter;
import org.melrevia.common.algorithm.weighted.WeightedServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Weighted algorithm for DataSource route.
 * 
 */
public class WeightedRoutingDataSource extends AbstractRoutingDataSourceAdapter {

  private static final Logger logger = LoggerFactory.getLogger(WeightedRoutingDataSource.class);

  private WeightedRouter weightedRouter;

  @Override
  protected Object determineCurrentLookupKey() {
    WeightedServer weightedServer = null;
    String currentLookupKey = DataSourceLookupKeyHolder.getLookupKey();
    // SLAVE use weight algorithm. empty or other route to master.
    if (DataSourceRouter.RoutingType.SLAVE.equals(currentLookupKey)) {
      // The returned server object is used directly as the key into the target map.
      weightedServer = weightedRouter.next();
    }
    logger.info("Determine target DataSource for current lookup key [{}]", 
        Objects.isNull(weightedServer) ? "Default Master" : weightedServer);
    return weightedServer;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  protected void parseTargetDataSources(Map targetDataSources) {
    // The raw-type cast is unchecked, so key types are not verified when the router is built.
    this.weightedRouter = new WeightedRouter(
        (List<WeightedServer>) (List) targetDataSources.keySet().stream().collect(Collectors.toList()));
  }
}
