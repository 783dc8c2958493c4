/*
 * Shows one card per season summary with totals for points, pins, coupons, distance, altitude, top
 * speed, days and time, plus a heading naming the season. Each value is read from the
 * SeasonSummary by column key, given its unit suffix and written into a ViewHolder that is cached
 * on the row view. Rows are disabled, so the list is display only.
 */
package com.ralnetra.android.maptox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.models.SeasonSummary;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SeasonSummaryListAdapter extends BaseAdapter {

	private final List<SeasonSummary> mSeasonSummaries;
	private final LayoutInflater mInflater;
	private ViewHolder mViewHolder;
	private final Context mContext;



	public SeasonSummaryListAdapter( Context context, List<SeasonSummary> seasonSummary ) {

		this.mSeasonSummaries = seasonSummary;
		this.mInflater = LayoutInflater.from( context );
		this.mContext = context;

	}

	@Override
	public int getCount() {

		return mSeasonSummaries.size();
	}

	@Override
	public Object getItem( int position ) {

		return mSeasonSummaries.get( position );
	}

	@Override
	public long getItemId( int position ) {

		return position;
	}

	@Override
	public View getView( int position, View vi, ViewGroup parent ) {

		if ( vi == null ) {

			// A recycled view is assumed to carry a ViewHolder tag, because this adapter inflates
			// only one layout.
			vi = mInflater.inflate( R.layout.season_summary_layout, null );

			mViewHolder = new ViewHolder();
			mViewHolder.mSeasonPointsResult = ( TextView )vi.findViewById( R.id.season_points_result_value );
			mViewHolder.mSeasonPinsResult = ( TextView )vi.findViewById( R.id.season_pins_result_value );
			mViewHolder.mSeasonCouponsResult = ( TextView )vi.findViewById( R.id.season_coupons_result_value );
			mViewHolder.mSeasonDistanceResult = ( TextView )vi.findViewById( R.id.season_distance_result_value );
			mViewHolder.mSeasonAltitudeResult = ( TextView )vi.findViewById( R.id.season_altitude_result_value );
			mViewHolder.mSeasonTopSpeedResult = ( TextView )vi.findViewById( R.id.season_top_speed_result_value );
			mViewHolder.mSeasonDaysResult = ( TextView )vi.findViewById( R.id.season_snowdays_result_value );
			mViewHolder.mSeasonHoursResult = ( TextView )vi.findViewById( R.id.season_hours_result_value );
			mViewHolder.mSeasonText = ( TextView )vi.findViewById( R.id.your_results_previous_season );
			mViewHolder.mSeasonBikedayText = ( TextView )vi.findViewById( R.id.season_snow_hours_result_text );

			vi.setTag( mViewHolder );

		} else {
			mViewHolder = ( ViewHolder )vi.getTag();
		}

		SeasonSummary item = mSeasonSummaries.get( position );

		int points = item.getInt( "season_summary_points_total" );
		int pins = item.getInt( "season_summary_awardings" );
		int coupons = item.getInt( "season_summary_coupons_total" );
		// Integer division truncates, so 12345 shows as "12 km".
		int distance = item.getInt( "season_summary_distance_total" )/1000;
		int altitude = item.getInt( "season_summary_altitude_total" );
		int topSpeed = item.getInt( "season_summary_top_speed" );
		int days = item.getInt( "season_summary_days" );
		// The cast widens to long before multiplying, so large totals cannot overflow int. For
		// example, 3000000 times 1000 would exceed the int range.
		long hours = ( long ) item.getInt( "season_summary_duration_total" )*1000;
		String season = item.getString( "season_summary_season" );

		mViewHolder.mSeasonBikedayText.setText( mContext.getString( R.string.tracking_days ) );
		mViewHolder.mSeasonPointsResult.setText( String.valueOf( points ) );
		mViewHolder.mSeasonPinsResult.setText( String.valueOf( pins ) );
		mViewHolder.mSeasonCouponsResult.setText( String.valueOf( coupons ) );
		mViewHolder.mSeasonDistanceResult.setText( String.valueOf( distance ) + " km" );
		mViewHolder.mSeasonAltitudeResult.setText( String.valueOf( altitude ) + " m" );
		mViewHolder.mSeasonTopSpeedResult.setText( String.valueOf( topSpeed ) + " km/h" );
		mViewHolder.mSeasonDaysResult.setText( String.valueOf( days ) );

		setTotalTime( mViewHolder.mSeasonHoursResult, hours );

		String stringFormat = mViewHolder.mSeasonText.getResources().getString( R.string.of_the_previous_season );
		// The season string is inserted into the localized format.
		String text = String.format( stringFormat, season );
		mViewHolder.mSeasonText.setText( text );

		return vi;
	}

	@Override
	public boolean isEnabled( int position ) {

		// Every row is disabled, so taps and selection highlights have no effect.
		return false;
	}

	class ViewHolder {

		private TextView mSeasonPointsResult,
				mSeasonPinsResult,
				mSeasonCouponsResult,
				mSeasonDistanceResult,
				mSeasonAltitudeResult,
				mSeasonTopSpeedResult,
				mSeasonDaysResult,
				mSeasonHoursResult,
				mSeasonText,
				mSeasonBikedayText;
	}

	// Shows a duration in milliseconds as "HH:mm h", formatted in UTC
	private void setTotalTime( TextView view, long time ) {

		// The hour part is total hours and is not wrapped at 24. The formatter in UTC supplies
		// only the minutes, so a zone offset cannot shift them. For 90061000 ms this gives "25" +
		// ":01", shown as "25:01 h".
		TimeZone tz = TimeZone.getTimeZone( "UTC" );
		SimpleDateFormat df = new SimpleDateFormat( ":mm", Locale.getDefault() );
		df.setTimeZone( tz );

		String date = String.format( Locale.getDefault(), "%02d", time / 3600000 ) + df.format( new Date( time ) );
		view.setText( date + " h" );
	}
}
