/*
 * Main activity. On creation it runs first-run and session setup, watches the keyboard, registers
 * for app events and starts text-to-speech setup and a speech-language check. onEvent handles four
 * events: a change event hides or shows the ad banner, an ad visibility event sets the banner's
 * visibility, a saved-audio event shows a message, and an int preference edit is stored and
 * committed. While fg_duo is the current fragment, hideBanner and showBanner also hide or show the
 * action bar and set the ad layout's bottom margin.
 */
package com.jaldalia.genlang.acti_proto;

import androidx.navigation.Navigation;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldalia.genlang.R;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;

import app.core.FirstRunSetup;

import app.translate2.AdManager;
import app.translate2.AppHelper;
import app.translate2.AppRater;
import app.translate2.ListenerRegistry;
import app.translate2.MessageUtils;
import app.translate2.PrefsUtils;
import app.translate2.ResourceUtils;
import app.translate2.ScreenUtils;
import app.translate2.SpeechLanguageHelper;
import app.translate2.TextToSpeechManager;
import app.translate2.ViewUtils;

import app.base.ActivityCallbacks;

import config.AdVisibility;
import config.AppConfig;
import config.EventKey;

import data.EventListener;
import data.ParamMap;

public class acti_alpha extends ActivityCallbacks implements EventListener
{

	// ---------------- onEvent ---------------
	//region interaction with host


	@Override
	public void onEvent(ParamMap ev)
	{

		// On a change event in portrait with the keyboard up, the banner and action bar make room
		// for input; in any other case they come back.
		if(ev.has(EventKey.changed))
		{
			// These nested ifs have no else branches, so they act as one condition: the banner
			// must be enabled and getSelf() non-null.
			if(AppConfig.AdConfig.bannerEnabled)
			if(getSelf() != null)
			{
				boolean is_portrait = ScreenUtils.isPortrait(getSelf());
				boolean keyboard_up = AppConfig.KeyboardState.visible;


				if(keyboard_up && is_portrait)
				{
					AdManager.hideBanner(adBanner);
					if(AppConfig.ActivitySlot.currentFragment == fg_duo.class) hideBanner();
				}
				else
				{
					AdManager.showBanner(adBanner);
					if(AppConfig.ActivitySlot.currentFragment == fg_duo.class) showBanner();
				}
			}
		}



		if(ev.has(AdVisibility.ad_visi__set))
		if(!AppConfig.AppFlags.adsDisabled)
		if(getSelf() != null)
		{
			// The event value must be an Integer view visibility, since any other type throws
			// ClassCastException on this cast.
			adBanner.setVisibility((Integer)ev.get(AdVisibility.ad_visi__set));
		}


		if(ev.has("menu save mp3 done"))
		{
			String msg = ResourceUtils.getStringById(R.string.menu_save_audio__done);
			MessageUtils.showMessageAsync(getSelf(), msg);
		}


		// b_IntEditTextPreference leaves storing to its listeners: the number is kept as an int.
		if(ev.has("click_com__int_edit"))
		{
			PrefsUtils.putInt(ev.getString("key"), ev.getInt("value"));
			PrefsUtils.commitNow();
		}

	}

	//endregion






	// --------------------------- lifecycle -------------------------
	//region start, rotation




	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if(AppConfig.AdConfig.bannerEnabled)
		{
			// On phones the banner is only hidden, and only while fg_duo is current. On other
			// devices it is shown after every configuration change.
			if(ScreenUtils.isPhone(getSelf()))
			{
				if(AppConfig.ActivitySlot.currentFragment == fg_duo.class)
				{
					AdManager.hideBanner(adBanner);
				}
			}
			else
			{
				AdManager.showBanner(adBanner);
			}
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		FirstRunSetup.initFirstRun(this);
		FirstRunSetup.initSession(this);
		AppHelper.watchKeyboard(this, R.id.fr_main);
		// Registering here lets onEvent receive the events dispatched through ListenerRegistry.
		ListenerRegistry.addListener(this);


		// The same true flag goes to both the text-to-speech setup and the speech-language check,
		// each under its own key.
		boolean force_status_update = true;
		TextToSpeechManager.initEngines(new ParamMap(
				"tts - update listen status",    force_status_update
		));

		SpeechLanguageHelper.requestLanguageCheck(new ParamMap(
				"stt - update speak status",    force_status_update
		),"en");


		AppHelper.requestAudioFocus();

	}

	//endregion






	// --------------------------- menu -------------------------
	//region menu


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int     id  = item.getItemId();

		// Each handled item returns true and skips further handling, and any other id falls
		// through to the superclass.
		if(id == R.id.menu_screenshot__set_backgr)
		{
			Navigation.findNavController(getSelf(), R.id.nav_host).navigate(R.id.fg_screenshot_backgr);
			return true;
		}
		if(id == R.id.menu_share)
		{

			AppRater.shareAppLink(this);


			return true;
		}
		if(id == R.id.menu_make_shortcut)
		{
			// Passes the short app name resource for both string arguments of the shortcut.
			AppHelper.createShortcut(acti_alpha.class, "app_shortcut", R.string.app_short_name,   R.string.app_short_name, R.mipmap.sample_shortcut);

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	//endregion






	// ----------------------------------  helper methods  --------------------------------
	//region helpers



	public acti_alpha getSelf()
	{
		// Returns this activity, so the getSelf() != null checks above always pass.
		return this;
	}


	public void hideBanner()
	{
		getSupportActionBar().hide();
		ConstraintLayout adlayout = findViewById(R.id.adLayout);
		ViewUtils.setMarginsDp(adlayout, 0,0,0, 0);
	}


	public void showBanner()
	{
		getSupportActionBar().show();
		ConstraintLayout adlayout = findViewById(R.id.adLayout);
		// The bottom margin is the theme's ad_banner_height, which leaves room under the layout,
		// and hideBanner sets it back to 0.
		int margin_bottom = ResourceUtils.getThemeDimension(getSelf(), R.attr.ad_banner_height);
		ViewUtils.setMargins(adlayout, 0,0,0, margin_bottom);
	}

	//endregion


}
