// Stand-in for MPAndroidChart 2.x (not served by the registries).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/**
 * Data set of one bar series as the chart reads it.
 */
public interface IBarDataSet {

    /** Colour of the bar at this x index. */
    int getColor(int index);

    /** Entry at this x index, or null. */
    BarEntry getEntryForXIndex(int xIndex);
}
