/*
 * List adapter showing one row per AdventureAction with its title, instructions, a badge for
 * status code 2, and a divider on all rows but the last. Rows are inflated only when none is
 * recycled, and a ViewHolder kept in each row's tag avoids repeated view lookups.
 */
package com.ralnetra.android.maptox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.models.AdventureAction;

import java.util.List;

public class ActionListAdapter extends BaseAdapter {

	private final List<AdventureAction> mAdventureActions;
	private final LayoutInflater mInflater;
	private final Context mContext;
	/**
	 * Reassigned at the start of each getView call, so it only refers to the row currently being
	 * bound.
	 */
	private ViewHolder mHolder;

	public ActionListAdapter(Context context, List<AdventureAction> data) {

		mContext = context;
		mAdventureActions = data;
		mInflater = LayoutInflater.from(context);

	}

	public int getCount() {
		return mAdventureActions.size();
	}

	public Object getItem(int position) {
		return mAdventureActions.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adventure_action_list_row, null);
			mHolder = new ViewHolder();
			mHolder.mActionTitle = (TextView) convertView.findViewById(R.id.title);
			mHolder.mActionInstruction = (TextView) convertView.findViewById(R.id.subtitle);
			mHolder.mBatchIcon = (ImageView) convertView.findViewById(R.id.batch_icon);
			mHolder.mActionDivider = (ImageView) convertView.findViewById(R.id.action_divider);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		final AdventureAction item = mAdventureActions.get(position);

		// With 3 items, position 2 gives 3 == 3 and hides the divider; both branches run so a
		// recycled row never keeps its old state.
		if (position + 1 == mAdventureActions.size()) {
			mHolder.mActionDivider.setVisibility(View.GONE);
		} else {
			mHolder.mActionDivider.setVisibility(View.VISIBLE);
		}

		if (item.getStatusCode() == 2) {
			mHolder.mBatchIcon.setVisibility(View.VISIBLE);
		} else {
			mHolder.mBatchIcon.setVisibility(View.GONE);
		}

		mHolder.mActionTitle.setText(item.getTitle());
		mHolder.mActionInstruction.setText(item.getInstructions());

		return convertView;
	}

	/**
	 * This Class holds the different components to inflate later.
	 */
	class ViewHolder {

		private TextView mActionTitle;
		private TextView mActionInstruction;
		private ImageView mBatchIcon;
		private ImageView mActionDivider;
	}
}
