// Stand-in for SlidingMenu: a frame holding the activity's content and, above it, the menu ("behind")
// view, which is shown or hidden at once. The shown menu leaves the behind offset free at its right; a
// touch there closes it. Touch modes are kept but no swipe opens the menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout mContent;
    private final FrameLayout mBehind;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;

    public SlidingMenu(Context context) {
        super(context);
        mContent = new FrameLayout(context);
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBehind = new FrameLayout(context);
        // keeps touches on the menu from reaching the content below
        mBehind.setClickable(true);
        mBehind.setVisibility(GONE);
        addView(mBehind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
    }

    /** Replaces the content with the given view. */
    public void setContent(View view, ViewGroup.LayoutParams params) {
        mContent.removeAllViews();
        mContent.addView(view, params != null ? params : new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The frame that holds the content views. */
    public ViewGroup getContentFrame() {
        return mContent;
    }

    /** Replaces the menu with the given view. */
    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The frame that holds the menu view. */
    public ViewGroup getMenuFrame() {
        return mBehind;
    }

    public void setBehindOffsetRes(int resId) {
        LayoutParams params = (LayoutParams) mBehind.getLayoutParams();
        params.rightMargin = getResources().getDimensionPixelSize(resId);
        mBehind.setLayoutParams(params);
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public int getTouchModeAbove() {
        return mTouchModeAbove;
    }

    public boolean isMenuShowing() {
        return mBehind.getVisibility() == VISIBLE;
    }

    public void showMenu() {
        mBehind.setVisibility(VISIBLE);
        mBehind.bringToFront();
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        mBehind.setVisibility(GONE);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isMenuShowing() && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && ev.getX() > mBehind.getRight()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isMenuShowing() && ev.getX() > mBehind.getRight()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
