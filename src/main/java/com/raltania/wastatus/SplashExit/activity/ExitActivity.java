/*
 * Picks the grid's source in a fixed order: the list already held in AppState.exitApps, then a
 * network fetch, then the JSON cached under "exit_json". The fetch gets this activity as its
 * SplashCallback. A non-empty result arriving through onExitLoaded is stored in the static
 * AppState.exitApps, so a later loadApps shows it without fetching again. The connectivity
 * receiver exists only between onResume and onPause.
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

import com.raltania.wastatus.R;
import com.raltania.wastatus.SplashExit.adapter.AppAdapter;
import com.raltania.wastatus.SplashExit.common.AppState;
import com.raltania.wastatus.SplashExit.model.AppItem;
import com.raltania.wastatus.SplashExit.receiver.ConnectivityReceiver;
import com.raltania.wastatus.SplashExit.util.SharedPrefs;
import com.raltania.wastatus.SplashExit.util.SplashFetcher;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows AppState.exitApps in a 3-column grid; with none held it fetches them while online, or
 * shows the cached "exit_json" offline. It reloads when connectivity changes.
 */
public class ExitActivity extends Activity implements SplashFetcher.SplashCallback {

    /**
     * A new instance is created in each onResume and unregistered in onPause, so it is registered
     * only while the screen is in the foreground.
     */
    private BroadcastReceiver connectivityReceiver;
    private RecyclerView appList;
    private SplashFetcher appLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        appLoader = new SplashFetcher();
        appList = (RecyclerView) findViewById(R.id.rv_exit_apps);
        appList.setLayoutManager(new GridLayoutManager(this, 3));
        loadApps();
    }

    /**
     * Public so ConnectivityReceiver can call it.
     */
    public void loadApps() {
        // The in-memory list wins, so an earlier non-empty result is shown without touching the
        // network.
        if (AppState.exitApps.size() > 0) {
            showApps(AppState.exitApps);
        } else if (AppState.isNetworkAvailable(this)) {
            appLoader.fetchExit(this, AppState.exitPath);
        } else {
            loadCachedApps();
        }
    }

    private void loadCachedApps() {
        String apps = SharedPrefs.getInstance(this).getValue("exit_json");
        if (!TextUtils.isEmpty(apps)) {
            try {
                // The cache is a JSON object whose "data" array goes through appLoader.parseApps.
                // Malformed JSON or a missing "data" key raises JSONException, which is printed,
                // and no new adapter is set.
                ArrayList<AppItem> data = appLoader.parseApps(new JSONObject(apps).getJSONArray("data"));
                if (data != null) showApps(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showApps(ArrayList<AppItem> apps) {
        appList.setAdapter(new AppAdapter(this, apps));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This registration pairs with the unregisterReceiver in onPause; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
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
    }

    @Override
    public void onExitLoaded(ArrayList<AppItem> apps) {
        // A null or empty result is ignored and AppState.exitApps keeps its old value, so if that
        // was empty the next loadApps fetches or reads the cache again.
        if (apps != null && apps.size() > 0) {
            AppState.exitApps = apps;
            showApps(apps);
        }
    }
}
