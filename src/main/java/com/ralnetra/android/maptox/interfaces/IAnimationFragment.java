/*
 * Declares two hooks, one for when an animation starts and one for when it ends, each passed
 * whether the description is visible.
 */
package com.ralnetra.android.maptox.interfaces;

public interface IAnimationFragment {
    void onAnimationEnd(boolean isDescriptionVisible);

    void onAnimationStart(boolean isDescriptionVisible);
}
