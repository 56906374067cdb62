/*
 * Checks which speech-recognition languages the device offers and starts recognition with a
 * matching locale tag. requestLanguageCheck sends an ordered language-details broadcast to the
 * Google search app, with a LanguageReceiver as its final receiver. On reply, the receiver stores
 * the supported list in the shared static supportedLanguages and reports through the callback
 * whether the requested tag is supported. findLocale maps a short language code to a recognizer
 * locale, preferring entries from that list once it exists. getSupportStatus and
 * startSpeechRecognitionFor both build on it, and state moves from 1 when a request is sent to 2
 * when a reply arrives.
 */
package app.translate2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;

import config.AppConfig;
import config.EventKeys;

import data.ParamMap;

import java.util.ArrayList;
import java.util.List;

abstract public class SpeechLanguageHelper {

    /**
     * Holds the callback and tag for one request; init must be called before the broadcast is sent
     * so that onReceive has them.
     */
    static public class LanguageReceiver extends BroadcastReceiver {
        String preferredLanguage;
        ParamMap callback;
        String languageTag;

        public void init(ParamMap aCallback, String aLanguageTag) {
            languageTag = aLanguageTag;
            callback = aCallback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Set on any reply, even one without a language list, so state 2 means answered, not
            // supported.
            state = 2;
            Bundle results = getResultExtras(true);
            if (results != null) {
                if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
                    preferredLanguage = results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
                }
                if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                    Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES present");
                    ArrayList<String> languages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
                    // Stored before findLocale runs, so the check below takes the supported-list
                    // branch.
                    supportedLanguages = languages;
                    boolean supported = !findLocale(languageTag).isEmpty();
                    // Sent only when the reply carries a list; a reply without one leaves the
                    // callback unnotified and waiting unchanged.
                    ListenerRegistry.sendEventWithExtras(callback, EventKeys.tag, Boolean.TRUE, EventKeys.res__lang_supported, supported);
                    waiting = false;
                    Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES size: " + languages.size());
                    Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES langxs: " + languages);
                }
                else Log.w("TAG", "onReceive: missing EXTRA_SUPPORTED_LANGUAGES");
            }
            else {
                Log.w("TAG", "onReceive: Bundle null");
            }
        }
    }

    public static LanguageReceiver receiver;
    public static List supportedLanguages;
    public static int state;
    public static boolean pending;
    public static boolean resultReady;
    public static boolean waiting;
    public static String[] languageTable;

    /**
     * Returns -1 while no list has arrived, otherwise 1 if findLocale finds a match in the list
     * and 0 if not.
     */
    public static int getSupportStatus(String tag) {

        if (supportedLanguages == null) {
            return -1;
        }
        else {
            if (findLocale(tag).isEmpty()) {
                return 0;
            }
            else {
                return 1;
            }
        }
    }

    /**
     * Creates a new receiver per call and keeps it in the static field. supportedLanguages is not
     * cleared, so an earlier reply's list still answers findLocale until this reply arrives.
     */
    public static void requestLanguageCheck(ParamMap callback, String languageTag) {

        state = 1;
        receiver = new LanguageReceiver();
        receiver.init(callback, languageTag);
        Intent dtlIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);

        // restrict the request to the Google voice search app
        dtlIntent.setPackage("com.google.android.googlequicksearchbox");

        resultReady = false;

        // The receiver is the ordered broadcast's result receiver, so it runs after the target app
        // has filled in the result extras. The broadcast starts with RESULT_OK and no initial data
        // or extras.
        AppConfig.context.sendOrderedBroadcast(dtlIntent, null,
                receiver,
                null, Activity.RESULT_OK, null, null);

        pending = true;
    }

    public static String findLocale(String lang) {

        // Parsed once on first use; each entry pairs a short code with a recognizer locale,
        // separated by a comma.
        if (languageTable == null)
            languageTable =
                    "af,af-ZA|am,am-ET|ar,ar-AE|az,az-AZ|be,be-BY|bg,bg-BG|bn,bn-IN|bs,bs-BA|ca,ca-ES|ceb,ceb-PH|cs,cs-CZ|cy,cy-GB|da,da-DK|de,de-DE|el,el-GR|en,en-US|eo,eo-WW|es,es-ES|et,et-EE|eu,eu-ES|fa,fa-IR|fi,fi-FI|fr,fr-FR|ga,ga-IE|gl,gl-ES|gu,gu-IN|ha,ha-NG|iw,he-IL|hi,hi-IN|hmn,hmn-CN|hr,hr-HR|ht,ht-HT|hu,hu-HU|hy,hy-AM|id,id-ID|ig,ig-NG|is,is-IS|it,it-IT|ja,ja-JP|jw,jv-ID|ka,ka-GE|km,km-KH|kn,kn-IN|ko,ko-KR|la,la-IT|lo,lo-LA|lt,lt-LT|lv,lv-LV|mi,mi-NZ|mk,mk-MK|mn,mn-MN|mr,mr-IN|ms,ms-MY|mt,mt-MT|ne,ne-NP|nl,nl-NL|no,nb-NO|pa,pa-IN|pl,pl-PL|pt,pt-PT|ro,ro-RO|ru,ru-RU|sk,sk-SK|sl,sl-SI|so,so-SO|sq,sq-AL|sr,sr-RS|sv,sv-SE|sw,sw-KE|ta,ta-IN|te,te-IN|th,th-TH|tl,fil-PH|tr,tr-TR|uk,uk-UA|ur,ur-PK|vi,vi-VN|yi,yi-IL|yo,yo-NG|zh-CN,cmn-Hans-CN|zh-TW,cmn-Hant-TW|zu,zu-ZA|ny,ny-MW|kk,kk-KZ|mg,mg-MG|ml,ml-IN|my,my-MM|st,st-ZA|si,si-LK|sw,sw-TZ|su,su-ID|tg,tg-TJ|uz,uz-UZ"
                            .split("\\|");

        boolean hasSupportedList = supportedLanguages != null;

        // Without a supported list, the table's locale is returned as is on an exact code match.
        if (!hasSupportedList) { // if unable to check against supported list
            int j = 0;
            while (j <= languageTable.length - 1) {
                String recogCode = languageTable[j].split(",")[0];
                String language = languageTable[j].split(",")[1];

                if (lang.equals(recogCode))
                    return language;

                ++j;
            }
        }
        else { // when able to check against supported list
            int i = 0;
            String langMatch = "";
            String regionMatch = "";
            String fallbackMatch = "";
            // Stops at the row whose code matches, after scanning the whole supported list for it.
            // The exact locale wins over the bare language, which wins over any entry starting
            // with the language part. Example: "pt" gives the row "pt-PT"; if the list holds only
            // "pt-BR", the first two stay empty and "pt-BR" comes from the prefix rule.
            lp:
            while (i <= languageTable.length - 1) {
                String recogCode = languageTable[i].split(",")[0];
                String language = languageTable[i].split(",")[1];
                String langPortion = language.split("-")[0];
                String regionPortion = language.split("-")[1];

                if (lang.equals(recogCode)) {
                    langMatch = "";
                    regionMatch = "";
                    fallbackMatch = "";
                    int j = 0;
                    while (j < supportedLanguages.size()) {
                        String supportedLang = (String) supportedLanguages.get(j);
                        if (regionMatch.isEmpty() && supportedLang.equals(language)) {
                            regionMatch = supportedLang;
                        }
                        if (langMatch.isEmpty() && supportedLang.equals(langPortion)) {
                            langMatch = supportedLang;
                        }
                        if (fallbackMatch.isEmpty() && supportedLang.startsWith(langPortion)) {
                            fallbackMatch = supportedLang;
                        }
                        ++j;
                    }
                    break lp;
                }
                ++i;
            }
            if (!regionMatch.isEmpty())
                return regionMatch;
            if (!langMatch.isEmpty())
                return langMatch;
            if (!fallbackMatch.isEmpty())
                return fallbackMatch;
        }

        // Reached when the code is not in the table or no supported entry matches.
        return "";
    }

    /**
     * Underscores become hyphens, so "en_US" is sent as "en-US", and an empty additional-languages
     * array is attached. If no recognizer activity exists, startActivityForResult throws and the
     * exception is only logged. The result arrives through the activity's onActivityResult with
     * reqCode.
     */
    public static void startSpeechRecognition(Activity act, String lang, String prompt, int reqCode) {

        String finalLang = lang.replace("_", "-");

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, finalLang);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        intent.putExtra("calling_package", AppConfig.context.getPackageName());

        String[] extraLangs = new String[0];
        intent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", extraLangs);

        try {
            act.startActivityForResult(intent, reqCode);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps the short code through findLocale first; an unmatched code passes an empty language on.
     */
    public static void startSpeechRecognitionFor(Activity act, String lang, String prompt, int reqCode) {

        String finalLang = findLocale(lang);
        startSpeechRecognition(act, finalLang, prompt, reqCode);
    }
}
