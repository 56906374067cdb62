/*
 * Shows user-facing messages: toasts, alert dialogs and a yellow log dialog, plus variants that
 * pass the work to the UI thread from a worker thread. It also holds a text input dialog. Its OK
 * and paste handlers match the entry against unlock codes, may switch on logging or the ad-free
 * flags, and then broadcast the text through ListenerRegistry under the caller's event ID. The log
 * is one static string, newest entry first, shared by appendLog and the log dialog's buttons.
 */
package app.translate2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import config.AppConfig.AppFlags;
import data.ChatCursor;
import res.StringIds;

public abstract class MessageUtils {

	public static ChatCursor sharedBundle = new ChatCursor();

	/**
	 * Starts as a timestamped header; clearLog resets it to the same form.
	 */
	public static String logText = "-----" + TimeUtils.timeString() + "----";

	/**
	 * Prepends each entry, so the newest comes first. Example: logging "a" and then "b" gives the
	 * b line, the a line, then the header. Nothing is recorded until logEnabled is set, for
	 * example by a code in onInputOk.
	 */
	public static void appendLog(String str) {

		if (!AppFlags.logEnabled) {
			return;
		}

		logText = "[" + TimeUtils.timeString() + "]  " + str + "\n" + logText;
	}

	/**
	 * The message TextView is looked up and styled after show(), from the dialog as displayed.
	 */
	public static void showLogDialog(Activity activity) {

		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage(logText)
				.setPositiveButton(android.R.string.ok,
						(d, which) -> MessageUtils.dismissDialog(d, which))
				.setNeutralButton("copy", (d, which) -> MessageUtils.copyLog(d, which))
				.setNegativeButton("Clear", (d, which) -> MessageUtils.clearLog(d, which))
				.create();

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.YELLOW));

		dialog.show();

		TextView messageText = dialog
				.findViewById(android.R.id.message);
		messageText.setVerticalScrollBarEnabled(true);

		messageText.setTextSize(12.0f);
		messageText.setTextColor(Color.BLACK);
		messageText.setGravity(Gravity.LEFT);

	}

	/**
	 * A null activity is ignored, and the message is centered after the dialog is shown.
	 */
	public static void showMessageDialog(Activity activity, String msg) {

		if (activity == null) {
			return;
		}

		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok,
						(d, which) -> MessageUtils.dismissMessage(d, which))
				.create();

		dialog.show();

		TextView messageText = dialog
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}

	public static void showToast(Context context, int resId) {

		Toast toast = Toast.makeText(context.getApplicationContext(), resId,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}

	public static void showToastText(Context context, String text) {

		Toast toast = Toast.makeText(context.getApplicationContext(), text,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}

	/**
	 * Returns true only when HttpClient reports the service unavailable and the toast was shown.
	 * It returns false otherwise and on a null activity.
	 */
	public static boolean showNotAvailableToast(Activity activity) {

		if (activity == null) {
			return false;
		}

		if (HttpClient.isUnavailable()) {
			Toast toast = Toast.makeText(activity.getApplicationContext(),
					StringIds.unavailableMessage, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return true;
		} else {
			return false;
		}

	}

	/**
	 * The new thread only posts back with runOnUiThread, so this method can be called from any
	 * thread.
	 */
	public static void showMessageFromAnyThread(Activity activity, String message) {

		if (activity == null) {
			return;
		}

		new Thread(() -> MessageUtils.showToastOnUiThread(activity, message)).start();

	}

	public static void showMessageAsync(Activity activity, String message) {

		if (activity == null) {
			return;
		}

		new Thread(() -> MessageUtils.showAlertOnUiThread(activity, message)).start();

	}

	/**
	 * pID becomes the event key for the entered text. The event is sent by the OK and paste
	 * buttons, not by cancel.
	 */
	public static void showInputDialog(final Activity activity, final String pID) {

		final EditText editText = new EditText(activity);

		new AlertDialog.Builder(activity)
				.setTitle("INPUT")
				.setView(editText)
				.setPositiveButton("OK",
						(dialog, which) -> MessageUtils.onInputOk(editText, activity, pID, dialog, which))
				.setNeutralButton("paste",
						(dialog, which) -> MessageUtils.onInputPaste(activity, editText, pID, dialog, which))
				.setNegativeButton("Cancel",
						(dialog, which) -> MessageUtils.onInputCancel(activity, editText, dialog, which))
				.create().show();

		ViewUtils.showKeyboard(editText);

	}

	/**
	 * Opens the log on volume-down only once logKeyEnabled has been set by a code. It returns true
	 * only when it opened the dialog.
	 */
	public static boolean showLogOnKey(Activity activity, int keyCode) {

		if (AppFlags.logKeyEnabled) {

			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

				showLogDialog(activity);

				return true;

			}

		}

		return false;

	}

	// Helper methods

	private static void onInputOk(EditText editText, Activity activity, String pID, DialogInterface dialog, int which) {

		// Input is cut to 100 characters before any matching.
		String valueText = StringUtils.truncate(String.valueOf(editText.getText()), 100);

		ViewUtils.hideKeyboard(activity, editText);

		// The decoded text is split on '|', and codes[0] to codes[3] are used below.
		String[] codes = StringUtils.decodeString(
				"mZ2bgQWYggHfmZ2bg4WYtJGI4xnZm9GIwBXY0BCe852bgc2bsBCe")
				.split("\\|");

		boolean isOk = false;

		// Each code is tested with contains, so one input can match several codes and may carry
		// extra text around a code.
		if (valueText.contains(codes[0])) {
			AppFlags.logEnabled = true;
			AppFlags.logKeyEnabled = true;
			isOk = true;
		}

		if (valueText.contains(codes[1])) {
			AppFlags.secondCodeEntered = true;
			AppFlags.logEnabled = true;
			AppFlags.logKeyEnabled = true;
			isOk = true;
		}

		if (valueText.contains(codes[2])) {
			AppFlags.thirdCodeEntered = true;
			AppFlags.logEnabled = true;
			AppFlags.logKeyEnabled = true;
			isOk = true;
		}

		// The fourth code sets the ad flags only when the same input also contains the current
		// TimeUtils.dayCode(). Unlike redeemAdCode, this path writes no preference.
		if (valueText.contains(codes[3])) {
			if (valueText.contains(TimeUtils.dayCode())) {
				AppFlags.adsDisabled = true;
				AppFlags.adFreeUnlocked = true;
				isOk = true;
			}
		}

		// redeemAdCode is tried on every input. Text without the "ad-" prefix gets the empty
		// feedback back and does not match.
		if (AdManager.redeemAdCode(valueText, "").contains("OK !")) {
			isOk = true;
		}

		if (isOk) {
			showMessageDialog(activity, "ok");
		}

		// Sent whether or not any code matched, with pID mapped to TRUE and the text under
		// user_str.
		ListenerRegistry.sendEvent(pID, Boolean.TRUE,
				"user_str", valueText);

	
	}

	private static void onInputPaste(Activity activity, 
									EditText editText, String pID, DialogInterface dialog, int which) {

		// Clipboard text is trimmed but not cut to 100 characters, and only redeemAdCode is
		// checked, not the other codes.
		String valueText = Clipboard.pasteText().trim();

		String valueChecked = AdManager.redeemAdCode(valueText,"");

		if (valueChecked.contains("OK !")) {
			showMessageDialog(activity, "ok");
		}

		ViewUtils.hideKeyboard(activity, editText);

		ListenerRegistry.sendEvent(pID, Boolean.TRUE,
				"user_str", valueText);

	
	}

	private static void onInputCancel(Activity activity, EditText editText,
			DialogInterface dialog, int which) {
		
		ViewUtils.hideKeyboard(activity, editText);
		
	}

	private static void dismissDialog(DialogInterface dialog, int which) {

		dialog.dismiss();

	}

	private static void copyLog(DialogInterface dialog, int which) {

		Clipboard.copyText(MessageUtils.logText);

	}

	/**
	 * Resets the log to a fresh timestamped header rather than to an empty string.
	 */
	private static void clearLog(DialogInterface dialog, int which) {

		MessageUtils.logText = "-----" + TimeUtils.timeString() + "----";

		dialog.dismiss();

	}

	private static void dismissMessage(DialogInterface dialog, int which) {

		dialog.dismiss();

	}

	private static void dismissAlert(DialogInterface dialog, int which) {

		dialog.dismiss();

	}

	private static void showAlertDialog(Activity activity, String message) {

		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						(d, which) -> MessageUtils.dismissAlert(d, which))
				.create();

		dialog.show();

		TextView messageText = dialog
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);

	}

	/**
	 * Runs on the worker thread started by showMessageAsync and posts the dialog to the UI thread.
	 */
	private static void showAlertOnUiThread(Activity activity, String message) {
		activity.runOnUiThread(() -> MessageUtils.showAlertDialog(activity, message));
	}

	private static void showToastNow(Activity activity, String message) {

		Toast toast = Toast.makeText(activity.getApplicationContext(), message,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}

	private static void showToastOnUiThread(Activity activity, String message) {
		activity.runOnUiThread(() -> MessageUtils.showToastNow(activity, message));
	}

}
