/*
 * Downloads two JSON lists of apps over HTTP with Volley, one for the splash screen and one for
 * the exit screen, saves the raw reply in SharedPrefs and hands the parsed list back to the
 * Context that started the request. fetchSplash and fetchExit have the same shape: build the URL
 * from a stored base key and the given path, queue a GET, then on success or failure call the
 * matching SplashCallback method, passing null when something went wrong. The Context passed in
 * must implement SplashCallback, because it is cast to that interface before each callback.
 */
package com.raltania.wastatus.SplashExit.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.raltania.wastatus.SplashExit.common.AppState;
import com.raltania.wastatus.SplashExit.model.AppItem;
import com.u.securekeys.SecureEnvironment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashFetcher {
    /**
     * Set on each fetch; the response listeners read it later, after the fetch method has
     * returned.
     */
    private SharedPrefs prefs;
    SplashCallback callback;


    /**
     * Implemented by the Context given to fetchSplash or fetchExit; each method receives the
     * parsed list, or null after a failed request, a bad reply or a parse error.
     */
    public interface SplashCallback {
        public void onSplashLoaded(ArrayList<AppItem> apps);

        public void onExitLoaded(ArrayList<AppItem> apps);
    }

    /**
     * Turns each array element into an AppItem from its application_name, application_link and
     * icon_link strings, keeping array order. An empty array gives an empty list; if any element
     * lacks one of those keys or is not an object, the whole result is null rather than a partial
     * list, so callers must handle null.
     */
    public ArrayList<AppItem> parseApps(JSONArray jsonArray) {
        ArrayList<AppItem> apps = new ArrayList<>();
        try {
            AppItem app;
            for (int i = 0; i < jsonArray.length(); i++) {
                app = new AppItem();
                app.setTitle(jsonArray.getJSONObject(i).getString("application_name"));
                app.setUrl(jsonArray.getJSONObject(i).getString("application_link"));
                app.setIconUrl(jsonArray.getJSONObject(i).getString("icon_link"));
                apps.add(app);
            }
        } catch (Exception e) {
            apps = null;
        }
        return apps;
    }

    public void fetchSplash(final Context context, String path) {
        // prefs must be set before the request is queued, since the success listener writes the
        // reply through it.
        prefs = SharedPrefs.getInstance(context);
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            // The URL is the stored "api_splash" base, then the path, then "/173".
            String url = SecureEnvironment.getString("api_splash") + path + "/173";

            JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.GET, url,
                    new JSONObject(),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                Log.e("reponse v splash", response.toString());

                                if (response != null) {
                                    // The raw reply is saved before the links and data are read,
                                    // so it stays stored even if a later step throws and the
                                    // callback gets null.
                                    prefs.putValue("splash1_json", response.toString());
                                    // getString throws if privacy_link or ac_link is missing; the
                                    // catch below then reports null, and a link already assigned
                                    // to AppState stays set.
                                    AppState.privacyLink = response.getString("privacy_link");
                                    AppState.acLink = response.getString("ac_link");
                                    Log.i("v", "onResponse: " + AppState.privacyLink);

                                    // getJSONArray throws when data is missing or not an array,
                                    // which also ends in the catch and a null callback.
                                    JSONArray data = response.getJSONArray("data");
                                    if (data != null) {
                                        callback = (SplashCallback) context ;
                                        callback.onSplashLoaded(parseApps(data));
                                    }
                                } else {
                                    callback = (SplashCallback) context ;
                                    callback.onSplashLoaded(null);
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                callback = (SplashCallback) context ;
                                callback.onSplashLoaded(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network, timeout and HTTP error replies arrive here; the splash callback
                    // still fires, with null.
                    Log.e("Error", "Error: " + error.getMessage());
                    callback = (SplashCallback) context ;
                    callback.onSplashLoaded(null);
                }
            });

            requestQueue.add(jsonObjectReq);
        } catch (Exception e) {
            e.printStackTrace();
            callback = (SplashCallback) context ;
            callback.onSplashLoaded(null);
        }
    }

    /**
     * Same flow as fetchSplash, but it reads the api_exit base, saves the reply under exit_json,
     * reads no links and reports through onExitLoaded.
     */
    public void fetchExit(final Context context, String path) {
        prefs = SharedPrefs.getInstance(context);
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            String url = SecureEnvironment.getString("api_exit") + path + "/173";

            JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.GET, url,
                    new JSONObject(),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                Log.e("reponse v exit", response.toString());

                                if (response != null) {
                                    prefs.putValue("exit_json", response.toString());

                                    JSONArray data = response.getJSONArray("data");
                                    if (data != null) {
                                        callback = (SplashCallback) context ;
                                        callback.onExitLoaded(parseApps(data));
                                    }
                                } else {
                                    callback = (SplashCallback) context ;
                                    callback.onExitLoaded(null);
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                callback = (SplashCallback) context ;
                                callback.onExitLoaded(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", "Error: " + error.getMessage());
                    callback = (SplashCallback) context ;
                    callback.onExitLoaded(null);

                }
            });

            requestQueue.add(jsonObjectReq);
        } catch (Exception e) {
            e.printStackTrace();
            callback = (SplashCallback) context ;
            callback.onExitLoaded(null);
        }
    }
}
