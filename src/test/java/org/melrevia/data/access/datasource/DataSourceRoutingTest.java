/*
 * Tests data-source routing against the shared context and local MariaDB. It checks that methods
 * marked for slaves run on a slave database and unmarked ones on the master, and that the lookup
 * key is cleared after a call even when the method throws. It also checks that a weighted routing
 * data source spreads slave calls in proportion to its weights.
 */
package org.melrevia.data.access.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.melrevia.data.TestConfiguration.context;
import static org.melrevia.data.TestConfiguration.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.junit.Test;
import org.melrevia.common.algorithm.weighted.WeightedServer;
import org.melrevia.data.TestConfiguration.TestService;

public class DataSourceRoutingTest {

    /**
     * Taken from the context, so it is the proxy and the routing advisor applies.
     */
    private final TestService service = context().getBean(TestService.class);

    @Test
    public void slaveMarkedMethodRunsOnASlaveAndOthersOnTheMaster() {
        DataSource dataSource = context().getBean(DataSource.class);
        Set<String> used = new HashSet<>();
        // Thirty calls are made because the assertion needs each of the two slaves to be hit at
        // least once.
        for (int i = 0; i < 30; i++) {
            used.add(service.slaveDatabase(dataSource));
        }
        assertEquals(new HashSet<>(Arrays.asList("melrevia_slave1", "melrevia_slave2")), used);
        // The key must be gone after the intercepted call, or the master call that follows would
        // be routed by a leftover key.
        assertNull(DataSourceLookupKeyHolder.getLookupKey());
        assertEquals("test", service.masterDatabase(dataSource));
    }

    @Test
    public void exceptionPassesUnwrappedAndTheKeyIsClearedWhenTheMethodThrows() {
        try {
            service.failOnSlave();
            fail("exception expected");
        } catch (IllegalStateException e) {
            // The exception arrives as the method's own IllegalStateException, not wrapped by the
            // interceptor.
            assertEquals("SLAVE", e.getMessage());
        }
        assertNull(DataSourceLookupKeyHolder.getLookupKey());
    }

    @Test
    public void weightedRoutingUsesSlavesInProportionToTheirWeights() {
        WeightedRoutingDataSource dataSource = new WeightedRoutingDataSource();
        dataSource.setDefaultTargetDataSource(database("test"));
        // A LinkedHashMap keeps slave1 before slave2 in the order the targets were put.
        Map<Object, Object> slaves = new LinkedHashMap<>();
        slaves.put(new WeightedServer("slave1", 2), database("melrevia_slave1"));
        slaves.put(new WeightedServer("slave2", 1), database("melrevia_slave2"));
        dataSource.setTargetDataSources(slaves);
        // This data source is not a Spring bean, so the initialization step that builds its
        // targets from the maps above has to be run by hand before any lookup.
        dataSource.afterPropertiesSet();

        List<String> used = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            used.add(service.slaveDatabase(dataSource));
        }
        // Weights 2 and 1 make a cycle of 3. Six calls are two full cycles, so exactly 4 go to
        // slave1 and 2 to slave2; these exact counts fail if the choice only approximates the
        // weights.
        assertEquals(4, Collections.frequency(used, "melrevia_slave1"));
        assertEquals(2, Collections.frequency(used, "melrevia_slave2"));
        assertEquals("test", service.masterDatabase(dataSource));
    }
}
