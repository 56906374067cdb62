// Stand-in for the Google Mobile Ads SDK: no ad ever loads.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

	// Every load ends in the failure callback (no fill).
	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
		callback.onAdFailedToLoad(new LoadAdError("No fill."));
	}

	public abstract void show(Activity activity);
}
