/*
 * Opens PickLevelActivity with different saved progress and sign-in states. It checks which tiles
 * are open, the open count "k/12", the rating picture and the level extra each tile sends. It also
 * checks how the highest level is merged with the levels leaderboard and that the first start
 * tries sign-in once. Saved values go through GameSaveProgress, and leaderboard values go through
 * PlayGamesAccount.
 */
package com.weltevan.workingmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 2 and 3: the level picker, and its sync with the levels leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class PickLevelActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private PickLevelActivity open() {
		return Robolectric.buildActivity(PickLevelActivity.class).setup().get();
	}

	private String count(PickLevelActivity picker) {
		return ((TextView) picker.findViewById(R.id.textView1)).getText().toString();
	}

	/**
	 * Reads the rating picture's drawable resource id so it can be compared with R.drawable ids.
	 */
	private int rating(PickLevelActivity picker) {
		return shadowOf(((ImageView) picker.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void savedLevelOpensTilesThatStartTheirSession() {
		// Without this, opening the picker starts the account chooser, as
		// firstStartTriesSignInOnceAndACancelShowsTheFailure shows.
		GameSaveProgress.setAlreadyAutoSignin(app);
		// A saved highest level of 21 opens the first three tiles, with a visible first child on
		// each, and keeps the fourth locked.
		GameSaveProgress.saveMaxLevelSessionIfLarger(app, 21);
		PickLevelActivity picker = open();
		int[] tiles = { R.id.level1, R.id.level2, R.id.level3, R.id.level4 };
		int[] backgrounds = { R.drawable.unlocked_1, R.drawable.unlocked_2, R.drawable.unlocked_3, R.drawable.locked };
		for (int i = 0; i < 4; i++) {
			RelativeLayout tile = (RelativeLayout) picker.findViewById(tiles[i]);
			assertEquals(backgrounds[i], shadowOf(tile.getBackground()).getCreatedFromResId());
			assertEquals(i < 3 ? View.VISIBLE : View.INVISIBLE, tile.getChildAt(0).getVisibility());
		}
		// Three open tiles read "3/12" and get the low rating picture.
		assertEquals("3/12", count(picker));
		assertEquals(R.drawable.low_speach, rating(picker));

		picker.findViewById(R.id.level3).performClick();
		// The third tile starts session "21v30"; the locked fourth tile starts nothing.
		assertEquals("21v30", shadowOf(picker).getNextStartedActivity().getStringExtra("level"));
		picker.findViewById(R.id.level4).performClick();
		assertNull(shadowOf(picker).getNextStartedActivity());
		picker.findViewById(R.id.backButton).performClick();
		assertTrue(picker.isFinishing());
	}

	@Test
	public void ratingPictureFollowsTheOpenCount() {
		GameSaveProgress.setAlreadyAutoSignin(app);
		// Pairs of saved level, open count and picture: 31 gives 4 and low, 41 gives 5 and good,
		// 81 gives 8 and good, 96 gives 9 and strong. The values rise, so each save raises the
		// stored level.
		int[][] cases = { { 31, 4, R.drawable.low_speach }, { 41, 5, R.drawable.good_speach },
				{ 81, 8, R.drawable.good_speach }, { 96, 9, R.drawable.strong_speach } };
		for (int[] c : cases) {
			GameSaveProgress.saveMaxLevelSessionIfLarger(app, c[0]);
			PickLevelActivity picker = open();
			assertEquals(c[1] + "/12", count(picker));
			assertEquals(c[2], rating(picker));
		}
	}

	@Test
	public void signedInPickerKeepsTheHigherLevel() {
		// Local data holds level 11 and best score 500, while the levels leaderboard holds 41.
		PlayGamesAccount.signIn();
		GameSaveProgress.saveIfLarger(app, 500);
		GameSaveProgress.saveMaxLevelSessionIfLarger(app, 11);
		PlayGamesAccount.submit(R.string.levels_lead_id, 41);
		PickLevelActivity picker = open();
		// Opening the picker while signed in submits the local best score, takes the leaderboard's
		// higher level 41 into local storage and shows 5 open tiles.
		assertEquals(Long.valueOf(500), PlayGamesAccount.best(R.string.leaderboard_id));
		assertEquals(41, GameSaveProgress.getMaxLevelSession(app));
		assertEquals("5/12", count(picker));

		// When the local level is the higher one, 56 against 41, reopening the picker submits it
		// to the levels leaderboard.
		GameSaveProgress.saveMaxLevelSessionIfLarger(app, 56);
		open();
		assertEquals(Long.valueOf(56), PlayGamesAccount.best(R.string.levels_lead_id));
	}

	@Test
	public void firstStartTriesSignInOnceAndACancelShowsTheFailure() {
		// No auto sign-in is marked as tried, so the first open starts the account chooser for
		// result.
		PickLevelActivity picker = open();
		ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
		assertNotNull(chooser);
		// Cancelling the chooser shows an alert with the signin_failure message.
		shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.signin_failure), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Even signed out, a second open starts no chooser, so the automatic sign-in is tried only
		// once.
		Games.signOut(new GoogleApiClient.Builder(app).build());
		PickLevelActivity again = open();
		assertNull(shadowOf(again).getNextStartedActivityForResult());
	}
}
