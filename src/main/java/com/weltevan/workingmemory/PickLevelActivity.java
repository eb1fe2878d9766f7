/*
 * Shows the level grid, unlocks tiles up to the highest level reached, and starts a game for a
 * chosen unlocked level. onCreate builds a Games client and scales views to the screen, and
 * onResume redraws the locks from locally stored progress. onStart connects the client.
 * onConnected then submits the stored best score and loads the player's entry on the levels
 * leaderboard: a higher remote value raises local progress and redraws the locks, otherwise the
 * local value is submitted. A failed connection is resolved only on the first automatic attempt,
 * which is recorded through GameSaveProgress so later starts skip it.
 */
package com.weltevan.workingmemory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult;
import com.google.example.games.basegameutils.BaseGameUtils;

public class PickLevelActivity extends Activity implements ConnectionCallbacks,
OnConnectionFailedListener {
	
	  /**
	   * Request code passed to the sign-in resolution and matched again in onActivityResult.
	   */
	  private static final int RC_SIGN_IN = 9001;
	
	  // number of levels opened
	  private int maxSessionLevel = 1;
	  
	  private GoogleApiClient gac = null;
	  
	  // true if already resolving
	  private boolean alreadyResolving = false;
	  
	  // true while automatic sign-in has not been attempted yet
	  private boolean tryToConnect = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_activity);
		
		// Client for the Games API with its games scope; it is connected in onStart and
		// disconnected in onStop, and its callbacks arrive on this activity.
		gac=new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
	            .addOnConnectionFailedListener(this)
	            .addApi(Games.API).addScope(Games.SCOPE_GAMES)
	            .build();
		
		supportMultiScreenSize();
	}
	
	private void supportMultiScreenSize() {
		// Sizes are percentages of the raw display size, e.g. on 1280x720 the speech image is 260
		// px square and the back button is 179x79 px.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		ImageView speach = (ImageView) findViewById(R.id.imageView1);
		TextView textView = (TextView) findViewById(R.id.textView1);
		Button back = (Button) findViewById(R.id.backButton);
		LinearLayout root = (LinearLayout) findViewById(R.id.root);

		speach.getLayoutParams().width=speach.getLayoutParams().height=(int) ((screenWidth / 100.0f) * 20.3125f);
		back.getLayoutParams().width=(int) ((screenWidth / 100f) * 14f);
		back.getLayoutParams().height=(int) ((screenHeight / 100.0f) * 11.11f);

		// Each child of root is cast to a LinearLayout row, and every RelativeLayout inside a row
		// is treated as a level tile.
		for (int i = 0; i < root.getChildCount(); ++i) {
			LinearLayout view = (LinearLayout) root.getChildAt(i);

			if (view != null) {

				for (int j = 0; j < view.getChildCount(); ++j) {
					if(view.getChildAt(j)!=null)
					if (view.getChildAt(j) instanceof RelativeLayout) {
						try {
							RelativeLayout rl = (RelativeLayout) view
									.getChildAt(j);
							// Tiles are squares of 19.5% of screen height, with a right margin of
							// 1.5625% of width and a bottom margin of 2.78% of height; at 1280x720
							// that gives 140 px tiles, 20 px margins and a 70 px first child.
							rl.getLayoutParams().width = rl.getLayoutParams().height = (int) ((screenHeight / 100.0f) * 19.5f);

							LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rl
									.getLayoutParams();

							p.setMargins(
									0,
									0,
									(int) ((screenWidth / 100.0f) * 1.5625),
									(int) ((screenHeight / 100.0f) * 2.78f));
							
							rl.getChildAt(0).getLayoutParams().width=rl.getChildAt(0).getLayoutParams().height=(rl.getLayoutParams().height)/2;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
		
		int dpi=getResources().getDisplayMetrics().densityDpi;
		
		// The cast applies before the division, so 720 px at 320 dpi gives 360 dp and a 22 sp
		// font.
		int fontsize=(int) pixelToDp(screenHeight, dpi) / 16;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
	}
	
	private float pixelToDp(int pixel, int dpi) {
		// Divides by pixels per density-independent pixel (dpi/160); for example, 480 px at 240
		// dpi yields 320.
		return pixel / (dpi / 160f);
	}
	
	/**
	 * The back button finishes the activity; any other clicked view is treated as a level tile.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.backButton) {
			finish();
		} else {
			try {
				// content description starts with the level number, followed by 'v'
				String cd=v.getContentDescription().toString();
				// The text before the first 'v' is parsed as the level number, and levels above
				// maxSessionLevel are ignored; the whole description is passed as the "level"
				// extra. A missing 'v' or a non-numeric prefix throws, and the exception is only
				// logged.
				int level=Integer.parseInt(cd.substring(0,cd.indexOf('v')));
				if(maxSessionLevel>=level)
					startActivity(new Intent(this, GameActivity.class).putExtra(
						"level", cd));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Maps a tile id to its unlocked drawable; any id not listed, including the first level's,
	 * falls back to unlocked_1.
	 */
	private int findBackgroundById(int id) {
		int toReturn=R.drawable.unlocked_1;
		
		switch(id) {
		case R.id.level2:
			toReturn=R.drawable.unlocked_2;
			break;
		case R.id.level3:
			toReturn=R.drawable.unlocked_3;
			break;
		case R.id.level4:
			toReturn=R.drawable.unlocked_4;
			break;
		case R.id.level5:
			toReturn=R.drawable.unlocked_5;
			break;
		case R.id.level6:
			toReturn=R.drawable.unlocked_6;
			break;
		case R.id.level7:
			toReturn=R.drawable.unlocked_7;
			break;
		case R.id.level8:
			toReturn=R.drawable.unlocked_8;
			break;
		case R.id.level9:
			toReturn=R.drawable.unlocked_9;
			break;
		case R.id.level10:
			toReturn=R.drawable.unlocked_10;
			break;
		case R.id.level11:
			toReturn=R.drawable.unlocked_11;
			break;
		case R.id.level12:
			toReturn=R.drawable.unlocked_12;
			break;
		}
		
		return toReturn;
	}
	
	/**
	 * When connectedWithMax is true, maxSessionLevel was just set from the leaderboard, so the
	 * stored value is not reread over it.
	 */
	private void initializeLevelLock(boolean connectedWithMax) {
		if(!connectedWithMax)
			maxSessionLevel=GameSaveProgress.getMaxLevelSession(this);

		// Counts the tiles shown as unlocked for the n/12 label; tiles at or below maxSessionLevel
		// get their drawable and visible first child, and the others are left as they are.
		int levelUnlocked=0;
		LinearLayout root = (LinearLayout) findViewById(R.id.root);
		for (int i = 0; i < root.getChildCount(); ++i) {
			LinearLayout view = (LinearLayout) root.getChildAt(i);

			if (view != null) {

				for (int j = 0; j < view.getChildCount(); ++j) {
					if(view.getChildAt(j)!=null)
					if (view.getChildAt(j) instanceof RelativeLayout) {
						try {
							RelativeLayout rl = (RelativeLayout) view
									.getChildAt(j);
							
							String cd=rl.getContentDescription().toString();

							if(maxSessionLevel>=Integer.parseInt(cd.substring(0,cd.indexOf('v')))) {
								rl.setBackgroundResource(findBackgroundById(rl.getId()));
								rl.getChildAt(0).setVisibility(View.VISIBLE);
								levelUnlocked++;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}

			}
		}
		
		TextView text=(TextView) findViewById(R.id.textView1);
		text.setText(""+levelUnlocked+"/12");
		
		ImageView speachLabel=(ImageView) findViewById(R.id.imageView1);
		// Up to 4 unlocked tiles pick the low speech image, 5 to 8 the good one and 9 or more the
		// strong one; for example, 6 gives good.
		speachLabel.setImageResource(levelUnlocked<=4?R.drawable.low_speach:levelUnlocked<=8?R.drawable.good_speach:R.drawable.strong_speach);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rereads stored progress on every return to this screen.
		initializeLevelLock(false);
	}
	
	  @Override
	  public void onConnectionFailed(ConnectionResult connectionResult) {
	    // Try to resolve the failure only once, during automatic sign-in.
	    if (!alreadyResolving && tryToConnect) {
	    	// Set before resolving so repeated failure callbacks don't start a second resolution;
	    	// clearing tryToConnect and storing the flag stop later automatic attempts.
	    	alreadyResolving=true;
	    	tryToConnect=false;
	    	GameSaveProgress.setAlreadyAutoSignin(this);
	    	boolean result=BaseGameUtils.resolveConnectionFailure(this, gac, connectionResult, RC_SIGN_IN,
	        getString(R.string.signin_other_error));
	    	
	    	// No resolution was started, so nothing is in progress.
	    	if(!result)
	    		alreadyResolving=false;
	    }
	  }
	
	@Override
	public void onConnected(Bundle connectionHint) {
	    if(gac!=null && gac.isConnected()) {
	    	
	    	// Captured as final for the callback, which compares it with the leaderboard value.
	    	final int local=GameSaveProgress.getMaxLevelSession(this);
	    	
	    	long score=GameSaveProgress.getBestScore(this);
	    	// The best score goes to leaderboard_id, while level progress uses levels_lead_id.
	    	Games.Leaderboards.submitScore(gac, getString(R.string.leaderboard_id), score);
	    	
	    	PendingResult<LoadPlayerScoreResult> result = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(gac, getString(R.string.levels_lead_id), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC);
	    	
	    	result.setResultCallback(new ResultCallback<LoadPlayerScoreResult>()
			{
				@Override
				public void onResult(LoadPlayerScoreResult playerScore)
				{
					if(playerScore!=null && playerScore.getStatus().getStatusCode()==GamesStatusCodes.STATUS_OK && playerScore.getScore()!=null)
					{

						// If the remote value is higher (e.g. local 3, remote 5), it stores 5,
						// sets maxSessionLevel to 5 and redraws the locks without rereading
						// storage; otherwise, or when the load fails, the local level is
						// submitted.
						if(playerScore.getScore().getRawScore()>local)
						{
							GameSaveProgress.saveMaxLevelSessionIfLarger(PickLevelActivity.this, (int)playerScore.getScore().getRawScore());
							maxSessionLevel=(int) playerScore.getScore().getRawScore();
													
							initializeLevelLock(true);
						}
						else
							Games.Leaderboards.submitScore(gac, getString(R.string.levels_lead_id), local);
					}
					else
						Games.Leaderboards.submitScore(gac, getString(R.string.levels_lead_id), local);
				}
			});
	    }
	    
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
	    // Reconnects the client after a suspension.
	    gac.connect();    
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Automatic sign-in resolution is allowed only if no earlier run has recorded it.
	    tryToConnect=!GameSaveProgress.isAlreadyAutoSignin(this);
	    gac.connect();
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    gac.disconnect();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent intent) {
	    // Any result of the sign-in flow marks automatic sign-in as done so it is not offered
	    // again; only RESULT_OK reconnects.
	    if (requestCode == RC_SIGN_IN) {
	    	tryToConnect=false;
	    	GameSaveProgress.setAlreadyAutoSignin(this);
	    	alreadyResolving=false;
	        if (resultCode == RESULT_OK) {
	          gac.connect();
	        } else {
	          // Bring up an error dialog to alert the user that sign-in
	          // failed.
	          BaseGameUtils.showActivityResultError(this,
	            requestCode, resultCode, R.string.signin_failure);
	        }
	    }
	  }
}
