/*
 * Lets the user pick a home country from a list. initActivityContent shows an empty list and
 * starts DataThread, which loads country names through CountriesManager on that thread. It then
 * posts onDataQueryCompleted to the UI thread, which installs an OriginListAdapter. Tapping a row
 * records its position, and saveCountryCode turns the chosen name into a code, stores it for the
 * session's user and closes the screen.
 */
package com.ralnetra.android.maptox.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.OriginListAdapter;
import com.ralnetra.android.maptox.manager.CountriesManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.IDataQueryListener;

import java.util.List;

public class SettingsHomeCountryActivity extends BaseSlidingActivity implements IDataQueryListener {

	private ListView listOrigins;
	private List<String> mOrigins;
	private CountriesManager mCountryManager;
	/**
	 * Written by the click listener just before saveCountryCode reads it as an index into
	 * mOrigins.
	 */
	private int mSelectedPosition;

	@Override
	protected boolean showNavigationDrawer() {
		return false;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.settings_home_country;
	}

	@Override
	protected int getTitelBarText() {
		return R.string.origin_title_navbar;
	}

	@Override
	protected void initActivityContent() {

		mCountryManager = new CountriesManager();

		listOrigins = (ListView) findViewById(R.id.list_selectable_origins);
		listOrigins.setFocusable(false);
		listOrigins.setDrawingCacheBackgroundColor(0);
		// A placeholder ArrayAdapter keeps the list empty until the background load finishes.
		listOrigins.setAdapter(new ArrayAdapter<String>(this, R.layout.empty_list_row));
		listOrigins.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedPosition = position;
				saveCountryCode();
			}
		});

		prepareList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Executed after the query has been completed
	 */
	@Override
	public void onDataQueryCompleted() {
		// A null or empty result keeps the placeholder adapter, so the list stays empty and offers
		// nothing to tap.
		if (mOrigins != null && !mOrigins.isEmpty()) {
			listOrigins.setAdapter(new OriginListAdapter(this, mOrigins, true));
		}
	}

	/**
	 * Loads the list of origins available to the user.
	 */
	public void populateData() {
		// Runs on DataThread rather than the UI thread; the result is read afterwards by the
		// callback posted to the UI thread.
		mOrigins = mCountryManager.getCountriesByUserLang();
	}

	protected void bindData() {
		// If the activity is already finishing when loading ends, the adapter is never replaced.
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onDataQueryCompleted();
				}
			});
		}
	}

	private void refreshData() {
		Thread loader = new DataThread();
		loader.start();
	}

	private void prepareList() {
		refreshData();
	}

	private void saveCountryCode() {
		try {
			// The user id comes from the session token. The code is stored only when a user with
			// that id exists in the profile database, and any exception is printed and otherwise
			// skipped.
			int userId = SessionManager.getUserToken().getId();
			User user = mProfileDatabaseProcessor.getUserById(userId);
			if (user != null) {
				// save the code of the selected country
				mProfileDatabaseProcessor.updateCountryCode(mCountryManager.getCountryCodeByIndex(mOrigins.get(mSelectedPosition)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// finish runs whether or not the save worked, so every tap on a row closes the screen.
		finish();
	}

	/**
	 * Loads the data and then binds it, on a new thread each time refreshData is called.
	 */
	private class DataThread extends Thread {
		@Override
		public void run() {
			SettingsHomeCountryActivity.this.populateData();
			SettingsHomeCountryActivity.this.bindData();
		}
	}
}
