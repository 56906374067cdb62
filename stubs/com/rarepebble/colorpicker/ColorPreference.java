// Stand-in for com.rarepebble.colorpicker.ColorPreference (not served by any registry): a small colour preference with ARGB sliders.
package com.rarepebble.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Keeps an int ARGB colour under its key. showDialog opens four sliders (alpha, red, green, blue)
 * over a swatch; OK stores the colour if the change listener accepts it.
 */
public class ColorPreference extends DialogPreference {

    private int color = Color.BLACK;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setColor(int newColor) {
        color = newColor;
        persistInt(newColor);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // "#RRGGBB" / "#AARRGGBB" strings or plain integers
        String value = a.getString(index);
        if (value == null) return null;
        return value.startsWith("#") ? Color.parseColor(value) : (int) Long.parseLong(value);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        color = getPersistedInt(defaultValue == null ? color : (Integer) defaultValue);
    }

    public void showDialog(PreferenceFragmentCompat fragment, int requestCode) {
        Context context = fragment.requireContext();
        final View swatch = new View(context);
        swatch.setBackgroundColor(color);

        final SeekBar[] bars = new SeekBar[4];
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // a fixed height: a wrap-content View would take the whole dialog and push the sliders off it
        layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * context.getResources().getDisplayMetrics().density));
        for (int i = 0; i < 4; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setProgress((color >>> (24 - 8 * i)) & 0xFF);
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    swatch.setBackgroundColor(colorOf(bars));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bars[i]);
        }

        new AlertDialog.Builder(context)
                .setTitle(getDialogTitle() != null ? getDialogTitle() : getTitle())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    int picked = colorOf(bars);
                    if (callChangeListener(picked)) setColor(picked);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static int colorOf(SeekBar[] bars) {
        return Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
    }
}
