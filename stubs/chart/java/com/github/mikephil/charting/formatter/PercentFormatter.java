// Stand-in for MPAndroidChart 2.x's PercentFormatter (com.github.mikephil.charting.formatter), only what the app calls.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Writes a value that already is a percentage (the app computes the shares) with one decimal and " %". */
public class PercentFormatter {
    private final DecimalFormat format = new DecimalFormat("##0.0");

    public String getFormattedValue(float value) {
        // MPAndroidChart's PercentFormatter groups thousands; this pattern does not, so 1234.5
        // comes out without a grouping separator.
        return format.format(value) + " %";
    }
}
