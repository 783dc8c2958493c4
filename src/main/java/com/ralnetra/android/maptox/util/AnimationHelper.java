/*
 * Builds float property animators for views with the nineoldandroids library and starts groups of
 * them at once. The create methods only configure and return an animator, leaving the caller to
 * start it or hand it to playTogether, which wraps the given animators in one set and starts them
 * together.
 */
package com.ralnetra.android.maptox.util;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationHelper {

    /**
     * The property is named by string, such as "alpha" or "translationY", and runs from from to to
     * over duration milliseconds with the given interpolator.
     */
    public static ObjectAnimator createAnimation(View view, String type, float from, float to, int duration, Interpolator interpolator) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, type, from, to);
        animation.setInterpolator(interpolator);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * With only an end value, the animator takes the property's current value as its start when it
     * runs.
     */
    public static ObjectAnimator createAnimation(View view, String type, float to, int duration, Interpolator interpolator) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, type, to);
        animation.setInterpolator(interpolator);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Vertical translation on a decelerating curve, so the motion slows as it nears to.
     */
    public static ObjectAnimator createTranslateAnimation(View view, float from, float to, int duration) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationY", from, to);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(duration);
        return animation;
    }

    public static ObjectAnimator createTranslateAnimation(View view, float to, int duration) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationY", to);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(duration);
        return animation;
    }


    /**
     * The set is started at once and not returned, so callers keep control only through the
     * animators they passed in.
     */
    public static void playTogether(Animator... animations) {
        AnimatorSet slideDownSet = new AnimatorSet();
        slideDownSet.playTogether(animations);
        slideDownSet.start();
    }
}
