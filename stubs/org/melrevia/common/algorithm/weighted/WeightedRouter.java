/*
 * Stand-in for the maker's common library (org.melrevia.common), which can't be had: smooth
 * weighted round-robin over the given servers.
 */
package org.melrevia.common.algorithm.weighted;

import java.util.List;

public class WeightedRouter {

    private final List<WeightedServer> servers;

    private final int[] currentWeights;

    private final int totalWeight;

    public WeightedRouter(List<WeightedServer> servers) {
        this.servers = servers;
        this.currentWeights = new int[servers.size()];
        this.totalWeight = servers.stream().mapToInt(WeightedServer::getWeight).sum();
    }

    /**
     * Each server is picked in proportion to its weight over every cycle of totalWeight calls.
     */
    public synchronized WeightedServer next() {
        int best = 0;
        for (int i = 0; i < currentWeights.length; i++) {
            currentWeights[i] += servers.get(i).getWeight();
            if (currentWeights[i] > currentWeights[best]) {
                best = i;
            }
        }
        currentWeights[best] -= totalWeight;
        return servers.get(best);
    }
}
