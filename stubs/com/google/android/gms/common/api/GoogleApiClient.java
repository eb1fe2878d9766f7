/*
 * Stand-in for Google Play services' GoogleApiClient, which no registry here serves; the sign-in
 * service is not rebuilt. There is one local player, signed out at first. Like an account on a
 * device, the sign-in state and the leaderboards last across screens and restarts, in
 * SharedPreferences of the stand-in's own.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public static final String SIGNED_IN = "signedIn";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private boolean connected = false;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = builder.callbacks;
		failedListeners = builder.failedListeners;
	}

	/** The local player's account on this device. */
	public static SharedPreferences account(Context context) {
		return context.getSharedPreferences("play_services_account", Context.MODE_PRIVATE);
	}

	public SharedPreferences account() {
		return account(context);
	}

	/** Connects when the player is signed in; otherwise each listener learns that sign-in is required. */
	public void connect() {
		// Play services connects in the background; here the listeners run before connect returns.
		connected = account().getBoolean(SIGNED_IN, false);
		if (connected) {
			for (ConnectionCallbacks c : callbacks)
				c.onConnected(null);
		} else {
			for (OnConnectionFailedListener l : failedListeners)
				l.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public static class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks c) {
			callbacks.add(c);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
			failedListeners.add(l);
			return this;
		}

		/**
		 * Api and Scope arguments are ignored here.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
