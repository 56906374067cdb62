package app.translate2;

import S1.c_2;
import S1.d_2;
import S1.e_2;
import S1.f_2;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;

import config.AppConfig.AdConfig;
import config.AppConfig.AppFlags;
import config.AppConfig.PrefKeyNames;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AdManager {

	private static final AtomicBoolean started = new AtomicBoolean(
			false);
	private static c_2 consentInformation;
	public static Q0.a_2 interstitialAd;

	public static String redeemAdCode(String code_str, String feedback_string) {

		if (code_str.startsWith("ad-")) {

			if (AdTokenUtil.isRecent(code_str)) {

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

		AppFlags.adFreeUnlocked = PrefsUtils.getBoolean(
				PrefKeyNames.adFreeKey, AppFlags.adFreeUnlocked);

		if (AppFlags.adFreeUnlocked) {
			AppFlags.adsDisabled = true;
		}

	}

	public static void hideBanner(D0.i_2 ad_banner) {
		if (!AppFlags.adsDisabled) {
			if (ad_banner != null) {
				ad_banner.setVisibility(View.GONE);
				ad_banner.c();
			}
		}
	}

	public static void showBanner(D0.i_2 ad_banner) {
		if (!AppFlags.adsDisabled) {
			if (ad_banner != null) {
				ad_banner.setVisibility(View.VISIBLE);
				ad_banner.d();
			}
		}
	}

	public static void clearInterstitial() {
		interstitialAd = null;
	}

	public static D0.h_2 buildAdSize(Activity activity, D0.i_2 adBannerView) {

		D0.h_2 adSize;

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
			adSize = D0.h_2.a(activity, adWidth);

		} else {

			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			float widthPixels = metrics.widthPixels;
			float density = metrics.density;

			int adWidth = (int) (widthPixels / density);

			adSize = D0.h_2.a(activity, adWidth);

		}

		return adSize;

	}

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

	private static void initializeAds(Activity activity, D0.i_2 adBannerView) {

		if (started.getAndSet(true)) {
			return;
		}

		int status = consentInformation.c();

		// consent status values 2 and 3 both mark consent as ready
		if (status == 2) {
			AdConfig.consentReady = true;
		}

		if (status == 3) {
			AdConfig.consentReady = true;
		}

		MobileAds.a(activity);

		loadBannerAd(activity, adBannerView);

		loadInterstitial(activity);

	}

	private static void onConsentIgnored(e_2 e) {
	}

	private static void onConsentUpdated(final Activity activity, final D0.i_2 adBannerView,
			final e_2 e) {

		if (e != null) {

			Log.w("aerror", String.format("%s: %s", e.a(), e.b()));

		}

		if (consentInformation.b()) {
			initializeAds(activity, adBannerView);
		}

	}

	private static void requestConsent(final Activity activity,
			final D0.i_2 adBannerView) {

		f_2.b(activity,
				(formError) -> AdManager.onConsentUpdated(activity, adBannerView, formError));

	}

	private static void logConsentError(e_2 e) {
		Log.w("aerror", String.format("%s: %s", e.a(), e.b()));
	}

	public static void loadOrHideAd(Activity activity, D0.i_2 adBannerView) {

		if (AppFlags.adFreeUnlocked || AppFlags.adsDisabled) {

			D0.i_2 publisherAdView = adBannerView;

			publisherAdView.c();
			publisherAdView.setVisibility(View.GONE);

			return;

		}

		checkConsentAndLoadAds(activity, adBannerView);

	}

	public static void loadInterstitial(Activity activity) {

		D0.g_2 adRequest = new D0.g_2.a_2().g();

		Q0.a_2.b(activity, AdConfig.interstitialAdUnitId,
				adRequest, new Q0.b_2() {

					@Override
					public void b(Object ad) {

						handleLoaded((Q0.a_2) ad);

					}

					public void handleLoaded(Q0.a_2 ad) {

						interstitialAd = ad;
						Log.i("TAG", "onAdLoaded");

					}

					@Override
					public void a(D0.m_2 loadAdError) {

						Log.i("TAG", loadAdError.c());

						interstitialAd = null;

					}

				});

	}

	public static void showInterstitial(Activity activity) {
		showInterstitialAd(activity, interstitialAd);
	}

	public static void showInterstitialAd(Activity activity, Q0.a_2 ad) {

		if (AppFlags.adsDisabled) {
			return;
		}

		if (ad == null) {
			return;
		}

		try {
			ad.e(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void showInterstitialWithCounter(Activity activity) {

		int n_calls = AdConfig.interstitialSkipCount;

		if (n_calls > 0) {
			AdConfig.interstitialSkipCount = --n_calls;
			return;
		}

		showInterstitial(activity);

	}

	public static void loadConsentForm(Activity activity, final D0.i_2 adBannerView) {

		f_2.c(activity,
				(formError) -> AdManager.onConsentIgnored(formError));

	}

	public static void checkConsentAndLoadAds(Activity activity, D0.i_2 adBannerView) {

		d_2 params = new d_2.a_2().a();

		consentInformation = f_2.a(activity);

		consentInformation.a(
				activity,
				params,
				() -> AdManager.requestConsent(activity, adBannerView),
				(formError) -> AdManager.logConsentError(formError));

		if (consentInformation.b()) {
			initializeAds(activity, adBannerView);
		}

	}

	public static void loadBannerAd(Activity activity, D0.i_2 adBannerView) {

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

		adBannerView.b(new D0.g_2.a_2().g());

	}

}
