/*
 * Checks that the package's launcher intent, resolved through the package manager, opens
 * MainActivity with its title and three buttons visible. It also checks that the play and score
 * buttons start PickLevelActivity and ScoreActivity, while exit finishes the menu.
 */
package com.weltevan.workingmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher starts the main menu, and its buttons open the screens or leave. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The start: the launcher intent, resolved as Android resolves it, brings up the main menu. */
	@Test
	public void launcherIntentShowsMainMenu() throws Exception {
		// Resolving the launcher intent through the package manager ties the test to the
		// manifest's launcher entry rather than to a class named in the test.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.weltevan.workingmemory");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		// Builds whatever class the manifest resolved to, and the next assertion then requires it
		// to be MainActivity.
		Activity menu = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

		assertTrue(menu instanceof MainActivity);
		for (int id : new int[] { R.id.title, R.id.play_button, R.id.score_button, R.id.exit_button })
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
	}

	@Test
	public void buttonsOpenPickerAndScoreAndExitFinishes() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Each click queues one started activity, read back in order by getNextStartedActivity.
		menu.findViewById(R.id.play_button).performClick();
		assertEquals(PickLevelActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.score_button).performClick();
		assertEquals(ScoreActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// Opening the other screens leaves the menu running; only exit finishes it.
		assertFalse(menu.isFinishing());
		menu.findViewById(R.id.exit_button).performClick();
		assertTrue(menu.isFinishing());
	}
}
