/*
 * Lists the local stores of an area in two sections, game hosts first and other stores second,
 * each under its own header, and opens LocalStoreDetailsActivity for a tapped store. initFields
 * reads the area ids from the intent, shows an empty MergeAdapter and starts a worker thread. That
 * thread loads the stores grouped by key and, when the area is a region, merges in the stores of
 * its visible child areas. It then posts updateStores through mHandler, and updateStores builds a
 * fresh MergeAdapter from the result.
 */
package com.ralnetra.android.maptox.ui.localstores;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.LocalStoreAdapter;
import com.ralnetra.android.maptox.database.AreasDatabaseProcessor;
import com.ralnetra.android.maptox.database.LocalStoreDatabaseProcessor;
import com.ralnetra.android.maptox.database.ResortsDatabaseProcessor;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.models.AreaLocalizedStrings;
import com.ralnetra.android.maptox.models.LocalStore;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalStoreListActivity extends BaseSlidingActivity {
    private ListView mLocalStoreListView;
    private MergeAdapter mLocalStoreAdapter;
    private LayoutInflater mInflater;
    private LocalStoreDatabaseProcessor mLocalStoreProcessor;
    /**
     * Keyed by "with" for game hosts and "without" for the rest. It is set to null when the query
     * finds nothing.
     */
    private Map<String, List<LocalStore>> mAllLocalStores;
    /**
     * Both come from intent extras and default to 0. The region lookup only happens when they are
     * equal.
     */
    private int mAreaId, mResortAreaId;
    private AreasDatabaseProcessor mAreaDatabaseProcessor;
    private ResortsDatabaseProcessor mResortDatabaseProcessor;

    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.local_store_list;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.localStoreHeaderTitle;
    }

    @Override
    protected void initActivityContent() {
        mLocalStoreListView = (ListView) findViewById(R.id.listLocalStore);
        initFields();
    }

    private void initFields() {
        mInflater = LayoutInflater.from(this);
        mLocalStoreProcessor = new LocalStoreDatabaseProcessor();
        mAreaDatabaseProcessor = new AreasDatabaseProcessor();
        mResortDatabaseProcessor = new ResortsDatabaseProcessor();
        mAreaId = getIntent().getIntExtra("resort_id", 0);
        mResortAreaId = getIntent().getIntExtra("parent_resort_id", 0);
        // An empty adapter is attached so the list has an adapter until the worker thread
        // finishes.
        mLocalStoreAdapter = new MergeAdapter();
        mLocalStoreListView.setAdapter(mLocalStoreAdapter);

        getLocalStoresFromDB();

        mLocalStoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentListView, View view, int position, long id) {
                LocalStore localStore = (LocalStore) parentListView.getAdapter().getItem(position);
                // The null check skips positions whose item is not a store.
                if (localStore != null) {
                    // Classifies the store as a game host the same way as
                    // LocalStoreDetailsActivity, by having at least one sponsorship.
                    boolean isGamehost = localStore.getInt("sponsorshipCount") > 0;
                    MixPanelManager.trackSelectLocalStoreEvent(mAreaId, localStore.getInt("local_store_id"), isGamehost);
                    Intent intent = new Intent(LocalStoreListActivity.this, LocalStoreDetailsActivity.class);
                    // Uses the same extra key that LocalStoreDetailsActivity reads its id from.
                    intent.putExtra("local_store_id", localStore.getInt("local_store_id"));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * @param isGameHostAdapter whether to add adapter for gamehosts or to the other adapter
     * @param localStores       the adapters data source
     * @param mergeAdapter      the adapter the header and list are added to
     */
    private void addAdapter(boolean isGameHostAdapter, Map<String, List<LocalStore>> localStores, MergeAdapter mergeAdapter) {
        // Defaults to the "other stores" section. The game-host flag switches both the map key and
        // the header text.
        String key = "without";
        int text = R.string.localStoreOther;
        LinearLayout header;
        if (isGameHostAdapter) {
            key = "with";
            text = R.string.localStoreGameHost;
        }

        // A null map or a missing key adds neither the header nor the list, so an empty section
        // shows no heading.
        if (localStores != null) {
            if (localStores.containsKey(key)) {
                List<LocalStore> localStoreList = localStores.get(key);
                LocalStoreAdapter listAdapter = new LocalStoreAdapter(this, localStoreList, isGameHostAdapter);
                header = (LinearLayout) mInflater.inflate(R.layout.partial_list_header_full_width, null, false);
                TextView textView = (TextView) header.findViewById(R.id.header_tittle);
                textView.setText(text);
                mergeAdapter.addView(header);
                mergeAdapter.addAdapter(listAdapter);
            }
        }
    }

    private void getLocalStoresFromDB() {
        Runnable getLocalStores = new Runnable() {
            @Override
            public void run() {
                // Loads the stores directly under mAreaId, using the current time.
                mAllLocalStores = mLocalStoreProcessor.getAllLocalStores(mAreaId, System.currentTimeMillis());

                boolean isRegion = false;

                // isRegion stays false unless the ids match, the area row exists and its region
                // flag is above 0.
                if (mAreaId == mResortAreaId) {
                    AreaBox area = mAreaDatabaseProcessor.getAreaBoxById(mResortAreaId);
                    if (area != null) {
                        if (area.getInt("area_box_is_region") > 0) {
                            isRegion = true;
                        } else {
                            isRegion = false;
                        }
                    }
                }
                
                if (isRegion) {
                    List<AreaLocalizedStrings> childReasorts = mResortDatabaseProcessor.getVisibleChildAreasForRegion(mResortAreaId);

                    if (childReasorts != null) {
                        if (!childReasorts.isEmpty()) {
                            for (AreaLocalizedStrings childAreas : childReasorts) {
                                int id = childAreas.getInt("area_box_id");
                                // Each visible child area is queried with its own area_box_id and
                                // the same kind of timestamp.
                                Map<String, List<LocalStore>> childStores = mLocalStoreProcessor.getAllLocalStores(id, System.currentTimeMillis());
                                if (childStores != null) {
                                    // merge the child area's stores into the lists already collected
                                    for (Map.Entry<String, List<LocalStore>> entry : childStores.entrySet()) {
                                        // Builds a new list from the existing entries plus the
                                        // child's entries. For example, 2 "with" stores plus a
                                        // child's 3 give 5. Keys the child lacks keep their
                                        // current lists.
                                        List<LocalStore> merged = new ArrayList<LocalStore>();
                                        List<LocalStore> existing = mAllLocalStores.get(entry.getKey());
                                        if (existing != null) {
                                            merged.addAll(existing);
                                        }
                                        if (entry.getValue() != null) {
                                            merged.addAll(entry.getValue());
                                        }
                                        mAllLocalStores.put(entry.getKey(), merged);
                                    }
                                }
                            }
                        }
                    }
                }

                // An empty map is turned into null, so updateStores adds no sections in either
                // case.
                if (mAllLocalStores != null) {
                    if (mAllLocalStores.isEmpty()) {
                        mAllLocalStores = null;
                    }
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the UI update when the activity is already finishing.
                        if (!LocalStoreListActivity.this.isFinishing()) {
                            updateStores();
                        }
                    }
                });
            }
        };
        Thread getStoredThread = new Thread(getLocalStores);
        getStoredThread.start();
    }

    private void updateStores() {
        mLocalStoreAdapter = new MergeAdapter();
        // Adds the game-host section before the other section, which sets the order on screen.
        addAdapter(true, mAllLocalStores, mLocalStoreAdapter);
        addAdapter(false, mAllLocalStores, mLocalStoreAdapter);
        mLocalStoreListView.setAdapter(mLocalStoreAdapter);
    }
}
