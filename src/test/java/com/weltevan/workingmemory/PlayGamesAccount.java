package com.weltevan.workingmemory;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult;

import org.robolectric.RuntimeEnvironment;

/** The test's side of the local Play Games account: signs in and reads or fills a leaderboard. */
class PlayGamesAccount {
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void signIn() {
		// Sets the flag that GoogleApiClient.connect reads, so clients built later connect.
		GoogleApiClient.account(context()).edit().putBoolean(GoogleApiClient.SIGNED_IN, true).apply();
	}

	static void submit(int leaderboardId, long score) {
		Games.Leaderboards.submitScore(new GoogleApiClient.Builder(context()).build(), context().getString(leaderboardId), score);
	}

	/** The leaderboard's best score, or null when nothing was submitted to it. */
	static Long best(int leaderboardId) {
		// best[0] is filled before the return only because PendingResult here calls back inside
		// setResultCallback.
		final Long[] best = new Long[1];
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(new GoogleApiClient.Builder(context()).build(),
				context().getString(leaderboardId), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
				.setResultCallback(new ResultCallback<LoadPlayerScoreResult>() {
					@Override
					public void onResult(LoadPlayerScoreResult result) {
						best[0] = result.getScore() == null ? null : result.getScore().getRawScore();
					}
				});
		return best[0];
	}
}
