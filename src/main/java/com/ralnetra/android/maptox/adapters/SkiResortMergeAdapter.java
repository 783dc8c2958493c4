/*
 * Builds a sectioned, filterable list of ski resorts for an indexed list view by chaining
 * sub-adapters inside a merge adapter. Filtering runs on the Filter's worker thread. It queries
 * the database for resorts grouped by key, builds a fresh adapter of this type and fills it, and
 * publishResults then swaps that adapter into the list view. Each adapter records in mAlphaIndexer
 * the position where each first character starts. setUpSections turns those keys into the ordered
 * array that getSections, getPositionForSection and getSectionForPosition serve to the fast
 * scroller. The adapter on screen is never refilled; each filter pass replaces it.
 */
package com.ralnetra.android.maptox.adapters;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.ResortsDatabaseProcessor;
import com.ralnetra.android.maptox.models.AreaLocalizedStrings;
import com.ralnetra.android.maptox.ui.BaseResortListActivity;
import com.ralnetra.android.maptox.widgets.IndexedListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

public class SkiResortMergeAdapter extends MergeAdapter implements Filterable {
	private Activity mActivity;
	private MergeAdapterFilter mFilter;
	private int mMemory;
	private String[] mSections;
	/**
	 * Maps the first character of a resort name to the merged-list position of the first entry
	 * with that character; the first position recorded for a key wins.
	 */
	private Map<String, Integer> mAlphaIndexer;
	private ResortsDatabaseProcessor mResortsDatabaseProcessor;
	private IndexedListView mListView;
	/**
	 * Last answer of getPositionForSection, returned again when a section title has no indexer
	 * entry.
	 */
	private int mLastPosition;
	private Handler mHandler;

	/**
	 * The Handler binds to the looper of the constructing thread; sub-adapters created by this
	 * instance's filter post their image refreshes through it.
	 */
	public SkiResortMergeAdapter(Activity context, IndexedListView listView, int memory) {
		mActivity = context;
		mFilter = new MergeAdapterFilter();
		mResortsDatabaseProcessor = new ResortsDatabaseProcessor();
		mListView = listView;
		mAlphaIndexer = new HashMap<String, Integer>();
		mLastPosition = 0;
		mMemory = memory;
		mHandler = new Handler();
	}

	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new MergeAdapterFilter();
		}
		return mFilter;
	}

	/**
	 * Each item gets position currentTotalItemCount plus its index in items. With offset 5 and
	 * names "Alta", "Arosa", "Bormio", the result is A→5 and B→7, unless those keys already exist.
	 * Names must be non-empty or substring throws.
	 */
	private void setUpAlphaIndexer(List<AreaLocalizedStrings> items, int currentTotalItemCount) {
		final ListIterator<AreaLocalizedStrings> it = items.listIterator();
		int currentItemPosition;
		String index;
		while (it.hasNext()) {
			currentItemPosition = currentTotalItemCount + it.nextIndex();
			index = it.next().getString("area_localized_strings_name").substring(0, 1);
			if (!mAlphaIndexer.containsKey(index)) {
				mAlphaIndexer.put(index, currentItemPosition);
			}
		}
	}

	/**
	 * Must run after every setUpAlphaIndexer call for this adapter, because it copies the
	 * indexer's keys into mSections once.
	 */
	private void setUpSections() {
		final ArrayList<String> sectionList = new ArrayList<String>(mAlphaIndexer.keySet());
		// Sections are ordered by the list position of their first item, so they follow the
		// order of the list itself.
		java.util.Collections.sort(sectionList, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return mAlphaIndexer.get(lhs).compareTo(mAlphaIndexer.get(rhs));
			}
		});
		mSections = new String[sectionList.size()];
		sectionList.toArray(mSections);
	}

	private class MergeAdapterFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String inputText;
			FilterResults retval;

			// A null constraint is handled like empty text, which lists every resort under letter
			// headers.
			if (constraint == null) {
				inputText = "";
			} else {
				inputText = constraint.toString().trim();
			}

			retval = new FilterResults();
			SkiResortMergeAdapter filteredAdapter = new SkiResortMergeAdapter(mActivity, mListView, mMemory);
			retval.values = filteredAdapter;

			// If the query yields null, the new adapter stays empty with mSections null, so
			// getSections returns null and the position methods return 0.
			final Map<String, List<AreaLocalizedStrings>> filteredList = mResortsDatabaseProcessor.getAllResortsSectioned(inputText);
			if (filteredList != null) {
				String[] unsortedLetters = new String[filteredList.size()];
				unsortedLetters = filteredList.keySet().toArray(unsortedLetters);
				List<String> letters = new ArrayList<String>(Arrays.asList(unsortedLetters));
				// Only the new adapter's own map is filled, so the shown adapter's indexer is left
				// untouched.
				filteredAdapter.mAlphaIndexer.clear();
				// Group keys are ordered with a German collator rather than by raw char values, so
				// headers and flattened results follow that order.
				Collections.sort(letters, Collator.getInstance(Locale.GERMAN));
				if (TextUtils.isEmpty(inputText)) {
					filterEmptyConstraint(filteredAdapter, filteredList, letters);
				} else {
					filterNonEmptyConstraint(filteredAdapter, filteredList, letters);
				}
				filteredAdapter.setUpSections();
			}

			return retval;
		}

		/**
		 * Each group adds one header view and then its rows. With group A of 3 items and B of 2,
		 * the indexer gets A→0 and B→4, which are the header positions, because the rows of a
		 * group start at offset plus one. This holds when names start with their group's letter.
		 */
		private void filterEmptyConstraint(SkiResortMergeAdapter filteredAdapter, Map<String, List<AreaLocalizedStrings>> filteredList, List<String> letters) {
			SkiResortsSubListAdapter adapter;
			List<AreaLocalizedStrings> items;
			int currentTotalItemCount = 0;

			for (int i = 0; i < filteredList.size(); i++) {
				items = filteredList.get(letters.get(i));
				adapter = new SkiResortsSubListAdapter(mActivity, items, mMemory, mHandler);

				final LinearLayout headerView = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.partial_header_listview, null, false);
				final TextView headerTextView = (TextView) headerView.findViewById(R.id.header_tittle);
				headerTextView.setText(letters.get(i));
				filteredAdapter.addView(headerView);

				filteredAdapter.addAdapter(adapter);

				filteredAdapter.setUpAlphaIndexer(items, currentTotalItemCount);

				// Increase with one for the header
				currentTotalItemCount = currentTotalItemCount + items.size() + 1;
			}
		}

		/**
		 * Concatenates all groups in collated key order into one sub-adapter with no headers.
		 * Indexer positions therefore start at 0 and point at the rows themselves.
		 */
		private void filterNonEmptyConstraint(SkiResortMergeAdapter filteredAdapter, Map<String, List<AreaLocalizedStrings>> filteredList, List<String> letters) {
			List<AreaLocalizedStrings> items = new ArrayList<AreaLocalizedStrings>();
			for (int i = 0; i < filteredList.size(); i++) {
				items.addAll(filteredList.get(letters.get(i)));
			}
			filteredAdapter.setUpAlphaIndexer(items, 0);
			SkiResortsSubListAdapter skiListAdapter = new SkiResortsSubListAdapter(mActivity, items, mMemory, mHandler);
			filteredAdapter.addAdapter(skiListAdapter);
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread; the list view now shows the adapter built in
			// performFiltering.
			ListAdapter latestAdapter = (ListAdapter) results.values;
			mListView.setAdapter(latestAdapter);
			if (mActivity instanceof BaseResortListActivity) {
				// The progress bar is hidden only when the new adapter has entries; an empty
				// result leaves it as it was.
				if (!latestAdapter.isEmpty()) {
					((BaseResortListActivity) mActivity).hideProgressBar();
				}
			}
			// Turning fast scroll off and on again makes the list view rebuild its scroller
			// against the new adapter's sections.
			mListView.setFastScrollEnabled(false);
			mListView.setFastScrollEnabled(true);
		}
	}

	/**
	 * Looks up the start position of the section's title. Out-of-range sections or a missing
	 * mSections give 0.
	 */
	public int getPositionForSection(int section) {
		if (mSections != null && section < mSections.length && mAlphaIndexer != null) {
			String sectionTitle = mSections[section];
			if (mAlphaIndexer.containsKey(sectionTitle)) {
				mLastPosition = mAlphaIndexer.get(sectionTitle);
			}
			return mLastPosition;
		}
		return 0;
	}

	/*
	 * Returns the section that starts exactly at the given position, or else
	 * the section whose start position is the closest one below it.
	 */
	public int getSectionForPosition(int position) {
		// Tracks the smallest gap below position. With sections starting at 0 and 4, position 6
		// gives gaps 6 and 2, so the section at 4 wins. A position below every start returns
		// section 0.
		int latestPositionSize = Integer.MAX_VALUE;
		int bestFitSectionIndex = 0;
		if (mSections != null && mAlphaIndexer != null) {
			Integer pos;
			for (int i = 0; i < mSections.length; i++) {
				if (mSections[i] != null) {
					pos = mAlphaIndexer.get(mSections[i]);
					if (pos != null) {
						if  (pos == position) {
							return i;
						}
						if (pos < position) {
							int size = position - pos;
							if (size < latestPositionSize) {
								latestPositionSize = size;
								bestFitSectionIndex = i;
							}	
						}
					}
				}
			}
		}
		return bestFitSectionIndex;
	}

	public Object[] getSections() {

		return mSections;
	}

}
