/*
 * Forwards straight to HomeActivity and finishes itself, so the splash screen does not stay in the
 * back stack.
 */
package com.app.fotogis.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Long measurementId = getIntent().getLongExtra("measurementId", 0); // default 0 when not set
        String localLineId = getIntent().getStringExtra("localLineId");

        Intent sendIntent = new Intent(this, HomeActivity.class);
        // Extras are forwarded only for a non-zero id, and a missing extra reads as 0. The long
        // goes on as a String, and localLineId is renamed lineId.
        if(measurementId != 0) {
            sendIntent.putExtra("measurementId", Long.toString(measurementId));
            sendIntent.putExtra("lineId", localLineId);
        }
        startActivity(sendIntent);
        finish();
    }
}
