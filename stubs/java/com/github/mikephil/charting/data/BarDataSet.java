// Stand-in for MPAndroidChart 2.x (not served by the registries).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Bar series with its label and colours; the colours repeat along the x indexes.
 */
public class BarDataSet implements IBarDataSet {

    private List<BarEntry> entries;
    private String label;
    private int[] colors = {Color.GRAY};
    private float barSpacePercent;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    @Override
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    /** First colour. */
    public int getColor() {
        return colors[0];
    }

    @Override
    public BarEntry getEntryForXIndex(int xIndex) {
        for (BarEntry e : entries) {
            if (e.getXIndex() == xIndex)
                return e;
        }
        return null;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public void setColor(int color) {
        this.colors = new int[]{color};
    }

    public void setBarSpacePercent(float barSpacePercent) {
        this.barSpacePercent = barSpacePercent;
    }
}
