/*
 * Holds one row of the level table: how many numbers to place, the highest level the row covers,
 * and a timer in seconds, or -1 for none.
 */
package com.weltevan.workingmemory;

public class LevelData {
	private int upToLevel = -1;
	private int numbersNO = 4;
	private int time = -1;
	
	public LevelData(int numbersNO, int upToLevel, int time){
		this.upToLevel = upToLevel;
		this.numbersNO = numbersNO;
		this.time = time;
	}
	
	public int getUpToLevel(){
		return upToLevel;
	}
	
	public int getNumbersNO(){
		return numbersNO;
	}
	
	public int getTime(){
		return time;
	}
}//LevelData class
