/*
 * Binds a ranking list of IRank items. Each item is either a normal rank row or a count row that
 * formats one number into a string. getView picks the row kind from isIsCustomDistanceNumber, and
 * each kind uses its own holder subclass, so a recycled view of the other kind is inflated again.
 * A rank row shows name, points and a rider-type icon, plus a medal for ranks 1 to 3 or the rank
 * number otherwise. It marks the current user in blue, matched by flag or by the last user id from
 * shared preferences, and otherwise marks Facebook friends with a friend icon.
 */
package com.ralnetra.android.maptox.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IRank;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.RiderType;

import java.util.List;

public class ContestRankingListAdapter<T extends IRank> extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<T> mItems;
	private Context mContext;
	/**
	 * Assigned by the two init methods before any view is written, and shared by both row kinds
	 * through the base type.
	 */
	private ViewHolder mHolder;
	private int mStandartColor;
	private int mBlueColor;
	/**
	 * Shown as the name on the current user's row when the item has no name.
	 */
	private String mCurrentUserName = "ME";
	/**
	 * Read once in the constructor. Any row whose user id equals it is treated as the current
	 * user's row.
	 */
	private int mUserId;

	public ContestRankingListAdapter(Context context, List<T> items) {
		mItems = items;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mStandartColor = context.getResources().getColor(R.color.live_feed_name);
		mBlueColor = context.getResources().getColor(R.color.pin_slider_handle_text);

		SharedPreferencesManager sharedPrefs = new SharedPreferencesManager();
		mUserId = sharedPrefs.getLastUserId();

	}

	/**
	 * The row kind is chosen per item. A count row shows only getCustomDistanceNumber, formatted
	 * by addCountRankRow.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IRank item = mItems.get(position);
		return item.isIsCustomDistanceNumber() ? addCountRankRow(convertView, item.getCustomDistanceNumber())
				: addRankRow(convertView, item, position);
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The instanceof check on the tag stops a recycled rank row from being reused as a count row.
	 * Any other view gets a fresh count layout.
	 */
	private View initCountRankRowHolder(View convertView) {
		if ((convertView != null) && (convertView.getTag() != null) && convertView.getTag() instanceof ViewHolderCount) {
			mHolder = (ViewHolderCount) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.contest_rank_middle_count_layout, null);
			mHolder = new ViewHolderCount();
			mHolder.mRankIntervalTextView = (TextView) convertView.findViewById(R.id.numberRiders);
			convertView.setTag(mHolder);
		}
		return convertView;
	}

	protected View initRankRowHolder(View convertView) {
		if ((convertView != null) && (convertView.getTag() != null) && convertView.getTag() instanceof ViewHolderRank) {
			mHolder = (ViewHolderRank) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.contests_ranking_listview_row, null);
			mHolder = new ViewHolderRank();
			mHolder.mPointsTextView = (TextView) convertView.findViewById(R.id.points);
			mHolder.mUserTypeImageView = (ImageView) convertView.findViewById(R.id.userType);
			mHolder.mRiderType = (TextView) convertView.findViewById(R.id.rider_type);			
			mHolder.mRankTitleTextView = (TextView) convertView.findViewById(R.id.rank_title);
			mHolder.mRankImage = (ImageView) convertView.findViewById(R.id.imageContest);
			mHolder.mRankNumberType = (TextView) convertView.findViewById(R.id.textOverImage);
			convertView.setTag(mHolder);
		}
		return convertView;
	}

	/**
	 * The name colour is reset to the standard colour first, because a recycled view may have been
	 * the blue current-user row.
	 */
	protected void setData(IRank item, int position) {

		String name = item.getName();
		if (name != null) {
			mHolder.mRankTitleTextView.setText(name);
		} else {
			mHolder.mRankTitleTextView.setText("");
		}

		mHolder.mRankTitleTextView.setTextColor(mStandartColor);

		long points = item.getPoints();
		mHolder.mPointsTextView.setText(points + " ");
		
		String riderType = item.getRiderType();
		if (!TextUtils.isEmpty(riderType)) {
			mHolder.mRiderType.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					RiderType.getRiderTypeDrawable(riderType), 0);
		} else {
			mHolder.mRiderType.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		// For example, rank 2 maps to second_place and hides the number overlay, while rank 5 maps
		// to -1, which shows the plain box background with "5.".
		int imageId = getImageID(item.getRank());
		if (imageId > 0) {
			mHolder.mRankImage.setImageResource(imageId);
			mHolder.mRankNumberType.setVisibility(View.GONE);
		} else {
			mHolder.mRankImage.setImageResource(R.drawable.icon_content_box_bg);
			mHolder.mRankNumberType.setVisibility(View.VISIBLE);
			int rank = item.getRank();
			mHolder.mRankNumberType.setText(rank + ".");
		}
		
		// The current-user marking takes precedence over the friend marking. An empty name on that
		// row falls back to mCurrentUserName.
		if (item.isIsCurrentUser() || (item.getUserId() == mUserId)) {
			setUserTypeImage(R.drawable.your_ranking);
			if (!TextUtils.isEmpty(item.getName())) {
				mHolder.mRankTitleTextView.setText(item.getName());
			} else {
				mHolder.mRankTitleTextView.setText(mCurrentUserName);
			}

			mHolder.mRankTitleTextView.setTextColor(mBlueColor);
		} else if (item.isFBFriend()) {
			setUserTypeImage(R.drawable.friend_ranking);
		} else {
			setUserTypeImage(0);
		}
	}

	/**
	 * An id of zero or below hides the icon so recycled rows lose an old marker.
	 */
	private void setUserTypeImage(int imageId) {
		if (imageId > 0) {
			mHolder.mUserTypeImageView.setImageResource(imageId);
			mHolder.mUserTypeImageView.setVisibility(View.VISIBLE);
		} else {
			mHolder.mUserTypeImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns -1 for every rank other than 1, 2 and 3, which setData treats as "show the number".
	 */
	private int getImageID(int rank) {
		int imageId = -1;
		switch (rank) {
		case 1:
			imageId = R.drawable.first_place;
			break;
		case 2:
			imageId = R.drawable.second_place;
			break;
		case 3:
			imageId = R.drawable.third_place;
			break;
		}
		return imageId;
	}

	private View addCountRankRow(View convertView, int number) {
		View view = initCountRankRowHolder(convertView);
		// The number is passed as the format argument of contest_ranking_more.
		String riderDistance = mContext.getString(R.string.contest_ranking_more, number);
		mHolder.mRankIntervalTextView.setText(riderDistance);
		return view;
	}

	private View addRankRow(View convertView, IRank item, int position) {
		View view = initRankRowHolder(convertView);
		setData(item, position);
		return view;
	}

	/**
	 * One holder type carries the fields of both layouts so mHolder can hold either subclass. Each
	 * init method fills only the fields its own layout has.
	 */
	private static class ViewHolder {
		TextView mRiderType;
		TextView mPointsTextView;
		TextView mRankTitleTextView;
		ImageView mRankImage;
		TextView mRankNumberType;
		TextView mRankIntervalTextView;
		ImageView mUserTypeImageView;

	}

	public static class ViewHolderRank extends ViewHolder {

	}

	public static class ViewHolderCount extends ViewHolder {

	}

}
