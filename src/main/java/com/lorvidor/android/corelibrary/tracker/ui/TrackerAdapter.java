/*
 * Abstract pager adapter whose subclasses let callers push a formatted value or a visibility flag
 * into one tile.
 */
package com.lorvidor.android.corelibrary.tracker.ui;

import android.support.v4.view.PagerAdapter;

public abstract class TrackerAdapter extends PagerAdapter {

    abstract public void setValue(TrackerEnumTiles tile, String value);

    abstract public void setTileVisibility(TrackerEnumTiles tile, int visibility);
}
