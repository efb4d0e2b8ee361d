// Stand-in for MPAndroidChart 2.x (not served by the registries).
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a y axis and its limit lines.
 */
public class YAxis {

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private List<LimitLine> limitLines = new ArrayList<>();
    private int labelCount;
    private boolean forceLabels;
    private YAxisLabelPosition position;
    private float spaceTop;
    private float axisMinValue;
    private boolean drawGridLines = true;

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    /**
     * Keeps the count exactly as given in this stub, while MPAndroidChart clamps it to between 2
     * and 25 labels.
     */
    public void setLabelCount(int labelCount, boolean force) {
        this.labelCount = labelCount;
        this.forceLabels = force;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setSpaceTop(float spaceTop) {
        this.spaceTop = spaceTop;
    }

    public void setAxisMinValue(float axisMinValue) {
        this.axisMinValue = axisMinValue;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }
}
