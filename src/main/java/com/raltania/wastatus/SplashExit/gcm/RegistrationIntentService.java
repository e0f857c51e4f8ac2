/*
 * Gets a GCM registration token on the IntentService worker thread, subscribes it to each topic in
 * the list, and posts it with an app id to an API address read from SecureEnvironment. When the
 * server replies with JSON whose status is true, it sets isToken in the "skylight" preferences,
 * the same flag that MyInstanceIDListenerService clears on token refresh. If Play Services is
 * missing or disabled, it only logs, or shows the system error notification, and requests no
 * token.
 */
package com.raltania.wastatus.SplashExit.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.raltania.wastatus.R;
import com.u.securekeys.SecureEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

	/**
	 * Set in registerToken and read later in getParams when Volley builds the request body, so it
	 * must be set before sendTokenToServer runs.
	 */
	private String token;
	/**
	 * Opened in onHandleIntent before registerToken runs; the response listener writes the flag
	 * through it.
	 */
	private SharedPreferences prefs;

	/**
	 * Each entry becomes "/topics/" plus its name, so "global" subscribes to "/topics/global".
	 */
	private static final String[] topics = { "global" };

	public RegistrationIntentService() {
		super("RegIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		prefs = getApplicationContext().getSharedPreferences(
				"skylight", Context.MODE_PRIVATE);

		// Catches runtime failures so an error in registration is logged instead of crashing the
		// worker thread.
		try {
			registerToken();

		} catch (Exception e) {
			Log.d("RegIntentService", "Failed to complete token refresh", e);
		}

	}

	private void registerToken() {

		int checkGmsAvailability = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());
		// 0 means Google Play Services are available
		if (checkGmsAvailability != 0) {
			// Recoverable errors get a system notification so the user can fix Play Services;
			// other errors are only logged.
			if (GooglePlayServicesUtil.isUserRecoverableError(checkGmsAvailability)) {
				Log.e(" ",
						"Google Play Service is not install/enabled in this device!");
				GooglePlayServicesUtil.showErrorNotification(checkGmsAvailability,
						getApplicationContext());

			} else {
				Log.e(" ",
						"This device does not support for Google Play Service!");
			}
		} else {
			try {
				InstanceID instanceID = InstanceID.getInstance(this);
				// A blocking network call, allowed here because onHandleIntent runs off the main
				// thread; an IOException skips both the topic subscription and the upload.
				token = instanceID.getToken(
						getString(R.string.gcm_defaultSenderId),
						"GCM", null);

				Log.i("RegIntentService", "GCM Registration Token received");
				// Subscription comes first, so a failure there also skips sending the token.
				subscribeTopics(token);
				sendTokenToServer();
			} catch (IOException e) {
				Log.e("error token", " " + e.getMessage());
				e.printStackTrace();
			}
		}

	}

	private void subscribeTopics(String token) throws IOException {
		GcmPubSub pubSub = GcmPubSub
				.getInstance(this);
		for (String topic : topics) {
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}

	private void sendTokenToServer() {
		
		try{
		String api = SecureEnvironment.getString("api");

		// A POST request whose form fields come from getParams below.
		StringRequest strReq = new StringRequest(
				Request.Method.POST, api, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							Log.e("response", " " + response);
							// An empty reply, non-JSON text or a missing status leaves isToken
							// unset; parse errors are only logged.
							if (response != null && !response.equals("")) {
								JSONObject obj = new JSONObject(response);
								boolean status = obj.getBoolean("status");
								if (status) {
									SharedPreferences.Editor editor = prefs.edit();
									editor.putBoolean("isToken",
											true);
									editor.commit();
								}
							}

						} catch (Exception e) {
							Log.e("error", " " + e.getMessage());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", " " + error.getMessage());
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("app_id", "YOUR_APP_ID");
				params.put("device_token", token);
				return params;
			}
		};

		// add only queues the request; Volley delivers the response later on the main thread,
		// after the finally block has already run.
		Volley.newRequestQueue(this).add(strReq);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("error", " "+ e.getMessage());
		}
		finally {
			stopSelf();
		}
	}

}
