/*
 * Shows one local store: a header with name, category and icon, a list of its sponsorships, and a
 * footer with description, address, phone, email, website and opening hours. initActivityContent
 * reads the store id, builds the header and footer, then starts two independent worker threads.
 * One loads the store row and the other loads the sponsorships, and each posts its view updates
 * through mHandler. Either thread may finish first, so they share mIsGamehost and
 * mSponsorshipsLoaded, which makes the footer visibility come out the same in both orders.
 * Address, phone, email and website taps open other apps and record an event through
 * MixPanelManager when they act.
 */
package com.ralnetra.android.maptox.ui.localstores;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.LocalStoreDetailAdapter;
import com.ralnetra.android.maptox.database.LocalStoreDatabaseProcessor;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.LocalStore;
import com.ralnetra.android.maptox.models.Sponsorship;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.util.LocationStoresUtils;

import java.util.List;
import java.util.Locale;

public class LocalStoreDetailsActivity extends BaseSlidingActivity {
    private ListView mLocalStoreListView;
    private List<Sponsorship> mSponsorships;
    private LocalStoreDetailAdapter mLocalStoreDetailsAdapter;
    private View mLocalStoreHeaderView;
    private TextView mNameTextView, mCategoryTextView, mGameHostTextView;
    private ImageView mHeaderIconImageView;
    /**
     * Taken from the "local_store_id" extra. It is 0 when the extra is missing.
     */
    private Integer mLocalStoreId;
    private LocalStoreDatabaseProcessor mDatabaseProcessor;
    private LocalStore mLocalStore;
    private TextView mStoreDescriptionTextView, mAddressTextView, mTelephoneTextView, mEmailTextView, mURLTextView;
    private View mLocalStoreFooterView;
    private TextView mOpenHoursTextView;
    private TextView mStoreDescriptionHeaderTextView;
    /**
     * Is true only once the sponsorship query has returned a non-empty list. Until then, click
     * handlers report false.
     */
    private boolean mIsGamehost;
    /**
     * Tells setLocalStoreData whether the sponsorship result has already decided footer
     * visibility.
     */
    private boolean mSponsorshipsLoaded;

    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.local_store_layout;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.store;
    }

    @Override
    protected void initActivityContent() {
        mLocalStoreId = getIntent().getIntExtra("local_store_id", 0);
        mDatabaseProcessor = new LocalStoreDatabaseProcessor();
        initControls();
        initListviewHeader();
        initListviewFooter();

        // The two loads run concurrently with no ordering between them.
        getLocalStoreData();
        getSponsorships();
    }

    /**
     * set the view content for the list header
     */
    private void initListviewHeader() {
        mLocalStoreHeaderView = this.getLayoutInflater().inflate(R.layout.local_store_header, null);
        mLocalStoreListView.addHeaderView(mLocalStoreHeaderView);

        mNameTextView = (TextView) mLocalStoreHeaderView.findViewById(R.id.localstore_facts_header_title);
        mCategoryTextView = (TextView) mLocalStoreHeaderView.findViewById(R.id.localstore_facts_header_subtitle);
        mHeaderIconImageView = (ImageView) mLocalStoreHeaderView.findViewById(R.id.localstore_facts_header_icon);
        mGameHostTextView = (TextView) mLocalStoreHeaderView.findViewById(R.id.localstore_facts_gamehost);
    }

    /**
     * set the view content for the list footer
     */
    private void initListviewFooter() {
        mLocalStoreFooterView = this.getLayoutInflater().inflate(R.layout.local_store_footer, null);
        // Passing false makes the footer unselectable, so taps on it do not count as list item
        // clicks.
        mLocalStoreListView.addFooterView(mLocalStoreFooterView, null, false);

        mStoreDescriptionTextView = (TextView) mLocalStoreFooterView.findViewById(R.id.localstore_pin_description_text);
        mStoreDescriptionHeaderTextView = (TextView) mLocalStoreFooterView.findViewById(R.id.localstore_description_header_text);
        mAddressTextView = (TextView) mLocalStoreFooterView.findViewById(R.id.address_text);
        mTelephoneTextView = (TextView) mLocalStoreFooterView.findViewById(R.id.telephone_number_text);
        mEmailTextView = (TextView) mLocalStoreFooterView.findViewById(R.id.email_text);
        mURLTextView = (TextView) mLocalStoreFooterView.findViewById(R.id.url_text);
        mOpenHoursTextView = (TextView) mLocalStoreFooterView.findViewById(R.id.open_hours_text);
    }

    private void getLocalStoreData() {
        Runnable getLocalStoreDetaulsRunnable = new Runnable() {
            @Override
            public void run() {
                mLocalStore = mDatabaseProcessor.getLocalStore(mLocalStoreId);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the activity is finishing, or no store row exists, nothing is
                        // filled in and the header and footer keep their layout defaults.
                        if (!LocalStoreDetailsActivity.this.isFinishing() && mLocalStore != null) {
                            setLocalStoreData();
                        }
                    }
                });
            }
        };
        Thread getLocalStoreDetailsThread = new Thread(getLocalStoreDetaulsRunnable);
        getLocalStoreDetailsThread.start();
    }

    private void getSponsorships() {
        Runnable getLocalStoreDetaulsRunnable = new Runnable() {
            @Override
            public void run() {
                // Passes the current time in milliseconds to the query together with the store id.
                mSponsorships = mDatabaseProcessor.getLocalStoreSponsorships(mLocalStoreId, System.currentTimeMillis());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!LocalStoreDetailsActivity.this.isFinishing()) {
                            // The adapter is only attached here, so sponsorship rows appear only
                            // after this load finishes.
                            setSponsorshipsAdapter();

                            mIsGamehost = false;
                            mSponsorshipsLoaded = true;
                            // A store counts as a game host exactly when it has at least one
                            // sponsorship. Both null and empty lists give false.
                            if (mSponsorships != null && !mSponsorships.isEmpty()) {
                                mIsGamehost = true;
                            }

                            if (mIsGamehost) {
                                mGameHostTextView.setVisibility(View.VISIBLE);
                            } else {
                                // A store that is not a game host has its contact details, hours
                                // and description hidden. setLocalStoreData never makes phone,
                                // email, website or description visible again, so they stay hidden
                                // even if the store row arrives later.
                                mTelephoneTextView.setVisibility(View.GONE);
                                mEmailTextView.setVisibility(View.GONE);
                                mURLTextView.setVisibility(View.GONE);
                                mOpenHoursTextView.setVisibility(View.GONE);
                                mStoreDescriptionTextView.setVisibility(View.GONE);
                                mStoreDescriptionHeaderTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        };
        Thread getLocalStoreDetailsThread = new Thread(getLocalStoreDetaulsRunnable);
        getLocalStoreDetailsThread.start();
    }

    private void initControls() {
        mLocalStoreListView = (ListView) findViewById(R.id.local_store_detail_layout);
    }

    private void setSponsorshipsAdapter() {
        mLocalStoreDetailsAdapter = new LocalStoreDetailAdapter(this, mSponsorships);
        mLocalStoreListView.setAdapter(mLocalStoreDetailsAdapter);
    }

    private void setLocalStoreData() {
        final String name = mLocalStore.getString("local_store_name");
        mNameTextView.setText(name);
        mCategoryTextView.setText(mLocalStore.getString("local_store_category_description"));

        String category = mLocalStore.getString("local_store_category");
        // The header icon is chosen from the category key, not from the displayed category
        // description.
        mHeaderIconImageView.setImageResource(LocationStoresUtils.getLocalStoreImageResource(category));

        mStoreDescriptionTextView.setText(mLocalStore.getString("local_store_description_text"));
        mAddressTextView.setText(mLocalStore.getString("local_store_address"));

        // These values are captured for the address click. openMap treats a pair of zeros as "no
        // location".
        final double latitude = mLocalStore.getDouble("local_store_latitude");
        final double longitude = mLocalStore.getDouble("local_store_longitude");

        mAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMap(latitude, longitude, name);
            }
        });

        final String phone = mLocalStore.getString("local_store_phone");
        // A null or empty phone hides the row, so no dial listener is attached.
        if (TextUtils.isEmpty(phone)) {
            mTelephoneTextView.setVisibility(View.GONE);
        } else {
            mTelephoneTextView.setText(phone);

            mTelephoneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MixPanelManager.trackLocalShopActionEvent(mIsGamehost, mLocalStoreId, MixPanelManager.CALL_PROPERTY);
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
            });
        }

        final String email = mLocalStore.getString("local_store_email");
        // The email row is hidden when empty, but the click listener below is still attached.
        if (TextUtils.isEmpty(mLocalStore.getString("local_store_email"))) {
            mEmailTextView.setVisibility(View.GONE);
        } else {
            mEmailTextView.setText(mLocalStore.getString("local_store_email"));
        }

        mEmailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MixPanelManager.trackLocalShopActionEvent(mIsGamehost, mLocalStoreId, MixPanelManager.MAIL_PROPERTY);
                // Sends a text/plain ACTION_SEND intent with the address in EXTRA_EMAIL through a
                // chooser, so the user picks the mail app.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});


                startActivity(Intent.createChooser(emailIntent, "Send E-mail"));
            }
        });

        final String url = mLocalStore.getString("local_store_website");

        if (TextUtils.isEmpty(url)) {
            mURLTextView.setVisibility(View.GONE);
        } else {
            mURLTextView.setText(url);
        }

        mURLTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    MixPanelManager.trackLocalShopActionEvent(mIsGamehost, mLocalStoreId, MixPanelManager.WEB_PROPERTY);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    String urlForOpening = url;
                    if (!urlForOpening.startsWith("http://") && !urlForOpening.startsWith("https://")) {
                        urlForOpening = "http://" + url;
                    }
                    i.setData(Uri.parse(urlForOpening));
                    startActivity(i);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        final String openHours = mLocalStore.getString("local_store_hours_text");
        if (TextUtils.isEmpty(openHours)) {
            mOpenHoursTextView.setVisibility(View.GONE);
        } else {
            // The hours row is made visible only if sponsorships have not loaded yet or the store
            // is a game host. If sponsorships loaded first for a store that is not a game host,
            // the row stays hidden. If they load later, getSponsorships hides it.
            if (!mSponsorshipsLoaded || mIsGamehost) {
                mOpenHoursTextView.setVisibility(View.VISIBLE);
            }
            mOpenHoursTextView.setText(openHours);
        }
    }

    private void openMap(double currentLatitude, double currentLongitude, String markerTitle) {
        // Skips the whole action, including tracking, only when both coordinates are exactly zero.
        if (currentLatitude != 0 || currentLongitude != 0) {
            String label = Uri.encode(markerTitle);

            // Locale.ENGLISH keeps a dot as the decimal separator, so a latitude of 47.5 formats
            // as "47.500000" and not "47,500000". The label is URI-encoded and shown as the marker
            // title.
            String uriString = String.format(Locale.ENGLISH, "geo:%f,%f?&q=%f,%f (%s)", currentLatitude,
                    currentLongitude, currentLatitude, currentLongitude, label);

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uriString));
            // First tries the Google Maps activity directly. If it is not installed, the
            // ActivityNotFoundException triggers a plain geo: URI without a label that any map app
            // may handle.
            intent.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                try {
                    uriString = String.format(Locale.ENGLISH, "geo:%f,%f", currentLatitude, currentLongitude);
                    Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(uriString));
                    startActivity(unrestrictedIntent);
                } catch (ActivityNotFoundException innerEx) {
                    // no application can show the location
                }
            }

            // Recorded once the coordinates are non-zero, even when no app could show the
            // location.
            MixPanelManager.trackLocalShopActionEvent(mIsGamehost, mLocalStoreId, MixPanelManager.MAP_PROPERTY);
        }
    }
}
