/*
 * Decides when to show a rate-this-app dialog and opens the matching app store, using a private
 * SharedPreferences file to count launches and hold the next prompt time. recordLaunch is meant to
 * run on each start: it counts the launch and, on the first one, schedules the first prompt.
 * promptRate passes a series of gates (forced flag, build flavor, opt-out, language, due date,
 * launch count, network) before it reschedules and calls showRateDialog. The dialog's buttons
 * either open the store and opt out, just close, or opt out. The same flavor-to-store logic also
 * builds a link for sharing the app as text.
 */
package app.translate2;

import res.IdRes;
import app.res.resources.LayoutRes;
import res.StringIds;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import config.AppConfig;

import java.util.List;
import java.util.Locale;

/**
 * App rating feature
 **/
public abstract class AppRater {

    /**
     * Runs initPrefs when the class is first loaded, so AppConfig.context must be set before any
     * member of AppRater is touched. prefs and editor have no initializers of their own, so the
     * values it assigns are kept.
     */
    static boolean ready = initPrefs();
    public static SharedPreferences prefs;
    /**
     * Shared editor used by recordLaunch and setDontShowAgain; promptRate writes through a local
     * editor of its own instead.
     */
    public static SharedPreferences.Editor editor;

    public abstract static class RateKeys {
        public static String firstLaunchKey = "rate__date_first_launch";
        public static String promptDateKey = "rate__date_to_prompt";
        public static String launchCountKey = "rate__launch_count";
        public static String dontShowAgainKey = "rate__dont_show_again";
        public static String storeGplay = "gplay";
        public static String storeAmazon = "amazon";
        public static String storeSamsung = "samsung";
        public static String storeHome = "home";
        public static String storeNone = "none";
    }

    /**
     * Falls back to the build flavor when store is empty and to this app's package when
     * packageName is empty. The names "none" and any unrecognized store yield an empty string.
     * Every store branch except home appends the package name to a text from StringUtils.
     */
    public static String buildStoreLink(String store, String packageName) {

        String link = "";

        // Checked before the flavor fallback. An explicit "none" returns at once, while an empty
        // store whose flavor is "none" falls through, matches no branch and also gives an empty
        // link.
        if (store.equals(RateKeys.storeNone))
            return "";

        if (store.isEmpty())
            store = AppConfig.BuildInfo.flavor;

        if (packageName.isEmpty())
            packageName = AppConfig.context.getPackageName();

        if (store.equals(RateKeys.storeGplay))
            link = StringUtils.text("") + packageName;

        if (store.equals(RateKeys.storeAmazon))
            link = StringUtils.text("") + packageName;

        if (store.equals(RateKeys.storeSamsung))
            link = StringUtils.text("") + packageName;

        if (store.equals(RateKeys.storeHome))
            link = StringUtils.text("");

        return link;
    }

    public static boolean initPrefs() {

        prefs = AppConfig.context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        editor = prefs.edit();
        return true;
    }

    /**
     * Each gate returns quietly, and the cheap preference checks come before the network check.
     * forceRate skips every gate and does not reschedule.
     */
    public static void promptRate(Context ctx) {

        if (AppConfig.AppFlags.forceRate) {
            showRateDialog(ctx);
            return;
        }

        if (AppConfig.BuildInfo.flavor.equals(RateKeys.storeNone))
            return;

        if (AppConfig.BuildInfo.flavor.equals(RateKeys.storeHome))
            return;

        boolean dontShowAgain = prefs.getBoolean(RateKeys.dontShowAgainKey, false);
        if (dontShowAgain)
            return;

        if (!isLanguageListed())
            return;

        long now = System.currentTimeMillis();
        long launchCount = prefs.getLong(RateKeys.launchCountKey, 0);
        long futureDate = prefs.getLong(RateKeys.promptDateKey, 0);

        // futureDate reads as 0 until recordLaunch has stored a date, so this gate cannot block
        // before then.
        if (now < futureDate)
            return;

        if (launchCount < AppConfig.BuildInfo.minLaunchCount)
            return;

        if (!HttpClient.isOnline())
            return;

        // if we get here, show it

        SharedPreferences.Editor editor = prefs.edit();
        int secondsInADay = 86400;
        // Writes the next due time before the dialog opens, so choosing Later or dismissing the
        // dialog still delays the next prompt. Example: an interval of 3 days adds 3 * 86400 *
        // 1000 = 259,200,000 ms to now.
        futureDate = now + (AppConfig.BuildInfo.promptIntervalDays * secondsInADay * 1000L);  // on subsequent prompts, wait N days

        editor.putLong(RateKeys.promptDateKey, futureDate);
        editor.commit();

        showRateDialog(ctx);
    }

    /**
     * Increments the stored launch count on every call. Only the first call records the launch
     * time and sets the prompt date daysUntilFirstPrompt days ahead. Later calls compute
     * futureDate but do not store it, so the rescheduling done by promptRate is kept.
     */
    public static void recordLaunch(Context ctx) {

        long now = System.currentTimeMillis();
        long firstLaunch = prefs.getLong(RateKeys.firstLaunchKey, 0);
        int secondsInADay = 86400;
        long futureDate = now + (AppConfig.BuildInfo.daysUntilFirstPrompt * secondsInADay * 1000L); // on initial prompt, wait N days

        if (firstLaunch == 0) {
            editor.putLong(RateKeys.firstLaunchKey, now);
            editor.putLong(RateKeys.promptDateKey, futureDate);
        }

        long launchCount = prefs.getLong(RateKeys.launchCountKey, 0);
        ++launchCount;
        editor.putLong(RateKeys.launchCountKey, launchCount);
        editor.commit();
    }

    /**
     * Stops promptRate for good unless forceRate is set; both the Rate and Never buttons call it.
     */
    public static void setDontShowAgain() {

        if (editor != null) {
            editor.putBoolean(RateKeys.dontShowAgainKey, true);
            editor.commit();
        }
    }

    /**
     * Tries the Facebook app first with a page URI. If the app is missing (getApplicationInfo
     * throws), disabled, or fails to start the intent, it falls back to the web page, and a
     * failure there is ignored.
     */
    public static void openFacebookPage(Context ctx, String facebookPageFullPathOrId) {

        try { // FB app
            if (AppConfig.context.getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled) {
                Uri uri = Uri.parse("fb://page/" + facebookPageFullPathOrId);
                Intent share = new Intent(Intent.ACTION_VIEW);
                share.setData(uri);
                ctx.startActivity(share);
                return;
            }
        }
        catch (Exception e) {
            // fb app not installed - open in browser below
        }

        try { // web browser
            String link = "https://www.facebook.com/" + facebookPageFullPathOrId;
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        catch (Exception e) {
        }
    }

    private static String getAppName(Context ctx) {

        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo ai = null;

        try {
            ai = pm.getApplicationInfo(ctx.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
        }

        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }

    /**
     * Opts out before opening the store, so the prompt does not return even if the store fails to
     * open.
     */
    private static void onRateClicked(Context ctx, Dialog dlg, View view) {

        AppRater.setDontShowAgain();
        AppRater.openStore(ctx, AppConfig.BuildInfo.flavor, 0, ctx.getPackageName());
        dlg.dismiss();
    }

    private static void onLaterClicked(Dialog dlg, View view) {

        dlg.dismiss();
    }

    private static void onNeverClicked(Dialog dlg, View view) {

        AppRater.setDontShowAgain();
        dlg.dismiss();
    }

    // openType: 1 = never use the fallback link, 2 = always use the fallback link, otherwise only when nothing handles the first link
    public static Boolean openStore(Context ctx, String storeParam, int openTypeParam, String packageParam) {

        String linkHomeFormat = "";
        String linkFormat = "";
        String store = storeParam;
        String packageName = packageParam;
        int openType = openTypeParam;

        if (store.equals(RateKeys.storeNone))
            return false;

        if (store.isEmpty())
            store = AppConfig.BuildInfo.flavor;

        if (packageName.isEmpty())
            packageName = ctx.getPackageName();

        if (store.equals(RateKeys.storeGplay)) {
            linkFormat = StringUtils.text("") + packageName;
            linkHomeFormat = StringUtils.text("") + packageName;

        }

        if (store.equals(RateKeys.storeAmazon)) {
            linkFormat = StringUtils.text("") + packageName;
            linkHomeFormat = StringUtils.text("") + packageName;
        }

        if (store.equals(RateKeys.storeSamsung)) {
            linkFormat = StringUtils.text("") + packageName;
            linkHomeFormat = StringUtils.text("") + packageName;
        }

        if (store.equals(RateKeys.storeHome)) {
            linkFormat = StringUtils.text("");
            linkHomeFormat = StringUtils.text("");
        }

        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
        storeIntent.setData(Uri.parse(linkFormat));

        // Only activities matching the default category are counted. With openType 1 and no match,
        // startActivity below throws and the exception is swallowed.
        List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(storeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if ((list.size() == 0 || openType == 2) && openType != 1) {
            storeIntent.setData(Uri.parse(linkHomeFormat));
        }

        try {
            ctx.startActivity(storeIntent);
        }
        catch (Exception ignored) {
        }

        return false;
    }

    // opens the store with the default open type
    public static Boolean openStoreDefault(Context ctx, String store, String packageName) {

        return openStore(ctx, store, 0, packageName);
    }

    public static void shareText(Context ctx, String chooserTitle, String bodyText) {

        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            ctx.startActivity(Intent.createChooser(sendIntent, chooserTitle));
        }
        catch (Exception ignored) {
        }
    }

    public static void shareAppLink(Context ctx) {

        if (AppConfig.BuildInfo.flavor.equals(RateKeys.storeNone))
            return;

        String chooserTitle = LocaleFlags.getStringOrEmpty(StringIds.shareTitle);

        String storeLink = buildStoreLink("", "");
        String bodyText = LocaleFlags.getStringOrEmpty(StringIds.shareText);
        bodyText = bodyText.replace("@link@", "\n" + storeLink + "\n\n");

        shareText(ctx, chooserTitle, bodyText);
    }

    private static boolean isLanguageListed() {

        String restrictToLangsList = "";
        String sysLang = "|" + Locale.getDefault().getLanguage();
        return restrictToLangsList.contains(sysLang);
    }

    /**
     * requestWindowFeature has to come before setContentView or Android throws. Each button's
     * lambda captures the dialog so its handler can dismiss it.
     */
    public static void showRateDialog(final Context ctx) {

        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        String appName = getAppName(ctx);

        dialog.setContentView(LayoutRes.rateDialog);
        dialog.setTitle(appName);

        // Wraps the localized Rate label with two copies of the same character on each side,
        // separated by spaces.
        String rateBtnText = "" + (char) 0x2665 + " " + (char) 0x2665 + " " + ctx.getString(StringIds.rateButton) + " " + (char) 0x2665 + " " + (char) 0x2665;
        TextView promptTextView = dialog.findViewById(IdRes.rateMessage);
        Button rateButton = dialog.findViewById(IdRes.rateButton);
        rateButton.setText(rateBtnText);
        rateButton.setOnClickListener(v -> onRateClicked(ctx, dialog, v));

        Button laterButton = dialog.findViewById(IdRes.laterButton);
        laterButton.setOnClickListener(v -> onLaterClicked(dialog, v));

        Button neverButton = dialog.findViewById(IdRes.neverButton);
        neverButton.setOnClickListener(v -> onNeverClicked(dialog, v));

        dialog.show();
    }

}
