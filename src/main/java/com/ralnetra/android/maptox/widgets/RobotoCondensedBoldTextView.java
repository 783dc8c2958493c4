/*
 * A FontTextView whose getFontName override names the bold condensed Roboto font file; every
 * constructor simply delegates to the base class.
 */
package com.ralnetra.android.maptox.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class RobotoCondensedBoldTextView extends FontTextView {

	public RobotoCondensedBoldTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public RobotoCondensedBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RobotoCondensedBoldTextView(Context context) {
		super(context);
	}

	@Override
	protected String getFontName() {
		return "RobotoCondensed-Bold.ttf";
	}

}
