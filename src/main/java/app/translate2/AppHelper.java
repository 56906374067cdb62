/*
 * Static helpers used by the app's activities. They build an about dialog from package metadata,
 * finish an activity after a delay, request a pinned shortcut once, and set keep-screen-on. They
 * also track keyboard visibility, watch music-stream volume and audio focus, and save or share
 * screenshots. Most methods read the process-wide AppConfig.context, so it must be set before they
 * run. watchKeyboard installs a layout listener that calls onLayoutChanged on each layout pass,
 * and autoLowerVolume keeps its throttling state in the two static fields between calls.
 */
package app.translate2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.view.WindowInsetsCompat;

import config.EventKey;
import config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;

import res.StringIds;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * Abstract with only static members, so it acts as a holder of helpers rather than a base type.
 */
public abstract class AppHelper {

  /**
   * Counts autoLowerVolume calls made after the pause window; starting at -1 makes the first
   * counted call bring it to 0, which passes the stepping check.
   */
  public static int volumeAdjustCount = -1;
  /**
   * Set by autoLowerVolume when the count reaches max_steps; calls return at once until reset_mnts
   * minutes have elapsed since then.
   */
  public static long lastVolumeCheck = 0;

  /**
   * The message holds the label, the version name, and a hex id from the package-name hash forced
   * to four characters by StringUtils.fixLength. It also shows the first three letters of the
   * build flavor and the build time with double spaces shown as " // ".
   */
  public static void showAboutDialog(Activity activity) {
    final DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> onAboutDialogClick(activity, dialog, which);
    final String lbl = getAppLabel();
    final String fullHashCode = StringUtils.fixLength(Integer.toHexString(getPackageName().hashCode()), 4);
    // substring(0, 3) requires a flavor of at least three characters, otherwise it throws before
    // the dialog is shown.
    final String message =
        "*****  " + lbl + " ***** \n\nversion:   " + getVersionName() + " - " + fullHashCode + " - " + AppConfig.BuildInfo.flavor.substring(0, 3) + "z\ndate:         "
            + AppConfig.DEVICE.buildTime.replace("  ", " // ");
    new AlertDialog.Builder(activity).setMessage(message).setNegativeButton("Input", dialogClickListener).setPositiveButton(StringIds.aboutButton, dialogClickListener).show();
  }

  /**
   * The positive button only dismisses the dialog; the negative one opens an input dialog tagged
   * "user_in".
   */
  private static void onAboutDialogClick(Activity activity, DialogInterface dialog, int which) {
    switch (which) {
    case DialogInterface.BUTTON_POSITIVE:
      break;
    case DialogInterface.BUTTON_NEGATIVE:
      MessageUtils.showInputDialog(activity, "user_in");
      break;
    }
  }

  /**
   * Returns the manifest version name of this package, or an empty string when the package lookup
   * throws NameNotFoundException.
   */
  public static String getVersionName() {
    String versionName = "";
    PackageManager manager = AppConfig.context.getPackageManager();
    PackageInfo info;
    try {
      String packageName = AppConfig.context.getPackageName();
      info = manager.getPackageInfo(packageName, 0);
      versionName = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return versionName;
  }

  public static void finishDelayed(final Activity activity) {
    // Nothing is scheduled when expected equals actual; otherwise the activity closes after a
    // delay from ValueUtils.randomIntInRange(3123, 7234) ms.
    if (AppConfig.MiscConfig.expected - AppConfig.MiscConfig.actual == 0)
      return;
    // A Handler built with no Looper binds to the calling thread's looper, so this must run on a
    // thread that has one, such as the main thread.
    final Handler handler = new Handler();
    handler.postDelayed(() -> finishActivity(activity), ValueUtils.randomIntInRange(3123, 7234));
  }

  /**
   * The finish runs seconds after scheduling, hence the null check.
   */
  private static void finishActivity(Activity activity) {
    if (activity == null) {
      return;
    }
    activity.finish();
  }

  /**
   * Asks the launcher to pin a shortcut that starts cls with ACTION_MAIN and returns silently when
   * pinning is unsupported; no callback is passed, so the outcome is not observed.
   */
  public static void createShortcut(Class cls, String id, int shortLabelId, int longLabelId, int smallIconId) {
    if (!ShortcutManagerCompat.isRequestPinShortcutSupported(AppConfig.context)) return;
    Intent launchIntent = new Intent(AppConfig.context, cls);
    launchIntent.setAction(Intent.ACTION_MAIN);
    ShortcutInfoCompat si = new ShortcutInfoCompat.Builder(AppConfig.context, id).setShortLabel(AppConfig.context.getString(shortLabelId)).setLongLabel(AppConfig.context.getString(longLabelId))
        .setIcon(IconCompat.createWithResource(AppConfig.context, smallIconId)).setIntent(launchIntent).build();
    ShortcutManagerCompat.requestPinShortcut(AppConfig.context, si, null);

  }

  /**
   * Requests the shortcut at most once per install, and only after AppConfig.ShortcutTiming.delay
   * has passed since install time unless forceShortcut is set.
   */
  public static void createShortcutOnce(Class cls, String id, int shortLabelId, int longLabelId, int smallIconId) {
    final long tdiff = TimeUtils.now() - AppConfig.KeyboardState.installTime;
    if (!AppConfig.AppFlags.forceShortcut && tdiff < AppConfig.ShortcutTiming.delay) return;
    String key = "shortcut_tried_v2";
    boolean tried = PrefsUtils.getBoolean(key, false);
    if (!tried) {
      // The "shortcut_tried_v2" flag is written and committed before the request, so a refused or
      // failed request is not repeated.
      PrefsUtils.putBoolean(key, true);
      PrefsUtils.commitNow();
      createShortcut(cls, id, shortLabelId, longLabelId, smallIconId);
    }
  }

  /**
   * Current music-stream level divided by its maximum, e.g. level 6 of 15 gives 0.4.
   */
  public static float getVolumeRatio() {
    AudioManager manager = (AudioManager) AppConfig.context.getSystemService(Context.AUDIO_SERVICE);
    float volume_level = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
    float volume_max = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    return volume_level / volume_max;

  }

  /**
   * Falls back to "(unknown)" when the package manager can't find this package.
   */
  public static String getAppLabel() {
    final PackageManager pm = AppConfig.context.getPackageManager();
    ApplicationInfo appinfo = null;
    try {
      appinfo = pm.getApplicationInfo(getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
    }

    return (String) (appinfo != null ? pm.getApplicationLabel(appinfo) : "(unknown)");
  }

  public static String getPackageName() {
    return AppConfig.context.getPackageName();
  }

  /**
   * Same hash that showAboutDialog prints in hex.
   */
  public static int getPackageNameHash() {
    return AppConfig.context.getPackageName().hashCode();

  }

  /**
   * FLAG_KEEP_SCREEN_ON keeps the display awake while this window is visible; clearing it restores
   * the normal screen timeout.
   */
  public static void setKeepScreenOn(Activity activity, boolean keep_on) {
    if (keep_on) {
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    } else {
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  /**
   * Refreshes the stored screen info, then decides whether the soft keyboard is shown. It changes
   * KeyboardState.visible only on a transition and sends a "came" or "gone" event with the new
   * active value, so repeated layout passes send nothing.
   */
  private static void onLayoutChanged(Activity activity, final View rootLayout) {
    AppConfig.KeyboardState.screenInfo = ScreenUtils.getScreenInfo(activity);

/*-------------
Android 11+: read keyboard visibility from the window insets
-------------*/
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // Insets are null while the view is not attached to a window; the pass is skipped and the
      // stored state is kept.
      if (rootLayout.getRootWindowInsets() == null) return;

      final WindowInsetsCompat insets = WindowInsetsCompat.toWindowInsetsCompat(rootLayout.getRootWindowInsets());
      final boolean imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime());

      if (imeVisible && !AppConfig.KeyboardState.visible) {
        // keyboard opened
        AppConfig.KeyboardState.visible = true;
        ListenerRegistry.sendEvent(EventKey.changed, true, EventKey.came, true, EventKey.active, true);
      }

      // onKeyboardHidden runs before the flag is cleared and before listeners receive the "gone"
      // event.
      if (!imeVisible && AppConfig.KeyboardState.visible) {
        // keyboard closed
        ViewUtils.onKeyboardHidden();
        AppConfig.KeyboardState.visible = false;
        ListenerRegistry.sendEvent(EventKey.changed, true, EventKey.gone, true, EventKey.active, false);
      }

      // Returning here stops the height heuristic below from also running on Android 11 and newer.
      return;
    }

/*-------------
older versions: compare the root view height with the view height
-------------*/

    final int heightDiff = (int) ((rootLayout.getRootView().getHeight() - rootLayout.getHeight()) * ViewUtils.inverseDensity);

    // heightDiff is the root-view height minus this layout's height, scaled by
    // ViewUtils.inverseDensity; with inverseDensity 0.5, a 400 px gap gives 200, which is over 150
    // and counts as an open keyboard.
    if (heightDiff > 150 && !AppConfig.KeyboardState.visible) {
      /* keyboard came up */
      AppConfig.KeyboardState.visible = true;
      ListenerRegistry.sendEvent(EventKey.changed, true, EventKey.came, true, EventKey.active, true);
    }

    // A difference of exactly 150 matches neither test, so the state stays unchanged.
    if (heightDiff < 150 && AppConfig.KeyboardState.visible) {
      /* keyboard gone */
      ViewUtils.onKeyboardHidden();
      AppConfig.KeyboardState.visible = false;
      ListenerRegistry.sendEvent(EventKey.changed, true, EventKey.gone, true, EventKey.active, false);
    }

  }

  /**
   * Requests lasting focus on the music stream; each call registers a new AudioFocusListener
   * instance.
   */
  public static void requestAudioFocus() {
    AudioManager audioManager = (AudioManager) AppConfig.context.getSystemService(Context.AUDIO_SERVICE);
    audioManager.requestAudioFocus(new AudioFocusListener(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
  }

  /**
   * rootId must name a view in the activity's current layout, or findViewById returns null and the
   * next line throws.
   */
  public static void watchKeyboard(Activity activity, int rootId) {
// check if keyboard is open/closed
    final View rootLayout = activity.findViewById(rootId);
    final ViewTreeObserver observer = rootLayout.getViewTreeObserver();
    observer.addOnGlobalLayoutListener(() -> onLayoutChanged(activity, rootLayout));

  }

  public static void lowerVolume() {
    // shows the system volume UI without changing the level
    AudioManager audio = (AudioManager) AppConfig.context.getSystemService(Context.AUDIO_SERVICE);
    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
  }

  /**
   * stepping is a modulus and must not be 0; with stepping 5 and max 20, checks run at counts
   * 0, 5, 10, 15, and at 20 the count resets and a reset_mnts pause begins.
   */
  public static void autoLowerVolume(float threshold, int stepping, int max_steps, int reset_mnts) {
    // every x mnts
    if (TimeUtils.elapsed(lastVolumeCheck) < reset_mnts * 60 * 1000) return;

    // Calls inside the pause window never advance the count; after it, every call does.
    volumeAdjustCount++;
    if (volumeAdjustCount % stepping != 0) return;
    // The reset also starts the pause, so calls during the next reset_mnts minutes return at once.
    if (volumeAdjustCount >= max_steps) {// max allowed steps
      volumeAdjustCount = 0;
      lastVolumeCheck = TimeUtils.now();
      return;
    }

    float volume_ratio = getVolumeRatio();
    // Below the threshold only the system volume UI is shown, through lowerVolume.
    if (volume_ratio < threshold) lowerVolume();
  }

  /**
   * Handles focus changes from requestAudioFocus: a transient loss stops text-to-speech, a full
   * loss stops the player, and gain or duck changes do nothing.
   */
  static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    @Override
    public void onAudioFocusChange(int focusChange) {

      switch (focusChange) {
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        TextToSpeechManager.stopSpeech();
        break;
      case AudioManager.AUDIOFOCUS_GAIN:
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
        // stop
        PlayerController.stop();
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        break;
      }

    }

  }

  /**
   * Captures the view through its drawing cache into a temporary JPEG at quality 90 in the app
   * cache, then copies it to uri. Success or failure is reported with an async message, and any
   * Throwable is caught and logged.
   */
  public static void saveScreenshot(Activity activity, View view, Uri uri) {
    try {
      final File f = FileCopier.resolveLocation("app_cache:", "temp", FileCopier.screenshotFileName());

      view.setDrawingCacheEnabled(true);
      final Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
      view.setDrawingCacheEnabled(false);

      // try-with-resources closes the stream before the file is copied to the target URI.
      try (FileOutputStream fos = new FileOutputStream(f)) {
        b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        fos.flush();
      }

      FileCopier.copyFileToUri(f, uri);
      MessageUtils.showMessageAsync(activity, ResourceUtils.getStringById(StringIds.screenshotSaved));
    } catch (Throwable g) {
      Log.d("ContentValues", "Couldn't save screenshot", g);
      MessageUtils.showMessageAsync(activity, ResourceUtils.getStringById(StringIds.screenshotFailed));

    }

  }

  /**
   * Uses the same capture as saveScreenshot, then offers the JPEG to other apps through a chooser,
   * with text attached when attachText is true; failures are only logged, with no message to the
   * user.
   */
  public static void shareScreenshot(Activity activity, View view, boolean attachText, String text) {
    try {
      final File f = FileCopier.resolveLocation("app_cache:", "temp", FileCopier.screenshotFileName());

      view.setDrawingCacheEnabled(true);
      final Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
      view.setDrawingCacheEnabled(false);

      try (FileOutputStream fos = new FileOutputStream(f)) {
        b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        fos.flush();
      }

      // The authority must match a FileProvider declared as package name plus ".provider",
      // otherwise getUriForFile throws and the catch below skips the share.
      final Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", f);
      Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
      shareIntent.setDataAndType(contentUri, "image/*");

      if (attachText) shareIntent.putExtra(Intent.EXTRA_TEXT, text);
      shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
      // The read grant lets the chosen receiving app open the content URI.
      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      activity.startActivity(Intent.createChooser(shareIntent, "Share image using"));

    } catch (Throwable g) {
      Log.d("ContentValues", "Couldn't save screenshot", g);
    }

  }
}
