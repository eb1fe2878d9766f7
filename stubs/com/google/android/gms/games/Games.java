/*
 * Stand-in for Google Play Games, which no registry here serves; the games service is not rebuilt.
 * Sign-out and the leaderboards act on the local player's account kept by GoogleApiClient.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope();
	public static final Leaderboards Leaderboards = new Leaderboards();

	public static void signOut(GoogleApiClient client) {
		// Returns void; Play Games returns a PendingResult.
		client.account().edit().putBoolean(GoogleApiClient.SIGNED_IN, false).apply();
	}
}
