/*
 * Builds and updates one tracker value box for a given tile type. The constructor resolves the
 * unit string, createLayoutObject inflates the box and fills in its title, icon and starting
 * value, and updateLayoutObject later rewrites the value with the unit added. createLayoutObject
 * must run first: setVisibility uses the view it inflates, and updateLayoutObject does nothing
 * until the value field has been found.
 */
package com.ralnetra.android.maptox.pojos;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.android.corelibrary.tracker.ui.TrackerEnumTiles;
import com.ralnetra.android.maptox.R;

public class TrackerTile
{
	// ==========================================================================================
	// Static Members
	// ==========================================================================================

	private static final int LAYOUT_ID = R.layout.partial_tracker_value_element_box;

	// ==========================================================================================
	// Members
	// ==========================================================================================

	private TrackerEnumTiles mType;

	/**
	 * Set only when the type's title resource is positive. Otherwise it stays null and every
	 * update is ignored.
	 */
	private TextView mValueField;
	private View mView;
	private Context mContext;
	/**
	 * Null when the type's unit resource is 0 or less, and in that case updates show the plain
	 * value with no markup.
	 */
	private String mUnitValue;

	// ==========================================================================================
	// Constructor
	// ==========================================================================================
	/**
	 * The class constructur
	 * 
	 * @param context
	 * @param type
	 *            : {@link TrackerEnumTiles}
	 */
	public TrackerTile(final Context context, final TrackerEnumTiles type)
	{
		mContext = context;
		mType = type;
		final int unitResource = mType.getUnitResource();
		if (unitResource > 0)
		{
			mUnitValue = mContext.getString(unitResource);
		}
	}

	// ==========================================================================================
	// Implementation
	// ==========================================================================================

	public View createLayoutObject()
	{
		// Inflated with no parent, so the caller must add the returned view to a container itself.
		mView = LayoutInflater.from(mContext).inflate(LAYOUT_ID, null);

		final int titleResource = mType.getTitleResource();
		if (titleResource > 0)
		{
			TextView titleView = (TextView) mView.findViewById(R.id.textTitle);
			final int iconResource = mType.getTitleResource();
			if (iconResource > 0)
			{
				titleView.setText(mType.getTitleResource());
				titleView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(mType.getDrawableResource()), null, null, null);
				// The padding value is in pixels, not density-independent units.
				titleView.setCompoundDrawablePadding(3);
			}

			mValueField = (TextView) mView.findViewById(R.id.textValue);
			mValueField.setText(mType.getValueResource());
		}
		return mView;
	}

	public void updateLayoutObject(String newValue)
	{
		if (mValueField != null)
		{
			if (mUnitValue != null)
			{
				StringBuilder valueBuilder = new StringBuilder(newValue);
				// Three nested small tags shrink the unit text. For the value "12" and the unit
				// "u", the HTML is "12 <small><small><small>u</small></small></small>".
				valueBuilder.append(" <small><small><small>").append(mUnitValue).append("</small></small></small>");

				mValueField.setText(Html.fromHtml(valueBuilder.toString()));
			}
			else
			{
				mValueField.setText(newValue);
			}
		}
	}

	public void setVisibility(int visibility)
	{
		mView.setVisibility(visibility);
	}
}
