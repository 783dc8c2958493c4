/*
 * Builds one page of tracker tiles as a vertical pane of two-column rows and keeps the TrackerTile
 * for each tile type. The tiles come in order from TrackerEnumTiles.getTilesForPage and are placed
 * left, then right. TrackerAdapter creates one page per page index and later calls updateItem and
 * setItemsVisibility on all pages.
 */
package com.ralnetra.android.maptox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvidor.android.corelibrary.tracker.ui.TrackerEnumTiles;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.pojos.TrackerTile;
import com.ralnetra.android.maptox.util.ViewHelper;

import java.util.EnumMap;
import java.util.List;

public class TrackerAdapterPage {
  private Context mContext;
  private View mView;
  private EnumMap<TrackerEnumTiles, TrackerTile> mPageContentsMap;
  private LayoutInflater mInflater;
  private int mMaxTilesPerPage;

  public TrackerAdapterPage(final int pageIndex, final Context context, final int maxTilesPerPage) {
    mContext = context;
    mInflater = LayoutInflater.from(context);
    mPageContentsMap = new EnumMap<TrackerEnumTiles, TrackerTile>(TrackerEnumTiles.class);
    mMaxTilesPerPage = maxTilesPerPage;
    createPage(pageIndex);
  }

  /**
   * Two tiles per row with integer division, so 7 tiles per page allow 3 rows.
   */
  public static int getRowsCountPerPage(int maxTilesPerPage) {
    return maxTilesPerPage / 2;
  }

  public View getView() {
    return mView;
  }

  public void updateItem(final TrackerEnumTiles item, final String value) {
    if (mPageContentsMap.containsKey(item)) {
      final TrackerTile tile = mPageContentsMap.get(item);
      tile.updateLayoutObject(value);
    }
  }

  public boolean setItemsVisibility(final TrackerEnumTiles item, final int visibility) {
    boolean retVal = false;
    final TrackerTile tile = mPageContentsMap.get(item);
    if (tile != null) {
      tile.setVisibility(visibility);
      retVal = true;
    }
    return retVal;
  }

  /**
   * A row joins the pane only after its second tile is placed, so the page relies on getting an
   * even number of tiles.
   */
  private void createPage(final int page) {
    LinearLayout row = null;
    int currentColumn = 1;
    int currentRow = 1;
    int totalRow = getRowsCountPerPage(mMaxTilesPerPage);
    final LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
    final List<TrackerEnumTiles> pageItems = TrackerEnumTiles.getTilesForPage(page, mMaxTilesPerPage);

    mView = mInflater.inflate(R.layout.tracker_pane, null);
    final LinearLayout pane = (LinearLayout) mView.findViewById(R.id.paneHolder);
    TrackerTile tracketTile;
    for (final TrackerEnumTiles item : pageItems) {
      if (currentColumn == 1) {
        row = ViewHelper.trackerRowLayout(mContext);
      }
      tracketTile = new TrackerTile(mContext, item);
      row.addView(tracketTile.createLayoutObject(), params);
      // This entry is what updateItem and setItemsVisibility look up later.
      mPageContentsMap.put(item, tracketTile);
      if (currentColumn == 2) {
        pane.addView(row);
        // Adds a separator unless this is the page's last row, and only while page*totalRow*2 +
        // currentRow*2 stays below 10. With 3 rows, page 0 gets separators after rows 1 and 2 (2
        // and 4). Page 1 gets one only after row 1 (8), because row 2 reaches 10.
        if ((currentRow < totalRow) && (((page * totalRow * 2) + (currentRow * 2)) < 10)) {
          pane.addView(ViewHelper.trackerSeparatorView(mContext));
        }
        currentColumn = 1;
        currentRow++;
      } else {
        currentColumn++;
      }
    }
  }
}
