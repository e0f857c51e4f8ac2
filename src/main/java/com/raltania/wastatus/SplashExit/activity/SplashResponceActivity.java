/*
 * Shows a three-column grid of promoted apps. When online it uses the splash list kept in AppState
 * and asks SplashFetcher to fetch the splash list, and the exit list too if none is held yet. When
 * offline it reads the JSON cached in SharedPrefs instead. Fetch results return through the
 * SplashCallback methods, which store non-empty lists in AppState for reuse and show the splash
 * list. A ConnectivityReceiver is registered in onResume and unregistered in onPause, and it calls
 * refreshApps whenever connectivity changes while the screen is in the foreground.
 */
package com.raltania.wastatus.SplashExit.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.raltania.wastatus.R;
import com.raltania.wastatus.SplashExit.adapter.AppAdapter;
import com.raltania.wastatus.SplashExit.common.AppState;
import com.raltania.wastatus.SplashExit.model.AppItem;
import com.raltania.wastatus.SplashExit.receiver.ConnectivityReceiver;
import com.raltania.wastatus.SplashExit.util.SharedPrefs;
import com.raltania.wastatus.SplashExit.util.SplashFetcher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashResponceActivity extends Activity implements
        SplashFetcher.SplashCallback {

    /**
     * A new receiver is created in each onResume and removed in onPause, so the two calls must
     * stay paired; unregistering a receiver that is not registered throws.
     */
    private BroadcastReceiver connectivityReceiver;

    private RecyclerView appList;
    private GridLayoutManager gridLayout;
    private AppAdapter appAdapter;

    private SplashFetcher appLoader;
    private SharedPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_responce);

        appLoader = new SplashFetcher();
        prefs = SharedPrefs.getInstance(this);

        appList = (RecyclerView) findViewById(R.id.rv_splash_apps);

        // The layout manager is set before refreshApps can attach an adapter, so the grid can lay
        // out the first list it receives.
        setupGridLayout();
        refreshApps();

    }

    private void setupGridLayout() {
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so
        // changes to the list do not resize the view itself.
        appList.setHasFixedSize(true);
        // Three spans, vertical, not reversed: seven apps fill rows of 3, 3 and 1.
        gridLayout = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL,
                false);
        appList.setLayoutManager(gridLayout);
    }

    private void showApps(ArrayList<AppItem> apps) {
        appList.setVisibility(View.VISIBLE);
        // A new adapter is built on each call instead of updating the old one, so every refresh
        // replaces the whole grid.
        appAdapter = new AppAdapter(this, apps);
        appList.setAdapter(appAdapter);
    }

    /**
     * Public because ConnectivityReceiver calls it on each connectivity change.
     */
    public void refreshApps() {

        if (AppState.isNetworkAvailable(SplashResponceActivity.this)) {
            loadSplashAd();
            // The exit list is fetched only while AppState.exitApps is empty, so once a non-empty
            // list is stored later refreshes skip that fetch.
            if (AppState.exitApps.size() <= 0) {
                loadExitAd();
            }
            // A list already in memory is shown at once; the fetch started above may replace it
            // later through onSplashLoaded.
            if (AppState.splashApps.size() > 0) {
                showApps(AppState.splashApps);
            } else {
                loadSplashAd();
            }
        } else {
            loadCachedApps();
        }
    }

    private void loadSplashAd() {
        appLoader.fetchSplash(this, AppState.splashPath);
    }

    private void loadExitAd() {
        appLoader.fetchExit(this, AppState.exitPath);

    }

    // Offline: show the app list saved from the last successful load.
    private void loadCachedApps() {
        // A missing or empty cache leaves the grid as it is.
        String apps = prefs.getValue("splash1_json");
        if (!TextUtils.isEmpty(apps)) {
            try {
                JSONObject json = new JSONObject(apps);

                // optString gives an empty string for a missing key, so the isEmpty check keeps
                // the value AppState already holds.
                if (json.optString("ac_link") != null
                        && !TextUtils.isEmpty(json.optString("ac_link"))) {
                    AppState.acLink = json.optString("ac_link");
                }

                if (json.optString("privacy_link") != null
                        && !TextUtils.isEmpty(json.optString("privacy_link"))) {
                    AppState.privacyLink = json.optString("privacy_link");
                }

                // getJSONArray throws if "data" is missing or not an array; the catch below then
                // shows nothing, but links set above stay updated.
                JSONArray results = json.getJSONArray("data");
                if (results.length() != 0) {

                    // Cached apps are shown but not stored in AppState.splashApps, so the next
                    // online refresh still sees an empty list and fetches.
                    ArrayList<AppItem> data = appLoader.parseApps(results);
                    showApps(data);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is given this activity so its onReceive can call back into refreshApps.
        connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onSplashLoaded(ArrayList<AppItem> apps) {
        // A null or empty result is ignored, so a failed or empty fetch never clears the list
        // already shown or stored.
        if (apps != null) {
            if (apps.size() > 0) {
                AppState.splashApps = apps;
                showApps(apps);
            }
        }
    }

    @Override
    public void onExitLoaded(ArrayList<AppItem> apps) {
        // Same rule as the splash list; the exit list is only stored here, not displayed.
        if (apps != null) {
            if (apps.size() > 0) {
                AppState.exitApps = apps;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
