package com.ralnetra.android.maptox.ui.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

/**
 * Describing a {@link ScaleAnimation} which also respects marginTop and
 * marginBottom on the view which it applied to
 * 
 * 
 */
public class CustomScaleMarginsAnimation extends ScaleAnimation {

	private View mView;
	private ViewGroup.MarginLayoutParams mLayoutParams;
	private int mOriginalMagrinBottom;
	private int mMarginBottomFromY;
	private int mMarginBottomToY;
	private boolean mVanishAfter = true;
	private int mOriginalMagrinLeft;
	private int mOriginalMagrinRight;
	private int mOriginalMarginTop;
	private int mOriginalPaddingLeft;
	private int mOriginalPaddingTop;
	private int mOriginalPaddingRight;
	private int mOriginalPaddingBottom;
	private ActionAfterAnimation mActionAfterAnimation;

	public CustomScaleMarginsAnimation(float fromX, float toX, float fromY, float toY, int duration, View view,
			boolean vanishAfter, ActionAfterAnimation actionAfterAnimation) {
		super(fromX, toX, fromY, toY);
		this.setDuration(duration);
		mView = view;
		mVanishAfter = vanishAfter;
		mActionAfterAnimation = actionAfterAnimation;
		// The view's layout params must be MarginLayoutParams, or this cast throws
		// ClassCastException.
		mLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		mOriginalMagrinBottom = mLayoutParams.bottomMargin;
		mOriginalMagrinLeft = mLayoutParams.leftMargin;
		mOriginalMagrinRight = mLayoutParams.rightMargin;
		mOriginalMarginTop = mLayoutParams.topMargin;
		mOriginalPaddingLeft = view.getPaddingLeft();
		mOriginalPaddingTop = view.getPaddingTop();
		mOriginalPaddingRight = view.getPaddingRight();
		mOriginalPaddingBottom = view.getPaddingBottom();
		// Height is read when the animation is constructed, so the view must already be laid out.
		// At height 0 the two values become plus and minus the bottom margin.
		final int ramka = mView.getHeight();
		mMarginBottomFromY = (int) (ramka * fromY) + mLayoutParams.bottomMargin - ramka;
		mMarginBottomToY = (int) (0.0f - (ramka * toY + mLayoutParams.bottomMargin)) - ramka;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime >= 1.0f) {
			// Put back the view's original padding once the animation has ended.
			mView.setPadding(mOriginalPaddingLeft, mOriginalPaddingTop, mOriginalPaddingRight,
					mOriginalPaddingBottom);
		}
		if (interpolatedTime < 1.0f) {
			// Shift the view by half of the interpolated margin distance.
			int dBottomMargin = ((int) ((mMarginBottomToY - mMarginBottomFromY) * interpolatedTime)) / 2;
			// Applied as top padding, not margin. Example: height 100, fromY 1, toY 0, bottom
			// margin 10 gives from 10 and to -110. At t = 0.5 the padding is (-120 * 0.5) / 2 =
			// -30.
			int newMarginTop = dBottomMargin;
			mView.setPadding(mOriginalPaddingLeft, newMarginTop, mOriginalPaddingRight, mOriginalPaddingBottom);
			// Asks the parent to lay out again so each frame's padding is reflected.
			mView.getParent().requestLayout();
		} else if (mVanishAfter) {
			// Restore the original margins and notify the listener once the
			// animation has ended.
			mLayoutParams.setMargins(mOriginalMagrinLeft, mOriginalMarginTop, mOriginalMagrinRight,
					mOriginalMagrinBottom);

			// Called only when vanishAfter is true, so the listener must be non-null in that case.
			mActionAfterAnimation.afterAnimation();

		}
	}

	/**
	 * Callback invoked after the animation ends
	 * 
	 */
	public interface ActionAfterAnimation {
		void afterAnimation();
	}

}
