/*
 * Large-text fragment whose content comes either from a pending "fg_big_text" event or from saved
 * prefs. onCreateView picks the source, then initEditor fills the EditText read-only and
 * applyStyle sets its animation, pixel size and typeface. Menu items change fontSize, animation or
 * editing and reapply the style. onDestroyView copies the typed text back into the fields and
 * saves them, so a later instance without a passed event reloads the same state.
 */
package com.jaldalia.lang.frag.fg_big_text;

import app.res.resources.AnimationLabels;
import app.res.resources.LayoutRes;
import app.res.ids.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.KeyListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import config.AdVisibility;
import config.AppConfig;
import config.EventKey;
import config.EventKeys;

import data.EventListener;
import data.ParamMap;

import app.translate2.AppHelper;
import app.translate2.ArrayUtils;
import app.translate2.ListenerRegistry;
import app.translate2.PrefsUtils;
import app.translate2.ViewUtils;

import lang.LangUtil;

/**
 * Text display, under the action bar, with adjustable size, animation and typeface. Ads are switched off
 * while it is attached and the screen is kept on while it is resumed. Its state persists through
 * PrefsUtils under keys starting with prefKeyPrefix.
 */
public class fg_big_text extends Fragment implements EventListener {

    private EditText editText;
    private KeyListener defaultKeyListener;
    private View rootView;
    public boolean restored = false;
    public boolean editing=false;
    /**
     * Maps each animation name used by cycleAnimation and the saved "anim" pref to the value
     * applyStyle passes to ViewUtils.startAnimation; any animation name must be a key here, since
     * applyStyle looks it up on every call.
     */
    public ParamMap animations = createAnimations();
    /**
     * Static, so every instance in the process shares one size that outlives each fragment; the
     * passed-event path keeps this value because it skips loadSettings.
     */
    public static int fontSize = 40;
    public int largeFontSize=60;
    /**
     * Step used by zoomIn and zoomOut; initEditor raises it to 20 on tablets.
     */
    public int fontStep=8;
    /**
     * saveSettings writes with the literal "fg_big_text__", which equals this prefix, so
     * loadSettings finds the saved keys only while the two stay equal.
     */
    public String prefKeyPrefix = "fg_big_text" + "__";
    public String text="hello !!!";
    public String animation="nothing";
    public String language="";
    /**
     * Passed to ViewUtils.setSelectionSafe on each applyStyle and persisted under the "cursor"
     * key.
     */
    public int cursorStyle=1000;

    private void bindViews(View v) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // disable ads
        AppConfig.AdConfig.bannerEnabled = false;
        // Both the flag and the event are set here; onDestroyView reverses both with true and
        // View.VISIBLE.
        ListenerRegistry.sendEvent(AdVisibility.ad_visi__set, View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            restored = true;
        }

        // enable options menu
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        // add menu bar
        inflater.inflate(LayoutRes.bigTextMenu, menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // reset container view (fragment)
        rootView = inflater.inflate(LayoutRes.fragmentBigText, container, false);

        ListenerRegistry.addListener(this);

        // check for passed params
        Boolean send = true;
        Boolean receive = false;
        ParamMap params;
        // On a non-empty reply the passed text and language replace the saved ones, and the map
        // records the request as executed. fontSize and cursorStyle are not loaded on this path,
        // so they keep the static value and the field default of 1000.
        params = ListenerRegistry.queryEvent("fg_big_text", send, EventKeys.executed, receive);
        if (!params.isEmpty()) {
            text = params.getString("text");
            language = params.getString("lang_xx");
            animation="nothing";
            params.putPairs(EventKeys.executed, send);

        } else {
            loadSettings();
        }

        // editor
        initEditor();
        // initEditor must run first because it assigns editText, which applyStyle dereferences.
        applyStyle();

        bindViews(rootView);

        AppConfig.ActivitySlot.currentFragment = this.getClass();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(ViewUtils.isDoubleClick()) {return;}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ListenerRegistry.removeListener(this);

        // Saves the fields, not the EditText, so the typed text is taken over first, as
        // setEditable(false) does; edits made while editing is still on are kept too.
        text = editText.getEditableText().toString();
        saveSettings();

        // re-enable ads
        AppConfig.AdConfig.bannerEnabled = true;
        ListenerRegistry.sendEvent(AdVisibility.ad_visi__set, View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();

        // Each handled item returns true; any other id falls through to the superclass.
        if (id == ViewIds.zoomInItem) {
            zoomIn();
            return true;
        }
        if (id == ViewIds.zoomOutItem) {
            zoomOut();
            return true;
        }
        if (id == ViewIds.animationItem) {
            cycleAnimation();
            return true;
        }
        if (id == ViewIds.editItem) {
            toggleEditing();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // keep screen on
        AppHelper.setKeepScreenOn(getHostActivity(), true);
    }

    @Override
    public void onPause() {
        // stop keeping screen on
        AppHelper.setKeepScreenOn(getHostActivity(), false);

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyStyle();
    }

    @Override
    public void onEvent(ParamMap event) {

        // size changed
        if (event.has(EventKey.changed) == true) {
            if (getHostActivity() == null) {return;}
        }
    }

    Activity getHostActivity() {
        return getActivity();
    }


    public void zoomIn() {
        // Clamped to 800. For example, 40 with the default step of 8 gives 48, and with the tablet
        // step of 20 it gives 60.
        fontSize = Math.min(fontSize + fontStep, 800);
        applyStyle();
    }

    public void zoomOut() {
        // Clamped to 8, so 12 with a step of 8 gives 8 rather than 4.
        fontSize = Math.max(fontSize - fontStep, 8);
        applyStyle();
    }

    public void toggleEditing() {
        editing =! editing;
        setEditable(editing);
    }

    public void cycleAnimation() {
        // Steps through the five animation names; the result is cast to String and must be a key
        // of animations for applyStyle.
        animation = (String) ArrayUtils.findNextAfterFirst(animation, "nothing", "pulsing", "flashing", "rotating", "yrotate");
        applyStyle();
    }

    public void applyStyle() {

        ViewUtils.startAnimation(editText, animations.getInt(animation));

        // Scaled by density before use and set in pixels. For example, a size of 40 at density 2.0
        // gives 80 pixels.
        int size = (int)(fontSize*ViewUtils.density);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        // A language with a custom font gets its typeface; any other language resets to
        // Typeface.DEFAULT, so a previous custom font does not remain.
        if (LangUtil.hasCustomFont(language)) {
            editText.setTypeface(LangUtil.getTypeface(language));
        } else {
            editText.setTypeface(Typeface.DEFAULT);
        }

        ViewUtils.setSelectionSafe(editText, cursorStyle);

    }


    // data
    public ParamMap createAnimations() {

        return new ParamMap(
                "nothing", AnimationLabels.nothingLabel,
                "pulsing", AnimationLabels.pulsingLabel,
                "flashing", AnimationLabels.flashingLabel,
                "rotating", AnimationLabels.rotatingLabel,
                "yrotate", AnimationLabels.yrotateLabel);
    }

    public void initEditor() {
        // Tablets get a step of 20 for zoomIn and zoomOut.
        if (AppConfig.KeyboardState.tablet) {
            largeFontSize=78;
            fontStep=20;
        }

        editText = rootView.findViewById(ViewIds.editText);
        editText.setText(text);
        // The original key listener is kept before setEditable(false) clears it; turning editing
        // on later restores typing from this saved listener.
        defaultKeyListener = editText.getKeyListener();
        setEditable(false);
    }

    public void loadSettings() {
        // These defaults, not the field initializers, apply when nothing has been saved: text
        // "HELLO !!!", size 30, animation "nothing", language "en".
        text = PrefsUtils.getString(prefKeyPrefix + "text", "HELLO !!!");
        fontSize = PrefsUtils.getInt(prefKeyPrefix + "fsize", 30);
        animation = PrefsUtils.getString(prefKeyPrefix + "anim", "nothing");
        language = PrefsUtils.getString(prefKeyPrefix + "lang_xx","en");
        cursorStyle = PrefsUtils.getInt(prefKeyPrefix + "cursor", 1000);
    }

    public void saveSettings() {
        PrefsUtils.putString("fg_big_text__" + "text", text);
        PrefsUtils.putInt("fg_big_text__" + "fsize", fontSize);
        PrefsUtils.putString("fg_big_text__" + "anim", animation);
        PrefsUtils.putString("fg_big_text__" + "lang_xx", language);
        PrefsUtils.putInt("fg_big_text__" + "cursor", cursorStyle);
        // Commits once after all five puts, so the values are written together.
        PrefsUtils.commitNow();
    }

    public void setEditable(boolean editable) {
        // Turning editing on restores the saved key listener and shows the cursor and keyboard.
        // Turning it off drops the listener, which makes the field read-only, and copies the typed
        // text into text before hiding the keyboard.
        if (editable==true) {
            editText.setKeyListener(defaultKeyListener);
            editText.setCursorVisible(true);
            ViewUtils.showKeyboard(editText);
        } else {
            editText.setKeyListener(null);
            editText.setCursorVisible(false);
            text = editText.getEditableText().toString();
            ViewUtils.hideKeyboard(getHostActivity(), editText);
        }
    }

}
