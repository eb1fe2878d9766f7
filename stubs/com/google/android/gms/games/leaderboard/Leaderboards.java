/*
 * Stand-in for Google Play Games' leaderboards, which no registry here serves. Each leaderboard
 * keeps the highest score submitted to it, in the local player's account.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

public class Leaderboards {
	private static final String PREFIX = "leaderboard:";

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		SharedPreferences account = client.account();
		if (score > account.getLong(PREFIX + leaderboardId, Long.MIN_VALUE))
			account.edit().putLong(PREFIX + leaderboardId, score).apply();
	}

	/** The player's best score on the leaderboard; its score is null when nothing was submitted. */
	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
			String leaderboardId, int timeSpan, int collection) {
		// timeSpan and collection are ignored here; Play Games keeps a separate score for each.
		SharedPreferences account = client.account();
		LeaderboardScore score = account.contains(PREFIX + leaderboardId)
				? new LeaderboardScore(account.getLong(PREFIX + leaderboardId, 0)) : null;
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult(score));
	}

	/** The leaderboard's screen, which no app on this machine shows. */
	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
	}

	public static class LoadPlayerScoreResult {
		private final LeaderboardScore score;

		LoadPlayerScoreResult(LeaderboardScore score) {
			this.score = score;
		}

		public Status getStatus() {
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public LeaderboardScore getScore() {
			return score;
		}
	}
}
