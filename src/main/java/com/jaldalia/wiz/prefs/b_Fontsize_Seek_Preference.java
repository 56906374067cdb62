/*
 * A seek-bar preference for a percentage size, whose value label and the row's summary text are
 * scaled to the chosen value. The bar's progress runs from 0 to maxValue - minValue and maps to a
 * value by adding minValue. Touch and key changes flow through seekListener into
 * updateFromSeekBar, which asks the change listeners before applyValue clamps, persists and
 * relabels. keyListener forwards arrow keys from the row to the bar. Bounds come from XML
 * attributes in the constructor, and onBindViewHolder must run before the label or bar can be
 * touched.
 */
package com.jaldalia.wiz.prefs;

import res.DefaultStyleRes;
import res.IdRes;
import res.StyleableRes;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.translate2.ThemeColors;

public class b_Fontsize_Seek_Preference extends Preference {

    private int maxValue;
    /**
     * currentValue holds the stored value, not the bar progress; the progress equals currentValue
     * - minValue.
     */
    int currentValue, minValue;
    private int keyIncrement;

    private boolean showValue; // whether to show the current value next to the seekbar
    boolean liveUpdate; // whether to keep calling onPreferenceChanged() when seekbar is being dragged
    /**
     * tracking is true while the user drags the thumb, between onStartTrackingTouch and
     * onStopTrackingTouch.
     */
    boolean tracking;
    boolean arrowKeysEnabled; // whether the left/right keys are used for value adjustments, default: true

    private TextView valueLabel;
    SeekBar seekBar;

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
            // User changes are committed when live updates are on or no drag is in progress, as
            // with a key press. During a drag without live update only the label follows, and
            // onStopTrackingTouch commits the value. Programmatic changes only relabel.
            if (fromTouch) {
                if (liveUpdate || !tracking) {
                    updateFromSeekBar(seek);
                } else {
                    updateLabel(value + minValue);
                }
            } else {
                updateLabel(value + minValue);
            }

            if (fromTouch) {
                // Each user move also marks ThemeColors for recreation and stores the raw
                // progress, without minValue, as themeId.
                ThemeColors.recreatePending = true;
                ThemeColors.themeId = String.valueOf(value);

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seek) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seek) {
            tracking = false;
            // This is needed because a drag without live update only moved the label.
            if (seek.getProgress() + minValue != currentValue) {
                updateFromSeekBar(seek);
            }
        }

    };

    private final View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events are handled, so the matching key-up falls through to default
            // handling.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (!arrowKeysEnabled && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                return false;
            }
            // Centre and Enter are left unhandled, so the row's own handling applies to them.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            if (seekBar == null) {
                Log.e("Fontsize_Seek_Preference_2x", "SeekBar view is null and hence cannot be adjusted.");
                return false;
            }
            return (seekBar.onKeyDown(keyCode, event));
        }
    };

    public b_Fontsize_Seek_Preference(Context context) {
        this(context, null);
    }

    public b_Fontsize_Seek_Preference(Context context, AttributeSet attrs) {
        this(context, attrs, DefaultStyleRes.seekBarPreferenceStyle);
    }

    public b_Fontsize_Seek_Preference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public b_Fontsize_Seek_Preference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.fontsizeSeekPreference, defStyleAttr, defStyleRes);
        // minValue is read before setMaximum, which clamps against it. setKeyIncrement runs last
        // because it caps the step at the range.
        minValue = a.getInt(StyleableRes.fontsizeSeekPreferenceMin, 0);
        setMaximum(a.getInt(StyleableRes.fontsizeSeekPreferenceMax, 100));
        // An increment of 0 leaves keyIncrement at 0, so onBindViewHolder adopts the bar's own
        // default step.
        setKeyIncrement(a.getInt(StyleableRes.fontsizeSeekPreferenceIncrement, 0));
        arrowKeysEnabled = a.getBoolean(StyleableRes.fontsizeSeekPreferenceAdjustable, true);
        showValue = a.getBoolean(StyleableRes.fontsizeSeekPreferenceShowValue, false);
        liveUpdate = a.getBoolean(StyleableRes.fontsizeSeekPreferenceLiveUpdate, false);
        a.recycle();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default as an int, or 0 if it is absent.
        return a.getInt(index, 0);
    }

    private void applyValue(int v, boolean notify) {
        // bound the value to min/max
        if (v < minValue) v = minValue;
        if (v > maxValue) v = maxValue;

        // ensure the value has changed
        if (v != currentValue) {
            // Nothing is persisted or relabelled when the clamped value equals currentValue.
            // Example: with min 50 and max 200, a v of 250 becomes 200.
            currentValue = v;
            updateLabel(v);
            persistInt(v);
            if (notify) {
                notifyChanged();
            }
        }
    }

    public final void setMaximum(int maxValue) {
        // A maximum below minValue is raised to it, so the bar range computed in onBindViewHolder
        // is not negative.
        if (maxValue < minValue) maxValue = minValue;
        if (maxValue != this.maxValue) {
            this.maxValue = maxValue;
            notifyChanged();
        }
    }

    public final void setKeyIncrement(int keyIncrement) {
        if (keyIncrement != this.keyIncrement) {
            // Stores the magnitude capped at the range: with min 50 and max 200, -10 becomes 10
            // and 500 becomes 150.
            this.keyIncrement = Math.min(maxValue - minValue, Math.abs(keyIncrement));
            notifyChanged();
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The class check is exact, so states from the superclass or any other class go straight
        // to the superclass.
        if (!state.getClass().equals(SavedState.class)) {
            // didn't save our own state
            super.onRestoreInstanceState(state);
            return;
        }
        // restore our state
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        currentValue = ss.value;
        minValue = ss.minimum;
        maxValue = ss.maximum;
        notifyChanged();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // A persistent preference reloads its value from storage, so only non-persistent ones
        // carry the value and bounds in the state.
        if (isPersistent()) {
            // no need to save instance state
            return superState;
        }
        // save the current state
        final SavedState ss = new SavedState(superState);
        ss.value = currentValue;
        ss.minimum = minValue;
        ss.maximum = maxValue;
        return ss;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        int v = 0;
        // set the initial value the the stored value or the given default
        if (defaultValue == null) {
            defaultValue = 0;
        }
        // Uses the stored int if one exists, otherwise the default, and setValue then clamps it to
        // the bounds.
        v = getPersistedInt((Integer) defaultValue);
        setValue(v);
    }

    public void setValue(int value) {
        applyValue(value, true);
    }

    void updateLabel(int value) {
        if (valueLabel != null) {
            // Example: a value of 150 shows 150%, scales the label by 1.5 and sets the summary to
            // 22.5 dip from a 15 dip base.
            valueLabel.setText(value + "%");
            valueLabel.setScaleY((float)value / 100);
            valueLabel.setScaleX((float)value / 100);

            // The label's grandparent is taken to be the row's LinearLayout, which holds the
            // system summary view.
            LinearLayout rowLayout = (LinearLayout)valueLabel.getParent().getParent();
            TextView summary = rowLayout.findViewById(android.R.id.summary);
            summary.setMaxLines(1);
            summary.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15*(float)value / 100);
        }
    }

    void updateFromSeekBar(SeekBar seek) {
        // Example: a minValue of 50 and a progress of 30 give 80.
        int newValue = minValue + seek.getProgress();
        // Accepted values go to applyValue with notify false, so notifyChanged is not called while
        // the bar is being moved. A vetoed value resets the bar and the label to currentValue.
        if (newValue != currentValue) {
            // do extra check if they can set this value
            if (callChangeListener(newValue)) {
                // they can, set the new value
                applyValue(newValue, false);
            } else {
                // they shouldn't be able to leave this seek bar at the invalid value, reset
                seek.setProgress(currentValue - minValue);
                updateLabel(currentValue);
            }
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The key listener sits on the whole row, so arrow keys adjust the bar while the row has
        // focus.
        holder.itemView.setOnKeyListener(keyListener);
        seekBar = (SeekBar)holder.findViewById(IdRes.seekbar);
        valueLabel = (TextView)holder.findViewById(IdRes.seekbarValue);
        if (showValue) {
            valueLabel.setVisibility(View.VISIBLE);
        } else {
            valueLabel.setVisibility(View.GONE);
            // Clearing the field when the label is hidden makes updateLabel skip its scaling and
            // summary work.
            valueLabel = null;
        }

        if (seekBar == null) {
            Log.e("Fontsize_Seek_Preference_2x", "SeekBar view is null in onBindViewHolder.");
            return;
        }
        seekBar.setOnSeekBarChangeListener(seekListener);
        // The bar works in offsets from minValue, so its max is the range.
        seekBar.setMax(maxValue - minValue);
        if (keyIncrement != 0) {
            seekBar.setKeyProgressIncrement(keyIncrement);
        } else {
            // When no step is configured, the bar's default is kept so later binds use the same
            // value.
            keyIncrement = seekBar.getKeyProgressIncrement();
        }
        seekBar.setProgress(currentValue - minValue);
        updateLabel(currentValue);
        seekBar.setEnabled(isEnabled());
    }

    /**
     * Persist the {@link b_Fontsize_Seek_Preference}'s state values in case
     * they are ever destroyed and reconstructed.
     */
    private static class SavedState extends BaseSavedState {

        int value;
        int minimum;
        int maximum;

        SavedState(Parcelable source) {
            super(source);
        }

        SavedState(Parcel source) {
            super(source);
            // The reads here must follow the order of the writes in writeToParcel: value, minimum,
            // maximum.
            value = source.readInt();
            minimum = source.readInt();
            maximum = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
            dest.writeInt(minimum);
            dest.writeInt(maximum);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

        };

    }

}
