/*
 * A ListView that can rerun its size-change handling on request, without the view being resized.
 */
package com.ralnetra.android.maptox.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class IndexedListView extends ListView {

    public IndexedListView(Context context) {
        super(context);
    }

    public IndexedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Passes the current width and height as both the new and the old size, so the onSizeChanged
     * logic runs again for the unchanged dimensions.
     */
    public void updateSize() {
    	this.onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    	
    }

}
