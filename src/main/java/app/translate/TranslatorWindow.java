/*
 * Runs one of the two translation panels that a fg_duo fragment hosts, found through a weak parent
 * reference and told apart by windowIndex 0 or 1. Each panel keeps its text, language, voice and
 * dictionary HTML in preferences under "side_#__..." keys with its index; saveAndStop and
 * restoreAndStart bracket pause and resume. Results from the panel's TranslationWorker reach
 * onTranslationResult, which puts the translated text into the other panel and builds dictionary
 * HTML for both. The static activeIndex marks which panel is active. The touch listeners tell taps
 * from long drags, and a drag hides the other panel until it ends.
 */
package app.translate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.navigation.Navigation;

import com.jaldalia.genlang.R;
import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.classes.acti_receiver;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;
import com.jaldalia.genlang.frag.fg_duo.lila_scrollview_windo;

import config.AppConfig;
import config.EventKeys;
import config.EventKey;
import config.NavEvent;
import config.RawResources;
import config.RequestKey;

import data.EventListener;
import data.ParamMap;
import data.SpeechParams;
import app.work.Worker;

import app.translate2.AdManager;
import app.translate2.AppHelper;
import app.translate2.AppRater;
import app.translate2.AudioCacheHelper;
import app.translate2.Clipboard;
import app.translate2.TimeUtils;
import app.translate2.FileCopier;
import app.translate2.HtmlExporter;
import app.translate2.ListenerRegistry;
import app.translate2.LocaleFlags;
import app.translate2.MessageUtils;
import app.translate2.PrefsUtils;
import app.translate2.ResourceUtils;
import app.translate2.SpeechLanguageHelper;
import app.translate2.StringUtils;
import app.translate2.TextToSpeechManager;
import app.translate2.ThemeColors;
import app.translate2.TransUtil;
import app.translate2.ViewUtils;

import lang.LangUtil;

import app.core.TextCleaner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class TranslatorWindow implements EventListener {

    /**
     * Shared by both panels. isActive compares it with windowIndex. It moves on input focus, on a
     * speech result, and in loadState when the saved focus flag is set.
     */
    public static int activeIndex = 0;
    /**
     * Shared by both panels so that a second tap on the speak button for the same language stops
     * speech instead of starting it again.
     */
    public static String lastSpokenLang = "";
    /**
     * Set after a speech result or a language change. restoreAndStart clears it and requests a
     * translation, but only on the side where fromHere is true.
     */
    protected boolean needsRefocus = false;
    /**
     * setLoading compares against this flag so that it posts a UI update only when the state
     * really changes.
     */
    protected boolean loadingVisible = false;
    /**
     * Alpha that updateButtonsEnabled gives the voice and speak buttons when ttsStatus is 1.
     */
    protected float disabledAlpha = 0.4f;

    protected Long lastUpdate = 0L;
    /**
     * True from startDrag until endDrag or a Back event. While set, onEvent does not bring the
     * toolbar back and the touch listeners do not start another drag.
     */
    public boolean dragging = false;
    /**
     * Work deferred until the keyboard becomes visible. onEvent consumes it once and branches on
     * focusAction.
     */
    protected boolean focusPending = false;

    /**
     * 0 comes from focusInput (scroll to top, then cursor to end), 1 from a long click on the
     * input (resume input), and 2 from a tap on the input (scroll to top, then restore the
     * cursor).
     */
    protected int focusAction = 0;
    /**
     * focusInput sets this to false and showKeyboard sets it back to true 25 ms later. In between,
     * InputTouchListener ignores touches.
     */
    protected boolean inputEnabled = true;
    public EditText inputField;
    /**
     * Starts true on each touch of the input and stays true only while movement stays under 10
     * scaled units on both axes. onInputLongClick reads it.
     */
    protected boolean touchActive = false;

    /**
     * Each touch listener has its own pressed flag: this one for the scroll view, pressing for the
     * web view and pressedInput for the input field. Each flag is set on down, cleared on up, and
     * required before a drag can start.
     */
    protected boolean longPressing = false;
    protected boolean pressing = false;
    protected boolean pressedInput = false;
    /**
     * The last translation response. buildTranslationHtml reads it, and clearInput replaces it
     * with an empty map.
     */
    public ParamMap result = new ParamMap();

    /**
     * Holds the detected language code when autoDetect is on. updateLang fills it from the
     * picker's answer and resets it to "en" when a fixed language is chosen.
     */
    public String autoLangCode = "en";
    public boolean autoDetect = false;
    /**
     * May hold "auto" after the picker; showTranslation then replaces it with the detected code.
     */
    public String langCode = "en";
    /**
     * Text last put into the field through setInputText. saveState stores the live field text
     * instead, so edits that were never submitted survive.
     */
    public String sourceText = "";
    public String phonetic = "";
    public String suggestion = "";
    /**
     * Dictionary HTML. It is escaped when saved and unescaped in loadState.
     */
    public String dictionary = "";
    /**
     * Both flags are recomputed from langCode in loadState, reloadVoice and showSuggestion.
     */
    public boolean rtlLayout = false;
    public boolean customFont = false;
    /**
     * -1 until updateSttStatus runs. updateSpeakAlpha gives full opacity only for the value 1.
     */
    private int sttStatus = -1;
    /**
     * -1 until updateEngineStatus runs. Only the value 1 disables the speak and voice buttons, so
     * -1 leaves them enabled.
     */
    private int ttsStatus = -1;
    /**
     * True on the side whose text was the source of the last translation. onTranslationResult sets
     * it here, and showTranslation clears it on the other side.
     */
    public boolean fromHere = false;
    public boolean restoring = false;
    /**
     * Speech settings for this panel. reloadVoice rebuilds them for the current language and
     * updateVoice replaces them with the picker's choice.
     */
    public SpeechParams voice = new SpeechParams(RawResources.src_net, "en");
    /**
     * updateFlagIcon does nothing until the current time passes this value. updateLangButtons
     * moves it 4000 ms ahead in auto-detect mode.
     */
    long flagExpiry = 0;
    public WebView webView;
    public lila_scrollview_windo scrollView;
    public TranslationWorker taskThread;
    /**
     * Weak so the panel does not keep the fragment reachable. Most accessors dereference it
     * without a null check, so attach must run before them.
     */
    public WeakReference parentRef = null;
    /**
     * Chooses the root view id, the preference side, and the request codes 100 + index and 30 +
     * index.
     */
    public int windowIndex = 0;
    private FrameLayout frameLayout;
    private RelativeLayout rootLayout;
    private LinearLayout toolbarLayout;
    private LinearLayout suggestionBar;
    private LinearLayout controlsLayout;

    private ImageButton speechInputButton;
    private ImageButton speakButton;
    private ImageButton voiceButton;
    private ImageButton menuButton;
    private ImageView flagImage;
    private ImageView clearImage;
    private ImageView loadingImage;
    private Button langButton;
    private TextView suggestionText;

    // Save/restore
    public static void saveLangPair(String text1, String lang1, String text2, String lang2) {
        // Writes a complete state for both sides. Side 0 gets text1 with the from-here, focus and
        // pending-translation flags set, and side 1 gets text2 with them cleared, so the next
        // restoreAndStart requests a translation on side 0. Phonetics, suggestions and dictionary
        // are emptied, and each voice is reset to default network parameters for its language.
        PrefsUtils.putStringForKey("side_#__lang_txt",   0, text1);
        PrefsUtils.putStringForKey("side_#__lang_pho",   0, "");
        PrefsUtils.putStringForKey("side_#__lang_xx",    0, lang1);
        PrefsUtils.putStringForKey("side_#__lang_sugg",  0, "");
        PrefsUtils.putStringForKey("side_#__lang_dict",  0, "");
        PrefsUtils.putBooleanForKey("side_#__from_here",  0, true);
        PrefsUtils.putBooleanForKey("side_#__focus_has",  0, true);
        PrefsUtils.putBooleanForKey("side_#__todo_trans", 0, true);
        PrefsUtils.putBooleanForKey("side_#__lang_auto_is", 0, false);
        PrefsUtils.putStringForKey("side_#__lang_auto_xx", 0, "en");
        PrefsUtils.putStringForKey("side_#__voice", 0, new SpeechParams(RawResources.src_net, lang1).serialize());

        PrefsUtils.putStringForKey("side_#__lang_txt",   1, text2);
        PrefsUtils.putStringForKey("side_#__lang_pho",   1, "");
        PrefsUtils.putStringForKey("side_#__lang_xx",    1, lang2);
        PrefsUtils.putStringForKey("side_#__lang_sugg",  1, "");
        PrefsUtils.putStringForKey("side_#__lang_dict",  1, "");
        PrefsUtils.putBooleanForKey("side_#__from_here",  1, false);
        PrefsUtils.putBooleanForKey("side_#__focus_has",  1, false);
        PrefsUtils.putBooleanForKey("side_#__todo_trans", 1, false);
        PrefsUtils.putBooleanForKey("side_#__lang_auto_is", 1, false);
        PrefsUtils.putStringForKey("side_#__lang_auto_xx", 1, "en");
        PrefsUtils.putStringForKey("side_#__voice", 1, new SpeechParams(RawResources.src_net, lang2).serialize());
        // A single commit covers all twenty-two writes above.
        PrefsUtils.commitNow();
    }

    public void loadState(int side) {
        // Reads back the keys that saveState writes. Any key that is missing falls back to an
        // empty string, "en" for the language, or false.
        sourceText = PrefsUtils.getStringForKey("side_#__lang_txt", side, "");
        phonetic = PrefsUtils.getStringForKey("side_#__lang_pho", side, "");
        langCode = PrefsUtils.getStringForKey("side_#__lang_xx", side, "en");
        dictionary = PrefsUtils.getStringForKey("side_#__lang_dict", side, "");
        suggestion = PrefsUtils.getStringForKey("side_#__lang_sugg", side, "");
        fromHere = PrefsUtils.getBooleanForKey("side_#__from_here", side, false);
        boolean hadFocus = PrefsUtils.getBooleanForKey("side_#__focus_has", side, false);
        dictionary = StringUtils.unescape(dictionary);
        autoDetect = PrefsUtils.getBooleanForKey("side_#__lang_auto_is", side, false);
        autoLangCode = PrefsUtils.getStringForKey("side_#__lang_auto_xx", side, "");
        // Restores the serialized voice, passing the current language and "inet_engine" along with
        // the stored string.
        voice.load(PrefsUtils.getStringForKey("side_#__voice", side, ""), langCode, "inet_engine");
        rtlLayout = TransUtil.isRtl(langCode);
        customFont = LangUtil.hasCustomFont(langCode);
        // A side whose focus flag is false leaves activeIndex unchanged. If both sides were saved
        // as focused, the one loaded last wins.
        if (hadFocus)
            activeIndex = windowIndex;
    }

    public void saveState(int side) {
        // Takes the text from the live field, not sourceText. The focus flag comes from isActive
        // and the pending-translation flag from the worker, so restoreAndStart can resume both.
        PrefsUtils.putStringForKey("side_#__lang_txt", side, getInputText());
        PrefsUtils.putStringForKey("side_#__lang_pho", side, phonetic);
        PrefsUtils.putStringForKey("side_#__lang_xx", side, langCode);
        PrefsUtils.putStringForKey("side_#__lang_sugg", side, suggestion);
        PrefsUtils.putStringForKey("side_#__lang_dict", side, StringUtils.escape(dictionary));
        PrefsUtils.putBooleanForKey("side_#__from_here", side, fromHere);
        PrefsUtils.putBooleanForKey("side_#__focus_has", side, isActive());
        PrefsUtils.putBooleanForKey("side_#__todo_trans", side, isTaskRunning());
        PrefsUtils.putBooleanForKey("side_#__lang_auto_is", side, autoDetect);
        PrefsUtils.putStringForKey("side_#__lang_auto_xx", side, autoLangCode);
        PrefsUtils.putStringForKey("side_#__voice", side, voice.serialize());
        PrefsUtils.commitNow();
    }

    public void saveAndStop() {
        // Saving must come first, because isTaskRunning reads the worker's pending state before
        // stopTask finishes it.
        saveState(windowIndex);
        stopTask();
    }

    public void restoreAndStart() {
        // loadState must precede refreshUi, because refreshUi pushes the loaded text, suggestion
        // and dictionary into the views. startTask must come before the branches below, which call
        // taskThread.requestTranslation.
        loadState(windowIndex);
        refreshUi();
        startTask();
        // Picks up answers from the language and voice pickers that were posted while this panel
        // was paused.
        updateLang();
        updateVoice();
        // Text shared into the app goes only to the active panel and is then emptied, so it is
        // used once.
        if (!acti_receiver.sharedText.isEmpty() && isActive()) {
            inputField.requestFocus();
            setInputText(acti_receiver.sharedText);
            taskThread.requestTranslation();
            acti_receiver.sharedText = "";
        }
        // Follows a speech result or a language change. It applies only on the source side.
        if (needsRefocus && fromHere) {
            needsRefocus = false;
            inputField.requestFocus();
            taskThread.requestTranslation();
        }
        // Resumes a translation that was still pending when the state was saved.
        if (PrefsUtils.getBooleanForKey("side_#__todo_trans", windowIndex, false)) {
            inputField.requestFocus();
            taskThread.requestTranslation();
        }
        restoring = false;
        ViewUtils.refreshSystemUi();
    }

    public void attach(fg_duo parent, int index) {
        // Must be called before bindViews or any other method that reaches the parent.
        parentRef = new WeakReference<>(parent);
        windowIndex = index;
    }

    public void startTask() {
        // A new worker is created on every start; stopTask finishes the previous one. The worker
        // is named after the panel index.
        taskThread = new TranslationWorker();
        taskThread.setup(getParentWindow(), "task_windo_" + windowIndex);
        taskThread.setHost(this);
        taskThread.start();
    }

    public void stopTask() {
        taskThread.finish();
    }

    public void destroy() {
        // Unregisters from events first, then finishes the worker if one was ever started.
        ListenerRegistry.removeListener(this);
        Worker worker = taskThread;
        if (worker != null)
            worker.finish();
    }

    public void bindViews() {
        // Registers for onEvent. Index 1 binds trans_window__2 and any other index binds
        // trans_window__1.
        ListenerRegistry.addListener(this);
        int rootId = windowIndex == 1 ? R.id.trans_window__2 : R.id.trans_window__1;
        rootLayout = getRootView().findViewById(rootId);
        frameLayout = rootLayout.findViewById(R.id.frame_window);
        toolbarLayout = rootLayout.findViewById(R.id.lila_window_toolbar);
        suggestionBar = rootLayout.findViewById(R.id.lila_suggestion);
        controlsLayout = rootLayout.findViewById(R.id.lila_window_controls);
        scrollView = rootLayout.findViewById(R.id.scroll_window);
        speechInputButton = rootLayout.findViewById(R.id.btn_speech_input);
        speakButton = rootLayout.findViewById(R.id.btn_listen);
        voiceButton = rootLayout.findViewById(R.id.btn_voice);
        menuButton = rootLayout.findViewById(R.id.btn_window_menu);
        flagImage = rootLayout.findViewById(R.id.img_flag);
        inputField = rootLayout.findViewById(R.id.edit_window);
        suggestionText = rootLayout.findViewById(R.id.tv_suggestion);
        clearImage = rootLayout.findViewById(R.id.img_clear);
        loadingImage = rootLayout.findViewById(R.id.img_loading);
        langButton = rootLayout.findViewById(R.id.btn_lang);
        webView = rootLayout.findViewById(R.id.webview_dict);
        // Hidden at the start to match loadingVisible being false, so the first setLoading(false)
        // stays a no-op.
        loadingImage.setVisibility(View.GONE);

        menuButton.setOnClickListener(new MenuClickListener());
        speechInputButton.setOnClickListener(new SpeechInputClickListener());
        speakButton.setOnClickListener(new SpeakClickListener());
        voiceButton.setOnClickListener(new VoiceClickListener());
        suggestionBar.setOnClickListener(new SuggestionClickListener());
        langButton.setOnClickListener(new LangClickListener());
        speakButton.setOnLongClickListener(new LongPressListener());
        webView.setOnTouchListener(new WebTouchListener());
        inputField.setOnTouchListener(new InputTouchListener());
        scrollView.setOnTouchListener(new ScrollTouchListener());
        inputField.setOnFocusChangeListener((view, hasFocus) -> onInputFocusChange(view, hasFocus));
        inputField.setOnLongClickListener(view -> onInputLongClick(view));
        // Sets the dictionary WebView's default font size to 10.
        webView.getSettings().setDefaultFontSize(10);
        ThemeColors.applyThemeToTree(rootLayout);
        ViewUtils.applyTextColor(inputField, ThemeColors.textColor);
    }

    // Request codes: 100 + window index for speech input, 30 + window index for saving audio
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Speech input is started with request code
        // windowIndex + 100 (see SpeechInputClickListener), so subtracting 100 lets each of the two
        // windows handle only its own result. Only the first recognition candidate is used.
        if (resultCode == Activity.RESULT_OK && (requestCode == 100 || requestCode == 101) && requestCode - 100 == windowIndex) {
            ArrayList<String> results = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results.size() > 0) {
                // A new recognized text starts with empty phonetics, suggestion and dictionary,
                // and makes this side the active source side.
                String spoken = sourceText = results.get(0);
                phonetic = "";
                suggestion = "";
                dictionary = "";
                activeIndex = windowIndex;
                fromHere = true;
                getOtherWindow().fromHere = false;
                inputField.requestFocus();
                inputField.setText(spoken);
                saveState(windowIndex);
                // Clears the other side's saved focus flag so that a later restore activates this
                // side alone.
                PrefsUtils.putBooleanForKey("side_#__focus_has", otherIndex(windowIndex), false);
                PrefsUtils.commitNow();
                // Makes restoreAndStart focus this field and request a translation, because
                // fromHere is now true.
                needsRefocus = true;
            }
        }
        // Request codes 30 and 31 come from saveAudio (windowIndex + 30). The intent data is the
        // document the user picked for the audio file. The engine choice matches
        // SpeakClickListener's first branch.
        if (resultCode == Activity.RESULT_OK && (requestCode == 30 || requestCode == 31) && requestCode - 30 == windowIndex) {
            Uri target = intent.getData();
            String text = getInputText();
            if (voice.engine.equals("inet_engine") && TransUtil.isLangAvailable(langCode))
                AudioCacheHelper.saveAudio(getActivity(), text, langCode, target, true);
            else
                TextToSpeechManager.saveToAppCache(text, voice, target, new ParamMap("menu save mp3 done", Boolean.TRUE));
        }
    }

    @Override
    public void onEvent(ParamMap event) {
        // On a keyboard state change with autoHideToolbar on, the toolbar is hidden while the
        // keyboard shows and comes back when it hides, unless a drag is under way.
        if (event.has(EventKey.changed)) {
            if (AppConfig.KeyboardState.autoHideToolbar) {
                if (AppConfig.KeyboardState.visible)
                    setToolbarVisible(false);
                else if (!dragging)
                    setToolbarVisible(true);
            }
            if (AppConfig.KeyboardState.visible) {
                // Consumed once. The scroll to top at 200 ms runs before the cursor step at 500
                // ms, after the keyboard has had time to resize the layout.
                if (focusPending) {
                    focusPending = false;
                    if (focusAction == 0) {
                        new Handler().postDelayed(this::scrollTopBeforeSelect, 200);
                        new Handler().postDelayed(this::moveCursorToEnd, 500);
                    }
                    if (focusAction == 1)
                        ViewUtils.resumeInput(getActivity(), inputField);
                    if (focusAction == 2) {
                        new Handler().postDelayed(this::scrollTopBeforeCursor, 200);
                        new Handler().postDelayed(this::restoreCursor, 500);
                    }
                }
            } else {
                ViewUtils.refreshSystemUi();
            }
        }
        // The status events only refresh state: speech input sets the button alpha, and
        // text-to-speech enables or disables the speak and voice buttons.
        if (event.has("stt - update speak status")) {
            updateSttStatus();
            updateSpeakAlpha();
        }
        if (event.has("tts - update listen status")) {
            updateEngineStatus();
            updateButtonsEnabled();
        }
        // Back while dragging ends drag mode the same way a tap does. The hidden panel and toolbar
        // are only restored when isResumed() holds.
        if (event.has(NavEvent.back_click) && dragging) {
            dragging = false;
            if (getParentWindow() != null && getParentWindow().isResumed()) {
                setOtherPanel(otherIndex(windowIndex), true);
                setToolbarVisible(true);
                scheduleScrollTop();
                ViewUtils.refreshSystemUi();
            }
        }
    }

    /**
     * This listener starts speech recognition. The request code windowIndex + 100 is
     * matched in handleActivityResult. It returns early when showNotAvailableToast reports true.
     */
    private class SpeechInputClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TextToSpeechManager.stopSpeech();

            if (MessageUtils.showNotAvailableToast(getActivity()))
                return;

            // The prompt is the localized prompt text with the language's display name on a second
            // line.
            String prompt = LocaleFlags.getStringOrEmpty(R.string.speech_prompt)
                    + "\n"
                    + LocaleFlags.languageMap.getMap(langCode).getString("name");

            SpeechLanguageHelper.startSpeechRecognitionFor(
                    getActivity(), langCode, prompt, windowIndex + 100);
        }
    }

    private class SpeakClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // If the language matches the last one spoken and stopIfBusy reports true, that tap
            // only stops the speech. Otherwise the language is recorded and any other speech is
            // stopped before speaking.
            if (TranslatorWindow.lastSpokenLang.equals(langCode) && TextToSpeechManager.stopIfBusy())
                return;

            TranslatorWindow.lastSpokenLang = langCode;
            TextToSpeechManager.stopIfBusy();

            // Text that is empty after cleaning produces no speech.
            String raw = TextCleaner.clean(inputField.getText().toString());
            if (raw.isEmpty())
                return;

            AppHelper.autoLowerVolume(0.5f, 3, 15, 5);

            // The network audio cache is used when the voice engine is "inet_engine" and the
            // language is available. Otherwise local speech is used if the engine or the locale
            // supports the language, with network audio as the last fallback. If none of these
            // holds, nothing plays.
            if (voice.engine.equals("inet_engine") && TransUtil.isLangAvailable(langCode))
                AudioCacheHelper.loadAudioAsync(raw, langCode);
            else {
                if (TextToSpeechManager.isLanguageAvailableOn(langCode, voice.engine))
                    TextToSpeechManager.speak(raw, voice, null);
                else if (TextToSpeechManager.isLocaleSupported(langCode))
                    TextToSpeechManager.speak(raw, voice, null);
                else if (TransUtil.isLangAvailable(langCode))
                    AudioCacheHelper.loadAudioAsync(raw, langCode);
            }
        }
    }

    private class VoiceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Posts a request with executed false before navigating to the voice picker.
            // updateVoice later takes the matching event once the picker has marked it executed
            // true.
            ListenerRegistry.dispatchEvent(
                    "fg_tts_voice_xsel",     true,
                    "l_window change voice", true,
                    "side",                  windowIndex,
                    "voice",                 voice,
                    EventKeys.executed,      false);
            Navigation.findNavController(getActivity(), R.id.nav_host)
                    .navigate(R.id.fg_tts_voice_xsel);
        }
    }

    private class MenuClickListener implements View.OnClickListener {

        /**
         * Each id is tested on its own and the method always returns false, so the popup's default
         * handling continues after the action.
         */
        private boolean handleMenuItem(MenuItem item) {
            int id = item.getItemId();

            if (id == R.id.menu_copy)
                copyText();
            if (id == R.id.menu_paste)
                pasteText();
            if (id == R.id.menu_search)
                searchWeb();
            if (id == R.id.menu_reset)
                resetAndFocus();
            if (id == R.id.menu_big_text)
                showBigText();
            if (id == R.id.menu_save_mp3)
                saveAudio();
            if (id == R.id.menu_share_audio)
                shareAudio();

            return false;
        }

        @Override
        public void onClick(View v) {
            PopupMenu popup = new PopupMenu(getActivity(), v);

            popup.setOnMenuItemClickListener(this::handleMenuItem);

            popup.inflate(R.menu.menu_window_popup);
            popup.show();
        }
    }
    private class SuggestionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The suggestion is stored as HTML, so tags are stripped before it becomes the input
            // text.
            String text = TransUtil.stripHtml(suggestion);
            setInputText(text);

            Animation fadeOut = AnimationUtils.loadAnimation(
                    getActivity().getApplicationContext(), R.anim.anim_suggestion_fade_out);
            // When the fade-out ends, showSuggestion with an empty string hides the bar and clears
            // the stored suggestion.
            fadeOut.setAnimationListener(new AnimationEndListener());
            suggestionBar.startAnimation(fadeOut);
        }

        private class AnimationEndListener implements Animation.AnimationListener {
            @Override
            public void onAnimationEnd(Animation animation) {
                showSuggestion("", true);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }
    }
    private class LangClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The button is disabled for 800 ms both before and after navigating to the language
            // picker.
            ViewUtils.disableTemporarily(v, 800);
            // Works like VoiceClickListener. updateLang later picks up the answer with executed
            // true. A request left unanswered by Back is dropped, so the picker answers this one.
            ListenerRegistry.takeEvent("fg_lang_sel", true, EventKeys.executed, false);
            ListenerRegistry.dispatchEvent(
                    "fg_lang_sel",           true,
                    "l_window change lang",  true,
                    "side",                  windowIndex,
                    EventKeys.executed,      false);
            Navigation.findNavController(getActivity(), R.id.nav_host)
                    .navigate(R.id.fg_lang_sel);
            ViewUtils.disableTemporarily(v, 800);
        }
    }
    private class LongPressListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press whether or not there is text; the volume is
            // lowered only when there is text.
            String raw = TextCleaner.clean(inputField.getText().toString());
            if (raw.isEmpty())
                return true;

            AppHelper.autoLowerVolume(0.5f, 3, 15, 5);
            return true;
        }
    }
    private class ScrollTouchListener implements View.OnTouchListener {
        /**
         * Down position and time, kept between events of one gesture.
         */
        float downX = 0, downY = 0;
        long downTime = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN) {
                downTime = TimeUtils.now();
                downX    = event.getRawX();
                downY    = event.getRawY();
                longPressing   = true;
                // This listener sets 0 here; the web and input listeners set 2 on every event.
                scrollView.scrollViewState = 0;
            }

            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_SCROLL) {
                // Raw pixel distances are scaled by inverseDensity and rounded half up. For
                // example, 250 px at 0.5 becomes 125.5, which truncates to 125. That exceeds 100,
                // so a press held over 500 ms on scrollable content starts a drag.
                float dy = Math.abs(downY - event.getRawY());
                float dx = Math.abs(downX    - event.getRawX());
                dy = (int)(dy * ViewUtils.inverseDensity + 0.5f);
                dx = (int)(dx * ViewUtils.inverseDensity + 0.5f);
                float elapsed = TimeUtils.elapsed(downTime);

                if (isScrollable() && !dragging
                        && longPressing && elapsed > 500 && (dy > 100 || dx > 100))
                    startDrag();
            }

            if (action == MotionEvent.ACTION_UP) {
                float dx = Math.abs(downX    - event.getRawX());
                float dy = Math.abs(downY - event.getRawY());
                dy = (int)(dy * ViewUtils.inverseDensity + 0.5f);
                dx = (int)(dx * ViewUtils.inverseDensity + 0.5f);
                float elapsed = TimeUtils.elapsed(downTime);

                longPressing = false;
                // A tap is under 400 ms and under 10 scaled units on both axes. It ends a drag if
                // one is under way; otherwise it focuses the input.
                if (elapsed < 400 && dy < 10 && dx < 10) {
                    if (dragging)
                        endDrag();
                    else
                        focusInput();
                }
            }
            // Returning false lets the scroll view keep its own scrolling.
            return false;
        }
    }
    private class WebTouchListener implements View.OnTouchListener {
        float downX = 0, downY = 0;
        long downTime = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Same drag and tap thresholds as the scroll listener. A tap here also plays the click
            // sound.
            scrollView.scrollViewState = 2;

            if (action == MotionEvent.ACTION_DOWN) {
                downTime = TimeUtils.now();
                downX    = event.getRawX();
                downY    = event.getRawY();
                pressing = true;
            }

            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_SCROLL) {
                float dy = Math.abs(downY - event.getRawY());
                float dx = Math.abs(downX    - event.getRawX());
                dy = (int)(dy * ViewUtils.inverseDensity + 0.5f);
                dx = (int)(dx * ViewUtils.inverseDensity + 0.5f);
                float elapsed = TimeUtils.elapsed(downTime);

                if (isScrollable() && !dragging
                        && pressing && elapsed > 500 && (dy > 100 || dx > 100))
                    startDrag();
            }

            if (action == MotionEvent.ACTION_UP) {
                pressing = false;
                float dx = Math.abs(downX    - event.getRawX());
                float dy = Math.abs(downY - event.getRawY());
                dy = (int)(dy * ViewUtils.inverseDensity + 0.5f);
                dx = (int)(dx * ViewUtils.inverseDensity + 0.5f);
                float elapsed = TimeUtils.elapsed(downTime);

                if (elapsed < 400 && dy < 10 && dx < 10) {
                    if (dragging)
                        endDrag();
                    else
                        focusInput();
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                }
            }
            return false;
        }
    }
    private class InputTouchListener implements View.OnTouchListener {
        float downX = 0, downY = 0;
        long downTime = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // The scroll state is set before the inputEnabled check, so it changes even while
            // touches are being ignored.
            scrollView.scrollViewState = 2;

            if (!inputEnabled)
                return false;

            if (action == MotionEvent.ACTION_DOWN) {
                downTime      = TimeUtils.now();
                downX         = event.getRawX();
                downY         = event.getRawY();
                pressedInput  = true;
                touchActive   = true;
            }

            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_SCROLL) {
                float dy = Math.abs(downY - event.getRawY());
                float dx = Math.abs(downX    - event.getRawX());
                dy = (int)(dy * ViewUtils.inverseDensity + 0.5f);
                dx = (int)(dx * ViewUtils.inverseDensity + 0.5f);
                float elapsed = TimeUtils.elapsed(downTime);

                // Stays true only while the finger has moved under 10 scaled units on both axes.
                // onInputLongClick relies on this to tell a held finger from a drag.
                touchActive = dy < 10 && dx < 10;
                if (isScrollable() && !dragging
                        && pressedInput && elapsed > 500 && (dy > 100 || dx > 100))
                    startDrag();
            }

            if (action == MotionEvent.ACTION_UP) {
                pressedInput = false;
                float dy = Math.abs(downY - event.getRawY());
                float dx = Math.abs(downX    - event.getRawX());
                dy = (int)(dy * ViewUtils.inverseDensity + 0.5f);
                dx = (int)(dx * ViewUtils.inverseDensity + 0.5f);
                float elapsed = TimeUtils.elapsed(downTime);

                if (elapsed < 400 && dy < 10 && dx < 10) {

                    // With the keyboard hidden, the cursor fix is queued as action 2 for onEvent.
                    // With the keyboard shown and the cursor on one of the first three lines, the
                    // view scrolls to the top.
                    if (!AppConfig.KeyboardState.visible) {
                        focusPending = true;
                        focusAction   = 2;
                    } else if (ViewUtils.getCurrentLine(inputField) < 3)
                        scrollView.scrollTo(0, 0);
                    // A tap lets focus open the keyboard. Any movement over 10 with the keyboard
                    // hidden turns that off, so a drag does not open it.
                    ViewUtils.setShowSoftInputOnFocus(inputField, true);
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                }

                if ((dy > 10 || dx > 10) && !AppConfig.KeyboardState.visible)
                    ViewUtils.setShowSoftInputOnFocus(inputField, false);
            }
            return false;
        }
    }

    private boolean onInputLongClick(View view) {
        // A held, unmoved finger asks for the keyboard and queues action 1. Returning false keeps
        // the field's own long-click handling. Once the finger has moved, true consumes the long
        // click.
        if (touchActive) {
            if (!AppConfig.KeyboardState.visible) {
                ViewUtils.requestKeyboard(getActivity(), inputField, 5);
                focusPending = true;
                focusAction = 1;
            }
            return false;
        }
        return true;
    }

    private void onInputFocusChange(View view, boolean hasFocus) {
        // Gaining focus plays the direction animation and makes this the active panel; losing
        // focus drops the flag animation.
        if (hasFocus) {
            updateDirectionIcon();
            activeIndex = windowIndex;
        } else {
            flagImage.setAnimation(null);
        }
        flagImage.requestLayout();
    }

    // Focus and keyboard
    public void focusInput() {
        // With the keyboard hidden, action 0 is queued so onEvent scrolls to the top and moves the
        // cursor to the end once the keyboard appears.
        if (!AppConfig.KeyboardState.visible) {
            focusPending = true;
            focusAction = 0;
        }
        // Touches on the input are ignored until showKeyboard runs 25 ms later. That step runs
        // only while canDisplay holds.
        inputEnabled = false;

        // Clears focus from the other panel's field so that only one field holds focus.
        if (parentRef != null && parentRef.get() != null
                && ((fg_duo) parentRef.get()).panels != null) {
            ((fg_duo) parentRef.get())
                    .panels[otherIndex(windowIndex)]
                    .inputField.clearFocus();
        }

        webView.clearFocus();
        inputField.requestFocus();
        // The scroll to top is done both before and after asking for the keyboard, because showing
        // it can scroll the view again.
        scrollView.scrollTo(0, 0);
        InputMethodManager imm = (InputMethodManager) getActivity()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputField, InputMethodManager.SHOW_FORCED);
        scrollView.scrollTo(0, 0);
        inputField.setSelection(getInputText().length());

        new Handler().postDelayed(() -> {
            if (canDisplay())
                getActivity().runOnUiThread(() -> {
                    showKeyboard();
                });
        }, 25);
    }

    private void showKeyboard() {
        // Repeats the focus and keyboard steps after the short delay, then re-enables touches on
        // the input.
        scrollView.scrollTo(0, 0);
        webView.clearFocus();
        inputField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputField, InputMethodManager.SHOW_FORCED);
        scrollView.scrollTo(0, 0);
        inputField.setSelection(getInputText().length());
        inputEnabled = true;
    }

    private void scrollTopBeforeSelect() {
        scrollView.scrollTo(0, 0);
    }

    private void moveCursorToEnd() {
        inputField.setSelection(getInputText().length());
        inputField.requestFocus();
    }

    private void scrollTopBeforeCursor() {
        scrollView.scrollTo(0, 0);
    }

    private void restoreCursor() {
        // Re-applies the current selection end after the keyboard has changed the layout.
        int position = ViewUtils.getSelectionEnd(inputField);
        inputField.setSelection(position);
    }

    public void setInputText(String text) {
        // The cursor goes to the end and sourceText follows the new text. The typeface is the
        // language's custom font when it has one, otherwise default bold.
        inputField.setText(text);
        inputField.setSelection(getInputText().length());
        sourceText = text;
        if (customFont)
            inputField.setTypeface(LangUtil.getTypeface(langCode));
        else
            inputField.setTypeface(Typeface.DEFAULT_BOLD);
        scrollView.scrollTo(0, 0);
    }

    public void clearInput() {
        // Empties the text, suggestion, phonetics and dictionary and blanks the page. The worker,
        // if present, is asked to commit, and the result becomes an empty map.
        inputField.setText("");
        suggestionText.setText("");
        suggestionBar.setVisibility(View.GONE);
        sourceText = "";
        phonetic = "";
        suggestion = "";
        dictionary = "";
        webView.loadUrl("about:blank");
        TranslationWorker worker = taskThread;
        if (worker != null)
            worker.requestCommit();
        result = new ParamMap();
        scrollView.scrollTo(0, 0);
    }

    // HTML loading
    private void loadHtmlPage(String html) {
        // A null base URL means the page can only use what is embedded in the HTML, such as a
        // base64 font.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private void loadHtmlText(String html) {
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void loadDictAsync(String dict) {
        // Builds the styled page on a background thread and posts it only if the fragment can
        // still display. A font is embedded only for a custom-font language on the target side,
        // where fromHere is false.
        new Thread(() -> {
            String fontBase64 = "";
            if (customFont && !fromHere)
                fontBase64 = LangUtil.getFontBase64(langCode);

            String finalHtml = HtmlExporter.buildStyles(dict, fontBase64);
            if (canDisplay())
                getActivity().runOnUiThread(() -> {
                    loadHtmlPage(finalHtml);
                });
        }).start();
    }

    public void buildTranslationHtml(boolean showTranslations, boolean showDefinitions, boolean showPhonetics) {
        new Thread(() -> {
            // Runs on a background thread and overwrites the dictionary field. The embedded font
            // follows the result's target language, not langCode.
            dictionary = HtmlExporter.buildDictionaryHtml(result, showTranslations, showDefinitions, showPhonetics);

            String fontToUse = customFont ? LangUtil.getFontBase64(result.getString(RequestKey.req_lang_to)) : "";
            String finalHtml = HtmlExporter.buildStyles(dictionary, fontToUse);
            if (canDisplay()) {
                getActivity().runOnUiThread(() -> {
                    loadHtmlText(finalHtml);
                });
            }
        }).start();
    }

    // Translation results
    public void onTranslationResult(ParamMap newResult) {
        // The result is stored even when isResumed() is false; it is then just not displayed.
        result = newResult;
        fromHere = true;
        // Both runnables are posted in order, so the other panel is filled before this panel's
        // suggestion and definitions.
        if (parentRef != null && parentRef.get() != null) {
            if (!getParentWindow().isResumed())
                return;
            getActivity().runOnUiThread(() -> showTranslation(newResult));
            getActivity().runOnUiThread(() -> showSourceSuggestion(newResult));
        }
    }

    private void showTranslation(ParamMap newResult) {
        TranslatorWindow other = ((fg_duo) parentRef.get()).panels[otherIndex(windowIndex)];
        // In auto-detect mode, a detected code known to languageMap replaces langCode, and any
        // other value falls back to "en". The voice is then reloaded, since panels[windowIndex] is
        // this panel.
        if (autoDetect) {
            String detected = result.getString(RequestKey.req_lang_detect);
            if (!detected.isEmpty() && LocaleFlags.languageMap.getMap(detected) != null)
                langCode = detected;
            else
                langCode = "en";
            ((fg_duo) parentRef.get()).panels[windowIndex].reloadVoice();
        }
        // The other side becomes the target: it commits its worker, takes the result, and loses
        // fromHere before its text is replaced.
        other.taskThread.requestCommit();
        other.result = newResult;
        other.fromHere = false;
        String translated = newResult.getString(RequestKey.transl);
        // The text, page and suggestion are cleared before the translation is set, so nothing from
        // the previous result remains.
        other.setInputText("");
        other.webView.loadUrl("about:blank");
        other.showSuggestion("", false);
        other.setInputText(translated);
        // The target side shows translations and phonetics. The source side shows definitions only
        // (see showSourceSuggestion).
        other.buildTranslationHtml(fg_duo.showTranslations, false, fg_duo.showPhonetics);
        other.scrollView.scrollTo(0, 0);
        // The other panel is scrolled to the top now and again after 500 ms, once its content has
        // been laid out.
        scrollView.postDelayed(() -> scrollOtherToTop(other), 500);
        ViewUtils.startAnimation(other.inputField, R.anim.anim_translation_arrived);
    }

    private static void scrollOtherToTop(TranslatorWindow window) {
        window.scrollView.scrollTo(0, 0);
    }

    private void showSourceSuggestion(ParamMap newResult) {
        // Re-reads the field so that showSuggestion can compare the suggestion with the current
        // text.
        sourceText = getInputText();
        showSuggestion(newResult.getString(RequestKey.sugg), true);
        buildTranslationHtml(false, fg_duo.showDefinitions, false);
        if (sourceText.isEmpty())
            scrollView.scrollTo(0, 0);
    }

    public void updateVoice() {
        ParamMap params = ListenerRegistry.takeEvent(
            "fg_tts_voice_xsel",     true,
            "l_window change voice", true,
            "side",                  windowIndex,
            EventKeys.executed,      true);
        // Null means no answered voice request matches this side.
        if (params == null) return;
        voice = (SpeechParams) params.get("voice_new");

        // Stored per language under "voice_" + langCode, which is the key reloadVoice reads.
        PrefsUtils.putString("voice_" + langCode, voice.serialize());
        PrefsUtils.commitNow();
        AdManager.showInterstitialWithCounter(getActivity());
    }

    public void updateLang() {
        ParamMap params = ListenerRegistry.takeEvent(
            "fg_lang_sel",           true,
            "l_window change lang",  true,
            "side",                  windowIndex,
            EventKeys.executed,      true);

        if (params == null) return;
        // Choosing "auto" turns detection on and stores the detected code from the event, but
        // langCode itself becomes "auto" until a translation reports a detected language.
        String xx = params.getString("net_xx");
        if (xx.equals("auto")) {
            autoDetect = true;
            autoLangCode = params.getString(RequestKey.req_lang_detect);
        } else {
            autoDetect = false;
            autoLangCode = "en";
        }

        langCode = xx;
        reloadVoice();

        // The source side is refocused: this one if it holds the source text, otherwise the other
        // panel.
        if (fromHere)
            needsRefocus = true;
        else
            getOtherWindow().needsRefocus = true;

        AdManager.showInterstitialWithCounter(getActivity());
    }

    public void reloadVoice() {
        // Starts from default network parameters, then overlays any voice saved for this language.
        // Status, alpha, button states and the language button all follow the new language.
        voice = new SpeechParams(RawResources.src_net, langCode);
        voice.load(PrefsUtils.getString("voice_" + langCode, ""), langCode, "inet_engine");
        rtlLayout = TransUtil.isRtl(langCode);
        customFont = LangUtil.hasCustomFont(langCode);
        updateEngineStatus();
        updateSttStatus();
        updateSpeakAlpha();
        updateButtonsEnabled();
        updateLangButtons();
    }

    // 0 when audio can be played for the current text and language, 1 otherwise
    public void updateEngineStatus() {
        // Does nothing once the parent fragment no longer has an activity.
        if (getHostActivity() == null)
            return;
        if (AudioCacheHelper.canPlayAudio(sourceText, langCode))
            ttsStatus = 0;
        else
            ttsStatus = 1;
    }

    public void updateSttStatus() {
        sttStatus = SpeechLanguageHelper.getSupportStatus(langCode);
    }

    public void updateSpeakAlpha() {
        if (speechInputButton == null)
            return;
        // Only a status of 1 gives full opacity; any other value, including the initial -1, gives
        // 0.7.
        if (sttStatus == 1)
            speechInputButton.setAlpha(1.0f);
        else
            speechInputButton.setAlpha(0.7f);
    }

    // Touch/drag
    public void startDrag() {
        // Hides the other panel and this panel's toolbar while the drag lasts.
        dragging = true;
        int other = otherIndex(windowIndex);
        setOtherPanel(other, false);
        setToolbarVisible(false);
    }

    public void endDrag() {
        dragging = false;
        // Shows the other panel again. With the keyboard hidden, both toolbars return and the
        // active panel's field takes focus. With the keyboard shown, focusInput runs on the active
        // panel and the other one is scrolled to the top.
        TranslatorWindow other = ((fg_duo) parentRef.get()).panels[otherIndex(windowIndex)];
        setOtherPanel(otherIndex(windowIndex), true);
        other.scheduleScrollTop();

        if (!AppConfig.KeyboardState.visible) {
            setToolbarVisible(true);
            other.setToolbarVisible(true);

            if (isActive())
                inputField.requestFocus();
            else
                other.inputField.requestFocus();

            other.scheduleScrollTop();
            scheduleScrollTop();
        }

        if (AppConfig.KeyboardState.visible) {
            if (isActive()) {
                focusInput();
                other.scheduleScrollTop();
            } else {
                other.focusInput();
                scheduleScrollTop();
            }
        }

        // The direction animation plays on whichever panel is active.
        if (isActive())
            updateDirectionIcon();
        else
            other.updateDirectionIcon();
    }

    public void scheduleScrollTop() {
        // Scrolls to the top three times, at 200, 400 and 600 ms, so late layout passes cannot
        // leave the view scrolled. The last step refocuses the field if this panel is active.
        scrollView.postDelayed(() -> {
            scrollToTopAndFocus();
        }, 200);
    }

    private void scrollToTopAndFocus() {
        scrollView.scrollTo(0, 0);
        scrollView.postDelayed(() -> scrollToTopAgain(), 200);
    }

    private void scrollToTopAgain() {
        scrollView.scrollTo(0, 0);
        scrollView.postDelayed(() -> finishScrollToTop(), 200);
    }

    private void finishScrollToTop() {
        scrollView.scrollTo(0, 0);
        if (isActive())
            inputField.requestFocus();
    }

    boolean isScrollable() {
        // True when the first child is taller than the visible area. The scroll view must have a
        // child.
        return scrollView.getHeight() < scrollView.getChildAt(0).getHeight();
    }

    public void setOtherPanel(int other, boolean show) {
        ((fg_duo) parentRef.get()).setPanelVisibility(other, show);
    }

    public void updateDirectionIcon() {
        if (rtlLayout)
            ViewUtils.startAnimation(flagImage, R.anim.anim_flag_rtl);
        else
            ViewUtils.startAnimation(flagImage, R.anim.anim_flag_ltr);
    }

    private void updateFlagIcon() {
        // Replaces the flag with the globe only after flagExpiry has passed. A call at t=0 sets
        // the expiry to 4000 ms and its callback at 5000 ms shows the globe. Another call at
        // t=2000 pushes the expiry to 6000 ms, so the first callback skips and the second one, at
        // 7000 ms, shows the globe.
        if (flagExpiry > TimeUtils.now()) return;

        Drawable flag = ResourceUtils.getDrawableByName("flag_globe");
        flagImage.setImageDrawable(flag);
    }

    // State/UI update
    public void applyTheme() {
        // When fg_duo.panelsSwapped is set, the other index picks the background bubble; the
        // bubble index is 1-based.
        int themePanel = windowIndex;
        if (fg_duo.panelsSwapped)
            themePanel = otherIndex(windowIndex);

        suggestionText.setTextColor(ThemeColors.textColor);
        ViewUtils.applyTextColor(inputField, ThemeColors.textColor);

        rootLayout.setBackground(
            ThemeColors.createBubbleDrawable(themePanel + 1));
        ViewUtils.setPaddingDp(controlsLayout, new int[] {
            0, 40, 0, 40
        });
    }

    public void refreshUi() {
        // Reapplies theme, labels and button states, hides the loading icon, then restores the
        // saved text, suggestion and dictionary into the views.
        applyTheme();
        updateLangButtons();
        clearBackgrounds();
        updateEngineStatus();
        updateSttStatus();
        updateButtonsEnabled();
        updateSpeakAlpha();
        setLoading(false);

        if (isActive())
            inputField.requestFocus();

        scheduleScrollTop();
        restoreAll();
        // Alpha 1 out of 255 makes the WebView background almost fully transparent.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        ThemeColors.applyThemeToTree(rootLayout);
    }

    public void restoreAll() {
        // Passes sourceText through setInputText, so the field, cursor and typeface all follow the
        // saved text.
        setInputText(sourceText);
        showSuggestion(suggestion, false);
        loadDictAsync(dictionary);
    }

    public void setLoading(boolean loading) {
        if (loadingVisible == loading)
            return;
        // The UI change is posted to the UI thread, but the flag updates at once on the calling
        // thread, so repeated calls with the same value are dropped.
        getActivity().runOnUiThread(() -> showLoadingIcon(loading));
        loadingVisible = loading;
    }

    private void showLoadingIcon(boolean visible) {
        if (!visible) {
            loadingImage.setImageDrawable(null);
            loadingImage.setAnimation(null);
            loadingImage.setVisibility(View.GONE);
            loadingImage.setAnimation(null);
            loadingImage.setVisibility(View.GONE);
        }
        if (visible) {
            loadingImage.setImageResource(R.drawable.ic_loading);
            ViewUtils.startAnimation(loadingImage, R.anim.anim_loading_rotate);
            loadingImage.setVisibility(View.VISIBLE);
        }
    }

    public void updateLangButtons() {
        ParamMap row = LocaleFlags.languageMap.getMap(langCode);
        String prefix = "";

        if (autoDetect) {
            // In auto-detect mode with no text, the "auto" row labels the button; otherwise the
            // current language's row does. A prefix character built from code point 9889 is added,
            // and the globe swap is scheduled.
            if (sourceText.isEmpty())
                row = LocaleFlags.languageMap.getMap("auto");

            prefix = StringUtils.charOf(9889);
            flagExpiry = TimeUtils.now() + 4000;
            new Handler().postDelayed(() -> {
                updateFlagIcon();
            }, 5000);
        }

        String flagName = row.getString("flag");
        Drawable flagDrawable = ResourceUtils.getDrawableByName("flag_" + flagName);

        String langName = row.getString("name");
        langName = StringUtils.capitalize(langName, "first1", Locale.getDefault());
        langName = prefix + langName;

        flagImage.setImageDrawable(flagDrawable);
        // Only the first space becomes a line break. For example, a two-word name shows one word
        // on each line of the button.
        String text = langName.replaceFirst(" ", "\n");
        langButton.setText(text);

        // The flag is scaled to 40 by 40 and given bounds from its own size before it is set as
        // the button's left drawable.
        Drawable scaled = ViewUtils.scaleDrawable(flagDrawable, 40, 40);
        scaled.setBounds(0, 0, scaled.getIntrinsicWidth(), scaled.getIntrinsicHeight());
        langButton.setCompoundDrawables(scaled, null, null, null);

        // In right-to-left mode the menu button and the flag swap sides and margins.
        if (rtlLayout) {
            ViewUtils.setRelativeLayoutParams(menuButton, 40, new int[] {8, 0, 5, 0}, RelativeLayout.ALIGN_PARENT_LEFT);
            ViewUtils.setRelativeLayoutParams(flagImage,  40, new int[] {0, 8, 5, 0},RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            ViewUtils.setRelativeLayoutParams(menuButton, 40, new int[] {0, 8, 5, 0},RelativeLayout.ALIGN_PARENT_RIGHT);
            ViewUtils.setRelativeLayoutParams(flagImage,  40, new int[] {8, 0, 5, 0}, RelativeLayout.ALIGN_PARENT_LEFT);
        }
    }

    public void updateButtonsEnabled() {
        if (speakButton == null) return;
        // Only status 1 disables both buttons; 0 and the initial -1 enable them. The null check
        // covers calls made before bindViews.
        if (ttsStatus == 1) {
            voiceButton.setEnabled(false);
            voiceButton.setAlpha(disabledAlpha);
            speakButton.setEnabled(false);
            speakButton.setAlpha(disabledAlpha);
        } else {
            voiceButton.setEnabled(true);
            voiceButton.setAlpha(1.0f);
            speakButton.setEnabled(true);
            speakButton.setAlpha(1.0f);
        }
    }

    public void updateButtonsUi() {
        // Lets other threads refresh the buttons; it posts only while the fragment can display.
        if (canDisplay())
            getActivity().runOnUiThread(() -> {
                updateButtonsEnabled();
            });
    }

    // Toolbar / suggestions
    public void setToolbarVisible(boolean visible) {
        // Null until bindViews has run.
        if (toolbarLayout == null)
            return;
        toolbarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showSuggestion(final String newSuggestion, boolean animate) {
        // The bar is hidden and the suggestion cleared when it is empty, when suggestions are
        // turned off, or when it equals the trimmed input.
        if (newSuggestion.isEmpty() || !fg_duo.showSuggestions
                || newSuggestion.equals(getInputText().trim())) {
            suggestion = "";
            this.suggestionText.setText("");
            suggestionBar.setVisibility(View.GONE);
            return;
        }

        suggestionBar.setVisibility(View.VISIBLE);
        this.suggestionText.setTextColor(ThemeColors.textColor);

        // Recomputes the direction and font flags from langCode before choosing the suggestion's
        // typeface.
        rtlLayout = TransUtil.isRtl(langCode);
        customFont = LangUtil.hasCustomFont(langCode);
        if (customFont) {
            Typeface tf = LangUtil.getTypeface(langCode);
            this.suggestionText.setTypeface(tf);
        } else
            this.suggestionText.setTypeface(Typeface.DEFAULT);
        if (animate) {
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(500);
            suggestionBar.startAnimation(fadeIn);
        }

        // The raw suggestion is kept in the field while its formatted HTML is displayed.
        this.suggestionText.setText(TransUtil.formatHtml(newSuggestion));
        suggestion = newSuggestion;
    }

    // Utility public
    public void copyText() {
        String copy = getInputText();
        String msg = LocaleFlags.getStringOrEmpty(R.string.copied_to_clipboard);
        MessageUtils.showToastText(getActivity(), msg + "\n" + copy);
        Clipboard.copy(copy);
    }

    public void pasteText() {
        // An empty clipboard changes nothing. Otherwise a translation is requested before the text
        // is set.
        String pasted = Clipboard.paste();
        if (pasted.isEmpty())
            return;
        taskThread.requestTranslation();
        setInputText(pasted);
        inputField.requestFocus();
    }

    public void saveAudio() {
        String text = getInputText();
        if (text.isEmpty())
            return;

        // windowIndex + 30 is the request code that handleActivityResult matches before writing
        // the audio to the chosen document.
        int requestCode = windowIndex + 30;
        FileCopier.createAudioDocument(getActivity(), text, langCode, requestCode);
    }

    public void shareAudio() {
        String text = getInputText();
        if (text.isEmpty())
            return;

        // Chooses the engine with the same test as the first branch of SpeakClickListener, with no
        // further fallback.
        if (voice.engine.equals("inet_engine") && TransUtil.isLangAvailable(langCode))
            AudioCacheHelper.shareAudio(getActivity(), text, langCode);
        else
            TextToSpeechManager.shareSynthesizedSpeech(getActivity(), text, voice, "", null);
    }

    public void searchWeb() {
        String search = getInputText();
        // The text is passed to AppRater.shareText under the localized search title.
        AppRater.shareText(getActivity(),
            LocaleFlags.getStringOrEmpty(R.string.search_web_title), search);
    }

    public void showBigText() {
        String text = getInputText();
        String lang = langCode;
        // Posts a request with the text, language and side, then navigates to the big-text screen.
        ListenerRegistry.dispatchEvent("fg_big_text", true, "l_window show bigtext", true,
                "text", text, "lang_xx", lang, "side", windowIndex, EventKeys.executed, false);
        Navigation.findNavController(getActivity(), R.id.nav_host)
                .navigate(R.id.fg_big_text);
    }

    public void clearBackgrounds() {
        ThemeColors.clearBackground(menuButton);
        ThemeColors.clearBackground(speechInputButton);
        ThemeColors.clearBackground(speakButton);
    }

    // Accessors
    public boolean isActive() {
        // Only one panel can match the shared activeIndex at a time.
        return windowIndex == activeIndex;
    }

    public boolean hasInputFocus() {
        return inputField.hasFocus();
    }

    public boolean isTaskRunning() {
        // False before startTask; otherwise the worker's shouldTranslate decides.
        if (taskThread == null)
            return false;
        return taskThread.shouldTranslate();
    }

    public boolean canDisplay() {
        // Requires a live parent that has an activity and is resumed.
        return getParentWindow() != null && getParentWindow().getActivity() != null && getParentWindow().isResumed();
    }

    public View getRootView() {
        return ((fg_duo) parentRef.get()).fragmentView;
    }

    public fg_duo getParentWindow() {
        return (fg_duo) parentRef.get();
    }

    public TranslatorWindow getOtherWindow() {
        return ((fg_duo) parentRef.get()).panels[otherIndex(windowIndex)];
    }

    public acti_alpha getActivity() {
        return (acti_alpha) ((fg_duo) parentRef.get()).getActivity();
    }

    public acti_alpha getHostActivity() {
        return getActivity();
    }

    public int otherIndex(int index) {
        // Any index other than 0 maps to 0.
        if(index == 0) return 1;
        return 0;
    }

    public String getInputText() {
        String str = "";
        // Any exception, including a null field before bindViews, yields an empty string.
        try {
            str = inputField.getText().toString();
        } catch (Exception ignored) {}
        return str;
    }

    public void resetAndFocus() {
        // Clears both panels, then focuses this one after 300 ms.
        clearInput();
        if (parentRef != null && parentRef.get() != null
                && ((fg_duo) parentRef.get()).panels != null)
            ((fg_duo) parentRef.get()).panels[otherIndex(windowIndex)].clearInput();

        new Handler().postDelayed(this::focusInput, 300);
    }


}
