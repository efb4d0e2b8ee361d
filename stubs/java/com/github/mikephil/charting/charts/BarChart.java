// Stand-in for MPAndroidChart 2.x (not served by the registries).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Bar chart: per x label one bar per data set, scaled to the largest value, with the limit
 * lines of the left axis. Other settings are only kept.
 */
public class BarChart extends View {

    private BarData data;
    private XAxis xAxis = new XAxis();
    private YAxis axisLeft = new YAxis();
    private YAxis axisRight = new YAxis();
    private boolean drawBarShadow;
    private boolean drawValueAboveBar;
    private int maxVisibleValueCount;
    private String description;
    private boolean pinchZoom;
    private boolean scaleYEnabled;
    private boolean drawGridBackground;
    private Paint paint = new Paint();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub leaves the view blank, whereas MPAndroidChart draws its no-data
        // text.
        if (data == null)
            return;
        int labels = data.getXVals().size();
        int sets = data.getDataSets().size();
        float max = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < labels; i++) {
                BarEntry e = set.getEntryForXIndex(i);
                if (e != null)
                    max = Math.max(max, e.getVal());
            }
        }
        for (LimitLine ll : axisLeft.getLimitLines())
            max = Math.max(max, ll.getLimit());
        if (max <= 0)
            return;
        float w = getWidth();
        float h = getHeight();
        float slot = w / labels;
        float barWidth = slot / (sets + 1);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < labels; i++) {
            for (int s = 0; s < sets; s++) {
                IBarDataSet set = data.getDataSets().get(s);
                BarEntry e = set.getEntryForXIndex(i);
                if (e == null)
                    continue;
                paint.setColor(set.getColor(i));
                float left = i * slot + (s + 0.5f) * barWidth;
                canvas.drawRect(left, h - h * e.getVal() / max, left + barWidth, h, paint);
            }
        }
        paint.setColor(Color.BLACK);
        for (LimitLine ll : axisLeft.getLimitLines()) {
            float y = h - h * ll.getLimit() / max;
            paint.setStrokeWidth(ll.getLineWidth());
            paint.setPathEffect(ll.getDashPathEffect());
            canvas.drawLine(0, y, w, y, paint);
            paint.setPathEffect(null);
            paint.setTextSize(ll.getTextSize());
            canvas.drawText(ll.getLabel(), w - paint.measureText(ll.getLabel()), y + ll.getTextSize(), paint);
        }
    }

    /**
     * Only stored: this stub never draws bar shadows, unlike MPAndroidChart, which then draws a
     * grey area behind each bar.
     */
    public void setDrawBarShadow(boolean drawBarShadow) {
        this.drawBarShadow = drawBarShadow;
    }

    public void setDrawValueAboveBar(boolean drawValueAboveBar) {
        this.drawValueAboveBar = drawValueAboveBar;
    }

    public void setMaxVisibleValueCount(int maxVisibleValueCount) {
        this.maxVisibleValueCount = maxVisibleValueCount;
    }

    /**
     * Kept but never drawn here; MPAndroidChart draws the description text on the chart.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setPinchZoom(boolean pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    public void setScaleYEnabled(boolean scaleYEnabled) {
        this.scaleYEnabled = scaleYEnabled;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }
}
