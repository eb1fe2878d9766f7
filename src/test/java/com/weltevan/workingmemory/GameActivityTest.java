/*
 * Drives GameActivity and a real GameService together under Robolectric. host opens the screen
 * with a level extra and builds the service from the intent the screen started. It marks the
 * service's two sounds as loaded and hands the service's binder to the screen's connection. Tests
 * then tap number views through tap, which clicks and drains the main looper. They read labels,
 * drawables, played sounds, popups, dialogs and notifications to check level flow, scoring, lives,
 * sign-in, saving and the service's lifecycle. controller, activity, service and sounds are filled
 * by host, so host or play must run before any helper that reads the board.
 */
package com.weltevan.workingmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.SoundPool;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 4 to 9: the game screen and GameService, joined as a device joins them. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Drawable ids of the number pictures in order: number k is at index k - 1, so tap(3) clicks
	 * the view with R.drawable.three.
	 */
	private static final int[] NUMBERS = { R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four,
			R.drawable.five, R.drawable.six, R.drawable.seven, R.drawable.eight, R.drawable.nine, R.drawable.ten };

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private GameService service;
	private SoundPool sounds;

	/**
	 * GameService keeps its running flag and sound ids in static fields. Putting them back after
	 * each test lets the next test start with no running service and no sound ids.
	 */
	@After
	public void resetStatics() {
		GameService.isRunning = false;
		GameService.clickSoundId = -1;
		GameService.wrongSoundId = -1;
	}

	/**
	 * Besides hosting, drains the main looper so work the service posted, such as drawing the
	 * board, is done before the test looks.
	 */
	private void play(String level) throws Exception {
		host(level);
		idle();
	}

	/** Opens the game screen for the level extra, and plays the host: creates, starts and binds GameService. */
	private void host(String level) throws Exception {
		// Declared unbindable so Robolectric does not hand the screen a binder of its own;
		// connectLatestScreen supplies the real service's binder instead.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, GameService.class));
		controller = Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class).putExtra("level", level)).setup();
		activity = controller.get();
		// The intent GameActivity passed to startService. It carries the "level" extra, so the
		// same intent is used to create, start and bind the service.
		Intent start = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(GameService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		// Reads the private pool by reflection so the shadow can mark its sounds loaded here and
		// report later which ones played.
		Field pool = GameService.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		sounds = (SoundPool) pool.get(service);
		shadowOf(sounds).notifyResourceLoaded(R.raw.good, true);
		shadowOf(sounds).notifyResourceLoaded(R.raw.wrong, true);
		// The connection comes last so the service is already started with its level when the
		// screen receives the binder.
		connectLatestScreen(start);
	}

	/** Hands the service's binder to the connection of the game screen created last, as a device does. */
	private void connectLatestScreen(Intent bind) {
		// Each GameActivity binds on creation, so the last connection belongs to the newest
		// screen; leavingAndComingBackKeepsTheGame relies on this for its second screen.
		List<android.content.ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
		bound.get(bound.size() - 1).onServiceConnected(new ComponentName(app, GameService.class), service.onBind(bind));
	}

	/**
	 * Runs every task queued on the main looper, including ones queued while running, so UI
	 * updates posted after a click are visible to the next assertion.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ViewGroup board() {
		return (ViewGroup) activity.findViewById(R.id.gamePanel);
	}

	/**
	 * Finds the number view by its drawable id as view id, clicks it and drains the looper so the
	 * click's effects have landed.
	 */
	private void tap(int number) {
		board().findViewById(NUMBERS[number - 1]).performClick();
		idle();
	}

	private int shownResource(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private String levelLabel() {
		return ((TextView) activity.findViewById(R.id.level_text)).getText().toString();
	}

	private String scoreLabel() {
		return ((TextView) activity.findViewById(R.id.score_text)).getText().toString();
	}

	/**
	 * Level 1 of session "1v10" has three numbers. They are checked for order, for lying inside
	 * the board and for not overlapping, with a strict comparison that demands at least one pixel
	 * between squares.
	 */
	@Test
	public void playALevel() throws Exception {
		play("1v10");
		ViewGroup board = board();
		assertEquals("Level 1", levelLabel());
		assertEquals(3, board.getChildCount());
		int square = ((ImageView) board.getChildAt(0)).getLayoutParams().width;
		for (int i = 0; i < board.getChildCount(); i++) {
			RelativeLayout.LayoutParams a = (RelativeLayout.LayoutParams) board.getChildAt(i).getLayoutParams();
			assertEquals(NUMBERS[i], shownResource((ImageView) board.getChildAt(i)));
			assertTrue(a.leftMargin + square < board.getWidth() && a.topMargin + square < board.getHeight());
			for (int j = 0; j < i; j++) {
				RelativeLayout.LayoutParams b = (RelativeLayout.LayoutParams) board.getChildAt(j).getLayoutParams();
				assertTrue(a.leftMargin > b.leftMargin + square || b.leftMargin > a.leftMargin + square
						|| a.topMargin > b.topMargin + square || b.topMargin > a.topMargin + square);
			}
		}

		// Tapping 1 removes its view (3 views become 2) and covers the rest with the square
		// drawable. It plays no good sound, so the first correct tap scores nothing.
		tap(1);
		assertEquals(2, board.getChildCount());
		assertEquals(R.drawable.square, shownResource((ImageView) board.getChildAt(0)));
		assertEquals(R.drawable.square, shownResource((ImageView) board.getChildAt(1)));
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.good));
		tap(2);
		// Scores 4 for tapping 2 and then 6 for tapping 3, so the total reads 4 and then 10. The
		// last tap of the level moves on to level 2, again with three views.
		assertEquals("4", scoreLabel());
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.good));
		tap(3);
		assertEquals("10", scoreLabel());
		assertEquals("Level 2", levelLabel());
		assertEquals(3, board.getChildCount());
	}

	/**
	 * Uses host without idle, so the countdown's main-looper updates stay queued until this test
	 * runs them one at a time.
	 */
	@Test
	public void timedLevelCountsDownThenCoversNumbers() throws Exception {
		host("21v30");
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		long deadline = System.currentTimeMillis() + 20000;
		// The countdown broadcasts its remaining time off the main thread, so the test waits in
		// real time, for at most 20 seconds, until the last broadcast carries 0.
		while (sent.get(sent.size() - 1).getIntExtra("time", -1) != 0 && System.currentTimeMillis() < deadline)
			Thread.sleep(10);
		List<String> labels = new ArrayList<String>(Arrays.asList(levelLabel()));
		// Runs queued tasks one by one and records each new level label, catching the 4, 3, 2, 1
		// countdown that a full idle would skip over.
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			if (!labels.get(labels.size() - 1).equals(levelLabel()))
				labels.add(levelLabel());
		}
		assertEquals(Arrays.asList("Level 21", "4", "3", "2", "1", "Level 21"), labels);
		// After the countdown, level 21's board shows only the first number; its other four views,
		// children 1 to 4, are covered by squares.
		assertEquals(NUMBERS[0], shownResource((ImageView) board().getChildAt(0)));
		for (int i = 1; i < 5; i++)
			assertEquals(R.drawable.square, shownResource((ImageView) board().getChildAt(i)));
	}

	@Test
	public void mistakesCostLivesUntilGameOver() throws Exception {
		// Clears level 1 for a score of 10. Each round below then taps 1 and skips 2 by tapping 3,
		// which is a mistake on level 2.
		play("1v10");
		tap(1);
		tap(2);
		tap(3);
		ViewGroup lives = (ViewGroup) activity.findViewById(R.id.life_panel);
		// Five lives go 4, 3, 2, 1, 0, one per mistake. The level stays 2 throughout, and while
		// lives remain the second view shows the two picture again.
		for (int life = 4; life >= 0; life--) {
			tap(1);
			tap(3);
			assertEquals(life, lives.getChildCount());
			if (life > 0)
				assertEquals(NUMBERS[1], shownResource((ImageView) board().getChildAt(1)));
			assertEquals("Level 2", levelLabel());
		}
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.wrong));
		// At zero lives the game-over popup shows the score of 10, which is also saved as the
		// local best.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("Your Score:10", ((TextView) popup.getContentView().findViewById(R.id.scoreText)).getText().toString());
		assertEquals(10, GameSaveProgress.getBestScore(app));

		// Exit finishes the screen. Destroying it then leads the service to stop itself without a
		// foreground notification left.
		popup.getContentView().findViewById(R.id.exit_button).performClick();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(shadowOf(service).getLastForegroundNotification());
	}

	/**
	 * Five mistakes on level 2, as in mistakesCostLivesUntilGameOver, enough to reach game over
	 * from full lives.
	 */
	private void loseAllLives() {
		for (int life = 5; life > 0; life--) {
			tap(1);
			tap(3);
		}
	}

	@Test
	public void gameOverPopupOffersSignInThenShowsPlayer() throws Exception {
		play("1v10");
		tap(1);
		tap(2);
		tap(3);
		loseAllLives();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		// While signed out, the popup offers sign-in and hides the score table.
		assertEquals(View.VISIBLE, popup.findViewById(R.id.sign_in_button).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.score_table).getVisibility());

		// Sign-in starts the account chooser for result; answering RESULT_OK makes the activity
		// connect and show a new popup.
		popup.findViewById(R.id.sign_in_button).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		idle();
		popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(View.GONE, popup.findViewById(R.id.sign_in_button).getVisibility());
		assertEquals("Local Player", ((TextView) popup.findViewById(R.id.nameText)).getText().toString());
		ImageView face = (ImageView) popup.findViewById(R.id.face);
		Drawable blank = face.getDrawable();
		// The player's picture loads asynchronously, so the test polls in real time for up to 10
		// seconds until the drawable changes from the blank one.
		long deadline = System.currentTimeMillis() + 10000;
		while (face.getDrawable() == blank && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			idle();
		}
		assertNotEquals(R.drawable.blank_profile, shownResource(face));
		// On sign-in the popup's results are submitted: best score 10 and, on the levels
		// leaderboard, 1.
		assertEquals(Long.valueOf(10), PlayGamesAccount.best(R.string.leaderboard_id));
		assertEquals(Long.valueOf(1), PlayGamesAccount.best(R.string.levels_lead_id));

		// The score table button opens ScoreActivity and finishes the game screen.
		popup.findViewById(R.id.score_table).performClick();
		assertEquals(ScoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void winningTheSessionSavesAndOpensTheNextTile() throws Exception {
		// Signed in beforehand so finishing the session also submits to both leaderboards.
		PlayGamesAccount.signIn();
		ActivityController<PickLevelActivity> picker = Robolectric.buildActivity(PickLevelActivity.class).setup();
		picker.get().findViewById(R.id.level1).performClick();
		// Takes the level extra from the picker's first tile instead of hard-coding it, so the
		// test follows whatever session that tile starts.
		String level = shadowOf(picker.get()).getNextStartedActivity().getStringExtra("level");
		picker.pause().stop();
		play(level);
		for (int n = 1; n <= 10; n++) {
			assertEquals("Level " + n, levelLabel());
			// Each level's number count comes from the service, and tapping 1 to count in order
			// clears the level without mistakes.
			int count = service.getNumbersList().size();
			for (int v = 1; v <= count; v++)
				tap(v);
		}
		// Finishing ten levels saves 11 as the highest session level and 156 as the best score,
		// mirrors both on the leaderboards and finishes the screen.
		assertEquals(11, GameSaveProgress.getMaxLevelSession(app));
		assertEquals(156, GameSaveProgress.getBestScore(app));
		assertEquals(Long.valueOf(11), PlayGamesAccount.best(R.string.levels_lead_id));
		assertEquals(Long.valueOf(156), PlayGamesAccount.best(R.string.leaderboard_id));
		assertTrue(activity.isFinishing());

		// Restarting the picker reloads the saved level, so a second tile now counts as open.
		picker.restart().resume();
		assertEquals("2/12", ((TextView) picker.get().findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void leavingAndComingBackKeepsTheGame() throws Exception {
		play("1v10");
		tap(1);
		// Pausing mid-level moves the service to the foreground with a notification whose tap
		// intent reopens GameActivity.
		controller.pause();
		Notification note = shadowOf(service).getLastForegroundNotification();
		assertEquals(app.getString(R.string.app_name), note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Still running, Tap to continue..", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(GameActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
		controller.resume();
		// Resuming takes the service out of the foreground, and the board keeps its two remaining
		// views.
		assertTrue(shadowOf(service).isForegroundStopped());
		assertEquals(2, board().getChildCount());

		// A second screen asking for level 21 starts no new service. Once connected, it shows the
		// running game's level 1 and two views, so the extra is ignored while a game runs.
		GameActivity second = Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class).putExtra("level", "21v30")).setup().get();
		assertNull(shadowOf(app).getNextStartedService());
		// Passes a null intent to onBind, since this screen started no service whose intent could
		// be reused.
		connectLatestScreen(null);
		assertEquals("Level 1", ((TextView) second.findViewById(R.id.level_text)).getText().toString());
		assertEquals(2, ((ViewGroup) second.findViewById(R.id.gamePanel)).getChildCount());

		// Back asks "Close App?". The negative button leaves the screen running, and the positive
		// button finishes it.
		activity.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Close App?", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		// Destroying the finished screen leads the service to stop itself.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void howToPlayShowsOnTheFirstGameOnly() throws Exception {
		play("1v10");
		// The first game shows the How To Play dialog with the text from
		// R.string.how_to_play_text.
		AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(guide.isShowing());
		assertEquals("How To Play", shadowOf(guide).getTitle().toString());
		assertEquals(app.getString(R.string.how_to_play_text), shadowOf(guide).getMessage().toString());
		guide.dismiss();

		// A second game screen adds no dialog: the latest one is still the dismissed guide.
		Robolectric.buildActivity(GameActivity.class).setup();
		assertSame(guide, ShadowAlertDialog.getLatestAlertDialog());
	}
}
