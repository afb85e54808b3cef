package com.bratavio.platform.charting.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bratavio.platform.charting.data.ChartEntry;
import com.bratavio.platform.charting.highlight.Highlight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The daily usage bar chart gets one bar per day, labelled and described, and maps a tap
 * to its bar.
 */
@RunWith(RobolectricTestRunner.class)
public class BarChartTest {

    private static ChartEntry day(String label, float megabytes, String text) {
        ChartEntry entry = new ChartEntry();
        entry.setLabel(label);
        entry.setValue(megabytes);
        entry.setFormattedValue(text);
        return entry;
    }

    @Test
    public void showsOneBarPerDay() {
        BarChart chart = new BarChart(RuntimeEnvironment.getApplication());
        ArrayList<ChartEntry> days = new ArrayList<ChartEntry>();
        days.add(day("1/3", 5f, "5 MB"));
        days.add(day("2/3", 0f, "0 B"));
        days.add(day("3/3", 12.5f, "12.5 MB"));

        chart.setChartData(days);

        assertNotNull(chart.getBarData());
        assertEquals(3, chart.getBarData().getXValCount());
        assertEquals(1, chart.getBarData().getDataSetCount());
        assertEquals("12.5 MB", chart.getDescriptionText().get(2));
        assertEquals(12.5f, chart.getYChartMax(), 0.001f);

        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 300);
        chart.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));

        // the last bar sits at the right end of the x range
        Highlight last = chart.getHighlightByTouchPoint(chart.getTransformer().xToPixel(2f), 150f);
        assertNotNull(last);
        assertEquals(2, last.getXIndex());
    }

    @Test
    public void daysWithoutUsageLeaveTheChartEmpty() {
        BarChart chart = new BarChart(RuntimeEnvironment.getApplication());
        ArrayList<ChartEntry> days = new ArrayList<ChartEntry>();
        days.add(day("1/3", 0f, "0 B"));

        chart.setChartData(days);

        assertNull(chart.getBarData());
        assertNull(chart.getHighlightByTouchPoint(10f, 10f));
    }

    @Test
    public void aTapOnTheRightHalfOfTheLastBarPicksThatDay() {
        BarChart chart = new BarChart(RuntimeEnvironment.getApplication());
        ArrayList<ChartEntry> days = new ArrayList<ChartEntry>();
        days.add(day("1/3", 5f, "5 MB"));
        days.add(day("2/3", 1f, "1 MB"));
        days.add(day("3/3", 12.5f, "12.5 MB"));
        chart.setChartData(days);
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 300);
        chart.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));

        Highlight last = chart.getHighlightByTouchPoint(chart.getTransformer().xToPixel(2.7f), 150f);
        assertNotNull(last);
        assertEquals(2, last.getXIndex());
    }
}
