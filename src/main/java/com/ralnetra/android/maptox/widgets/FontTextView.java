package com.ralnetra.android.maptox.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView that uses the font file named by getFontName() from the assets' fonts folder. Loaded
 * fonts are kept, so each file is read once.
 */
public abstract class FontTextView extends TextView {

	private static final Map<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

	public FontTextView(Context context) {
		super(context);
		setFont(context);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont(context);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFont(context);
	}

	protected abstract String getFontName();

	/**
	 * Keeps the default typeface when the font cannot be loaded or in the layout editor.
	 */
	private void setFont(Context context) {
		if (isInEditMode()) {
			return;
		}
		String fontName = getFontName();
		Typeface typeface;
		synchronized (sTypefaces) {
			typeface = sTypefaces.get(fontName);
			if (typeface == null) {
				try {
					typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
					sTypefaces.put(fontName, typeface);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
		if (typeface != null) {
			setTypeface(typeface);
		}
	}
}
