// Stand-in for SlidingMenu's SlidingFragmentActivity, on AppCompatActivity: the activity's content view
// is a SlidingMenu that holds the layout given to setContentView and the menu given to
// setBehindContentView, so views and fragment containers of both are found through findViewById.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends AppCompatActivity {
    private SlidingMenu mSlidingMenu;
    private boolean mAttached;
    private boolean mSlidingActionBarEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        attach();
    }

    private void attach() {
        if (!mAttached) {
            mAttached = true;
            super.setContentView(mSlidingMenu);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup frame = mSlidingMenu.getContentFrame();
        frame.removeAllViews();
        getLayoutInflater().inflate(layoutResID, frame, true);
        attach();
    }

    @Override
    public void setContentView(View view) {
        mSlidingMenu.setContent(view, null);
        attach();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mSlidingMenu.setContent(view, params);
        attach();
    }

    public void setBehindContentView(int layoutResID) {
        ViewGroup frame = mSlidingMenu.getMenuFrame();
        frame.removeAllViews();
        getLayoutInflater().inflate(layoutResID, frame, true);
        attach();
    }

    public void setBehindContentView(View view) {
        mSlidingMenu.setMenu(view);
        attach();
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }

    /** Kept only: the menu always lies below the support action bar. */
    public void setSlidingActionBarEnabled(boolean enabled) {
        mSlidingActionBarEnabled = enabled;
    }
}
