/*
 * Stand-in for BaseGameUtils, the helper of the Play Games samples, which no registry here serves:
 * starts the resolution of a failed connection, and shows sign-in errors in a dialog.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

	/** Starts the resolution and returns true when there is one; otherwise shows errorMessage and returns false. */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
			int requestCode, String errorMessage) {
		if (result.hasResolution()) {
			result.startResolutionForResult(activity, requestCode);
			return true;
		}
		showAlert(activity, errorMessage);
		return false;
	}

	public static void showActivityResultError(Activity activity, int requestCode, int resultCode, int messageId) {
		// resultCode is ignored; BaseGameUtils picks its own message for some sign-in failures.
		showAlert(activity, activity.getString(messageId));
	}

	private static void showAlert(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
	}
}
