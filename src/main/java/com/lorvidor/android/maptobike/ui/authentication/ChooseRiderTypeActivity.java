/*
 * Extends the shared rider-type screen by making three rows clickable, each calling
 * openOriginActivity with its own fixed type string.
 */
package com.lorvidor.android.maptobike.ui.authentication;

import android.view.View;
import android.widget.RelativeLayout;

import com.ralnetra.android.maptox.R;

public class ChooseRiderTypeActivity extends com.ralnetra.android.maptox.ui.authentication.ChooseRiderTypeActivity {

    @Override
    protected void initActivityContent() {
        // Runs the superclass setup before the lookups below. Each looked-up view is cast and used
        // without a null check, so a layout lacking one of these ids fails when its listener is
        // set.
        super.initActivityContent();

        RelativeLayout chooseMountainbikeLayout = (RelativeLayout) findViewById(R.id.choose_mountainbike);
        chooseMountainbikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOriginActivity("mountainbike");
            }
        });

        RelativeLayout chooseRoadbikeLayout = (RelativeLayout) findViewById(R.id.choose_roadbike);
        chooseRoadbikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOriginActivity("roadbike");
            }
        });

        RelativeLayout chooseCruiserLayout = (RelativeLayout) findViewById(R.id.choose_cruiser);
        chooseCruiserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOriginActivity("cruiser");
            }
        });

    }

}
