/*
 * Extends Spec with the user's current choice. It holds a selected facet index for listed values,
 * an editable min/max pair seeded from the spec's range, and a changed flag. Instances sort by
 * their type's name.
 */
package it.demi.electrodroid.octopart.model;

public class SelectableSpec extends Spec implements Comparable<SelectableSpec> {

    private int selectedIndex = 0;
    private double min;
    private double max;
    private boolean changed = false;

    public SelectableSpec(SpecMetadata type, Facets facets, Stats stats) {
        super(type, facets, stats);

        // The range is null for string specs or when no stats were given, and then min and max
        // stay at 0.
        if(getRange() != null) {
            min = getRange().getMin();
            max = getRange().getMax();
        }
    }

    @Override
    public int compareTo(SelectableSpec another) {
        // Orders by the type's name using String.compareTo, which is case-sensitive.
        return this.getType().getName().compareTo(another.getType().getName());
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedValue() {
        return getFacets().get(selectedIndex).getValue();
    }

    /**
     * For integer specs the value is truncated toward zero; for example, 4.7 returns 4.0.
     */
    public double getMax() {
        return getType().getDatatype().equals("integer") ? (int) max : max;
    }

    public double getMin() {
        return getType().getDatatype().equals("integer") ? (int) min : min;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Selects the first facet whose value equals facetValue exactly and returns its index.
     * Otherwise it returns -1 and leaves the selection unchanged.
     */
    public int selectValue(String facetValue) {
        for (int i = 0; i < getFacets().size(); i++) {
            if (facetValue.equals(getFacets().get(i).getValue())) {
                setSelectedIndex(i);
                return i;
            }
        }

        return -1;
    }

    public void setSelectedIndex(int selectedIndex) { this.selectedIndex = selectedIndex; }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public void setMin(double min) {
        this.min = min;
    }
}
