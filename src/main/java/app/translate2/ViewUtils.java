/*
 * Static helpers for Android views: dp-to-pixel sizing, margins and padding, animations, tints,
 * list children, and the soft keyboard. The density fields are read once from the application
 * context and used by each dp conversion. Static state links some calls. isDoubleClick keeps the
 * last click time and a counter. showKeyboard and resumeInput record the field that
 * refreshSystemUi, and through it onKeyboardHidden, lays out again.
 */
package app.translate2;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;

import config.AppConfig;

public abstract class ViewUtils {
	
	/* margin index: 0=left, 1=right, 2=top, 3=bottom */
	
	public static final float density = AppConfig.context.getResources().getDisplayMetrics().density;
	/**
	 * density is pixels per dp, so at 2.0 a 10 dp size becomes 20 px; inverseDensity converts the
	 * other way.
	 */
	public static final float inverseDensity = 1f / density;
	
	static long lastClickTime = 0;
	static int clickCount = 0;
	
	/**
	 * The last input handed to the keyboard helpers; refreshSystemUi lays out its window again.
	 */
	static WeakReference<View> inputView = new WeakReference<>(null);
	
	
	/*---------------------------*/
	/*  public functions         */
	/*---------------------------*/
	
	public static void setBackgroundTint(View v, int newColor) {
	    ViewCompat.setBackgroundTintList(v, ColorStateList.valueOf(newColor));
	}
	
	
	public static void setFontScale(Activity activity, Float scaleFactor) {
		// The application context's configuration and display metrics are changed in place before
		// being applied to the activity's resources.
		Configuration configuration = AppConfig.context.getResources().getConfiguration();
	    configuration.fontScale = scaleFactor;

	    Resources resources = AppConfig.context.getResources();
	    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
	    WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(displayMetrics);
	    // Scaled text uses scaledDensity, so with density 2.0 and scale 1.3 one sp becomes 2.6 px.
	    displayMetrics.scaledDensity = displayMetrics.density * configuration.fontScale;

	    activity.getResources().updateConfiguration(configuration, displayMetrics);
	}
	
	
	public static void startAnimation(View aView, int anim) {
		startAnimationWithDuration(aView, anim, -1, false);
	}
	
	
	public static void startAnimationWithDuration(View aView, int anim, int duration, boolean keepEnd) {
		// Resource ID 0 only clears a running animation. Duration -1, as startAnimation passes,
		// keeps the duration from the animation resource, and keepEnd holds the last frame.
		if (anim == 0) {
			aView.clearAnimation();
		} else {
			Animation a = AnimationUtils.loadAnimation(aView.getContext(), anim);
			aView.clearAnimation();
			if (duration > -1) a.setDuration(duration);
			a.setFillAfter(keepEnd);
			aView.startAnimation(a);
		}
	}
	
	
	public static void setTextColorWithTint(TextView tv, int bgColor) {
		ViewCompat.setBackgroundTintList(tv, ColorStateList.valueOf(bgColor));
		tv.setTextColor(ColorHelper.contrastingColor(bgColor));
	}
	
	
	public static void setShowSoftInputOnFocus(EditText et, boolean mayShow) {
		et.setShowSoftInputOnFocus(mayShow);
	}
	
	
	public static void disableTemporarily(final View v, int duration) {
		v.setEnabled(false);
		// The view re-enables itself through its own message queue after duration milliseconds.
		v.postDelayed(new Runnable() {
		    public void run() {enableView(v);}
		}, duration);
	}
	
	
	public static int getCurrentLine(EditText et) {
		int offset = Selection.getSelectionStart(et.getText());
		Layout layout = et.getLayout();
	    // Gives -1 when there is no selection or the field has no layout yet.
	    if (offset != -1 && layout != null) {return layout.getLineForOffset(offset);}
		return -1;
	}
	
	
	public static int getSelectionEnd(EditText et) {return et.getSelectionEnd();}
	
	
	public static View getVisibleChildAt(ListView aList, int position) {
		// ListView positions include header views, so those are subtracted: with first visible
		// position 5 and one header, position 6 maps to child index 2. Positions off screen give
		// null.
		int firstVisible = aList.getFirstVisiblePosition() - aList.getHeaderViewsCount();
		int index = position - firstVisible;
		if (index < 0 || index >= aList.getChildCount()) return null;
		return aList.getChildAt(index);
	}
	
	
	/* input method manager */
	
	public static void hideKeyboard(Activity ctx, EditText et) {
		if (ctx == null || et == null) return;
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	
	public static void hideKeyboardDelayed(final Activity ctx, final EditText et, int delay) {
		et.postDelayed(new Runnable() {
		    // The activity is checked only when the delay has passed, inside hideKeyboardNow.
		    public void run() {hideKeyboardNow(ctx, et);}
		}, delay);
	}
	
	
	public static boolean isTransparentBackground(View aView) {
		boolean isTransparent = false;
		// No background counts as transparent. Otherwise only a ColorDrawable whose color is fully
		// transparent does, so images give false. getCurrent resolves a state-list drawable to the
		// state now shown.
		if (aView.getBackground() == null) return true;
		Drawable d = aView.getBackground().getCurrent();
		if (d instanceof ColorDrawable) {
		    ColorDrawable bg = (ColorDrawable) d;
		    isTransparent = bg.getColor() == Color.TRANSPARENT;
		}
		return isTransparent;
	}
	
	
	public static boolean isDoubleClick() {
		long time = System.currentTimeMillis();
		long delta = time - lastClickTime;
		clickCount++;
		lastClickTime = time;
		// With taps under 400 ms apart, the first call gives false and the next four give true.
		// The sixth reaches clickCount 5, gives false and restarts the count; a slower tap also
		// gives false and resets.
		if (delta < 400 && clickCount < 5) return true;
		clickCount = 0;
		return false;
	}
	
	
	/**
	 * The order is left, right, top, bottom, not Android's left, top, right, bottom. The
	 * layout params must be MarginLayoutParams.
	 */
	public static void setMargins(View v, int left, int right, int top, int bottom) {
		if (v == null) {return;}
	    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
	    p.leftMargin = left; p.rightMargin = right; p.topMargin = top; p.bottomMargin = bottom;
	    v.setLayoutParams(p);
	}
	
	
	public static void setMarginsDp(View v, int left, int right, int top, int bottom) {
		if (v == null) {return;}
	    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
	    // Margins truncate, while the padding and layout helpers below add 0.5 to round: at
	    // density 1.5, 3 dp gives a 4 px margin but 5 px padding.
	    p.leftMargin = (int) (left * density);
	    p.rightMargin = (int) (right * density);
	    p.topMargin = (int) (top * density);
	    p.bottomMargin = (int) (bottom * density);
	    v.setLayoutParams(p);
	}

	
	public static void setPaddingDp(View aView, int[] r) {
		if (aView == null || r == null) return;
		// r follows View.setPadding order (left, top, right, bottom), not this class's margin
		// order, and needs four entries.
		aView.setPadding((int) (r[0] * density + 0.5f), (int) (r[1] * density + 0.5f), (int) (r[2] * density + 0.5f), (int) (r[3] * density + 0.5f));
	}

	
	public static void setSelectionSafe(EditText et, int offset) {
		// Offsets past the end are clamped to the text length, so 10 on a 4-character text puts
		// the cursor at 4.
		et.setSelection(Math.min(offset, et.getText().toString().length()));
	}
	
	
	public static void doNothing(EditText et, int offset) {; /* dummy */ }

	
	public static void setRelativeLayoutParams(View aView, int size, int[] margin, int rule) {
		// The view gets new square RelativeLayout params of size dp, so any earlier params and
		// rules are replaced; margin uses this class's left, right, top, bottom order.
		int sizePx = (int) (size * density + 0.5f);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sizePx, sizePx);
		lp.leftMargin = (int) (margin[0] * density + 0.5f);
	    lp.rightMargin = (int) (margin[1] * density + 0.5f);
	    lp.topMargin = (int) (margin[2] * density + 0.5f);
	    lp.bottomMargin = (int) (margin[3] * density + 0.5f);
		lp.addRule(rule);
		aView.setLayoutParams(lp);
	}
	
	
	public static void setSizeDp(View aView, int width, int height) {
		int heightPx = height;
		int widthPx = width;
		// Only non-negative values are converted, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass
		// through unchanged.
		if (heightPx >= 0) heightPx = (int) (height * density + 0.5f);
		if (widthPx >= 0) widthPx = (int) (width * density + 0.5f);
		aView.getLayoutParams().height = heightPx;
		aView.getLayoutParams().width = widthPx;
		// Setting the same params object again makes the view request a layout with the new sizes.
		aView.setLayoutParams(aView.getLayoutParams());
	}
	
	
	public static Drawable scaleDrawable(Drawable image, int newWidth, int newHeight) {
		// The image must be a BitmapDrawable, and the size is in dp, so 24 dp at density 3.0 gives
		// a 72 px bitmap.
		Bitmap bitmap = ((BitmapDrawable)image).getBitmap();
		int widthPx = (int) (newWidth * density + 0.5f);
		int heightPx = (int) (newHeight * density + 0.5f);
		Resources r = AppConfig.context.getResources();
		Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, widthPx, heightPx, true);
		return new BitmapDrawable(r, bitmapResized);
	}

	
	public static void showKeyboard(EditText et) {
		// Recorded for refreshSystemUi; the weak reference does not keep the field alive.
		inputView = new WeakReference<>(et);
		et.requestFocusFromTouch();
		InputMethodManager imm = (InputMethodManager) AppConfig.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
	}
	
	
	/** Shows the keyboard for the field after delay milliseconds, unless the activity is gone. */
	public static void requestKeyboard(final Activity ctx, final EditText et, int delay) {
		et.postDelayed(new Runnable() {
		    public void run() {if (ctx != null) showKeyboard(et);}
		}, delay);
	}
	
	
	/** Once the keyboard is up after a long press, the field keeps the focus with its cursor or selection. */
	public static void resumeInput(Activity ctx, EditText et) {
		if (ctx == null || et == null) return;
		inputView = new WeakReference<>(et);
		et.requestFocus();
	}
	
	
	public static void applyTextColor(EditText et, int color) {et.setTextColor(color);}
	
	
	/**
	 * After the keyboard went away, the window of the last input applies its insets and lays out
	 * again, so the content takes back the space the keyboard held.
	 */
	public static void refreshSystemUi() {
		View v = inputView.get();
		if (v == null) return;
		ViewCompat.requestApplyInsets(v.getRootView());
		v.getRootView().requestLayout();
	}
	
	
	public static void onKeyboardHidden() {refreshSystemUi();}
	
	
	/*---------------------------*/
	/*  internal functions       */
	/*---------------------------*/
	
	private static void enableView(View v) {v.setEnabled(true);}
	
	
	private static void hideKeyboardNow(Activity ctx, EditText et) {
		// A delayed call may run after the activity is gone; a null activity skips hiding.
		if (ctx == null) return;
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	
	
}
