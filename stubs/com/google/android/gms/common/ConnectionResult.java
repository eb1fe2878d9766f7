/*
 * Stand-in for Google Play services' ConnectionResult, which no registry here serves: the reason
 * why GoogleApiClient could not connect, here always that the local player is not signed in.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean hasResolution() {
		return errorCode == SIGN_IN_REQUIRED;
	}

	/**
	 * Stands for the account chooser, where the player picks the local account: signs the player in
	 * and starts the chooser for result; Android hands its result back to onActivityResult.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) {
		// Signs in at once, so even a cancelled chooser leaves the player signed in.
		GoogleApiClient.account(activity).edit().putBoolean(GoogleApiClient.SIGNED_IN, true).apply();
		activity.startActivityForResult(new Intent("com.google.android.gms.common.ACCOUNT_PICKER"), requestCode);
	}
}
