/*
 * Shows eye-training statistics in two tabs. The first holds precision percentages, one since a
 * resettable start time and one overall. The second holds a bar chart of daily activity minutes
 * for the last 30 days, split into with-camera and without-camera sets. onCreate wires the views
 * and tabs, fills the texts through initStat, styles the chart and then calls setData. The reset
 * button saves the current time as precizionFrom in default preferences and refreshes the texts.
 * setData groups database records into per-day maps keyed by local calendar day, then turns the
 * sorted keys into date labels and bar entries.
 */
package cz.evsalin.anna2.tupozrakost;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import cz.evsalin.anna2.R;
import cz.evsalin.anna2.tridy.ActivityPrecizionRecord;
import cz.evsalin.anna2.tridy.ActivityRecord;
import cz.evsalin.anna2.tridy.Databaze;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class TupozrakostStatisticActivity extends AppCompatActivity {

    /**
     * setData prefills HYSTORY_DAYS + 1 days, covering the 30 previous days and today.
     */
    private static final long HYSTORY_DAYS = 30; //tolik dní v historii
    private BarChart graphView;
    private TextView textViewPrecizion;
    private TextView textViewTotalPrecizion;
    private TextView textViewStatFrom;
    private Button countFromNow;
    private TabHost tabHostStat;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tupozrakost_statistic);



        graphView = findViewById(R.id.graphView);
        textViewPrecizion = findViewById(R.id.textViewPrecizion);
        textViewTotalPrecizion = findViewById(R.id.textViewTotalPrecizion);
        textViewStatFrom = findViewById(R.id.textViewStatFrom);
        countFromNow = findViewById(R.id.buttonNullPrecizion);
        tabHostStat = findViewById(R.id.tabHostStat);
        // A TabHost obtained through findViewById needs setup() before tabs can be added.
        tabHostStat.setup();
        createTab("tab_Stat", R.id.tabStat, R.string.statistik_label);
        createTab("tab_Precizion", R.id.tabPrecizion, R.string.precizion_label);
        initStat();

        countFromNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TupozrakostStatisticActivity.this);
                // Only the precision texts are refreshed; the chart is not rebuilt.
                sp.edit().putLong("precizionFrom", System.currentTimeMillis()).apply();
                initStat();
            }
        });

        graphView.setDrawBarShadow(false);
        graphView.setDrawValueAboveBar(true);
        // With a maximum of zero visible values, the chart draws no value labels on the bars.
        graphView.setMaxVisibleValueCount(0);
        graphView.setDescription("");
        graphView.setPinchZoom(false);
        graphView.setScaleYEnabled(false);
        graphView.setDrawGridBackground(false);

        XAxis xAxis = graphView.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);

        // The 7-minute line matches the threshold above which setData colours camera bars red.
        LimitLine ll = new LimitLine(7f, "7 Min limit");
        ll.setLineWidth(2f);
        ll.enableDashedLine(10f, 10f, 0f);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        ll.setTextSize(10f);

        YAxis leftAxis = graphView.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftAxis.addLimitLine(ll);

        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinValue(0f); // this replaces setStartAtZero(true)

        YAxis rightAxis = graphView.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinValue(0f); // this replaces setStartAtZero(true)




        setData();
    }

    /**
     * Nastaví statitiský data nejprve precizního rozřadi a poté i celkového zázeamu
     */
    private void initStat(){
        Databaze db = new Databaze(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // precizionFrom defaults to 0 when never reset, so the first figure then covers every
        // record since the epoch.
        ActivityPrecizionRecord activityPrecizionRecord = db.getPrecizionPercentRecord(sp.getLong("precizionFrom", 0));
        // Rounded to two decimals. Example: 87.456 → 8746 → 87.46.
        textViewPrecizion.setText("" + (Math.round(activityPrecizionRecord.percentPrecizion * 100f))/100f);
        ActivityPrecizionRecord totalPrecizionRecord = db.getPrecizionPercentRecord();
        // Same two-decimal rounding as above, applied to precision over all records.
        textViewTotalPrecizion.setText("" + (Math.round(totalPrecizionRecord.percentPrecizion * 100f))/100f);
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        // Formatted in the device's local zone. Before the first reset this shows the epoch start.
        textViewStatFrom.setText("" + dateFormat.format(new Date(sp.getLong("precizionFrom", 0))));
    }




    /**
     * Adds a tab whose title is the string resource indic and whose content is the layout view
     * with id content.
     */
    private void createTab(String tag, int content, int indic){
        TabHost.TabSpec spec = tabHostStat.newTabSpec(tag);
        spec.setContent(content);
        spec.setIndicator(getString(indic));
        tabHostStat.addTab(spec);

    }
    private void setData() {

        GregorianCalendar minHystory = new GregorianCalendar();
        minHystory.setTimeInMillis(System.currentTimeMillis());
        // Moves back 24 x 30 = 720 hours, giving the lower bound for the database query.
        minHystory.add(GregorianCalendar.HOUR, (int) -(24 * HYSTORY_DAYS));
        Databaze db = new Databaze(this);
        List<ActivityRecord> records = db.getActivityRecords(minHystory.getTimeInMillis(), System.currentTimeMillis());
        //sloučím záznamy s kamerou i bez do dnů
        Map<Long, Integer> measured = new HashMap<>();
        Map<Long, Integer> measuredBez = new HashMap<>();

        // Milliseconds per day, used to cut timestamps down to day keys.
        long den = 24 * 3600 * 1000;
        // Day keys are local dates written as UTC midnights, and the labels are formatted in UTC.
        // The 30 days before today and today itself are prefilled.
        long startDay = ((System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis())) / den) * den - den * HYSTORY_DAYS;
        // Example: with a local offset of +1 h and 23:30 UTC now, the local time is 00:30 on the
        // next day, so today's key is that next day's midnight.
        for (int i = 0; i <= HYSTORY_DAYS; i++) {
            measured.put(startDay + i * den, 0);
            measuredBez.put(startDay + i * den, 0);
        }
        for (ActivityRecord record : records) {
            // Uses the same offset-and-truncate formula as startDay, so each record lands on one
            // of the prefilled keys.
            long denZaznamu = (((record.time + TimeZone.getDefault().getOffset(record.time)) / den) * den);

            if (record.cam) {
                if (measured.containsKey(denZaznamu)) {
                    // Removing and putting back is equivalent to adding the record's duration to
                    // the day's running total.
                    int value = measured.remove(denZaznamu);
                    measured.put(denZaznamu, value + (int) record.duration);
                } else
                    measured.put(denZaznamu, (int) record.duration);

            } else {
                if (measuredBez.containsKey(denZaznamu)) {
                    int value = measuredBez.remove(denZaznamu);
                    measuredBez.put(denZaznamu, value + (int) record.duration);
                } else
                    measuredBez.put(denZaznamu, (int) record.duration);
            }
        }
        ArrayList<String> xVals = new ArrayList<String>();
        //xVals po jednom dni
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Labels come from the keys of measured only, sorted ascending, so bar index 0 is the
        // oldest day.
        List<Long> dnyList = new ArrayList<>(measured.keySet()); //seznam všech dnů
        Collections.sort(dnyList);
        for (long l : dnyList) {
            xVals.add(dateFormat.format(new Date(l)));
        }
        ArrayList<BarEntry> yValsCAM = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yValsBez = new ArrayList<BarEntry>();
        int order = 0;
        for (long l : dnyList) {

            try {
                // Durations are summed in milliseconds and divided by 60000 to plot minutes.
                // Example: 450000 ms becomes 7.5 minutes.
                yValsCAM.add(new BarEntry(measured.get(l) / 60000f, order));
                yValsBez.add(new BarEntry(measuredBez.get(l) / 60000f, order)); //minut
                order++;

            } catch (NullPointerException e) {
                Log.e("!!!!!!!!!!!!!!!!!!!!", "l=" + l + " cam=" + measured.get(l) + " bez=" + measuredBez.get(l));
            }
        }

        BarDataSet set1 = new BarDataSet(yValsCAM, "CAM") {
            @Override
            public int getColor(int index) {

                // Bars above 7 minutes are red; the rest use super.getColor(), the first colour of
                // the set. Example: 7.5 is red, while exactly 7 is green.
                if (getEntryForXIndex(index).getVal() > 7f)
                    return Color.RED;
                else
                    return super.getColor();
            }
        };


        int[] colors = {Color.argb(255, 80, 200, 80), Color.RED};

        set1.setColors(colors);

        // Both sets use the same 40 % gap between bars.
        set1.setBarSpacePercent(40f);

        BarDataSet set2 = new BarDataSet(yValsBez, "Bez CAM");
        set2.setColor(Color.argb(255, 80, 80, 200));
        set2.setBarSpacePercent(40f);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);
        dataSets.add(set2);

        // Entries are tied to labels through the order index, so xVals and both entry lists must
        // follow the same sorted day order.
        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);



        //nastaví data
        graphView.setData(data);


    }


}
