/*
 * Checks the session rules behind the picker's tiles by starting a fresh GameService for each
 * tile's session string, taken from its content description. The tiles are walked row by row in
 * layout order. Each session must start at the level after the previous tile's last one, with the
 * score of every level before it. The expected score is built up from the numbers count each level
 * reports.
 */
package com.weltevan.workingmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The session rules that the picker's tiles rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {

	/**
	 * Static GameService fields are put back so later tests start from a service that is not
	 * running.
	 */
	@After
	public void resetStatics() {
		GameService.isRunning = false;
		GameService.clickSoundId = -1;
		GameService.wrongSoundId = -1;
	}

	/** Each tile's session follows the one before, and starts with the full score of every level before it. */
	@Test
	public void tilesChainAndStartWithTheScoreOfTheLevelsBefore() {
		// Each child of R.id.root is a row of tiles; rows and tiles are visited in layout order.
		ViewGroup root = (ViewGroup) Robolectric.buildActivity(PickLevelActivity.class).setup().get().findViewById(R.id.root);
		int next = 1;
		long fullScore = 0;
		for (int row = 0; row < root.getChildCount(); row++) {
			ViewGroup tiles = (ViewGroup) root.getChildAt(row);
			for (int t = 0; t < tiles.getChildCount(); t++) {
				String session = tiles.getChildAt(t).getContentDescription().toString();
				ServiceController<GameService> controller = Robolectric.buildService(GameService.class).create();
				GameService service = controller.get();
				service.onStartCommand(new Intent().putExtra("level", session), 0, 1);
				assertEquals(session, next, service.getGameLevel());
				assertEquals(session, fullScore, service.getScore());
				// A session string such as "21v30" holds its last level after the 'v': 30 here.
				int last = Integer.parseInt(session.substring(session.indexOf('v') + 1));
				for (; next <= last; next++) {
					int n = service.findLevelData(next).getNumbersNO();
					// Worked example: a level with n = 3 numbers adds 3 * 4 - 2 = 10, the 4 + 6
					// that playALevel scores.
					fullScore += n * (n + 1) - 2; // 2 + 4 + ... + 2n
				}
				assertNotNull(service.findLevelData(last));
				controller.destroy();
			}
		}
		// The loop leaves next one past the final tile's last level, so the tiles end at level
		// 140.
		assertEquals(141, next);
	}
}
