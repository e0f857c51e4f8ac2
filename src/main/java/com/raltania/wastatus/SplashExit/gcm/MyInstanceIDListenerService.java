package com.raltania.wastatus.SplashExit.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private SharedPreferences prefs;

    @Override
    public void onTokenRefresh() {
        prefs = getApplicationContext().getSharedPreferences("skylight",
                Context.MODE_PRIVATE);

        // isToken is set only after the server confirms the token. A refreshed token is new to
        // the server, so it is marked unsent and registration starts again.
        prefs.edit().putBoolean("isToken", false).commit();
        boolean tokenSent = prefs.getBoolean("isToken", false);
        if (!tokenSent) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

}
