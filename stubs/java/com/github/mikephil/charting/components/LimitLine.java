// Stand-in for MPAndroidChart 2.x (not served by the registries).
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/**
 * Horizontal line at a value, with its label.
 */
public class LimitLine {

    public enum LimitLabelPosition { RIGHT_BOTTOM }

    private float limit;
    private String label;
    private float lineWidth = 1f;
    private DashPathEffect dashPathEffect;
    private LimitLabelPosition labelPosition;
    private float textSize = 10f;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public DashPathEffect getDashPathEffect() {
        return dashPathEffect;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Stored as given here; MPAndroidChart clamps the width to 0.2–12 and converts it from dp to
     * pixels.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setLabelPosition(LimitLabelPosition labelPosition) {
        this.labelPosition = labelPosition;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
