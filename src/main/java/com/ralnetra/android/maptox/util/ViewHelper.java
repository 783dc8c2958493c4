package com.ralnetra.android.maptox.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvezo.orm.ModelAbstract;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.TrackerAdapter;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerStatistics;

import java.util.List;

/**
 * App-specific view builders on top of the core library ViewHelper, which also supplies
 * setAdapterValuesData. All sizes below are raw pixels, not dip.
 */
public final class ViewHelper extends com.lorvidor.android.corelibrary.tracker.ui.ViewHelper{
	private static final int BOTTOM_MARGIN    			= 5;
	/**
	 * Top padding of the spacer drawn above every list header except the recent sessions one.
	 */
	private static final int SEPERATOR     				= 25;
	private static final int PADDING  						= 5;
	private static final int PADDING_HORIZONTAL  	= 15;
	private static final int PADDING_VERTICAL 		= 5;
	/**
	 * A leftover strip counts as an extra row only when it is more than 75% of a row tall.
	 */
	private static final float PERCENTAGE_ROW_HEIGHT 		= 0.75f;
	public static final int TRACKER_DIVIDER_HEIGHT = 2;

	/**
	 * Return max number of tracker titles that can be displayed based on the
	 * panel height and the row Height
	 * @param trackerHolderHeight
	 * @param rowHeight
	 * @return
	 */
	public static int getTrackerMaxTitlesPerPage(int trackerHolderHeight, int rowHeight) {
		// If row height is not positive the container may not have been measured yet,
		// so fall back to the default of two titles
		int trackerTitlesPerPage = 2;
		if(rowHeight > 0){
			// Example: holder 580, row 120 gives 4 full rows (8 titles) and a remainder of 100.
			// That is above 90 (75% of 120), so 10 titles fit.
			int rowspace = trackerHolderHeight / rowHeight;
			trackerTitlesPerPage = rowspace * 2; // two tracker titles per row
			int r = trackerHolderHeight % rowHeight; // modulo: remaining space
			// if the remaining space is almost a full row add one more row
			if( r  > (int) (rowHeight * PERCENTAGE_ROW_HEIGHT) ){
				trackerTitlesPerPage += 2;
			}	

			// This catches a holder shorter than one row. For example, holder 50 and row 120 give
			// 0 rows, and 50 is not above 90, so the result falls back to 2.
			if(trackerTitlesPerPage <= 0)
				trackerTitlesPerPage = 2; // set for default

		}

		return trackerTitlesPerPage;
	}

	/**
	 * Return max number of tracker titles that can be displayed based on the
	 * panel height, the row Height and the given number of tracker rows
	 * @param trackerHolderHeight
	 * @param rowHeight
	 * @param rowCount
	 * @return
	 */
	public static int getTrackerMaxTitlesPerPage(int trackerHolderHeight, int rowHeight,  int rowCount) {
		// The base result is always positive, so the first branch below applies unless rowCount *
		// 2 overflows. The result is never less than rowCount * 2.
		int trackerTitlesPerPage = getTrackerMaxTitlesPerPage(trackerHolderHeight,rowHeight);
		// A rowCount of zero or less ignores the measured heights entirely.
		if(rowCount > 0){
			// if we have a bigger space it should display more titles
			int absolute = rowCount * 2;
			if(absolute > 0 && trackerTitlesPerPage > 0){
				trackerTitlesPerPage = Math.max(trackerTitlesPerPage, absolute);
			}
			// we must have a value
			else if( absolute > 0 ){
				trackerTitlesPerPage = absolute;
			}
			else if( trackerTitlesPerPage > 0){
				// measured before
			}
			else{
				// same as base method
				trackerTitlesPerPage = 2;
			}

		}
		else{
			// without a row count use the default
			trackerTitlesPerPage = 2;
		}

		return trackerTitlesPerPage;
	}

	/**
	 * Full-width divider, TRACKER_DIVIDER_HEIGHT pixels tall, filled with the separator colour.
	 */
	public static View trackerSeparatorView(final Context context){
		ImageView seperatorImageView = new ImageView(context);
		seperatorImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		seperatorImageView.setBackgroundColor(context.getResources().getColor(R.color.tracker_values_separator));
		LinearLayout.LayoutParams linearLayoutparam = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TRACKER_DIVIDER_HEIGHT);
		seperatorImageView.setLayoutParams(linearLayoutparam);
		return seperatorImageView;
	}

	/**
	 * Create s standard list header layout for given title
	 * @param context
	 * @param title
	 * @param paddingLeft left margin of the title
	 * @param paddingRight right margin of the title
	 * @param paddingBottom bottom margin of the title
	 * @return
	 */
	public static LinearLayout listTitleLine(final Context context, String title,int paddingLeft, int paddingRight,int paddingBottom	){
		LinearLayout layout= new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// The spacer is left out only when the title exactly equals the recent sessions string. A
		// null title throws here.
		if(context.getResources().getString(R.string.yourRecentSessions).compareTo(title) != 0){
			ImageView spaceImageView = new ImageView(context);
			spaceImageView.setPadding(0, SEPERATOR, 0, 0);
			spaceImageView.setImageResource(R.drawable.emptypixel);
			layout.addView(spaceImageView);
		}
		TextView textView = new TextView(context);
		LinearLayout.LayoutParams linearLayoutparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The margins are used as pixels, with no density conversion.
		linearLayoutparam.setMargins(paddingLeft, 0, paddingRight, paddingBottom);		
		textView.setLayoutParams(linearLayoutparam);
		textView.setText(title);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setPadding(PADDING_HORIZONTAL, PADDING_VERTICAL, 0, PADDING);
		// Size is in sp, the default unit of setTextSize(float).
		textView.setTextSize(12);
		textView.setBackgroundColor(context.getResources().getColor(R.color.session_list_header));
		textView.setTextColor(context.getResources().getColor(R.color.white));
		textView.setTypeface(null, Typeface.BOLD);
		layout.addView(textView);
		return layout;
	}

	/**
	 * Create s standard list header layout for given title
	 * @param context
	 * @param title
	 * @return
	 */
	public static LinearLayout listTitleLine(final Context context, String title){
		// No side margins, and BOTTOM_MARGIN pixels below the title.
		return listTitleLine(context,title,0, 0,BOTTOM_MARGIN);
	}


	public static LinearLayout trackerRowLayout(final Context context) {
		LinearLayout trackerRowLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayoutparam = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		trackerRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		trackerRowLayout.setGravity(Gravity.CENTER);
		trackerRowLayout.setLayoutParams(linearLayoutparam);
		trackerRowLayout.setPadding(0, PADDING, 0, 0);
		return trackerRowLayout;
	}

	public static float getDensity() {
		// Uses the application context, so it works without a view or activity.
		final float scale = MapsToSnowApplication.getAppContext().getResources().getDisplayMetrics().density;
		return scale ;
	}

	public static int convertDiptoPix(int dip){
		final float scale = getDensity();
		// Rounds to the nearest pixel. For example, 3 dip at density 1.5 gives 4.5 + 0.5, which is
		// 5.
		return (int) (dip * scale + 0.5f);
	}
	
	/**
	 * The single statistics record feeds the adapter only when there is exactly one. With none or
	 * several, the tracker itself is used. A null adapter or tracker does nothing.
	 */
	public static void setAdapterValues(TrackerAdapter adapter,Tracker tracker){
		if(adapter != null && tracker != null){
			ModelAbstract model = tracker; // default
			List<TrackerStatistics> statisticsModels = tracker.getRelatedModelByName("tracker_statistics");
			if(statisticsModels != null && statisticsModels.size() == 1){
				TrackerStatistics trackerStatistics = statisticsModels.get(0);
				model = trackerStatistics;
			}
			// set adapter values
			setAdapterValuesData(adapter, model);
		}
	}

}
