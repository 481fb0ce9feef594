/*
 * Reads the two extras from the starting intent and writes them into fixed labels, each stage
 * score followed by a percent sign.
 */
package com.wellevex.qualitycontrol.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellevex.qualitycontrol.R;
import com.wellevex.qualitycontrol.models.QualitySaveResponse;

/**
 * Shows the saved report that SubStoreFragment hands on: its "Percentage" and "Summary" extras.
 */
public class SummaryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which otherwise find no
        // views.
        setContentView(R.layout.activity_summary);
        // The "Summary" extra must be present: without it summary is null and the first getter
        // call below throws.
        QualitySaveResponse summary = (QualitySaveResponse) getIntent().getSerializableExtra("Summary");

        ((TextView) findViewById(R.id.tv_overall)).setText("Overall: " + getIntent().getStringExtra("Percentage") + " %");
        ((TextView) findViewById(R.id.tv_report_id)).setText("Report: " + summary.getReportId());
        ((TextView) findViewById(R.id.tv_message)).setText(summary.getMessage());
        ((TextView) findViewById(R.id.tv_cutting)).setText("Cutting: " + summary.getCutting() + " %");
        ((TextView) findViewById(R.id.tv_stitching)).setText("Stitching: " + summary.getStiching() + " %");
        ((TextView) findViewById(R.id.tv_checking)).setText("Checking: " + summary.getChecking() + " %");
        ((TextView) findViewById(R.id.tv_packing)).setText("Packing: " + summary.getPacking() + " %");
        ((TextView) findViewById(R.id.tv_sub_store)).setText("Sub Store: " + summary.getSub_Store() + " %");
    }
}
