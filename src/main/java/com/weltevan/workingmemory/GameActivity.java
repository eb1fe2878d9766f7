/*
 * Runs the play screen of a number-memory game whose state lives in the bound GameService. The
 * activity builds its connection, binds, and starts the service only when it is not already
 * running. It then redraws tiles, lives and score from the service on connection, on resume and on
 * "REDRAW"/"TIMER" broadcasts. Taps must follow 1, 2, 3…; a wrong tap costs a life and ends the
 * game at zero. A Google API client, connected between onStart and onStop, submits leaderboard
 * scores and offers sign-in from the game-over popup. The userWantToExit flag decides whether
 * pausing posts a foreground notification and whether destroying stops the service.
 */
package com.weltevan.workingmemory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.weltevan.workingmemory.GameService.NumberStatus;

import java.util.List;

public class GameActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Built by establishConnection before bindService uses it, and unbound in onDestroy.
	 */
	private ServiceConnection serviceConnection=null;
	/**
	 * Null until onServiceConnected; redrawTable, the tap handlers and the popup all read it, so
	 * they rely on the binding having completed.
	 */
	private GameService servicePointer=null;
	/**
	 * Set true by each exit path (back dialog YES, "WIN" broadcast, popup exit and score buttons)
	 * just before finish, and reset false in onResume.
	 */
	private boolean userWantToExit=false;
	private BroadcastReceiver gameReceiver=null;
	private TextView scoreText=null;
	private LinearLayout lifePanel=null;
	private TextView levelText=null;
	private GoogleApiClient gac=null;
	private static final int RC_SIGN_IN = 9001;
	/**
	 * With userClick, this lets onConnectionFailed start a resolution only after a sign-in tap and
	 * only one at a time; onActivityResult clears both.
	 */
	private boolean alreadyResolving=false;
	private boolean userClick=false;
	private PopupWindow gameOverPopup=null;
	/**
	 * Pixel default, overwritten in supportMultiScreenSize before any tile is drawn; e.g. width
	 * 1080 gives 1080/100*7.8125 = 84.375, stored as 84.
	 */
	private int SQUARE_SIZE=100;
	private int BRAIN_SIZE=60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//config AppBrain
		AppBrain.init(this);
		setContentView(R.layout.game_layout);

		// Pixel height of the top panel, subtracted from the screen height so the service is told
		// only the playable height.
		final int fs=supportMultiScreenSize();
		
		scoreText=(TextView)findViewById(R.id.score_text);
		lifePanel=(LinearLayout)findViewById(R.id.life_panel);
		levelText=(TextView)findViewById(R.id.level_text);
		
		// Create the Google Api Client with access to Plus and Games
		gac = new GoogleApiClient.Builder(this)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(Games.API).addScope(Games.SCOPE_GAMES)
			.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
			.build();
		
		// Dispatches on the "value" extra: "REDRAW" redraws, "TIMER" updates the countdown, "WIN"
		// submits scores and closes.
		gameReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent!=null && intent.getStringExtra("value")!=null && intent.getStringExtra("value").equals("REDRAW")){
					GameActivity.this.redrawTable();
				}else if(intent!=null && intent.getStringExtra("value")!=null && intent.getStringExtra("value").equals("TIMER")) {
					// A missing "time" extra defaults to 0 and is treated as the end of the
					// countdown.
					int time=intent.getIntExtra("time", 0);
					if(time==0) {
						GameActivity.this.levelText.setText("Level "+servicePointer.getGameLevel());
						GameActivity.this.levelText.setTextColor(Color.WHITE);
						GameActivity.this.redrawTable();
					}
					else {
						// While counting, the remaining value replaces the level heading and is
						// shown in red.
						GameActivity.this.levelText.setText(""+time);
						GameActivity.this.levelText.setTextColor(Color.RED);
					}
				}else if(intent!=null && intent.getStringExtra("value")!=null && intent.getStringExtra("value").equals("WIN")) {
					// -1 marks a missing extra; scores are submitted only when a value came and
					// the client is connected.
					int newMax=intent.getIntExtra("newMax", -1);
					if(newMax!=-1 && gac!=null && gac.isConnected()) {
						Games.Leaderboards.submitScore(gac, getString(R.string.levels_lead_id), newMax);
						Games.Leaderboards.submitScore(gac, getString(R.string.leaderboard_id), GameSaveProgress.getBestScore(GameActivity.this));
					}
					// Set before finish so onPause posts no notification and onDestroy stops the
					// service.
					GameActivity.this.userWantToExit=true;
					GameActivity.this.finish();
				}
			}
		};
		// The permission argument limits delivery to broadcasters holding that permission;
		// onDestroy unregisters it.
		registerReceiver(gameReceiver,  new IntentFilter("com.weltevan.workingmemory.gameReceiver"), "com.weltevan.getInfoPermission", null);
		
		// Must run first because bindService needs the connection it builds. With flags 0 the bind
		// does not create the service, so startService below is what creates it.
		establishConnection();
		bindService(new Intent(this,GameService.class), serviceConnection, 0);
		
		// A recreated activity skips this and reattaches to the running game instead of restarting
		// at the requested level.
		if(!GameService.isRunning) {
			// start service when UI created
			String data="1v10";
			if(getIntent()!=null && getIntent().getStringExtra("level")!=null)
				data=getIntent().getStringExtra("level");
			// Sizes go to the service in dp; e.g. at 480 dpi, 84 px / 3 = 28 dp. redrawTable
			// converts tile positions back with dpToPixel.
			int dpi = getResources().getDisplayMetrics().densityDpi;
			startService(new Intent(this,GameService.class).putExtra("level", data)
					.putExtra("squareSize",(int) pixelToDp(SQUARE_SIZE, dpi))
					.putExtra("screenWidth",(int) pixelToDp(getWindowManager().getDefaultDisplay().getWidth(), dpi))
					.putExtra("fixedScreenHeight",(int) pixelToDp(getWindowManager().getDefaultDisplay().getHeight()-fs, dpi)));
		}
		
		// When first play
		if(GameSaveProgress.showHowToPlayGuide(this)&&GameSaveProgress.getBestScore(this)==0&&GameSaveProgress.getMaxLevelSession(this)==1) {
			// show how to play dialog
			GameSaveProgress.setAlreadyShownGuide(this);
			// The guide shows only while its flag is still true, the best score is 0 and the
			// stored level is 1; the flag is cleared first so it appears once. The theme is
			// Theme_Black below API 11, Holo dialog below 21, otherwise Material alert.
			new AlertDialog.Builder(new ContextThemeWrapper(this,Build.VERSION.SDK_INT<11?android.R.style.Theme_Black:(Build.VERSION.SDK_INT<21?android.R.style.Theme_Holo_Dialog:android.R.style.Theme_Material_Dialog_Alert)))
			.setTitle("How To Play").setMessage(R.string.how_to_play_text).setPositiveButton("OK", null).show();
		}
	}
	
	/**
	 * Scales header, life icons, star and text to the screen and returns the header height in
	 * pixels.
	 */
	@SuppressLint("NewApi")
	private int supportMultiScreenSize() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        RelativeLayout topPanel=(RelativeLayout)findViewById(R.id.topPanel);
        LinearLayout lifePanel=(LinearLayout)findViewById(R.id.life_panel);
        TextView levelText=(TextView)findViewById(R.id.level_text);
        TextView scoreText=(TextView)findViewById(R.id.score_text);
        ImageView star=(ImageView)findViewById(R.id.starImage);
        
        ViewGroup.LayoutParams layoutParams = topPanel.getLayoutParams();
        // Header takes 13.89% of the height; e.g. 1920 px gives 266.688, truncated to 266.
        int result=(int)((screenHeight / 100F) * 13.890F);
        layoutParams.height = result;
        //set the brain height
        for(int i=0;i<lifePanel.getChildCount();i++) {
        	if(lifePanel.getChildAt(i)!=null)
        		lifePanel.getChildAt(i).getLayoutParams().width=lifePanel.getChildAt(i).getLayoutParams().height=(int)((screenWidth / 100F) * 4.6875F);
        }
        // Kept so the brain icons redrawTable creates match the ones resized above.
        BRAIN_SIZE=(int)((screenWidth / 100F) * 4.6875F);
        //set the square width and height
        SQUARE_SIZE=(int) ((screenWidth / 100F) * 7.8125F);
        //set the size of point star
        star.getLayoutParams().width=star.getLayoutParams().height=(int)((screenWidth / 100F) * 4.7F);
        
        //set the textSize
        int dpi = getResources().getDisplayMetrics().densityDpi;
        // Text size follows screen height in dp; e.g. 1920 px at 480 dpi is 640 dp, giving
        // 640/14.4 ≈ 44 for the level and 640/18 ≈ 36 for the score.
        levelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Math.round((int)pixelToDp(screenHeight, dpi)/14.4f));
        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Math.round((int)pixelToDp(screenHeight, dpi)/18.0f));
        
        return result;
	}
	
	/**
	 * Rebuilds lives and tiles from scratch from the service state. Each tile's view id is its
	 * drawable id, which findNumberStatusById maps back to the entry on tap.
	 */
	private void redrawTable() {
		levelText.setText("Level "+servicePointer.getGameLevel());
		if(scoreText!=null)
			scoreText.setText(String.valueOf(servicePointer.getScore()));
		
		// Final so the tap listener below can change statuses of entries in this list.
		final List<NumberStatus>list=servicePointer.getNumbersList();
		RelativeLayout gamePanel=(RelativeLayout)findViewById(R.id.gamePanel);
		int dpi = getResources().getDisplayMetrics().densityDpi;
		
		//draw brains
		lifePanel.removeAllViews();
		int life=servicePointer.getLife();
		for(int i=0;i<life;i++) {
			ImageView brain=new ImageView(this);
			brain.setImageResource(R.drawable.brain);
			LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(BRAIN_SIZE, BRAIN_SIZE);
			ll.gravity=Gravity.CENTER_VERTICAL;
			// 5 dp gap converted to pixels for the current density.
			ll.rightMargin=(int)dpToPixel(5, dpi);
			brain.setLayoutParams(ll);
			lifePanel.addView(brain);
		}
		// Cleared before re-adding so repeated redraws do not stack views.
		gamePanel.removeAllViews();
		
		// draw the numbers (status 0: number shown, 1: covered by a square, 2: already pressed)
		for(int i=0;i<list.size();i++){
			if(list.get(i).getStatus()==2)
				continue;
			ImageView iv=new ImageView(this);
			if(list.get(i).getStatus()==0)
				iv.setImageResource(list.get(i).getDrawableId());
			else
				iv.setImageResource(R.drawable.square);
			// Lookup by id needs drawable ids to be distinct among the entries.
			iv.setId(list.get(i).getDrawableId());
			iv.setLayoutParams(new RelativeLayout.LayoutParams(SQUARE_SIZE, SQUARE_SIZE));
			((RelativeLayout.LayoutParams)iv.getLayoutParams()).leftMargin=(int)dpToPixel(list.get(i).getX(), dpi);
			((RelativeLayout.LayoutParams)iv.getLayoutParams()).topMargin=(int)dpToPixel(list.get(i).getY(), dpi);
			
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Taps after game over are ignored.
					if(servicePointer.isGameOver())
						return;
					
					NumberStatus ns=findNumberStatusById(v.getId());
					if(ns==null)
						return;
					
					// Until 1 is pressed (last pressed is 0), any other tile is ignored without
					// penalty.
					if(servicePointer.getLastPressed()==0 && ns.getValue()!=1) 
						return;
					
					// Pressing 1 marks it pressed, sets status 1 on every entry after the first in
					// the list, stops the timer and restores the heading.
					if(ns.getValue()==1) {
						servicePointer.setLastPressNumber(1);
						ns.setStatus(2);
						for(int i=1;i<list.size();i++) {
							list.get(i).setStatus(1);
						}
						servicePointer.stopTimer();
						levelText.setTextColor(Color.WHITE);
						levelText.setText("Level "+servicePointer.getGameLevel());
						redrawTable();
						return;
					}
					
					// Correct only when the value is one above the last pressed; e.g. last 3,
					// tapping 4 adds 8 points and makes 4 the last pressed.
					if((ns.getValue()-1)==servicePointer.getLastPressed()) {
						ns.setStatus(2);
						servicePointer.addScore(ns.getValue()*2);
						if(scoreText!=null)
							scoreText.setText(String.valueOf(servicePointer.getScore()));
						servicePointer.setLastPressNumber(ns.getValue());
						servicePointer.playSound(GameService.clickSoundId);
						redrawTable();

					}else {
						// A wrong tap costs a life; the brains are rebuilt, then the game ends at
						// zero or a new level is made with false.
						servicePointer.reduceLife();
						int life=servicePointer.getLife();
						lifePanel.removeAllViews();
						servicePointer.playSound(GameService.wrongSoundId);
						if(life==0) {
							showGameOverPopup();
						}
						else {
							for(int i=0;i<life;i++) {
								ImageView brain=new ImageView(GameActivity.this);
								brain.setImageResource(R.drawable.brain);
								LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(BRAIN_SIZE, BRAIN_SIZE);
								ll.gravity=Gravity.CENTER_VERTICAL;
								ll.rightMargin=(int)dpToPixel(5, dpi);
								brain.setLayoutParams(ll);
								lifePanel.addView(brain);
							}
							servicePointer.createNextLevel(false);
						}
					}
				}
			});
			gamePanel.addView(iv);
		}
		
		// No views were added, so every entry has status 2 and the level is cleared.
		if(gamePanel.getChildCount()==0) {
			// when we clear a level
			servicePointer.createNextLevel(true);
		}
		
	}
	
	/**
	 * Linear scan by drawable id; returns null when nothing matches, and the tap handler then
	 * ignores the tap.
	 */
	private NumberStatus findNumberStatusById(int id) {
		List<NumberStatus> list=servicePointer.getNumbersList();
		for(int i=0;i<list.size();i++) {
			if(list.get(i).getDrawableId()==id)
				return list.get(i);
		}
		return null;
	}

	/**
	 * pixels = dp * dpi / 160; e.g. 10 dp at 320 dpi is 20 px.
	 */
	private float dpToPixel( int dp, int dpi) {
	    return dp * (dpi / 160f);
	}
	
	/**
	 * Inverse of dpToPixel: 20 px at 320 dpi is 10 dp.
	 */
	private float pixelToDp(int px, int dpi) {
	    return px/(dpi/160f);
	}
	
	/**
	 * A lost service closes the screen; a connected one is stored, its notification removed and
	 * the table drawn.
	 */
	private void establishConnection() {
		serviceConnection=new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				GameActivity.this.finish();
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				servicePointer=((GameService.ServiceBinder)service).getService();
				// A recreated screen resumes before it is connected, so the notification goes here.
				servicePointer.stopForeground(true);
				GameActivity.this.redrawTable();
			}
		};
	}
	
	/**
	 * Does nothing before the first game over; otherwise rebuilds the popup so it reflects the
	 * current sign-in state.
	 */
	private void reshowGameOverPopup() {
		if(gameOverPopup!=null) {
			gameOverPopup.dismiss();
			showGameOverPopup();
		}
	}
	
	/**
	 * Marks the game over in the service, then builds the popup. When connected, it gets a
	 * profile, a score-table button and leaderboard submissions; otherwise it gets a sign-in
	 * button. Both variants show and save the score and close through the exit button.
	 */
	private void showGameOverPopup() {
		servicePointer.setGameOver();
		
		if(gac!=null && gac.isConnected()) {
			gameOverPopup=new PopupWindow(getLayoutInflater().inflate(R.layout.game_over_window, null,false), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The profile may be null; a null display name falls back to "Player".
			Person user = Plus.PeopleApi.getCurrentPerson(gac);
		    if(user!=null) {
		    	ImageView face=(ImageView)gameOverPopup.getContentView().findViewById(R.id.face);
		    	//load image async
		    	new LoadProfilePictureClass(face,user.getImage().getUrl()).execute();
		    	TextView name=(TextView)gameOverPopup.getContentView().findViewById(R.id.nameText);
		    	name.setText(user.getDisplayName()==null?"Player" : user.getDisplayName());
		    } 
		    
		    
		    final Button adPerformB=(Button)gameOverPopup.getContentView().findViewById(R.id.adsPerform);
		    AppBrain.getAds().setOfferWallClickListener(this, adPerformB);
		    gameOverPopup.getContentView().findViewById(R.id.sign_in_button).setVisibility(View.GONE);
		    gameOverPopup.getContentView().findViewById(R.id.score_table).setVisibility(View.VISIBLE);
		    // Opens the score screen and closes this one as a deliberate exit, stopping the
		    // service.
		    gameOverPopup.getContentView().findViewById(R.id.score_table).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					servicePointer.playSound(GameService.clickSoundId);
					adPerformB.performClick();
					GameActivity.this.startActivity(new Intent(GameActivity.this, ScoreActivity.class));
					gameOverPopup.dismiss();
					userWantToExit=true;
					finish();
				}
			});
		    
		    //Google Play submit score
		    Games.Leaderboards.submitScore(gac, getString(R.string.leaderboard_id), servicePointer.getScore());
		    Games.Leaderboards.submitScore(gac, getString(R.string.levels_lead_id), GameSaveProgress.getMaxLevelSession(this));
		}else {
			// offline, disable score table and enable sign in button
			gameOverPopup=new PopupWindow(getLayoutInflater().inflate(R.layout.game_over_window, null,false), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		    gameOverPopup.getContentView().findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
		    // Setting userClick lets onConnectionFailed resolve the failure of this connect.
		    gameOverPopup.getContentView().findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					userClick=true;
					gac.connect();
				}
			});
		    gameOverPopup.getContentView().findViewById(R.id.score_table).setVisibility(View.GONE);
		}
		
		//update text views
		TextView score=(TextView)gameOverPopup.getContentView().findViewById(R.id.scoreText);
		score.setText("Your Score:"+servicePointer.getScore());
		//save my score if  it is largest
		GameSaveProgress.saveIfLarger(this, servicePointer.getScore());

		// Both exit buttons click this ad button programmatically before closing.
		final Button adPerformB=(Button)gameOverPopup.getContentView().findViewById(R.id.adsPerform);
		AppBrain.getAds().setOfferWallClickListener(this, adPerformB);

		ImageView face=(ImageView)gameOverPopup.getContentView().findViewById(R.id.face);
		// The profile picture uses the same pixel size as a tile.
		face.getLayoutParams().width=face.getLayoutParams().height=SQUARE_SIZE;
		//set margin
		LinearLayout bp=((LinearLayout)gameOverPopup.getContentView().findViewById(R.id.buttonsPanel));
		((LinearLayout.LayoutParams) bp.getLayoutParams()).setMargins(0, (int)((getWindowManager().getDefaultDisplay().getHeight() / 100F) * 5.55F), 0, 0);
		
		//set the font size
		TextView nameText=(TextView)gameOverPopup.getContentView().findViewById(R.id.nameText);
		TextView scoreText=(TextView)gameOverPopup.getContentView().findViewById(R.id.scoreText);
	    int dpi = getResources().getDisplayMetrics().densityDpi;
	    // Same height-based formula as the header score text.
	    int size=Math.round((int)pixelToDp(getWindowManager().getDefaultDisplay().getHeight(), dpi)/18.0f);
	    nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	    scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		
		gameOverPopup.setAnimationStyle(android.R.style.Animation_Toast);
		gameOverPopup.setOutsideTouchable(false);
		gameOverPopup.setFocusable(true);
		gameOverPopup.setTouchable(true);
		gameOverPopup.getContentView().findViewById(R.id.exit_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				servicePointer.playSound(GameService.clickSoundId);
				adPerformB.performClick();
				gameOverPopup.dismiss();
				userWantToExit=true;
				finish();
			}
		});
		// lifePanel only supplies the window to attach to; the popup is centred.
		gameOverPopup.showAtLocation(lifePanel, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Builds a legacy Notification whose tap reopens this activity with CLEAR_TOP and SINGLE_TOP,
	 * so an existing instance is reused.
	 */
	@SuppressWarnings("deprecation")
	private Notification makeNotification() {
		Notification n=new Notification();
		PendingIntent contentIntent=PendingIntent.getActivity(this,1,new Intent(this,GameActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),0);
		n.icon=R.drawable.launcher;
		n.contentIntent=contentIntent;
		n.extras.putCharSequence(Notification.EXTRA_TITLE, getResources().getString(R.string.app_name));
		n.extras.putCharSequence(Notification.EXTRA_TEXT, "Still running, Tap to continue..");
		n.tickerText=getResources().getString(R.string.app_name);
		return n;
	}
	
	/**
	 * Exits only after confirmation; YES marks the exit as deliberate.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// ask user if he really wants to exit the game
		AlertDialog alert=new AlertDialog.Builder(new ContextThemeWrapper(this,Build.VERSION.SDK_INT<11?android.R.style.Theme_Black:(Build.VERSION.SDK_INT<21?android.R.style.Theme_Holo_Dialog:android.R.style.Theme_Material_Dialog_Alert)))
				.setTitle("Close App?").setMessage("Are you sure tou want to exit?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						userWantToExit=true;
						finish();
					}
				}).setNegativeButton("No", null).create();
		alert.show();
	}
	
	/**
	 * Clears any earlier exit intent and removes the notification; if not yet bound,
	 * onServiceConnected does the same.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		userWantToExit=false;
		if(servicePointer!=null) {
			servicePointer.stopForeground(true);
			redrawTable();
		}
	}
	
	/**
	 * Unless exiting, the service goes to the foreground with notification id 92 so the game keeps
	 * running while hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(servicePointer!=null && !userWantToExit) {
			servicePointer.startForeground(92, makeNotification());
		}
	}
	
	/**
	 * The client lives between onStart and onStop.
	 */
	@Override
	  protected void onStart() {
	    super.onStart();
	    gac.connect();
	  }
	
	@Override
	protected void onStop() {
		super.onStop();
		gac.disconnect();
	}
	
	/**
	 * Unbinds always, but stops the service only on a deliberate exit, so a new activity can
	 * rebind to a running game.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(serviceConnection!=null)
			unbindService(serviceConnection);
		if(userWantToExit && servicePointer!=null) {
			// now exit the service
			servicePointer.stopSelf();
		}
		if(gameReceiver!=null)
			unregisterReceiver(gameReceiver);
	}

	/**
	 * Resolves only after a sign-in tap. If resolveConnectionFailure returns false, the flag is
	 * cleared so a later tap can retry. gameOverPopup is non-null here because userClick is set
	 * only from its button.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if(!alreadyResolving && userClick) {
			// Resolve the failure
			alreadyResolving=true;
			userClick=false;
			if(!BaseGameUtils.resolveConnectionFailure(this,gac, connectionResult,RC_SIGN_IN, getString(R.string.signin_other_error)))
				alreadyResolving=false;
			if(gameOverPopup.isShowing())
				reshowGameOverPopup();
		}
		
	}

	/**
	 * Refreshes the popup to its connected variant and submits the stored highest level.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		if(gameOverPopup!=null && gameOverPopup.isShowing())
			reshowGameOverPopup();
		Games.Leaderboards.submitScore(gac, getString(R.string.levels_lead_id), GameSaveProgress.getMaxLevelSession(this));
	}

	/**
	 * Reconnects immediately after a suspension.
	 */
	@Override
	public void onConnectionSuspended(int i) {
		gac.connect();
	}
	
	/**
	 * Clears both sign-in flags; success reconnects, anything else shows an error dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == RC_SIGN_IN) {
            userClick = false;
            alreadyResolving = false;
            if (resultCode == RESULT_OK) {
                gac.connect();
            } else {
                // Bring up an error dialog to alert the user that sign-in
                // failed. 
                BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.signin_failure);
            }
        }
	}
}
