/*
 * Runs one game session as an Android service that is both started and bound. onStartCommand reads
 * the board size and a level range from the intent, builds the level table, and lays out the first
 * level. Each level places numbered squares at random, non-overlapping positions in numbersList,
 * which a bound client reads through ServiceBinder and getNumbersList; a REDRAW broadcast
 * announces each new layout. On timed levels a TimerThread counts down in whole seconds and
 * broadcasts TIMER each second; at zero it hides every number except the first. Play advances
 * through createNextLevel(true), and going past maxLevel saves progress and broadcasts WIN.
 */
package com.weltevan.workingmemory;

import android.app.Service;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameService extends Service{
	
	//game service is running:
	protected static boolean isRunning = false;
	
	//sound variables:
	protected static int clickSoundId = -1;
	/**
	 * Both ids start at -1 and are replaced by the ids SoundPool.load returns in initializeSound;
	 * because they are static, every instance shares them.
	 */
	protected static int wrongSoundId = -1;
	
	/**
	 * Squares of the level in play, in value order 1..n; createNextLevel rebuilds it and the timer
	 * thread changes their status.
	 */
	private List<NumberStatus> numbersList = null;
	//number location randomization:
	private int squareSize = 0;
	/**
	 * Bounds in pixels for random placement; a corner plus squareSize plus 2 must stay strictly
	 * below them.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	//game variables:
	private int gameLevel = 1;
	private int maxLevel = 10;  //last playable level of this session
	private int score = 0;
	private int life = 5;
	/**
	 * Reset to 0 at the start of every level.
	 */
	private int lastPressedNumber = 0;
	private LevelData[] levelsData = null;
	
	//sound pool:
	private SoundPool soundPool = null;
	/**
	 * Stays false until the first load-complete callback, so playSound is a no-op before then.
	 */
	private boolean doneLoadingSound = false;
	
	//timer:
	private volatile int timeCounter = -1;
	/**
	 * Latest timer; timeCounter above is volatile because this thread decrements it while the
	 * service thread sets it.
	 */
	private TimerThread timerThread = null;
	
	private boolean gameOver = false;
	
    public int onStartCommand(Intent intent, int flags, int startId){
		isRunning = true;
    	doneLoadingSound = false;
    	numbersList = new ArrayList<NumberStatus>();
    	
    	initializeSound();
    	initializeLevelsData();
    	
    	if(intent!= null){
    		 squareSize = intent.getIntExtra("squareSize", 50);
    	     screenWidth = intent.getIntExtra("screenWidth", 640);
    	     screenHeight = intent.getIntExtra("fixedScreenHeight", 310);
    	     //level extra has the form "<level>v<maxLevel>":
    	     String data = intent.getStringExtra("level");
    	     if(data!= null){
    	    	 // For example "12v20" gives gameLevel 12 and maxLevel 20.
    	    	 gameLevel = Integer.parseInt(data.substring(0, data.indexOf('v'))); 
    	    	 maxLevel =  Integer.parseInt(data.substring(data.indexOf('v')+1, data.length()));
    	     }
    	}
    	
    	// Must run after the intent is parsed, because the starting score is chosen from
    	// gameLevel; a level not listed in the switch leaves score unchanged.
    	initializeScore();
    	
    	// false plays the parsed gameLevel as is, without advancing it.
    	createNextLevel(false);
    	
        return START_NOT_STICKY;  //this flag states to Android OS NOT to recreate the service   	
    }
	
	protected void setGameOver(){
		gameOver = true;
	}
	
	public boolean isGameOver(){
		return gameOver;
	}
	
	@SuppressWarnings("deprecation")
	private void initializeSound(){
		// Up to 4 sounds at once, on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		
    	clickSoundId = soundPool.load(this, R.raw.good, 1);
    	wrongSoundId = soundPool.load(this, R.raw.wrong, 1);
    	
    	soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				doneLoadingSound = true;
			}	
    	});
	}
	
	protected void playSound(int id){
		// Sounds requested before loading finishes are dropped silently, not queued.
		if(soundPool == null || !doneLoadingSound)
			return;
		
		try{
			soundPool.play(id, 0.5f , 0.5f, 0, 0, 1f);	
		}catch(Exception ex){}
	}
	
	private void initializeScore(){
		// Seeds the total for the listed start levels, so a session that begins mid-way starts
		// with a preset score.
		switch (gameLevel) {
			case 1:    score = 0; break;
			case 11:   score = 156; break;
			case 21:   score = 386; break;
			case 31:   score = 666; break;
			case 41:   score = 1066; break;
			case 96:   score = 4506; break;
			case 106:  score = 5586; break; 
			case 116:  score = 6286; break; 
			case 56:   score = 1876; break;
			case 71:   score = 2486; break;
			case 81:   score = 3186; break;
			case 126:  score = 7166; break;
    	}
	}
	
	private void initializeLevelsData(){
		// Each row covers levels up to its second argument, so rows must stay sorted by it for
		// findLevelData's first-match search.
		levelsData = new LevelData[20];
		
		levelsData[0] = new LevelData(3,  3,   -1); 
		levelsData[1] = new LevelData(4,  10, -1);
		levelsData[2] = new LevelData(4,  15, -1);
		levelsData[3] = new LevelData(5,  20, -1);
		levelsData[4] = new LevelData(5,  30, 4);
		levelsData[5] = new LevelData(6,  38, -1);
		levelsData[6] = new LevelData(6,  40, 4);
		levelsData[7] = new LevelData(7,  55, -1);
		levelsData[8] = new LevelData(5,  60, 3);
		levelsData[9] = new LevelData(6,  65, 3);
		levelsData[10] = new LevelData(7, 70, 4);
		levelsData[11] = new LevelData(8, 80, -1);
		levelsData[12] = new LevelData(9, 95, -1);
		levelsData[13] = new LevelData(10, 105, -1);
		levelsData[14] = new LevelData(8, 110, 8);
		levelsData[15] = new LevelData(8, 115, 7);
		levelsData[16] = new LevelData(9, 120, 9);
		levelsData[17] = new LevelData(9, 125, 8);
		levelsData[18] = new LevelData(10, 130, 10);
		levelsData[19] = new LevelData(10, 140, 9);
		//20 levels
	}
	
	public int getGameLevel(){
		return gameLevel;
	}
	
	protected void setLastPressNumber(int number){
		lastPressedNumber = number;
	}
	
	protected int getLastPressed(){
		return lastPressedNumber;
	}
	
	protected void stopTimer(){
		if(timerThread != null)
			timerThread.shutTimer();
	}
	
	protected void addScore(int amount){
		score = score + amount;
	}
	
	public int getScore(){
		return score;
	}
	
	protected void reduceLife(){
		life--;
	}
	
	public int getLife(){
		return life;
	}
	
	protected LevelData findLevelData(int currentLevel){
		// Returns the first row whose upToLevel reaches the level: level 12 passes 3 and 10 and
		// gets (4, 15, -1), so 4 numbers and no timer; level 28 gets (5, 30, 4).
		for(int i=0; i<levelsData.length; i++)
			if(levelsData[i].getUpToLevel() >= currentLevel)
				return levelsData[i];
		
		return null;
	}
	
	protected void createNextLevel(boolean increaseLevel){
		if(increaseLevel)
			gameLevel++;
		
		// Reached with increaseLevel false on start, so a start level above maxLevel goes straight
		// to the win branch.
		if(gameLevel<=maxLevel){//there are more levels
			lastPressedNumber = 0;//reset
			LevelData ld = findLevelData(gameLevel);
		
			numbersList.clear();
			//now, create numbers without overlap:
			Random r = new Random();
			int x = 0;  int y = 0;
			for(int i=0; i<ld.getNumbersNO(); i++){
				// Rejection sampling: positions are redrawn until one fits the screen and clears
				// every square already placed, so numbers are added in value order 1..n.
				do{
					x = r.nextInt(screenWidth + 1);
					y = r.nextInt(screenHeight + 1);
				}while(!isValidPosition(x,y));
				numbersList.add(new NumberStatus(i+1, x, y));
			}

			// Sent only after numbersList is complete, and only to receivers holding the
			// permission named in Manifest.
			sendBroadcast(new Intent("com.weltevan.workingmemory.gameReceiver").putExtra("value", "REDRAW"), 
					"com.weltevan.getInfoPermission");
			
			if(ld.getTime() != -1){//timer is on and need to be started:
				// For example time 4 makes the thread broadcast 4, 3, 2, 1, 0 at one-second steps.
				timeCounter = ld.getTime();  //sets the timeCounter to x seconds.
				timerThread = new TimerThread();
				timerThread.start();
			}
		}
		else{//game ended happily!
			// maxLevel+1 is passed as the new session limit and is also sent in the WIN broadcast
			// as newMax.
			GameSaveProgress.saveMaxLevelSessionIfLarger(GameService.this, maxLevel+1);
			GameSaveProgress.saveIfLarger(GameService.this, score);
			sendBroadcast(new Intent("com.weltevan.workingmemory.gameReceiver")
			.putExtra("value", "WIN").putExtra("newMax", maxLevel+1), 
			"com.weltevan.getInfoPermission");
		}
	}
	
	private boolean isValidPosition(int x, int y){
		// With squareSize 50 and screenWidth 640, x must be below 588.
		if((x+squareSize+2) >= screenWidth || (y+squareSize+2) >= screenHeight)
			return false;
		
		for(int i=0; i<numbersList.size(); i++){
			// Two squares are apart if there is a 2-pixel gap on either axis; with squareSize 50
			// and an existing x of 100, a new x must be below 48 or above 152, unless the y ranges
			// are separate.
			if(!(x+squareSize+2 < numbersList.get(i).location.x || //x is not in the existing number's x range
					x >  numbersList.get(i).location.x+squareSize+2 ||
					y+squareSize+2 < numbersList.get(i).location.y || //same thing in other axe.
					y >  numbersList.get(i).location.y+squareSize+2
				  )){
				return false;
			}

		}
		return true;
	}
	
	protected List<NumberStatus> getNumbersList(){
		return numbersList;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets a fresh binder, and each one hands back this same service.
		return new ServiceBinder();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		isRunning = false;
		
		try{
			// A failure while unloading is only printed, so the timer below is still shut.
			soundPool.unload(clickSoundId);
			soundPool.unload(wrongSoundId);
			soundPool.release();	
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		if(timerThread != null)
			timerThread.shutTimer();
	}
	
	protected class ServiceBinder extends Binder{
		public GameService getService(){
			return GameService.this;
		}
	}	
	
	protected class NumberStatus{
		private int value = -1;
		private Point location = null;
		private int status = 0;//0 - show, 1 - hidden.
		private int drawableId = -1;
		
		public NumberStatus(int v, int x, int y){
			value = v;
			location = new Point(x, y);
			status = 0;//default
			
			// Values 1 to 9 map to their own drawable; any other value gets ten.
			drawableId = ( ((v == 1)?R.drawable.one:
							(v == 2)?R.drawable.two:
							(v == 3)?R.drawable.three:
							(v == 4)?R.drawable.four:
							(v == 5)?R.drawable.five:
							(v == 6)?R.drawable.six:
							(v == 7)?R.drawable.seven:
							(v == 8)?R.drawable.eight:
							(v == 9)?R.drawable.nine:R.drawable.ten) );
		}

		protected void setStatus(int newStatus){
			status = newStatus;
		} 
		
		public int getValue(){
			return value;
		}
		
		public int getStatus(){
			return status;
		}
		
		public int getDrawableId(){
			return drawableId;
		}
		
		public int getX(){
			return location.x;
		}
		
		public int getY(){
			return location.y;
		}
	}//NumberStatus class
	
	protected class TimerThread extends Thread{
		
		/**
		 * Volatile so that shutTimer, called from another thread, is seen by the loop.
		 */
		private volatile boolean stop = false;//dont stop (play) at the beginning.
		
		public TimerThread(){
			stop = false;
		}
		
		public void run(){
			// The increment offsets the decrement after the first sleep, so the first TIMER
			// broadcast, one second in, carries the full time.
			++GameService.this.timeCounter;
			while(GameService.this.timeCounter>0 && !stop){
					SystemClock.sleep(1000);
					--GameService.this.timeCounter;
					if(!stop){//double checking since the timer may have been stopped during the sleep
						if(timeCounter == 0){ //change all state-numbers to "hidden" before the last TIMER broadcast
							List<NumberStatus> nums = GameService.this.getNumbersList();  
							for(int i=1; i<nums.size(); i++)   //start at 1 to don't touch the "1" number that need to be shown from beginning
								nums.get(i).setStatus(1);      //set to not-show.
						}
						// time carries the seconds left; 0 marks the broadcast sent after the
						// numbers are hidden.
						sendBroadcast(new Intent("com.weltevan.workingmemory.gameReceiver")
						.putExtra("value", "TIMER").putExtra("time", timeCounter), "com.weltevan.getInfoPermission");
					}
			}
		}
		
		protected void shutTimer(){
			// Takes effect at the next check, so a sleep in progress finishes but no broadcast
			// follows.
			stop = true;
		}
	}//TimerThread class
}
