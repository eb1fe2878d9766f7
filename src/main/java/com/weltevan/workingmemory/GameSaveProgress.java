/*
 * Stores progress in the private SharedPreferences file "data": best score (long, default 0),
 * highest level (int, default 1), an auto sign-in flag, and a how-to-play flag that starts true.
 * Writes use apply, which returns before the value reaches disk. The two save methods write only
 * strictly larger values, so those keys never decrease through this class.
 */
package com.weltevan.workingmemory;

import android.content.Context;
import android.content.SharedPreferences;

public class GameSaveProgress {

	/**
	 * E.g. stored 120: s = 120 writes nothing, s = 150 stores 150.
	 */
	protected static void saveIfLarger(Context context,long s ) {
		SharedPreferences pref=context.getSharedPreferences("data", Context.MODE_PRIVATE);
		if(s>pref.getLong("best_score", 0)) {
			SharedPreferences.Editor editor=pref.edit();
			editor.putLong("best_score", s);
			editor.apply();
		}
		
	}
	
	protected static long getBestScore(Context context) {
		SharedPreferences pref=context.getSharedPreferences("data", Context.MODE_PRIVATE);
		return pref.getLong("best_score", 0);
	}
	
	protected static void saveMaxLevelSessionIfLarger(Context context,int s ) {
		SharedPreferences pref=context.getSharedPreferences("data", Context.MODE_PRIVATE);
		// Because of the default of 1, a level of 1 or lower is never written.
		if(s>pref.getInt("level", 1)) {
			SharedPreferences.Editor editor=pref.edit();
			editor.putInt("level", s);
			editor.apply();
		}
		
	}
	
	protected static int getMaxLevelSession(Context context) {
		SharedPreferences pref=context.getSharedPreferences("data", Context.MODE_PRIVATE);
		return pref.getInt("level", 1);
	}
	
	protected static void setAlreadyAutoSignin(Context context) {
		SharedPreferences pref=context.getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=pref.edit();
		editor.putBoolean("autoSignin", true);
		editor.apply();
	}
	
	protected static boolean isAlreadyAutoSignin(Context context) {
		SharedPreferences pref=context.getSharedPreferences("data", Context.MODE_PRIVATE);
		return pref.getBoolean("autoSignin", false);
	}
	
	/**
	 * This is the only writer of the flag, and it writes only false.
	 */
	protected static void setAlreadyShownGuide(Context context) {
		SharedPreferences pref=context.getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=pref.edit();
		editor.putBoolean("showHowToPlay", false);
		editor.apply();
	}
	
	protected static boolean showHowToPlayGuide(Context context) {
		SharedPreferences pref=context.getSharedPreferences("data", Context.MODE_PRIVATE);
		return pref.getBoolean("showHowToPlay", true);
	}
	
}
