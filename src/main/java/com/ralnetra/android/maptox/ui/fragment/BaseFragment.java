/*
 * Shared base for the app's fragments, giving them an entry animation helper and helpers to
 * register and unregister a receiver with LocalBroadcastManager. Broadcasts are filtered on the
 * single action "broadcast_intent_action".
 */
package com.ralnetra.android.maptox.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.ralnetra.android.maptox.ui.animation.CustomScaleMarginsAnimation;

public class BaseFragment extends Fragment {

    /**
     * When expanding, the view slides up into place from its measured height plus its window y.
     * For example, a height of 200 at y 300 starts 500 px down and ends at 0; fillAfter keeps the
     * final position and the view is made visible when the animation starts. Otherwise
     * CustomScaleMarginsAnimation runs with a fixed 1000 and duration is not used. The view must
     * already be measured, or its height counts as 0.
     */
    protected void animateView(final View animatedView, int duration, final boolean isExpandedAnimation) {
        // Perform intro anim

        final int location[] = new int[2];
        animatedView.getLocationInWindow(location);
        int start;
        int end;

        if (isExpandedAnimation){
            int yAxfix = location[1];
            start = animatedView.getMeasuredHeight() + yAxfix;
            end = 0;
        }else {
            start = 0;
            end = animatedView.getMeasuredHeight();
        }

        if (!isExpandedAnimation) {
            animatedView.startAnimation(new CustomScaleMarginsAnimation(1.0f, 1.0f, 1.0f, 1.0f, 1000, animatedView, false, null));
        } else {
            TranslateAnimation anim = new TranslateAnimation(0, 0, start, end);
            anim.setDuration(duration);
            anim.setFillAfter(true);

            anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            if (isExpandedAnimation) {
                                animatedView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    }
            );
            animatedView.startAnimation(anim);
        }

    }

    /**
     * Only intents with that action reach the receiver. The fragment must be attached, since
     * getActivity supplies the manager's context, and the same receiver instance has to be passed
     * to unregisterLocalReceiver.
     */
    protected void registerLocalReceiver(BroadcastReceiver onNotice) {
        // register reception of broadcasts
        IntentFilter localBroadcastIntent = new IntentFilter("broadcast_intent_action");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onNotice, localBroadcastIntent);
    }

    protected void unregisterLocalReceiver(BroadcastReceiver onNotice) {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onNotice);
    }
}
