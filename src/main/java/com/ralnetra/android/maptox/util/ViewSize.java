package com.ralnetra.android.maptox.util;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports a view's size once it has been laid out.
 */
public class ViewSize {

	public interface OnViewSize {
		void onOnViewSizeMeasured(int height, int width);
	}

	/**
	 * Reports at once if the view already has a size, else after its next layout.
	 */
	public static void calculateViewSizes(final View view, final OnViewSize listener) {
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			listener.onOnViewSizeMeasured(view.getHeight(), view.getWidth());
			return;
		}
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				listener.onOnViewSizeMeasured(view.getHeight(), view.getWidth());
			}
		});
	}
}
