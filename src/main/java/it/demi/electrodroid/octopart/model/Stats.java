/*
 * Holds the numeric summary of a spec: minimum, maximum and count. A null object returns early and
 * leaves min and max null and count 0. Otherwise optDouble gives NaN for missing keys and optInt
 * gives 0.
 */
package it.demi.electrodroid.octopart.model;

import org.json.JSONObject;

public class Stats {

    private Double min;
    private Double max;
    private int count;

    public Stats(JSONObject json) {
        if (json == null) return;

        this.min = json.optDouble("min");
        this.max = json.optDouble("max");
        double mean = json.optDouble("mean");
        double stddev = json.optDouble("stddev");
        this.count = json.optInt("count");
        int missing = json.optInt("missing");
        int specDrilldownRank = json.optInt("spec_drilldown_rank");

    }

    public int getCount() {
        return this.count;
    }

    public Double getMax() {
        return max;
    }

    public Double getMin() {
        return min;
    }
}
