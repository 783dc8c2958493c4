/*
 * A FontTextView whose getFontName override names the regular condensed Roboto font file; the
 * constructors only delegate to the base class.
 */
package com.ralnetra.android.maptox.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class RobotoCondensedTextView extends FontTextView {

	public RobotoCondensedTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public RobotoCondensedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RobotoCondensedTextView(Context context) {
		super(context);
	}

	@Override
	protected String getFontName() {
		return "RobotoCondensed-Regular.ttf";
	}

}
