/*
 * Stand-in for the maker's common library (org.melrevia.common), which can't be had: a named
 * server with a weight, as WeightedRouter picks it.
 */
package org.melrevia.common.algorithm.weighted;

public class WeightedServer {

    private final String name;

    private final int weight;

    public WeightedServer(String name, int weight) {
        this.name = name;
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        return name + "(" + weight + ")";
    }
}
