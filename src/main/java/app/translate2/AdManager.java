/*
 * Controls the app's ads. It restores and redeems the ad-free state, asks the consent SDK whether
 * ads may be requested, then initializes Mobile Ads and loads the banner and an interstitial.
 * Shared flags in AppFlags gate many public methods, so once adsDisabled is set those calls return
 * early or leave the banner hidden. The usual entry is loadOrHideAd, which either hides the banner
 * or runs checkConsentAndLoadAds. Both the consent callback and that method's own check can reach
 * initializeAds, and the started flag lets it run only once. The loaded interstitial sits in a
 * static field until it is shown, replaced or cleared.
 */
package app.translate2;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import config.AppConfig.AdConfig;
import config.AppConfig.AppFlags;
import config.AppConfig.PrefKeyNames;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AdManager {

	/**
	 * Set by the first initializeAds call and never cleared, so later consent callbacks or
	 * repeated loadOrHideAd calls do not initialize or load again.
	 */
	private static final AtomicBoolean started = new AtomicBoolean(
			false);
	/**
	 * Assigned in checkConsentAndLoadAds, and read by initializeAds and onConsentUpdated, so those
	 * rely on that method having run first.
	 */
	private static ConsentInformation consentInformation;
	/**
	 * Holds the last interstitial delivered to the loadInterstitial callback. It is set to null on
	 * a load failure or by clearInterstitial, and showInterstitialAd does nothing while it is
	 * null.
	 */
	public static InterstitialAd interstitialAd;

	/**
	 * Only input starting with "ad-" is checked; any other input returns feedback_string
	 * unchanged. A recent code sets both ad flags and commits the ad-free key at once, so
	 * restoreAdState brings the unlock back after a restart. An older code returns "Invalid !".
	 * Callers look for "OK !" with contains.
	 */
	public static String redeemAdCode(String code_str, String feedback_string) {

		if (code_str.startsWith("ad-")) {

			if (AdCodeValidator.isRecent(code_str)) {

				AppFlags.adsDisabled = true;
				AppFlags.adFreeUnlocked = true;

				PrefsUtils.putBoolean(PrefKeyNames.adFreeKey, true);
				PrefsUtils.commitNow();

				feedback_string = "OK !";

			} else {
				feedback_string = "Invalid !";
			}

		}

		return feedback_string;

	}

	public static void restoreAdState() {

		// The current in-memory flag is the default, so a missing key leaves the flag as it was
		// instead of resetting it to false.
		AppFlags.adFreeUnlocked = PrefsUtils.getBoolean(
				PrefKeyNames.adFreeKey, AppFlags.adFreeUnlocked);

		if (AppFlags.adFreeUnlocked) {
			AppFlags.adsDisabled = true;
		}

	}

	/**
	 * When ads are disabled nothing is done here; in that case loadOrHideAd is the path that
	 * pauses and hides the banner.
	 */
	public static void hideBanner(AdView ad_banner) {
		if (!AppFlags.adsDisabled) {
			if (ad_banner != null) {
				ad_banner.setVisibility(View.GONE);
				ad_banner.pause();
			}
		}
	}

	/**
	 * Counterpart of hideBanner: the banner is made visible and resumed only while ads are
	 * enabled, so a banner hidden for the ad-free state stays gone.
	 */
	public static void showBanner(AdView ad_banner) {
		if (!AppFlags.adsDisabled) {
			if (ad_banner != null) {
				ad_banner.setVisibility(View.VISIBLE);
				ad_banner.resume();
			}
		}
	}

	public static void clearInterstitial() {
		interstitialAd = null;
	}

	/**
	 * Converts the banner width from pixels to dp and asks for an anchored adaptive size for the
	 * current orientation. On API 30 and up the width comes from the banner's parent, which must
	 * be a FrameLayout or the cast throws; it falls back to the window bounds while the parent has
	 * width 0. Older versions use the display width. Example: 1080 px at density 2.625 gives 411
	 * dp.
	 */
	public static AdSize buildAdSize(Activity activity, AdView adBannerView) {

		AdSize adSize;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

			WindowMetrics metrics = activity.getWindowManager()
					.getCurrentWindowMetrics();

			Rect bounds = metrics.getBounds();
			float adWidthPixels = ((FrameLayout) adBannerView.getParent()).getWidth();

			if (adWidthPixels == 0) {
				adWidthPixels = bounds.width();
			}

			float density = activity.getResources().getDisplayMetrics().density;
			int adWidth = (int) (adWidthPixels / density);
			adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);

		} else {

			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			float widthPixels = metrics.widthPixels;
			float density = metrics.density;

			int adWidth = (int) (widthPixels / density);

			adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);

		}

		return adSize;

	}

	/**
	 * Replaces the configured unit IDs with fixed test IDs when testAds is set. This only affects
	 * loads that read AdConfig after it runs, and it is skipped entirely when ads are disabled.
	 */
	public static void setTestAdUnits(Activity activity) {

		if (AppFlags.adsDisabled) {
			return;
		}

		if (AppFlags.testAds) {

			AdConfig.bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111";
			AdConfig.secondBannerAdUnitId = "ca-app-pub-3940256099942544/6300978111";

			AdConfig.interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";

		}

	}

	/**
	 * Reached both from checkConsentAndLoadAds and from the consent form callback. getAndSet lets
	 * only the first caller through even if both fire. That caller marks consent ready, starts
	 * Mobile Ads, then loads the banner and the interstitial.
	 */
	private static void initializeAds(Activity activity, AdView adBannerView) {

		if (started.getAndSet(true)) {
			return;
		}

		int status = consentInformation.getConsentStatus();

		// consent status values 2 and 3 both mark consent as ready
		if (status == 2) {
			AdConfig.consentReady = true;
		}

		if (status == 3) {
			AdConfig.consentReady = true;
		}

		MobileAds.initialize(activity);

		loadBannerAd(activity, adBannerView);

		loadInterstitial(activity);

	}

	/**
	 * Callback for the privacy options form; the form error is ignored.
	 */
	private static void onConsentIgnored(FormError e) {
	}

	/**
	 * Runs after the consent form has been shown or skipped. A form error is only logged, and ads
	 * start whenever the SDK now allows requests.
	 */
	private static void onConsentUpdated(final Activity activity, final AdView adBannerView,
			final FormError e) {

		if (e != null) {

			Log.w("aerror", String.format("%s: %s", e.getErrorCode(), e.getMessage()));

		}

		if (consentInformation.canRequestAds()) {
			initializeAds(activity, adBannerView);
		}

	}

	/**
	 * Called once the consent info update succeeds. The form is shown only if the SDK requires
	 * one, and the flow then continues in onConsentUpdated.
	 */
	private static void requestConsent(final Activity activity,
			final AdView adBannerView) {

		UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
				(formError) -> AdManager.onConsentUpdated(activity, adBannerView, formError));

	}

	private static void logConsentError(FormError e) {
		Log.w("aerror", String.format("%s: %s", e.getErrorCode(), e.getMessage()));
	}

	/**
	 * When either ad flag is set, the banner is paused and hidden and no consent request is made;
	 * otherwise consent is checked and ads are loaded. adBannerView is dereferenced without a null
	 * check on the hidden path.
	 */
	public static void loadOrHideAd(Activity activity, AdView adBannerView) {

		if (AppFlags.adFreeUnlocked || AppFlags.adsDisabled) {

			AdView publisherAdView = adBannerView;

			publisherAdView.pause();
			publisherAdView.setVisibility(View.GONE);

			return;

		}

		checkConsentAndLoadAds(activity, adBannerView);

	}

	/**
	 * The load is asynchronous and the result arrives on the callback, so interstitialAd keeps its
	 * previous value until then.
	 */
	public static void loadInterstitial(Activity activity) {

		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(activity, AdConfig.interstitialAdUnitId,
				adRequest, new InterstitialAdLoadCallback() {

					@Override
					public void onAdLoaded(InterstitialAd ad) {

						handleLoaded(ad);

					}

					public void handleLoaded(InterstitialAd ad) {

						interstitialAd = ad;
						Log.i("TAG", "onAdLoaded");

					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {

						Log.i("TAG", loadAdError.getMessage());

						interstitialAd = null;

					}

				});

	}

	public static void showInterstitial(Activity activity) {
		showInterstitialAd(activity, interstitialAd);
	}

	public static void showInterstitialAd(Activity activity, InterstitialAd ad) {

		if (AppFlags.adsDisabled) {
			return;
		}

		if (ad == null) {
			return;
		}

		try {
			ad.show(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * interstitialSkipCount is the number of calls to skip before an ad is shown. Example: with a
	 * count of 2, the first two calls lower it to 1 and then 0 and return, and the third call
	 * shows the ad. Nothing here resets the count, so later calls all try to show.
	 */
	public static void showInterstitialWithCounter(Activity activity) {

		int n_calls = AdConfig.interstitialSkipCount;

		if (n_calls > 0) {
			AdConfig.interstitialSkipCount = --n_calls;
			return;
		}

		showInterstitial(activity);

	}

	/**
	 * Opens the privacy options form so the user can revisit consent; adBannerView is not used.
	 */
	public static void loadConsentForm(Activity activity, final AdView adBannerView) {

		UserMessagingPlatform.showPrivacyOptionsForm(activity,
				(formError) -> AdManager.onConsentIgnored(formError));

	}

	/**
	 * Fetches consent info asynchronously, and on success requestConsent may show a form. The
	 * canRequestAds check right after the request lets ads start from consent already stored,
	 * without waiting for the callback. The guard in initializeAds stops a second start when the
	 * callback fires later.
	 */
	public static void checkConsentAndLoadAds(Activity activity, AdView adBannerView) {

		ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

		consentInformation = UserMessagingPlatform.getConsentInformation(activity);

		consentInformation.requestConsentInfoUpdate(
				activity,
				params,
				() -> AdManager.requestConsent(activity, adBannerView),
				(formError) -> AdManager.logConsentError(formError));

		if (consentInformation.canRequestAds()) {
			initializeAds(activity, adBannerView);
		}

	}

	/**
	 * The unit ID is filled in when the view has none. The null test comes before isEmpty so the
	 * second test cannot throw. A size is built only when the view has none yet, because an
	 * AdView's size can be set only once.
	 */
	public static void loadBannerAd(Activity activity, AdView adBannerView) {

		if (AppFlags.adsDisabled) {
			return;
		}

		if (adBannerView == null) {
			return;
		}

		if (adBannerView.getAdUnitId() == null) {
			adBannerView.setAdUnitId(AdConfig.bannerAdUnitId);
		}

		if (adBannerView.getAdUnitId().isEmpty()) {
			adBannerView.setAdUnitId(AdConfig.bannerAdUnitId);
		}

		if (adBannerView.getAdSize() == null) {
			adBannerView.setAdSize(buildAdSize(activity, adBannerView));
		}

		adBannerView.loadAd(new AdRequest.Builder().build());

	}

}
