/*
 * Screen with two TranslatorWindow panels, stacked in portrait and side by side in landscape.
 * onCreateView inflates the layout and creates both panels. onPause saves each panel and onResume
 * restores it, and onResume also reloads the dictionary display flags from preferences. Menu items
 * swap the panels, reset the active one, store both texts as a card in the chat database, open a
 * big-text screen, or capture the view as an image. Activity results arrive as events through
 * ListenerRegistry and go to both panels, and the document request sent by pickImage ends in
 * loadImage.
 */
package com.jaldalia.genlang.frag.fg_duo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.jaldalia.genlang.R;

import app.core.ChatDb;
import app.core.TextCleaner;
import app.translate.TranslatorWindow;

import app.translate2.AppHelper;
import app.translate2.DbUtil;
import app.translate2.FileCopier;
import app.translate2.ListenerRegistry;
import app.translate2.LocaleFlags;
import app.translate2.MessageUtils;
import app.translate2.PrefsUtils;
import app.translate2.ScreenUtils;
import app.translate2.TextToSpeechManager;
import app.translate2.ThemeColors;
import app.translate2.TimeUtils;
import app.translate2.ViewUtils;

import config.AppConfig;
import config.EventKeys;
import config.ExtraKeys;

import data.EventListener;
import data.ParamMap;

public class fg_duo extends Fragment implements EventListener
{
	/**
	 * Index 0 holds the panel built as leftPanel and index 1 the rightPanel; both stay null until
	 * createPanels runs in onCreateView.
	 */
	public TranslatorWindow[] panels = {null,null};

	/**
	 * Static, so once any instance has resumed it stays false for later fg_duo instances in the
	 * same process.
	 */
	public static boolean firstResume = true;

	public static boolean panelsSwapped = false;

	/**
	 * Static flags shared by every instance; loadDictPrefs reloads them on each resume, with true
	 * as the default.
	 */
	public static boolean showDefinitions 		= true;
	public static boolean showPhonetics 		= true;
	public static boolean showTranslations 		= true;
	public static boolean showSuggestions 		= true;


	public View fragmentView;

	public LinearLayout rootLayout;





	// ----------------- function overrides host ----------------
	//region lifecycle methods called by an activity


	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
	}



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so this fragment receives events from onCreate
		// to onDestroy, including while it has no view.
		ListenerRegistry.addListener(this);
		setHasOptionsMenu(true);
		// Keeps the soft keyboard hidden when the screen opens; this needs the host activity,
		// which is attached by onCreate.
		getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}



	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_fg_duo, menu);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Records the orientation before the layout is built, and updateOrientation sets the same
		// field again just below.
		AppConfig.KeyboardState.portrait = ScreenUtils.isPortrait(getHostActivity());

		fragmentView = inflater.inflate(R.layout.fragment_duo, container, false);
		rootLayout = fragmentView.findViewById(R.id.lila_fg_translate);


		updateOrientation();

		createPanels(false);


		// Marks fg_duo as the current fragment, which acti_alpha checks before it hides or shows
		// the banner.
		AppConfig.ActivitySlot.currentFragment = this.getClass();
		return fragmentView;
	}



	@Override
	public void onDestroy()
	{
		ListenerRegistry.removeListener(this);
		super.onDestroy();
	}



	@Override
	public void onDestroyView()
	{
		onPrepare();

		// Requires createPanels to have run, and the next onCreateView builds new panels.
		panels[0].destroy();
		panels[1].destroy();

		super.onDestroyView();
	}



	@Override
	public void onDetach()
	{
		super.onDetach();
		TextToSpeechManager.stopSpeech();
	}


	//endregion



	// ----------------- function overrides menu ----------------
	//region  menu



	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.menu_swap)        			{ swapPanels(); return true; }
		if (id == R.id.menu_reset)        			{ resetActivePanel(); return true; }
		if (id == R.id.menu_translate__save_card)	{ saveCard(); return true; }
		if (id == R.id.menu_translate__big_text)	{ showBigText(); return true; }
		if (id == R.id.menu_load_image)        		{ pickImage(); return true; }
		if (id == R.id.menu_save_image)        		{ saveScreenshot(); return true; }



		return super.onOptionsItemSelected(item);
	}

	//endregion





	// ---------------------- start / stop panel ----------------------
	//region lifecycle of the two word panels

	@Override
	public void onPause()
	{
		// Each panel saves its own state before speech stops, and onResume restores them in the
		// same order.
		panels[0].saveAndStop();
		panels[1].saveAndStop();

		TextToSpeechManager.stopSpeech();

		super.onPause();
	}



	@Override
	public void onResume()
	{


		super.onResume();
		// Reloads the flags before the panels restart, so the restored panels start with the
		// current preference values.
		loadDictPrefs();

		panels[0].restoreAndStart();
		panels[1].restoreAndStart();


		// Cleared after the first full resume and, being static, it stays false for the rest of
		// the process.
		firstResume = false;
		ViewUtils.isDoubleClick();
	}


	//endregion



	// ------------------------- notification receiver --------------------------
	//region handle the events


	@Override
	public void onEvent(ParamMap ev)
	{

		if(ev.has(ExtraKeys.new_data_tag))
		{
			int requestCode =  ev.getInt(ExtraKeys.request_code);
			int resultCode  =  ev.getInt(ExtraKeys.result_code);
			Intent data		= (Intent)ev.get(ExtraKeys.intent);


			// A result without an Intent is dropped before any panel sees it.
			if(data == null) return;


			// Every result goes to both panels, whatever its request code.
			for(int i=0; i<2; i++)
			{
				panels[i]. handleActivityResult(requestCode, resultCode, data);
			}


			// result of the document request sent by pickImage()
			if(resultCode == Activity.RESULT_OK) {
				// 50 is the request code pickImage passes to createDocument, so data.getData() is
				// the URI of the document created there.
				if (requestCode == 50) {
					this.loadImage(data.getData());
				}
			}
		}
	}

	Activity getHostActivity(){ return getActivity();}

	//endregion



	// ----------------------------------  helper methods  --------------------------------
	//region helpers


	public String getPanelLang(int panel)
	{
		return panels[panel].langCode;
	}



	public int getSelectedPanel()
	{
		// Returns -1 when neither panel has fromHere set, and if both do, panel 1 wins because its
		// check runs last.
		int result = -1;
		if(panels[0].fromHere) result = 0;
		if(panels[1].fromHere) result = 1;

		return result;
	}



	public String getPanelText(int panel)
	{
		return panels[panel].getInputText();
	}



	public void saveCard()
	{
		// Copies the empty database asset only when no database exists, so stored cards are kept.
		if(!DbUtil.databaseExists()) DbUtil.copyAsset("app_empty.db");
		DbUtil.initOnce();

		String lang1 	= getPanelLang(0);
		String lang2 	= getPanelLang(1);

		String text1 	= TextCleaner.clean(getPanelText(0));
		String text2 	= TextCleaner.clean(getPanelText(1));

		Long time = TimeUtils.now();


		// Both cleaned texts must be non-empty, otherwise no card is stored and no toast is shown.
		if(text1.isEmpty() || text2.isEmpty()) return;


		int selectedPanel = getSelectedPanel();

		// The panel marked fromHere goes first. With selectedPanel 1 the order is lang2,
		// lang1, text2, text1. With -1, nothing is inserted or shown.
		if(selectedPanel==0)ChatDb.insertChat(time,selectedPanel, lang1,lang2, text1,text2);
		if(selectedPanel==1)ChatDb.insertChat(time,selectedPanel, lang2,lang1, text2,text1);

		if(selectedPanel==0) MessageUtils.showToastText(getHostActivity(), LocaleFlags.getStringOrEmpty(R.string.ce_inserted_card) + " :\n" + text1) ;
		if(selectedPanel==1) MessageUtils.showToastText(getHostActivity(), LocaleFlags.getStringOrEmpty(R.string.ce_inserted_card) + " :\n" + text2) ;

	}



	public void pickImage()
	{
		// Opens a create-document picker for a JPEG with a generated screenshot name, and the
		// result returns through onEvent with request code 50.
		FileCopier.createDocument(getHostActivity(), FileCopier.screenshotFileName(), "image/jpeg", 50);
	}



	public void loadDictPrefs()
	{
		showDefinitions 	= PrefsUtils.getBoolean("dict__defin", true);
		showTranslations 	= PrefsUtils.getBoolean("dict__trans", true);
		showPhonetics 		= PrefsUtils.getBoolean("dict__phonet", true);
		showSuggestions 	= PrefsUtils.getBoolean("dict__suggest", true);
	}



	public void onPrepare()
	{

	}


	//endregion



	// --------------------------------------  draw window --------------------------------
	//region update / load

	public void loadImage(Uri image)
	{
		// Writes an image of fragmentView to the given URI; the tiled background is set only for
		// the capture and removed right after.
		fragmentView.setBackground(ThemeColors.createTiledBgDrawable());
		AppHelper.saveScreenshot(getHostActivity(), fragmentView, image);
		fragmentView.setBackground(null);

	}


	//endregion



	// ---------------------------------   screen orientation changes -------------------------------------
	//region adapt layout to portrait/landscape rotation


	void updateOrientation()
	{
		// The assignment inside the condition stores the current orientation in
		// KeyboardState.portrait and branches on it: portrait stacks the panels vertically,
		// landscape puts them side by side.
		if(AppConfig.KeyboardState.portrait = ScreenUtils.isPortrait(getHostActivity()))
		{
			rootLayout.setOrientation(LinearLayout.VERTICAL);
		}
		else
		{
			rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		}
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);


		updateOrientation();
	}




	//endregion


	// ---------------------------------   on SC button click -------------------------------------
	//region save screenshot

	public void saveScreenshot()
	{
		// Same background step as loadImage, but the capture is handed to shareScreenshot instead
		// of being written to a URI.
		fragmentView.setBackground(ThemeColors.createTiledBgDrawable());
		AppHelper.shareScreenshot(getHostActivity(), fragmentView, true, "");
		fragmentView.setBackground(null);
	}


	//endregion





	// --------------------------  functional methods ------------------------------



	public void createPanels( boolean addFirstTask)
	{
		TranslatorWindow leftPanel = new TranslatorWindow();
		TranslatorWindow rightPanel = new TranslatorWindow();

		panels[0] = leftPanel;
		panels[1] = rightPanel;


		// Each panel is attached with its index before either one binds its views.
		leftPanel.attach(this, 0);
		rightPanel.attach(this, 1);


		leftPanel.bindViews();
		rightPanel.bindViews();
	}




	public void setPanelVisibility(int panel, boolean show)
	{
		// Any panel value other than 1 selects the first window.
		int rid = panel == 1 ? R.id.trans_window__2 : R.id.trans_window__1;
		RelativeLayout rl = getView().findViewById(rid);

		if(show)
		{
			if(AppConfig.KeyboardState.portrait) rl.setVisibility(View.VISIBLE);
			if(!AppConfig.KeyboardState.portrait) rl.setVisibility(View.VISIBLE);
		}
		else
		{
			if(AppConfig.KeyboardState.portrait)          rl.setVisibility(View.GONE);
			if(!AppConfig.KeyboardState.portrait)         rl.setVisibility(View.GONE);
		}

		rl.requestLayout();
	}




	public void showBigText()
	{
		// Joins panel 0's input, a line with "=", and panel 1's input; for example "hi" and "hola"
		// give "hi\n=\nhola".
		String big_text = panels[0].getInputText() + "\n=\n" + panels[1].getInputText();

		// The text is dispatched as an event with language "en" before the navigation below opens
		// the big-text screen.
		ListenerRegistry.dispatchEvent("fg_big_text",  true, "text", big_text, "lang_xx", "en", EventKeys.executed, false);


		Navigation.findNavController(getHostActivity(), R.id.nav_host).navigate(R.id.fg_big_text);

	}




	public void resetActivePanel()
	{
		// Uses the static TranslatorWindow.activeIndex, which must be 0 or 1 to index panels.
		panels[TranslatorWindow.activeIndex].resetAndFocus();
	}




	public void swapPanels()
	{
		// skip while a panel is being dragged
		if(panels[0].dragging || panels[1].dragging) return;

		panelsSwapped = !panelsSwapped;

		// Each panel saves its state into the other's slot and then loads its own slot, so the two
		// contents trade places; panelsSwapped flips on each swap.
		panels[0].saveState(1);
		panels[1].saveState(0);


		// swap states and indexes
		panels[0].loadState(0);
		panels[1].loadState(1);

		/* refresh both panels */
		panels[0].taskThread.requestCommit();
		panels[1].taskThread.requestCommit();

		panels[0].refreshUi();
		panels[1].refreshUi();

		panels[0].taskThread.requestCommit();
		panels[1].taskThread.requestCommit();





		// fade both panels in
		RelativeLayout window1 = getView().findViewById(R.id.trans_window__1);
		RelativeLayout window2 = getView().findViewById(R.id.trans_window__2);


		// Both windows fade in after the swap, so the change is visible on both sides.
		ViewUtils.startAnimation(window1,R.anim.anim_fade_in_600);
		ViewUtils.startAnimation(window2,R.anim.anim_fade_in_600);

	}






}
