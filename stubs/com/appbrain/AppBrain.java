/*
 * Stand-in for the AppBrain ad SDK, which no registry here serves: the ad service is not rebuilt.
 * It sets nothing up, its offer wall opens nothing and it shows no interstitial.
 */
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AppBrain {
	private static final Ads ADS = new Ads();

	public static void init(Context context) {
	}

	public static Ads getAds() {
		return ADS;
	}

	/** The ad service. */
	public static class Ads {
		/** Clicking the view opens the offer wall, which here opens nothing. */
		public void setOfferWallClickListener(Activity activity, View view) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		/** Shows no interstitial here. */
		public boolean maybeShowInterstitial(Context context) {
			return false;
		}
	}
}
