/*
 * Keeps string values in one private preferences file named by the app_name string, behind a
 * single shared instance. getInstance must run first: it stores the Context and file name in
 * static fields that getValue and putValue read, and each call overwrites them.
 */
package com.raltania.wastatus.SplashExit.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltania.wastatus.R;

public class SharedPrefs {

    private static SharedPrefs instance;
    private static Context context;
    public static String appName;

    public static SharedPrefs getInstance(Context ctx) {
        context = ctx;
        appName = ctx.getString(R.string.app_name);
        if (instance == null) {
            instance = new SharedPrefs();
        }
        return instance;
    }

    /**
     * Gives the empty string both when no Context is stored and when the key is absent, so callers
     * cannot tell the two apart.
     */
    public String getValue(String key){
        String s = "";
        if (context!=null){
            SharedPreferences preferences = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
            s = preferences.getString(key,"");
        }
        return s;
    }

    public void putValue(String key, String value){
        SharedPreferences preferences = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
