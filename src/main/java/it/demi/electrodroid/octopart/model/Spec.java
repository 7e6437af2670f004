/*
 * Combines a spec's metadata type with its facet values and, for datatypes other than string, a
 * numeric range taken from Stats. Range copies min, max and count when it is constructed.
 */
package it.demi.electrodroid.octopart.model;

import java.util.ArrayList;

public class Spec {

    private ArrayList<FacetValue> facets;
    private SpecMetadata type;

    private Range range = null;

    public class Range {

        private double max;
        private double min;
        private int count;

        public Range(Stats stats) {
            this.min = stats.getMin();
            this.max = stats.getMax();
            this.count = stats.getCount();
        }

        public double getMax() {
            return this.max;
        }

        public double getMin() {
            return this.min;
        }

        public String toString() {
            return "min=" + this.min + " max=" + this.max + " count=" + this.count;
        }

    }

    public Spec(SpecMetadata type, Facets facets, Stats stats) {
        this.type = type;
        // facets stays null when no Facets object is given. getFacetCount and getFacetValues
        // expect it to have been supplied.
        if (facets != null) {
            this.facets = facets.getFacets();
        }

        // String specs get no range. Any other datatype that has stats gets one, so getRange can
        // return null.
        if ( ( stats != null ) && ( ! this.type.getDatatype().equals("string") ) ){
            this.range = new Range(stats);
        }
    }

    public int getFacetCount() {
        return facets.size();
    }

    public ArrayList<String> getFacetValues() {
        ArrayList<String> facetValues = new ArrayList<String>();

        for (FacetValue facetValue: this.facets)
            facetValues.add(facetValue.getValue());

        return facetValues;
    }

    public ArrayList<FacetValue> getFacets() {
        return this.facets;
    }

    public Range getRange() {
        return this.range;
    }

    public SpecMetadata getType() {
        return this.type;
    }

}
