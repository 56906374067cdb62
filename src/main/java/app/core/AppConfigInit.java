/*
 * Fills AppConfig's static fields in a single call: ad and policy settings, the main layout and
 * its fragment view ids, database, cache, build and device details.
 */
package app.core;

import com.jaldalia.genlang.R;

import config.AppConfig;

/**
 * Sets AppConfig static fields.
 */
public abstract class AppConfigInit {

	/**
	 * AppConfig.context must already be set, because the database path is resolved from it.
	 */
	public static void setConstants() {

		AppConfig.AdConfig.privacyPolicyUrl="http://translator-vendor.example/privacy-policy-for-apps/pp-easy-language-translator/";

		// AdMob
		AppConfig.AdConfig.appId="ca-app-pub-0000000000000000~0000000000";
		AppConfig.AdConfig.bannerAdUnitId="ca-app-pub-0000000000000000/0000000001";
		AppConfig.AdConfig.secondBannerAdUnitId="ca-app-pub-0000000000000000/0000000002";
		AppConfig.AdConfig.interstitialAdUnitId="ca-app-pub-0000000000000000/0000000003";

		AppConfig.APP.config_version="4";
		AppConfig.APP.main_layout=R.layout.acti_main;
		AppConfig.APP.view_ids=new int[] {
				R.id.fg_duo, R.id.fg_favo, R.id.fg_settings
		};

		AppConfig.DbConfig.name="app.db";
		// Needs DbConfig.name from the line above. If AppConfig.context is still null, this call
		// throws a NullPointerException and the fields after it stay unset.
		AppConfig.DbConfig.path=AppConfig.context.getDatabasePath(AppConfig.DbConfig.name).getAbsolutePath();

		AppConfig.CacheConfig.imageCacheName="cache-image";

		AppConfig.BuildInfo.flavor="gplay";
		AppConfig.DEVICE.buildTime="24-10-03  13:46:41";
		AppConfig.MiscConfig.appCode=1182263311;
	}
}
