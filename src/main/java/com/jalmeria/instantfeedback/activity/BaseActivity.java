package com.jalmeria.instantfeedback.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.jalmeria.instantfeedback.manager.InstantFeedbackManager;

/**
 * Base of the library's screens: action bar title and back navigation. A screen tells with the
 * hooks whether it is the first or the last of the flow; back from either leaves the library to
 * the activity that started it (InstantFeedbackManager.getStartActivity()).
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBackNavigation());
        }
    }

    protected void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if ((isFirstScreen() || isLastScreen()) && InstantFeedbackManager.getStartActivity() != null) {
            // CLEAR_TOP returns to the existing start activity and closes the library's screens
            // above it.
            Intent intent = new Intent(this, InstantFeedbackManager.getStartActivity());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    protected abstract boolean isFirstScreen();

    protected abstract boolean isLastScreen();

    protected abstract boolean showBackNavigation();
}
