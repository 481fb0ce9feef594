/*
 * Checks that SummaryActivity shows a saved report's fields as labelled lines, each percentage
 * followed by " %".
 */
package com.wellevex.qualitycontrol.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellevex.qualitycontrol.R;
import com.wellevex.qualitycontrol.models.QualitySaveResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {

    @Test
    public void showsTheSavedReportsPercentages() {
        // The JSON uses the server's keys as they stand, such as "Stiching" and "Sub Store", while
        // the screen labels the line "Stitching".
        QualitySaveResponse answer = new Gson().fromJson("{\"code\":\"42\",\"message\":\"Saved\",\"overAllPercentage\":\"61.0\","
                + "\"Cutting\":\"70.0\",\"Stiching\":\"60.0\",\"Checking\":\"50.0\",\"Packing\":\"40.0\",\"Sub Store\":\"85.0\"}",
                QualitySaveResponse.class);
        // The overall figure arrives twice: as the String extra "Percentage" and inside the whole
        // response, passed as a Serializable under "Summary".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SummaryActivity.class)
                .putExtra("Percentage", answer.getOverAllPercentage())
                .putExtra("Summary", answer);
        SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class, intent).setup().get();

        StringBuilder shown = new StringBuilder();
        // Reading the eight views in display order and joining them with '|' lets one assertion
        // check every line and its order.
        for (int id : new int[]{R.id.tv_report_id, R.id.tv_message, R.id.tv_overall, R.id.tv_cutting,
                R.id.tv_stitching, R.id.tv_checking, R.id.tv_packing, R.id.tv_sub_store}) {
            shown.append(((TextView) activity.findViewById(id)).getText()).append('|');
        }
        assertEquals("Report: 42|Saved|Overall: 61.0 %|Cutting: 70.0 %|Stitching: 60.0 %|Checking: 50.0 %"
                + "|Packing: 40.0 %|Sub Store: 85.0 %|", shown.toString());
    }
}
