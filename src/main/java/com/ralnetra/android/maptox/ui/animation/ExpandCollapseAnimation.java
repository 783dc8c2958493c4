package com.ralnetra.android.maptox.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Custom animation implementation which provide expand <code>View</code> to another
 * <code>View</code>.
 * 
 * 
 */
public class ExpandCollapseAnimation {

	// View height component in percents on which view is animated
	private final static float ANIMATON_VIEW_HEIGHT_SCALE = 0.8f;

	private View mAnimatedView;
	private View mViewToBeHidden;
	private int mDuration;
	private View mAboveView;
	private boolean mIsExpandableAnimation;

	/**
	 * @param animatedAboveView
	 *            View which must be on top of Animatable View
	 * @param animatedView
	 *            View which is animated
	 * @param viewToBeHidden
	 *            View which is hidden
	 * @param duration
	 *            Duration of animation
	 */
	public ExpandCollapseAnimation(View animatedAboveView, View animatedView, View viewToBeHidden,
			int duration, boolean isExpandableAnimation) {
		mAnimatedView = animatedView;
		mAboveView = animatedAboveView;
		mViewToBeHidden = viewToBeHidden;
		mIsExpandableAnimation = isExpandableAnimation;
		mDuration = duration;
		// The above view becomes visible as soon as this object is built, before animateView runs.
		mAboveView.setVisibility(View.VISIBLE);
	}

	/**
	 * Method which animates view
	 */
	public void animateView() {
		int fromY;
		int toY;
		if (mIsExpandableAnimation) {
			// Expanding slides the view up from 80% of its measured height into place, and
			// collapsing slides it down by the same amount. For example, a measured height of 200
			// gives a 160 px offset. An unmeasured view gives 0, so nothing moves.
			fromY = (int) (mAnimatedView.getMeasuredHeight() * ANIMATON_VIEW_HEIGHT_SCALE);
			toY = 0;
		} else {
			fromY = 0;
			toY = (int) (mAnimatedView.getMeasuredHeight() * ANIMATON_VIEW_HEIGHT_SCALE);
		}
		TranslateAnimation anim = new TranslateAnimation(0, 0, fromY, toY);
		anim.setDuration(mDuration);
		// Keeps the view drawn at its final offset. The view's layout position does not change.
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After expanding, the above view is hidden. After collapsing, the view to be
				// hidden is hidden.
				if (mIsExpandableAnimation) {
					mAboveView.setVisibility(View.GONE);
				} else {
					mViewToBeHidden.setVisibility(View.GONE);
				}
			}
		});
		mAnimatedView.startAnimation(anim);
	}

}
