// Stand-in for MPAndroidChart 2.x's Legend (com.github.mikephil.charting.components), only what the app calls.
package com.github.mikephil.charting.components;

/** Whether the chart draws its legend: a colour box and the label of each slice, below the pie. */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
