/*
 * Reacts to connectivity broadcasts by telling the activity it was built with to reload its list:
 * refreshApps for SplashResponceActivity, loadApps for ExitActivity. The no-argument constructor
 * leaves context null, so such an instance does nothing when a broadcast arrives.
 */
package com.raltania.wastatus.SplashExit.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.raltania.wastatus.SplashExit.activity.ExitActivity;
import com.raltania.wastatus.SplashExit.activity.SplashResponceActivity;

public class ConnectivityReceiver extends WakefulBroadcastReceiver {

	Context context;

	public ConnectivityReceiver(Context context) {
		this.context = context;
	}

	public ConnectivityReceiver() {}

	// Reloads the app list of the hosting activity when connectivity changes.
	@Override
	public void onReceive(Context context, Intent intent) {
		// The stored activity is checked, not the Context argument passed in; any other type is
		// ignored.
		if (this.context instanceof SplashResponceActivity) {
			((SplashResponceActivity) this.context).refreshApps();
		} else if (this.context instanceof ExitActivity) {
			((ExitActivity) this.context).loadApps();
		}
	}
}
