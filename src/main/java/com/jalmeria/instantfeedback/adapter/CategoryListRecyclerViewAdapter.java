package com.jalmeria.instantfeedback.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmeria.instantfeedback.R;
import com.jalmeria.instantfeedback.manager.InstantFeedbackManager;
import com.jalmeria.instantfeedback.model.generatedDao.DaoMaster;
import com.jalmeria.instantfeedback.model.generatedDao.DaoSession;
import com.jalmeria.instantfeedback.model.generatedDao.MIFCategory;
import com.jalmeria.instantfeedback.model.generatedDao.MIFCategoryDao;
import com.jalmeria.instantfeedback.util.DbUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * This class is being used for demonstrating the category list, where the user can choose a category.
 */
public class CategoryListRecyclerViewAdapter extends RecyclerView.Adapter<CategoryListRecyclerViewAdapter.ViewHolder> {

	/**
	 * Static, so every adapter instance shares one list; constructing a new adapter replaces the
	 * categories seen by all of them.
	 */
	private static List<MIFCategory> mCategories;
	private static OnItemClickListener mOnItemClickListener;
	private Context mContext;
	/**
	 * Holds the icon view of whichever view holder was created most recently, not of any
	 * particular row.
	 */
	public static ImageView iconImageView;

	/**
	 * Interface that is being used for setting up the click listener in the view holder.
	 */
	public interface OnItemClickListener {
		void onItemClick(MIFCategory aItem);
	}

	/**
	 * Creates a category list adapter.
	 *
	 * @param aContext The context that is required for the database, the localized texts and loading images.
	 */
	public CategoryListRecyclerViewAdapter(Context aContext) {
		this.mContext = aContext;
		initDatabase();
	}

	/**
	 * Initializes the database and loads all categories.
	 */
	private void initDatabase() {
		DaoMaster.DevOpenHelper tempHelper = new DaoMaster.DevOpenHelper(mContext, "MIF-DB", null);
		SQLiteDatabase tempDb = tempHelper.getWritableDatabase();
		DaoMaster tempDaoMaster = new DaoMaster(tempDb);

		DaoSession tempDaoSession = tempDaoMaster.newSession();
		MIFCategoryDao tempCategoryDao = tempDaoSession.getMIFCategoryDao();
		// Loaded once at construction; later database changes show up only in a newly created
		// adapter.
		mCategories = tempCategoryDao.loadAll();
		for (MIFCategory category : mCategories) {
			// the localized texts load lazily, so they are read while the database is open
			category.getLocalizedCategories();
		}
		tempHelper.close();
	}

	/**
	 * Custom view holder class for List Adapter.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public TextView titleTextView;
		public TextView descriptionTextView;
		public ImageView iconImageView;

		public ViewHolder(View aItemView) {
			super(aItemView);
			aItemView.setOnClickListener(this);
			this.titleTextView = (TextView) aItemView.findViewById(R.id.category_rv_title_tv);
			// Colours are read once per holder; Color.parseColor throws IllegalArgumentException
			// on a string it cannot parse.
			this.titleTextView.setTextColor(Color.parseColor(InstantFeedbackManager.getDarkenBasicColour()));
			this.descriptionTextView = (TextView) aItemView.findViewById(R.id.category_rv_description_tv);
			this.descriptionTextView.setTextColor(Color.parseColor(InstantFeedbackManager.getLightenBasicColour()));
			this.iconImageView = (ImageView) aItemView.findViewById(R.id.category_rv_icon_iv);
			CategoryListRecyclerViewAdapter.iconImageView = this.iconImageView;
		}

		@Override
		public void onClick(View v) {

			// Resolves the category from the holder's current adapter position, not the position
			// it was bound at.
			mOnItemClickListener.onItemClick(mCategories.get(getAdapterPosition()));
		}
	}

	@Override
	public CategoryListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup aViewGroup, int aPosition) {
		// attachToRoot is false because RecyclerView attaches the row view itself.
		View categoryLayoutView = LayoutInflater.from(aViewGroup.getContext())
				.inflate(R.layout.adapter_category_rv_row_layout, aViewGroup, false);

		ViewHolder viewHolder = new ViewHolder(categoryLayoutView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder aViewHolder, int aPosition) {
		String titleString = DbUtils.getLocalizedCategoryTitle(mContext, mCategories.get(aPosition));
		String descriptionString = DbUtils.getLocalizedCategoryDescription(mContext, mCategories.get(aPosition));
		aViewHolder.titleTextView.setText(titleString);
		aViewHolder.descriptionTextView.setText(descriptionString);

		// Default categories 1 and 2 get a built-in placeholder icon
		if (mCategories.get(aPosition).getIsDefault()) {
			// Default categories with any other ID load no icon here.
			if (mCategories.get(aPosition).getCategoryID() == 1) {
				// The placeholder shows until Picasso finishes loading the icon, and remains if
				// the load fails.
				Picasso.with(mContext)
						.load(mCategories.get(aPosition).getIcon())
						.placeholder(R.drawable.icon_default_category_yes)
						.into(aViewHolder.iconImageView);
			} else if (mCategories.get(aPosition).getCategoryID() == 2) {
				Picasso.with(mContext)
						.load(mCategories.get(aPosition).getIcon())
						.placeholder(R.drawable.icon_default_category_no)
						.into(aViewHolder.iconImageView);
			}
		} else {
			Picasso.with(mContext)
					.load(mCategories.get(aPosition).getIcon())
					.into(aViewHolder.iconImageView);
		}

	}

	@Override
	public int getItemCount() {
		return mCategories.size();
	}

	/**
	 * Sets the item click listener for the adapter.
	 */
	public void setOnItemClickListener(OnItemClickListener aItemClickListener) {
		// The listener field is static, so setting it on one adapter sets it for all instances.
		this.mOnItemClickListener = aItemClickListener;
	}
}
