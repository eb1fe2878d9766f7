/*
 * Shows the player's best score with a tier image and text, and handles Games sign-in, sign-out
 * and the leaderboard screen. onCreate builds the Games client, routes the three buttons to
 * onClick and scales views to the screen. onStart connects and shows the signed-out state until
 * onConnected switches to the signed-in one. In the signed-in state the stored best score is
 * submitted and compared with the player's all-time leaderboard score; the higher one is shown,
 * and a higher remote score is saved locally. Connection failures are resolved only after a
 * sign-in click, tracked by userClick and alreadyResolving.
 */
package com.weltevan.workingmemory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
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

public class ScoreActivity extends Activity implements ConnectionCallbacks,
OnConnectionFailedListener,View.OnClickListener {
	  // Request code to use when launching the resolution activity
	  private static final int RC_SIGN_IN = 9001;
	  
	  private GoogleApiClient gac=null;
	  
	  // true if already resolving
	  private boolean alreadyResolving=false;
	  
	  // true when the sign-in button is clicked
	  private boolean userClick=false;
	  
	  // Sign-in button
	  private SignInButton signInButton=null;
	  
	  // Sign-out button
	  private ImageButton signOutButton=null;
	  
	  // Leaderboards button
	  private ImageButton leaderboardButton=null;
	  
	  /**
	   * The tier image, score text and tier text are filled by showSignInButtons and its
	   * leaderboard callback.
	   */
	  private ImageView levelImage=null;
	  
	  private TextView scoreText=null;
	  
	  private TextView levelText=null;
	  
	  

	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.score_activity);

	    // Create the Google API Client with access to Games
	    gac=new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
	            .addOnConnectionFailedListener(this)
	            .addApi(Games.API).addScope(Games.SCOPE_GAMES)
	            .build();
	    
	    signInButton=(SignInButton)findViewById(R.id.sign_in_button);
	    signOutButton=(ImageButton)findViewById(R.id.sign_out_button);
	    leaderboardButton=(ImageButton)findViewById(R.id.leaderboards_button);
	    
	    levelImage=(ImageView)findViewById(R.id.imageView1);
	    scoreText=(TextView)findViewById(R.id.scoreText);
	    levelText=(TextView)findViewById(R.id.levelTextSpeach);

	    // set the click listeners
	    signInButton.setOnClickListener(this);
	    signOutButton.setOnClickListener(this);
	    leaderboardButton.setOnClickListener(this);
	    
	    supportMultiScreenSize();
	  }
	  
	private void supportMultiScreenSize() {
		// The panel takes 75% of each screen dimension; the image is 27.78% of screen height and
		// its width is height times 4/3, so a 720 px height gives 200x266 px.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		LinearLayout mainPanel = (LinearLayout) findViewById(R.id.mainPanel);
		ImageView im=(ImageView) findViewById(R.id.imageView1);
		
		mainPanel.getLayoutParams().width = (int) ((screenWidth / 100.0f) * 75f);
		mainPanel.getLayoutParams().height = (int) ((screenHeight / 100.0f) * 75f);
		
		im.getLayoutParams().height=(int) ((screenHeight / 100.0f) * 27.78);
		im.getLayoutParams().width=(int) ((im.getLayoutParams().height)/75.0f*100.0f);

		TextView text = (TextView) findViewById(R.id.text);
		TextView score= (TextView) findViewById(R.id.scoreText);
		TextView levelTextSpeach=(TextView) findViewById(R.id.levelTextSpeach);

		int dpi=getResources().getDisplayMetrics().densityDpi;
		
		// 720 px at 320 dpi is 360 dp, which gives 24 sp for the caption and score and 360/19 = 18
		// sp for the tier text.
		int fontsize=(int) pixelToDp(screenHeight, dpi) / 15;
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
		score.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
		
		levelTextSpeach.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.round(pixelToDp(screenHeight, dpi)) / 19);
	}

	private float pixelToDp(int pixel, int dpi) {
		// Divides pixels by pixels per density-independent pixel (dpi/160).
		return pixel / (dpi / 160f);
	}
	  
	  /**
	   * true shows the signed-out view with the locally stored best score; false shows the
	   * signed-in buttons and, only while connected, updates the score from the leaderboard
	   * callback.
	   */
	  private void showSignInButtons(boolean visible) {
		  if(visible) {
			  signInButton.setVisibility(View.VISIBLE);
			  signOutButton.setVisibility(View.GONE);
			  leaderboardButton.setVisibility(View.GONE);
			  
			  long score=GameSaveProgress.getBestScore(this);
			  scoreText.setText(String.valueOf(score));
			  
			  // Scores below 1066 are low, below 4506 good with medium text, and strong otherwise;
			  // e.g. 2000 picks the good image and the medium text.
			  levelImage.setImageResource(score<1066?R.drawable.low:score<4506?R.drawable.good:R.drawable.strong);
			  
			  levelText.setText(score<1066?getString(R.string.low_score_speach_text):score<4506?getString(R.string.medium_score_speach_text):getString(R.string.strong_score_speach_text));
		  }
		  else {
			  signInButton.setVisibility(View.GONE);
			  signOutButton.setVisibility(View.VISIBLE);
			  leaderboardButton.setVisibility(View.VISIBLE);
			  
			  if(gac!=null && gac.isConnected()) {
				    
					final long score=GameSaveProgress.getBestScore(this);
					
					// Submits first, then loads the player's all-time public entry from the same
					// leaderboard.
					Games.Leaderboards.submitScore(gac, getString(R.string.leaderboard_id), score);
					
					PendingResult<LoadPlayerScoreResult> result = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(gac, getString(R.string.leaderboard_id), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC);
					
					result.setResultCallback(new ResultCallback<LoadPlayerScoreResult>()
					{
						@Override
						public void onResult(LoadPlayerScoreResult playerScore)
						{
							if(playerScore!=null && playerScore.getStatus().getStatusCode()==GamesStatusCodes.STATUS_OK && playerScore.getScore()!=null)
							{

								// If the remote score is higher (e.g. local 1500, remote 5000),
								// 5000 is shown in the strong tier and stored locally; otherwise,
								// or when the load fails, the local score is shown.
								if(playerScore.getScore().getRawScore()>score)
								{
									scoreText.setText(String.valueOf(playerScore.getScore().getRawScore()));
									
									levelImage.setImageResource(playerScore.getScore().getRawScore()<1066?R.drawable.low:playerScore.getScore().getRawScore()<4506?R.drawable.good:R.drawable.strong);
									
									levelText.setText(playerScore.getScore().getRawScore()<1066?getString(R.string.low_score_speach_text):playerScore.getScore().getRawScore()<4506?getString(R.string.medium_score_speach_text):getString(R.string.strong_score_speach_text));
									
									GameSaveProgress.saveIfLarger(ScoreActivity.this, playerScore.getScore().getRawScore());
								}
								else {
									scoreText.setText(String.valueOf(score));
									
									levelImage.setImageResource(score<1066?R.drawable.low:score<4506?R.drawable.good:R.drawable.strong);
									
									levelText.setText(score<1066?getString(R.string.low_score_speach_text):score<4506?getString(R.string.medium_score_speach_text):getString(R.string.strong_score_speach_text));
								}
							}
							else {
								scoreText.setText(String.valueOf(score));
								
								levelImage.setImageResource(score<1066?R.drawable.low:score<4506?R.drawable.good:R.drawable.strong);
								
								levelText.setText(score<1066?getString(R.string.low_score_speach_text):score<4506?getString(R.string.medium_score_speach_text):getString(R.string.strong_score_speach_text));
							}
						}
					});
			  }
			  
		  }
	  }

	  @Override
	  public void onConnectionFailed(ConnectionResult connectionResult) {
	    // Try to resolve the failure only after the user asked to sign in.
	    if (!alreadyResolving && userClick) {
	    	// Cleared so a later failure without a new click is not resolved.
	    	alreadyResolving=true;
	    	userClick=false;
	    	boolean result=BaseGameUtils.resolveConnectionFailure(this, gac, connectionResult, RC_SIGN_IN,
	        getString(R.string.signin_other_error));
	    	
	    	if(!result)
	    		alreadyResolving=false;
	    	
	      // The signed-out buttons stay shown while any resolution runs.
	      showSignInButtons(true);
	    }
	  }
	  @Override
	  public void onClick(View v) {
		  
		  // Only sets userClick and connects; onConnected or onConnectionFailed finishes the
		  // sign-in.
		  if(v.getId()==R.id.sign_in_button) {
			  userClick=true;
			  gac.connect();
		  }
		  else if(v.getId()==R.id.sign_out_button) {
			  if(gac!=null && gac.isConnected())
			  {
				  // Signs out, disconnects and returns to the signed-out view with the local
				  // score.
				  userClick=false;
				  Games.signOut(gac);
				  gac.disconnect();
				  showSignInButtons(true);
			  }
		  }
		  else if(v.getId()==R.id.leaderboards_button) {
			  if(gac!=null && gac.isConnected())
			  {
				  // The leaderboard screen opens only while connected.
				  startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gac,
				             getString(R.string.leaderboard_id)),
				             2001);
			  }
		  }
	  }
	  @Override
	  public void onConnected(Bundle connectionHint) {

		  // Switching to the signed-in state reconciles the best score; stored level progress is
		  // then submitted to levels_lead_id.
		  showSignInButtons(false);
		  
		  Games.Leaderboards.submitScore(gac, getString(R.string.levels_lead_id), GameSaveProgress.getMaxLevelSession(this));
	  }
	  @Override
	  public void onConnectionSuspended(int cause) {
	    // Reconnects the client after a suspension.
	    gac.connect();    
	  }
	  @Override
	  protected void onStart() {
	    super.onStart();
	    // connect() completes later, so the state chosen here is usually signed-out until
	    // onConnected switches it.
	    gac.connect();
	    showSignInButtons(gac==null || !gac.isConnected());
	  }
	  @Override
	  protected void onStop() {
	    super.onStop();
	    gac.disconnect();
	  }
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode,
	        Intent intent) {
	    // Clears both flags so a later click can start a new resolution; only RESULT_OK
	    // reconnects.
	    if (requestCode == RC_SIGN_IN) {
	    	userClick=false;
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
