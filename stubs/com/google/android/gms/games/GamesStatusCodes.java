/* Stand-in for Google Play Games' GamesStatusCodes, which no registry here serves. */
package com.google.android.gms.games;

public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
}
