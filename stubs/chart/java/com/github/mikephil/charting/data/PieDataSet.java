// Stand-in for MPAndroidChart 2.x's PieDataSet (com.github.mikephil.charting.data), only what the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** The slices' values and the colours they are painted in, used in turn. */
public class PieDataSet {
    private final List<Entry> entries;
    private int[] colors = new int[]{0xFF8CEAFF};

    /** label: not drawn; the legend shows the chart data's x values. */
    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
