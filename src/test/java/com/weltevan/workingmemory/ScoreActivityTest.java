/*
 * Opens ScoreActivity and compares one string built from the shown score, rating picture id,
 * rating sentence and the visibility of the sign-in, sign-out and leaderboards buttons. Expected
 * strings come from rated, which must assemble the parts in the same order. Tests cover taking the
 * leaderboard's higher score on sign-in, opening the leaderboard, signing out and the score ranges
 * that choose the rating.
 */
package com.weltevan.workingmemory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 10: the score screen, signed out and signed in. */
@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private ScoreActivity open() {
		return Robolectric.buildActivity(ScoreActivity.class).setup().get();
	}

	/** The shown score, rating picture id, rating sentence and which of sign-in, sign-out, leaderboards show. */
	private String shown(ScoreActivity s) {
		// The three visibility flags are appended with no spaces, so a signed-out screen ends in
		// "truefalsefalse".
		return ((TextView) s.findViewById(R.id.scoreText)).getText() + " "
				+ shadowOf(((ImageView) s.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId() + " "
				+ ((TextView) s.findViewById(R.id.levelTextSpeach)).getText() + " "
				+ (s.findViewById(R.id.sign_in_button).getVisibility() == View.VISIBLE)
				+ (s.findViewById(R.id.sign_out_button).getVisibility() == View.VISIBLE)
				+ (s.findViewById(R.id.leaderboards_button).getVisibility() == View.VISIBLE);
	}

	private String rated(long score, int picture, int sentence, boolean signedIn) {
		// Signed out gives "truefalsefalse" and signed in gives "falsetruetrue", matching shown's
		// flag order.
		return score + " " + picture + " " + app.getString(sentence) + " " + !signedIn + signedIn + signedIn;
	}

	@Test
	public void signInShowsTheHigherScoreAndSignOutReturns() {
		GameSaveProgress.saveIfLarger(app, 2000);
		// The leaderboard holds 5000, higher than the local 2000, which shows while signed out.
		PlayGamesAccount.submit(R.string.leaderboard_id, 5000);
		ScoreActivity screen = open();
		assertEquals(rated(2000, R.drawable.good, R.string.medium_score_speach_text, false), shown(screen));

		screen.findViewById(R.id.sign_in_button).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		// A RESULT_OK from the chooser connects the activity, which then shows the leaderboard's
		// 5000 with the strong rating and saves 5000 as the local best.
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertEquals(rated(5000, R.drawable.strong, R.string.strong_score_speach_text, true), shown(screen));
		assertEquals(5000, GameSaveProgress.getBestScore(app));

		screen.findViewById(R.id.leaderboards_button).performClick();
		ShadowActivity.IntentForResult board = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(app.getString(R.string.leaderboard_id), board.intent.getStringExtra("leaderboardId"));
		// The leaderboards button starts the leaderboard screen for result with request code 2001
		// and the leaderboard_id string as its extra.
		assertEquals(2001, board.requestCode);

		screen.findViewById(R.id.sign_out_button).performClick();
		// After sign-out the buttons revert, but the 5000 saved locally stays shown.
		assertEquals(rated(5000, R.drawable.strong, R.string.strong_score_speach_text, false), shown(screen));
	}

	@Test
	public void ratingFollowsTheScoreRanges() {
		// Scores on each side of two bounds: 1065 is low, 1066 and 4505 are good, and 4506 is
		// strong.
		long[] scores = { 1065, 1066, 4505, 4506 };
		int[] pictures = { R.drawable.low, R.drawable.good, R.drawable.good, R.drawable.strong };
		int[] sentences = { R.string.low_score_speach_text, R.string.medium_score_speach_text,
				R.string.medium_score_speach_text, R.string.strong_score_speach_text };
		for (int i = 0; i < scores.length; i++) {
			// The scores rise, so saveIfLarger stores each one before a fresh screen reads it.
			GameSaveProgress.saveIfLarger(app, scores[i]);
			assertEquals(rated(scores[i], pictures[i], sentences[i], false), shown(open()));
		}
	}
}
