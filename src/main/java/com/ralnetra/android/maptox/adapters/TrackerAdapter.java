/*
 * Pages tracker tiles for a pager. Each constructor asks ViewHelper how many tiles fit on a page
 * for the given heights, gets the page count from TrackerEnumTiles and builds every
 * TrackerAdapterPage up front. instantiateItem and destroyItem only attach and detach those
 * prebuilt page views, and the page object serves as the pager's item key. The setValue overloads
 * store the latest text for each tile in mValuesMap and push it to every page.
 */
package com.ralnetra.android.maptox.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.android.corelibrary.tracker.ui.TrackerEnumTiles;
import com.ralnetra.android.maptox.util.ViewHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class TrackerAdapter extends com.lorvidor.android.corelibrary.tracker.ui.TrackerAdapter {

  private Context mContext;
  private List<TrackerAdapterPage> mPages;
  private int mPagesCount;
  private int mMaxTilesPerPage;
  private EnumMap<TrackerEnumTiles, String> mValuesMap;
  private int mPrimaryItemIndex;

  public TrackerAdapter(final Context context, final int trackerHeight, final int rowheight) {
    mContext = context;
    mValuesMap = new EnumMap<TrackerEnumTiles, String>(TrackerEnumTiles.class);
    mPages = new ArrayList<TrackerAdapterPage>();
    mMaxTilesPerPage = ViewHelper.getTrackerMaxTitlesPerPage(trackerHeight, rowheight);
    mPagesCount = TrackerEnumTiles.getCount(mMaxTilesPerPage);
    createPages();
  }

  public TrackerAdapter(Context context, int trackerHeight, int rowheight, int rowCount) {
    mContext = context;
    mValuesMap = new EnumMap<TrackerEnumTiles, String>(TrackerEnumTiles.class);
    mPages = new ArrayList<TrackerAdapterPage>();
    mMaxTilesPerPage = ViewHelper.getTrackerMaxTitlesPerPage(trackerHeight, rowheight, rowCount);
    mPagesCount = TrackerEnumTiles.getCount(mMaxTilesPerPage);
    createPages();
  }

  @Override
  public int getCount() {
    return mPages.size();
  }

  public int getMaxTilesPerPage() {
    return mMaxTilesPerPage;
  }

  @Override
  public boolean isViewFromObject(final View view, final Object itemViewObject) {
    // Compares against the page's view because instantiateItem returns the page object, not its
    // view.
    return view.equals(((TrackerAdapterPage) itemViewObject).getView());
  }

  @Override
  public Object instantiateItem(final ViewGroup container, final int position) {
    // Pages are built once, so the view that destroyItem removed is added again here.
    container.addView(mPages.get(position).getView());
    return mPages.get(position);
  }

  @Override
  public void destroyItem(final ViewGroup container, final int position, final Object object) {
    container.removeView(mPages.get(position).getView());
  }

  @Override
  public int getItemPosition(final Object object) {
    // mPages is only filled in createPages, so a page object keeps the same index for the
    // adapter's lifetime.
    return mPages.indexOf(object);
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    if (mPrimaryItemIndex != position) {
      mPrimaryItemIndex = position;
    }
    super.setPrimaryItem(container, position, object);
  }

  @Override
  public void setValue(final TrackerEnumTiles item, final String value) {
    mValuesMap.put(item, value);
    updateItemValue(item);
  }

  /**
   * The numeric overloads convert with String.valueOf, so 3 becomes "3" and 2.5 becomes "2.5".
   */
  public void setValue(final TrackerEnumTiles type, final int value) {
    setValue(type, String.valueOf(value));
  }

  public void setValue(final TrackerEnumTiles type, final double value) {
    setValue(type, String.valueOf(value));
  }

  public void setValue(final TrackerEnumTiles type, final long value) {
    setValue(type, String.valueOf(value));
  }

  private void updateItemValue(final TrackerEnumTiles item) {
    for (final TrackerAdapterPage page : mPages) {
      page.updateItem(item, mValuesMap.get(item));
    }
  }

  private void createPages() {
    mPages.clear();
    for (int i = 0; i < mPagesCount; i++) {
      mPages.add(new TrackerAdapterPage(i, mContext, mMaxTilesPerPage));
    }
  }

  @Override
  public void setTileVisibility(final TrackerEnumTiles item, final int visibility) {
    if (mPages != null) {
      boolean stop = false;
      for (final TrackerAdapterPage page : mPages) {
        stop = page.setItemsVisibility(item, visibility);
        if (stop) {
          break;
        }
      }
    }
  }
}
