/*
 * Manages the device's text-to-speech engines and the app's media players through static shared
 * state. initEngines creates one TextToSpeech instance per installed engine and stores it in the
 * engines map. InitListener marks each engine ready or failed and caches its voices, and
 * refreshVoicesDelayed rebuilds the flat voices list from those instances on a timer thread. The
 * speak, save and share methods pick an engine entry, apply pitch, rate, language and voice to its
 * shared instance, then speak or synthesize to a file, reporting progress as ListenerRegistry
 * events on the given callback. Each file-synthesis method sets saving and its completion listener
 * clears it; initEngines must have run, and its engines finished initializing, before any of this
 * can find voices.
 */
package app.translate2;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.Log;

import androidx.core.content.FileProvider;

import res.StringIds;

import config.AppConfig;

import data.ParamMap;
import data.SpeechParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All members are static, so the engine map, voice list, player list and flags are shared by every
 * caller in the process.
 */
public abstract class TextToSpeechManager {

    /**
     * Set just before each synthesizeToFile call and cleared by that call's onDone or onError
     * listener; volatile because utterance callbacks arrive on a thread other than the caller's.
     */
    public static volatile boolean saving;
    /**
     * Guards refreshVoicesDelayed so overlapping timer runs don't collect at once; a run that
     * finds it set returns without dispatching its callback.
     */
    public static boolean refreshing;
    /**
     * True while initEngines is running, making a nested or concurrent call return at once without
     * dispatching its callback.
     */
    public static boolean enumerating;
    public static int pendingCount;

    /**
     * Maps an engine package name to a raw HashMap with keys engine (EngineInfo), name, tts (its
     * TextToSpeech instance), status (VoiceStatus) and voice_set (a Set of Voice, or null);
     * initEngines replaces the whole map.
     */
    public static HashMap engines = new HashMap();
    /**
     * Flat list of per-voice HashMaps built by collectVoices; refreshVoicesDelayed assigns a
     * complete new list, so readers never see a half-filled one.
     */
    public static ArrayList voices = new ArrayList();
    /**
     * MediaPlayer instances counted by the busy checks; stopAllSpeech releases them and starts a
     * new empty list.
     */
    public static ArrayList players = new ArrayList();

    /**
     * Checks every player with no early exit; a player whose isPlaying throws is logged and
     * counted as not playing.
     */
    public static boolean isAnyPlayerPlaying() {
        boolean playing = false;
        for (MediaPlayer player : (ArrayList<MediaPlayer>) players) {
            try {
                if (player.isPlaying()) playing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return playing;
    }

    /**
     * Busy means any engine speaking, any player playing, or PlayerController reporting suspended;
     * all three checks run on every call.
     */
    public static boolean isBusy() {
        boolean busy = false;
        if (isAnyEngineSpeaking()) busy = true;
        if (isAnyPlayerPlaying()) busy = true;
        if (PlayerController.isSuspended()) busy = true;
        return busy;
    }

    /**
     * Builds a display label from a hash of the voice name rather than the name itself, adding
     * gender and locale variant where the engine exposes them; the divider is placed before each
     * added part.
     */
    public static String buildVoiceLabel(String engineName, Voice voice, String divider) {
        String name = voice.getName();
        Set<String> features = voice.getFeatures();
        String label = "";
        switch (engineName) {
            // For this engine gender is read from the voice name; female is tested before male
            // because any name containing female also contains male, so the reverse order would
            // label every female voice as male.
            case "com.google.android.tts":
                if (name.contains("female")) {
                    label = divider + ResourceUtils.getStringById(StringIds.female);
                } else if (name.contains("male")) {
                    label = divider + ResourceUtils.getStringById(StringIds.male);
                }
                break;
            // For this engine gender comes from the feature set, in the same female-first order;
            // Set.contains matches whole elements, so here male does not match inside female
            // anyway.
            case "com.samsung.SMT":
                if (features.contains("female")) {
                    label = divider + ResourceUtils.getStringById(StringIds.female);
                } else if (features.contains("male")) {
                    label = divider + ResourceUtils.getStringById(StringIds.male);
                }
                break;
        }
        // Every engine except the one above also gets a non-empty locale variant appended after
        // another divider; an empty variant adds nothing.
        if (!engineName.equals("com.samsung.SMT")) {
            Locale locale = voice.getLocale();
            String variant = locale.getVariant();
            if (!variant.isEmpty()) label += divider + variant;
        }
        // String.hashCode is fixed for a given name, so the same voice gets the same short
        // identifier on every run; when neither gender nor variant applied, the label is empty and
        // the result ends in a space.
        return ResourceUtils.getStringById(StringIds.voice) + " " + StringUtils.firstChars(String.valueOf(name.hashCode()), 3) + " " + label;
    }

    /**
     * Maps a 0 to 100 slider percentage onto the configured pitch range via ValueUtils.mapLinear;
     * scalePitchToPercent goes the other way.
     */
    public static float scalePitchFromPercent(int percents) {
        return ValueUtils.mapLinear(0.0f, 100.0f, AppConfig.SpeechRange.minPitch, AppConfig.SpeechRange.maxPitch, percents);
    }

    public static float scaleRateFromPercent(int percents) {
        return ValueUtils.mapLinear(0.0f, 100.0f, AppConfig.SpeechRange.minRate, AppConfig.SpeechRange.maxRate, percents);
    }

    /**
     * The int cast truncates toward zero, so a mapped value of 49.9 becomes 49 rather than 50.
     */
    public static int scalePitchToPercent(float pitch) {
        return (int) ValueUtils.mapLinearInverse(0.0f, 100.0f, AppConfig.SpeechRange.minPitch, AppConfig.SpeechRange.maxPitch, pitch);
    }

    /**
     * Same truncating cast as scalePitchToPercent, applied to the rate range.
     */
    public static int scaleRateToPercent(float rate) {
        return (int) ValueUtils.mapLinearInverse(0.0f, 100.0f, AppConfig.SpeechRange.minRate, AppConfig.SpeechRange.maxRate, rate);
    }

    /**
     * Speaks text on the requested engine if it supports the language, otherwise on a fallback
     * engine, after applying pitch, rate, language and voice to that engine's shared instance.
     * Those settings stay on the instance and carry over to later calls that use it.
     */
    public static void speakWithEngine(String text, String language, String engine, String voiceName, float rate, float pitch, final ParamMap callback) {

        HashMap engineInfo = null;
        // The requested engine is used only when it is in engines and reports the language
        // available; a null or unknown engine name falls through to the fallback chain.
        if (TextToSpeechManager.isLanguageAvailableOn(language, engine)) {
            engineInfo = (HashMap) engines.get(engine);
        }
        // Each fallback check overwrites the previous result, so the last engine in this list that
        // supports the language wins, not the first. Example: if the first and fourth listed
        // engines both support it, the fourth is used.
        if (engineInfo == null) {
            if (TextToSpeechManager.isLanguageAvailableOn(language, "com.google.android.tts")) {
                engineInfo = (HashMap) engines.get("com.google.android.tts");
            }
            if (TextToSpeechManager.isLanguageAvailableOn(language, "com.samsung.SMT")) {
                engineInfo = (HashMap) engines.get("com.samsung.SMT");
            }
            if (TextToSpeechManager.isLanguageAvailableOn(language, "com.huawei.hiai")) {
                engineInfo = (HashMap) engines.get("com.huawei.hiai");
            }
            if (TextToSpeechManager.isLanguageAvailableOn(language, "com.svox.pico")) {
                engineInfo = (HashMap) engines.get("com.svox.pico");
            }
            // a fallback engine doesn't know the requested voice name
            if (engineInfo != null) voiceName = "";
        }
        // No engine supports the language: nothing is spoken and no callback event is sent.
        if (engineInfo == null) {
            return;
        }
        Locale locale = LocaleFlags.toLocale(language);
        TextToSpeech tts = (TextToSpeech) engineInfo.get("tts");

        tts.setPitch(pitch);
        tts.setSpeechRate(rate);
        int langResult = tts.setLanguage(locale);

        // On this failure the callback still receives a tts ondone event, marked with the error
        // and the engine name that was requested, which can differ from the fallback engine
        // actually tried.
        if (langResult == TextToSpeech.LANG_MISSING_DATA || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
            ListenerRegistry.sendEventWithExtras(callback, "tts ondone", Boolean.TRUE, "error", "LANG_NOT_SUPPORTED", "engine_name", engine);
            return;
        }

        pendingCount = 0;

        // use the named voice if present, else the first installed voice of the locale
        if (!voiceName.isEmpty() ) {
            // voice_set is null until InitListener or collectVoices stores it; in that case no
            // voice is set and the engine keeps its current one.
            Set<Voice> voices = (Set<Voice>) engineInfo.get("voice_set");
            if (voices != null) {
                boolean have = false;
                for (Voice voice : voices) {
                    if (voice.getName().equals(voiceName)) {
                        have = true;
                        break;
                    }
                }
                // The fallback match needs the voice's locale string to equal language exactly
                // (en_US matches en_US, but not en or en-US) and skips voices flagged
                // notInstalled. If none match, the current voice is left as is, and among several
                // matches the set's iteration order decides.
                if (!have) {
                    for (Voice voice : voices) {
                        if (language.equals(voice.getLocale().toString())) {
                            if (!voice.getFeatures().contains("notInstalled")) {
                                tts.setVoice(voice);
                                break;
                            }
                        }
                    }
                } else {
                    // The name is searched a second time rather than kept from the first loop; the
                    // first voice with that exact name is applied.
                    for (Voice voice : voices) {
                        if (voice.getName().equals(voiceName)) {
                            tts.setVoice(voice);
                            break;
                        }
                    }
                }
            }
        }

        // The listener is replaced on every call, so only the most recent caller's callback
        // receives events from this engine instance.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                ListenerRegistry.sendEventWithExtras(callback, "tts onstart", Boolean.TRUE);
            }

            @Override
            public void onDone(String utteranceId) {
                // Only the utterance id used by this method triggers ondone, so completions
                // carrying other ids, such as the save-voice id, are not reported as speech done.
                if (utteranceId.equals("la la la")) {
                    ListenerRegistry.sendEventWithExtras(callback, "tts ondone", Boolean.TRUE);
                }
            }

            @Override
            public void onError(String utteranceId) {

            }
        });

        // A null text leaves the engine configured and the listener installed, but speaks nothing
        // and sends no event.
        if (text != null) {
            // The Bundle overload of speak exists from API 21 (LOLLIPOP); older releases use the
            // HashMap overload with the id in the map. QUEUE_FLUSH drops anything still queued on
            // this engine.
            if (AppConfig.KeyboardState.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                Bundle params = new Bundle();
                params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "la la la");
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, "la la la");
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "la la la");
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
            }
        }
    }

    /**
     * Appends one HashMap per voice of the named engine to result and caches the raw voice set in
     * that engine's entry. A null voice set adds nothing; a throwing getVoices marks the engine
     * failed and leaves both result and voice_set untouched.
     */
    public static void collectVoices(ArrayList result, final String engineKey) {
        HashMap engineInfo = (HashMap) engines.get(engineKey);
        TextToSpeech.EngineInfo engine = (TextToSpeech.EngineInfo) engineInfo.get("engine");
        Set<Voice> voiceSet = null;


        String name = engine.name;

        TextToSpeech tts = (TextToSpeech) engineInfo.get("tts");

        boolean usable = true;
        try {
            voiceSet = tts.getVoices();
        } catch (Exception e) {
            engineInfo.put("status", VoiceStatus.failed);
            usable = false;
        }
        if (!usable) return;

        engineInfo.put("voice_set", voiceSet);

        boolean isSamsung = name.equals("com.samsung.SMT");

        if (voiceSet != null) {
            for (Voice voice : voiceSet) {
                Locale locale = voice.getLocale();
                String localeString = locale.toString();
                String voiceName = voice.getName();
                String localeGroup = localeString;
                // For the engine matched above, the group is taken from the first five characters
                // of the voice name, so a name shorter than five characters makes substring throw
                // StringIndexOutOfBoundsException.
                if (isSamsung) localeGroup = LocaleFlags.toLocale(voiceName.substring(0, 5)).toString();
                if (!isSamsung && !locale.getVariant().isEmpty()) localeGroup = LocaleFlags.normalizeLocale(locale).toString();
                // This check runs after the variant check, so a voice with a variant and no
                // country is normalised first and then passed to getFullLocaleCode.
                if (!isSamsung && locale.getCountry().isEmpty()) localeGroup = LocaleFlags.getFullLocaleCode(localeGroup);

                // locale_name keeps the raw Locale.toString value even when locale_group was
                // rewritten above, so callers can read either form.
                HashMap data = new HashMap();
                data.put("voice", voice);
                data.put("engine", engine);
                data.put("locale", locale);
                data.put("engine_name", name);
                data.put("voice_name", voiceName);
                data.put("locale_name", localeString);
                data.put("locale_group", localeGroup);
                result.add(data);
            }
        }
    }

    /**
     * Rebuilds voices on a new Timer thread after delay milliseconds, so the caller returns at
     * once and the callback is dispatched from the timer thread, not the caller's.
     */
    public static void refreshVoicesDelayed(int delay, final ParamMap callback) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each call's timer runs once; cancelling it lets its thread end after this run.
                timer.cancel();
                if (refreshing) return;
                refreshing = true;

                // Collecting into a local list and assigning it only at the end keeps the old
                // voices list intact until every engine has been read.
                ArrayList localVoices = new ArrayList();
                Set<String> keys = engines.keySet();
                for (String key : keys) {
                    collectVoices(localVoices, key);
                }

                refreshing = false;
                voices = localVoices;
                ListenerRegistry.dispatchMap(callback);
            }
        }, delay);
    }

    /**
     * Enumerates installed engines and, when their count differs from the cached map, creates a
     * fresh TextToSpeech per engine. Only the count is compared, so replacing one engine with
     * another at the same total keeps the old map. In that unchanged case the callback is
     * dispatched once, right away; otherwise each engine's InitListener dispatches it later.
     */
    public static void initEngines(final ParamMap callback) {
        if (enumerating) return;
        enumerating = true;

        TextToSpeech tts = new TextToSpeech(AppConfig.context, null);
        List<TextToSpeech.EngineInfo> listEngineInfo = tts.getEngines();
        // The instance only lists the engines; it is shut down so its service binding is released.
        tts.shutdown();
        int count = listEngineInfo.size();

        if (count == engines.size()) {
            enumerating = false;
            ListenerRegistry.dispatchMap(callback);
            return;
        }

        // The instances being replaced are shut down so their service connections are released.
        for (Object object : engines.values()) ((TextToSpeech) ((HashMap) object).get("tts")).shutdown();
        // A new map replaces the old one rather than clearing it, so code still holding the old
        // map or its values is not changed under it.
        engines = new HashMap();

        for (int i = 0; i < count; i++) {
            TextToSpeech.EngineInfo info = listEngineInfo.get(i);
            String name = info.name;
            // Each engine gets its own instance whose InitListener dispatches the callback when
            // that engine finishes. The callback can therefore fire once per engine.
            tts = new TextToSpeech(AppConfig.context, new InitListener(name, callback), name);
            HashMap data = new HashMap();

            data.put("engine", info);
            data.put("name", info.name);
            data.put("tts", tts);
            // Every entry starts busy with no voice set; InitListener later moves it to ready with
            // voices, or to failed.
            data.put("status", VoiceStatus.busy);
            data.put("voice_set", null);

            engines.put(name, data);
        }

        // enumerating is cleared once the instances are created, before their init callbacks
        // arrive, so another call can start while engines are still busy.
        enumerating = false;

    }

    /**
     * Passes text through StringUtils.normalize and then StringUtils.truncate with a limit of 1000
     * before it is spoken.
     */
    public static String cleanText(String text) {
        text = StringUtils.normalize(text);
        text = StringUtils.truncate(text, 1000);
        return text;
    }

    /**
     * When cleanText returns an empty string, speakWithEngine is never called, so no callback
     * event is sent.
     */
    public static void speak(String text, SpeechParams params, ParamMap callback) {
        text = cleanText(text);
        if (text.isEmpty()) {
            return;
        }
        speakWithEngine(text, params.language, params.engine, params.voiceName, params.rate, params.pitch, callback);
    }

    /**
     * Same as speak but with no cleanText and no empty check; a null text reaches speakWithEngine,
     * which configures the engine and speaks nothing.
     */
    public static void speakParams(String text, SpeechParams params, ParamMap callback) {
        speakWithEngine(text, params.language, params.engine, params.voiceName, params.rate, params.pitch, callback);
    }

    /**
     * Synthesizes text to a fixed temporary WAV file in the app cache and copies it to uri when
     * the engine reports done. Unlike speakWithEngine, the engine fallback only checks that an
     * entry exists, not that it supports the language, and the voice name is kept even on a
     * fallback engine.
     */
    public static void saveToAppCache(String text, SpeechParams params, final Uri uri, final ParamMap callback) {

        if (saving) return;

        String language = params.language;
        String engine = params.engine;
        String voiceName = params.voiceName;
        float rate = params.rate;
        float pitch = params.pitch;

        // Fallback takes the first listed engine present in the map, whereas speakWithEngine keeps
        // the last one that supports the language.
        HashMap engineInfo = (HashMap) engines.get(engine);
        if (engineInfo == null) engineInfo = (HashMap) engines.get("com.google.android.tts");
        if (engineInfo == null) engineInfo = (HashMap) engines.get("com.samsung.SMT");
        if (engineInfo == null) engineInfo = (HashMap) engines.get("com.huawei.hiai");
        if (engineInfo == null) engineInfo = (HashMap) engines.get("com.svox.pico");
        if (engineInfo == null) {
            return;
        }
        Locale locale = LocaleFlags.toLocale(language);
        TextToSpeech tts = (TextToSpeech) engineInfo.get("tts");

        tts.setPitch(pitch);
        tts.setSpeechRate(rate);
        int langResult = tts.setLanguage(locale);

        if (!voiceName.isEmpty() ) {
            Set<Voice> voices = (Set<Voice>) engineInfo.get("voice_set");
            if (voices != null) {
                boolean have = false;
                for (Voice voice : voices) {
                    if (voice.getName().equals(voiceName)) {
                        have = true;
                        break;
                    }
                }
                if (!have) {
                    for (Voice voice : voices) {
                        if (language.equals(voice.getLocale().toString())) {
                            if (!voice.getFeatures().contains("notInstalled")) {
                                tts.setVoice(voice);
                                break;
                            }
                        }
                    }
                } else {
                    for (Voice voice : voices) {
                        if (voice.getName().equals(voiceName)) {
                            tts.setVoice(voice);
                            break;
                        }
                    }
                }
            }
        }

        // An unsupported language only logs: saving stays unset and the callback gets no tts-save
        // event at all.
        if (langResult == TextToSpeech.LANG_MISSING_DATA || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
            Log.e("TTS", "This Language is not supported");
        } else {
            if (text==null){
                return;
            }
            // This listener and the one set by speakWithEngine replace each other on the shared
            // instance, so whichever was set last receives that engine's events.
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    if (utteranceId.equals("save-voice")) {
                        ListenerRegistry.sendEventWithExtras(callback, "tts-save onstart", Boolean.TRUE);
                        // saving stays set until synthesis is done or fails, so the guard at the
                        // top blocks a second save until then.
                    }
                }

                @Override
                public void onDone(String utteranceId) {
                    if (utteranceId.equals("save-voice")) {
                        // The path is resolved again here instead of captured, and uses the same
                        // location and name as the synthesis target below, so it names the file
                        // just written.
                        File file= FileCopier.resolveLocation("app_cache:", "", "temp_synth_speech.wav");
                        FileCopier.copyFileToUri(file, uri);
                        ListenerRegistry.sendEventWithExtras(callback, "tts-save ondone", Boolean.TRUE);
                        TextToSpeechManager.saving = false;
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    if (utteranceId.equals("save-voice")) {
                        ListenerRegistry.sendEventWithExtras(callback, "tts-save onerror", Boolean.TRUE);
                        TextToSpeechManager.saving = false;
                    }
                }
            });
            // The old file is deleted before synthesis so the copy in onDone picks up only this
            // run's output.
            File file = FileCopier.resolveLocation("app_cache:", "", "temp_synth_speech.wav");
            file.delete();
            // saving is set in both branches just before synthesizeToFile; the API 21 overload
            // takes a File and the older one a path string.
            if (AppConfig.KeyboardState.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                saving = true;
                Bundle ttsParams = new Bundle();
                ttsParams.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "save-voice");
                tts.synthesizeToFile(text, ttsParams, file, "save-voice");
            } else {
                saving = true;
                HashMap<String, String> ttsParams = new HashMap();
                ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "save-voice");
                tts.synthesizeToFile(text, ttsParams, file.getAbsolutePath());
            }
        }
    }

    /**
     * Synthesizes text to a cache file named from text and language, then on completion opens a
     * share chooser carrying the audio and a text body. Engine fallback and voice selection follow
     * saveToAppCache.
     */
    public static void shareSynthesizedSpeech(final Activity activity, final String text, SpeechParams params, final String languageForUi, final ParamMap callback) {

        // Returns at once, with no callback event, while any save or share that set saving is
        // still in flight.
        if (saving) return;

        final String language = params.language;
        String engine = params.engine;
        String voiceName = params.voiceName;
        float rate = params.rate;
        float pitch = params.pitch;

        HashMap engineInfo = (HashMap) engines.get(engine);
        if (engineInfo == null) engineInfo = (HashMap) engines.get("com.google.android.tts");
        if (engineInfo == null) engineInfo = (HashMap) engines.get("com.samsung.SMT");
        if (engineInfo == null) engineInfo = (HashMap) engines.get("com.huawei.hiai");
        if (engineInfo == null) engineInfo = (HashMap) engines.get("com.svox.pico");
        if (engineInfo == null) {
            return;
        }
        Locale locale = LocaleFlags.toLocale(language);
        TextToSpeech tts = (TextToSpeech) engineInfo.get("tts");

        tts.setPitch(pitch);
        tts.setSpeechRate(rate);
        int langResult = tts.setLanguage(locale);

        if (!voiceName.isEmpty()) {
            Set<Voice> voices = (Set<Voice>) engineInfo.get("voice_set");
            if (voices != null) {
                boolean have = false;
                for (Voice voice : voices) {
                    if (voice.getName().equals(voiceName)) {
                        have = true;
                        break;
                    }
                }
                if (!have) {
                    for (Voice voice : voices) {
                        if (language.equals(voice.getLocale().toString())) {
                            if (!voice.getFeatures().contains("notInstalled")) {
                                tts.setVoice(voice);
                                break;
                            }
                        }
                    }
                } else {
                    for (Voice voice : voices) {
                        if (voice.getName().equals(voiceName)) {
                            tts.setVoice(voice);
                            break;
                        }
                    }
                }
            }
        }

        if (langResult == TextToSpeech.LANG_MISSING_DATA || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
            Log.e("TTS", "This Language is not supported");
        } else {
            if (text == null) {
                return;
            }
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    if (utteranceId.equals("save-voice")) {
                        ListenerRegistry.sendEventWithExtras(callback, "tts-save onstart", Boolean.TRUE);
                    }
                }

                @Override
                public void onDone(String utteranceId) {
                    if (utteranceId.equals("save-voice")) {
                        // The name is rebuilt from the same text and language used at synthesis
                        // time, so it points at the file just written.
                        File file = FileCopier.resolveLocation("app_cache:", "", FileCopier.makeAudioFileName(text, language));
                        String appLink = AppRater.buildStoreLink("", "");
                        String shareBody = text + "\n\n___________________________\n" +
                            "    Made with\n\n"
                            + appLink + "\n";
                        // FileProvider.getUriForFile needs an authority matching a provider
                        // declared in the manifest, here the package name plus .provider, and the
                        // file must lie under a path that provider exposes, or it throws
                        // IllegalArgumentException.
                        String authority = AppConfig.context.getApplicationContext().getPackageName() + ".provider";
                        Uri uri = FileProvider.getUriForFile(AppConfig.context, authority, file);
                        Intent share = new Intent(Intent.ACTION_SEND);
                        // The read grant lets the receiving app open the content URI without
                        // holding storage permission of its own.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        share.setDataAndType(uri, "audio/*");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.putExtra(Intent.EXTRA_TEXT, shareBody);
                        activity.startActivity(Intent.createChooser(share, LocaleFlags.getStringOrEmpty(StringIds.shareTitle)));
                        ListenerRegistry.sendEventWithExtras(callback, "tts-save ondone", Boolean.TRUE);
                        TextToSpeechManager.saving = false;
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    if (utteranceId.equals("save-voice")) {
                        ListenerRegistry.sendEventWithExtras(callback, "tts-save onerror", Boolean.TRUE);
                        TextToSpeechManager.saving = false;
                    }
                }
            });
            // The stale file of the same name is deleted first so the shared file can only be this
            // run's output.
            File file = FileCopier.resolveLocation("app_cache:", "", FileCopier.makeAudioFileName(text, language));
            file.delete();
            if (AppConfig.KeyboardState.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                saving = true;
                Bundle ttsParams = new Bundle();
                ttsParams.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "save-voice");
                tts.synthesizeToFile(text, ttsParams, file, "save-voice");
            } else {
                saving = true;
                HashMap<String, String> ttsParams = new HashMap();
                ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "save-voice");
                tts.synthesizeToFile(text, ttsParams, file.getAbsolutePath());
            }
        }
    }

    /**
     * Synthesizes to the given file path, taking language, engine, voice, rate and pitch as
     * separate arguments instead of SpeechParams. It sets saving like the other save paths but
     * does not check it first, so it starts even while another save is in flight.
     */
    public static void saveVoiceSample(String text, String language, String engine, String voiceName, float rate, float pitch, String fileName, final ParamMap callback) {


        HashMap engineInfo = (HashMap) engines.get(engine);
        if (engineInfo == null) engineInfo = (HashMap) engines.get("com.google.android.tts");
        if (engineInfo == null) engineInfo = (HashMap) engines.get("com.samsung.SMT");
        if (engineInfo == null) engineInfo = (HashMap) engines.get("com.huawei.hiai");
        if (engineInfo == null) engineInfo = (HashMap) engines.get("com.svox.pico");
        if (engineInfo == null) {
            return;
        }
        Locale locale = LocaleFlags.toLocale(language);
        TextToSpeech tts = (TextToSpeech) engineInfo.get("tts");

        tts.setPitch(pitch);
        tts.setSpeechRate(rate);
        int langResult = tts.setLanguage(locale);

        if (!voiceName.isEmpty()) {
            Set<Voice> voices = (Set<Voice>) engineInfo.get("voice_set");
            if (voices != null) {
                boolean have = false;
                for (Voice voice : voices) {
                    if (voice.getName().equals(voiceName)) {
                        have = true;
                        break;
                    }
                }
                if (!have) {
                    for (Voice voice : voices) {
                        if (language.equals(voice.getLocale().toString())) {
                            if (!voice.getFeatures().contains("notInstalled")) {
                                tts.setVoice(voice);
                                break;
                            }
                        }
                    }
                } else {
                    for (Voice voice : voices) {
                        if (voice.getName().equals(voiceName)) {
                            tts.setVoice(voice);
                            break;
                        }
                    }
                }
            }
        }

        // Unsupported language logs only; saving is left as it was and no event is sent.
        if (langResult == TextToSpeech.LANG_MISSING_DATA || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
            Log.e("TTS", "This Language is not supported");
        } else {
            if (text == null) {
                return;
            }
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    if (utteranceId.equals("save-voice")) {
                        ListenerRegistry.sendEventWithExtras(callback, "tts-save onstart", Boolean.TRUE);
                    }
                }

                @Override
                public void onDone(String utteranceId) {
                    if (utteranceId.equals("save-voice")) {
                        ListenerRegistry.sendEventWithExtras(callback, "tts-save ondone", Boolean.TRUE);
                        TextToSpeechManager.saving = false;
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    if (utteranceId.equals("save-voice")) {
                        ListenerRegistry.sendEventWithExtras(callback, "tts-save onerror", Boolean.TRUE);
                        TextToSpeechManager.saving = false;
                    }
                }
            });
            // An existing file at fileName is removed so the engine writes a fresh one.
            File file = new File(fileName);
            if (file.exists()) file.delete();
            if (AppConfig.KeyboardState.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                saving = true;
                Bundle params = new Bundle();
                params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "save-voice");
                tts.synthesizeToFile(text, params, file, "save-voice");
            } else {
                saving = true;
                HashMap<String, String> params = new HashMap();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "save-voice");
                tts.synthesizeToFile(text, params, fileName);
            }
        }
    }

    /**
     * Asks every engine's instance, with no early exit; true if any of them reports speaking.
     */
    public static boolean isAnyEngineSpeaking() {
        boolean speaking = false;
        for (Object object : engines.values()) {
            HashMap engine = (HashMap) object;
            TextToSpeech tts = (TextToSpeech) engine.get("tts");
            if (tts.isSpeaking()) speaking = true;
        }
        return speaking;
    }

    /**
     * Passes a new empty ParamMap as the callback, for callers that want no event of their own.
     */
    public static synchronized boolean stopSpeech() {
        return stopAllSpeech(new ParamMap());
    }

    /**
     * Synchronized on the class, as is stopSpeech, so two stop calls don't release the same
     * players at once. The result and the stop_all event reflect only players that were playing;
     * stopping engine speech alone returns false.
     */
    public static synchronized boolean stopAllSpeech(ParamMap callback) {
        boolean stopped = false;
        for (MediaPlayer player : (ArrayList<MediaPlayer>) players) {
            try {
                if (player.isPlaying()) stopped = true;
                // stop and release run for every player, playing or not. An exception is ignored
                // so the rest are still handled, but if isPlaying throws, that player's stop and
                // release are skipped.
                player.stop();
                player.release();
            } catch (Exception ignored) { }
        }
        // Released players can't be used again, so the list is replaced with an empty one.
        players = new ArrayList();
        for (Object object : engines.values()) {
            HashMap engine = (HashMap) object;
            TextToSpeech tts = (TextToSpeech) engine.get("tts");
            // TextToSpeech.stop halts the current and queued utterances but, unlike shutdown,
            // leaves the instance usable.
            tts.stop();
        }
        PlayerController.release();
        if (stopped) {
            ListenerRegistry.sendEventWithExtras(callback, "tts stop_all", Boolean.TRUE);
        }
        return stopped;
    }

    /**
     * Returns true whenever isBusy was true, even if stopSpeech found no player playing and
     * returned false.
     */
    static public boolean stopIfBusy() {
        if (isBusy()) {
            stopSpeech();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the listed engines in order and stops at the first that supports the language; an
     * engine outside this list is never consulted, even when it is in engines.
     */
    public static boolean isLanguageSupported(String language) {
        boolean supported = isLanguageAvailableOn(language, "com.google.android.tts");
        if (!supported) supported = isLanguageAvailableOn(language, "com.samsung.SMT");
        if (!supported) supported = isLanguageAvailableOn(language, "com.huawei.hiai");
        if (!supported) supported = isLanguageAvailableOn(language, "com.svox.pico");
        return supported;
    }

    /**
     * An engine missing from engines yields false rather than an exception.
     */
    public static boolean isLanguageAvailableOn(String language, String engine) {

        HashMap engineInfo = (HashMap) engines.get(engine);
        if (engineInfo == null) return false;

        TextToSpeech tts = (TextToSpeech) engineInfo.get("tts");
        // The string is read as a locale code ("de", "de_DE", "zh-TW"). Any result other than missing
        // data or not supported counts as available, including country and variant matches.
        int langResult = tts.isLanguageAvailable(LocaleFlags.toLocale(language));

        if (langResult == TextToSpeech.LANG_MISSING_DATA
            || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isLocaleSupported(String locale) {
        // The locale is passed through getLocaleForLanguage, and the result is checked as a language
        // code.
        String language = LocaleFlags.getLocaleForLanguage(locale);
        return isLanguageSupported(language);
    }

    /**
     * Same conversion as isLocaleSupported, but checked against one engine only.
     */
    public static boolean isLocaleAvailableOn(String locale, String engine) {
        String language = LocaleFlags.getLocaleForLanguage(locale);
        return isLanguageAvailableOn(language, engine);
    }

    /**
     * State of an engine entry: busy when initEngines creates it, then ready or failed from
     * InitListener, or failed from collectVoices.
     */
    public enum VoiceStatus {
        emptyness, busy, ready, failed
    }

    /**
     * Bound to one engine name and the callback passed to initEngines; it looks its entry up in
     * engines when onInit fires instead of holding a reference to it.
     */
    public static class InitListener implements TextToSpeech.OnInitListener {
        final ParamMap listener;
        final String engineName;

        InitListener(String name, ParamMap callback) {
            engineName = name;
            listener = callback;
        }

        @Override
        public void onInit(int status) {
            boolean usable = true;
            // The entry comes from the map current at callback time; only the failure branch
            // allows for it being absent.
            HashMap data = (HashMap) (engines.get(engineName));
            if (status == TextToSpeech.SUCCESS) {
                TextToSpeech tts = (TextToSpeech) data.get("tts");

                Set<Voice> voiceSet = null;
                try {
                    voiceSet = tts.getVoices();
                } catch (Exception e) {
                    usable = false;
                    data.put("status", VoiceStatus.failed);
                }
                // When getVoices throws, the engine stays failed and the callback is still
                // dispatched, so callers waiting on this engine are notified.
                if (usable) {
                    data.put("voice_set", voiceSet);
                    data.put("status", VoiceStatus.ready);
                }
            } else {
                Log.e("TTS", "Initilization Failed!");
                if (data != null) data.put("status", VoiceStatus.failed);
            }
            // Dispatched after the status is written, so a callback that reads this engine's
            // status sees ready or failed, never busy.
            ListenerRegistry.dispatchMap(listener);
        }
    }
}
