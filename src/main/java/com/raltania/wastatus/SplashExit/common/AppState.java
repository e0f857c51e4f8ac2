/*
 * Holds static state shared across the process by the splash and exit screens: the server paths,
 * the links read from cached JSON, and the app lists. It also checks whether the network is
 * available. The lists start empty rather than null, so callers can test size() directly.
 */
package com.raltania.wastatus.SplashExit.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltania.wastatus.SplashExit.model.AppItem;

import java.util.ArrayList;

public class AppState {

    public static String splashPath = "/app_link/vendor_splash";
    public static String exitPath = "/app_link/vendor_exit";

    /**
     * Both stay null until loadCachedApps finds non-empty values for them.
     */
    public static String acLink, privacyLink;

    public static ArrayList<String> keywords = new ArrayList<>();
    public static ArrayList<AppItem> splashApps = new ArrayList<>();
    public static ArrayList<AppItem> exitApps = new ArrayList<>();

    public static Boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so that case counts
        // as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Ads can be shown while the network is available.
     */
    public static boolean canShowAds(Context mContext) {
        return isNetworkAvailable(mContext);
    }
}
