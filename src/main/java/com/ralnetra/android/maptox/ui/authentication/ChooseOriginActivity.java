package com.ralnetra.android.maptox.ui.authentication;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.OriginListAdapter;
import com.ralnetra.android.maptox.interfaces.IRegisterLoginPostAction;
import com.ralnetra.android.maptox.interfaces.ISettingSubmit;
import com.ralnetra.android.maptox.manager.CountriesManager;
import com.ralnetra.android.maptox.manager.NewUserManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SettingsManager;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.IDataQueryListener;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import java.util.List;

/**
 * This is Activity is presenting a list of countries and choose item event on
 * that list item, from the list a country should be selected. This country is
 * the origin of the user for the application.
 * <p/>
 * Look into {@link #updateRiderTypeOriginOnServer()} to see how the data are
 * sent to server.
 */
public class ChooseOriginActivity extends BaseSlidingActivity implements IDataQueryListener, ISettingSubmit, IRegisterLoginPostAction {

    /**
     * List of String, contains the countries to be displayed in the list
     */
    private List<String> mOrigins;

    private ListView mListOrigins;

    /**
     * country manager object for manipulating countries data
     */
    private CountriesManager mCountryManager;

    /**
     * check if the first request was performed
     */
    private boolean mIsFirstrequestFinished;

    /**
     * Check if the user is successful logged in
     */
    private boolean mIsLoggedInSuccessful;

    /**
     * {@inheritDoc.}
     */
    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    /**
     * {@inheritDoc.}
     */
    @Override
    protected int getContentViewId() {
        return R.layout.choose_origin_list;
    }

    /**
     * {@inheritDoc.}
     */
    @Override
    protected int getTitelBarText() {
        return R.string.origin_title_navbar;
    }

    /**
     * {@inheritDoc.}
     */
    @Override
    protected void initActivityContent() {
        mCountryManager = new CountriesManager();
        mListOrigins = (ListView) findViewById(R.id.list_selectable_origins);
        RelativeLayout headView = (RelativeLayout) getLayoutInflater().inflate(R.layout.partial_choose_origin, null);
        mListOrigins.addHeaderView(headView, null, false);
        mListOrigins.setFocusable(false);
        mListOrigins.setDrawingCacheBackgroundColor(0x00000000);
        mListOrigins.setAdapter(new ArrayAdapter<String>(this, R.layout.empty_list_row));
        mListOrigins.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the header view takes the first position
                int pos = position - 1;
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                NewUserManager user = SessionManager.getNewRegisteredUser();
                if (user == null) {
                    user = new NewUserManager();
                }
                if (pos < mOrigins.size()) {
                    user.setCountry(mCountryManager.getCountryCodeByIndex(mOrigins.get(pos)));
                } else {
                    user.setCountry("unknown");
                }
                SessionManager.setNewRegisteredUser(user);
                updateRiderTypeOriginOnServer();
            }

        });
        prepareList();
    }

    /**
     * {@inheritDoc.}
     */
    @Override
    public void onDataQueryCompleted() {
        // we fill the data in the list
        if (mOrigins != null && !mOrigins.isEmpty()) {
            mListOrigins.setAdapter(new OriginListAdapter(this, mOrigins, true));
        }
    }

    public void populateData() {
        // we populate the data here
        mOrigins = mCountryManager.getCountriesByUserLang();
    }

    protected void bindData() {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    onDataQueryCompleted();
                }

            });
        }
    }

    /**
     * Call this when you want to load the data - it starts a data thread that
     * is responsible to load necessary data.
     * <br>
     * <b>Does not return anything but works well with {@link #bindData()} that
     * display the data in the list</b>
     */
    private void refreshData() {
        Thread loader = new DataThread();
        loader.start();
    }

    /**
     * Prepare the list. Loads the data and update the countries list.
     */
    private void prepareList() {
        refreshData();
    }

    /**
     * Here the new user data is sent to the server, if a new user is kept in
     * the {@link SessionManager}.
     */
    private void updateRiderTypeOriginOnServer() {
        NewUserManager user = SessionManager.getNewRegisteredUser();
        if (user != null) {
            chooseCountry();
        }
    }

    /**
     * Method is called when the second request is performed and we would like
     * to open the next activity. There are two possibilities in this
     * method: <br>- to open the tracker activity and enter maptox app in that
     * case the user is successfully logged in and registered<br>- if the user
     * is not successfully logged in the application should open the
     * {@link MapToSnowLoginActivity} so that the user can do the authentication
     * again
     */
    @Override
    public void onSettingSubmit(boolean isSuccess) {
        if (!isFinishing()) {
            if (!mIsFirstrequestFinished) {
                mIsFirstrequestFinished = true;
            } else {
                if (!mIsLoggedInSuccessful) {
                    openCorrectActivity(false);
                } else {
                    openCorrectActivity(true);
                }
            }
        }
    }

    /**
     * Receives the login result; 3 indicates a successful login.
     */
    @Override
    public void onMessageClick(int msg) {
        mIsLoggedInSuccessful = msg == 3;
        if (mIsLoggedInSuccessful && !mIsFirstrequestFinished) {
            // do nothing, wait for second request to finish
            mIsFirstrequestFinished = true;
        } else {
            openCorrectActivity(mIsLoggedInSuccessful);
        }
    }

    private void openCorrectActivity(boolean isLoggedInSuccessful) {
        if (!isFinishing()) {
            mProgressDialog.dismiss();
            Intent intent;
            if (isLoggedInSuccessful) {
                intent = new Intent(this, TrackerSlidingActivity.class);
            } else {
                intent = new Intent(this, MapToSnowLoginActivity.class);
            }
            startActivity(intent);
            // needed to determine if the calling activity should close too
            setResult(RESULT_OK);
            finish();
        }
    }


    private void chooseCountry() {
        try {
            onMessageClick(3);
            SettingsManager settingsManager = new SettingsManager(this);
            NewUserManager currentUser = SessionManager.getNewRegisteredUser();
            if (currentUser == null) {
                currentUser = new NewUserManager();
                SessionManager.setNewRegisteredUser(currentUser);
            }
            settingsManager.setRiderTypeAndOrigin(currentUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class DataThread extends Thread {
        @Override
        public void run() {
            populateData();
            bindData();
        }
    }
}
