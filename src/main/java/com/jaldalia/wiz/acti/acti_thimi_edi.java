/*
 * Hosts a preference screen for editing theme colours and keeps the edits and the scroll place
 * across pauses. When the activity pauses, it writes the theme through ThemeColors.saveThemeToFile
 * and sets ThemeColors.recolorPending. The nested fragment stores the first visible row's adapter
 * position and top pixel offset in PrefsUtils on pause. On resume it scrolls to that row and then,
 * after a delay, by the offset. Colour preferences open their picker dialog with the fragment as
 * host.
 */
package com.jaldalia.wiz.acti;

import res.IdRes;
import res.XmlIds;

import app.res.resources.LayoutRes;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rarepebble.colorpicker.ColorPreference;

import app.translate2.PrefsUtils;
import app.translate2.ThemeColors;

public class acti_thimi_edi extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.themeEditActivity);

        // Puts the editing fragment into the prefsContainer view of the inflated layout;
        // setContentView must run first so that container exists.
        getSupportFragmentManager().beginTransaction()
                .replace(IdRes.prefsContainer, new EditPrefsFragment())
                .commit();

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen the same way back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause, not only on finish, keeps the edits when the user leaves the app
        // without closing this screen.
        ThemeColors.saveThemeToFile();
        ThemeColors.recolorPending = true;
    }


    public static class EditPrefsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(XmlIds.themeEditPrefs, rootKey);
        }

        @Override
        public void onPause() {
            super.onPause();
            RecyclerView listView = getListView();
            View v = listView.getChildAt(0);
            int pos = listView.getChildAdapterPosition(v);
            int off = v.getTop();
            // Example: if row 12 is the first visible row and its top is 30 px above the list, pos
            // is 12 and off is -30.
            PrefsUtils.putInt("thimi_edi_pos", pos);
            PrefsUtils.putInt("thimi_edi_offset", off);
            PrefsUtils.applyEdits();
        }

        @Override
        public void onResume() {
            super.onResume();
            // A default of 0 for both values makes a first visit open at the top of the list.
            int pos = PrefsUtils.getInt("thimi_edi_pos", 0);
            int off = PrefsUtils.getInt("thimi_edi_offset", 0);

           RecyclerView listView = getListView();
           listView.scrollToPosition(pos);

            // apply the saved pixel offset once the list has had time to lay out
            new Handler().postDelayed(() -> {
                scrollListBy(listView, off);
            }, 500L);
        }

        private static void scrollListBy(RecyclerView listView, int offset) {
            // The offset is negated because getTop is negative when the row is partly scrolled
            // off: an off of -30 gives scrollBy(0, 30), which lifts the row back to where it was.
            listView.scrollBy(0, -offset);
        }

       @Override
       public void onDisplayPreferenceDialog(Preference preference) {
           // Colour preferences show their own dialog with this fragment. Every other preference falls
           // through to the superclass.
           if (preference instanceof ColorPreference) {
                final ColorPreference colorPreference = (ColorPreference)preference;
                colorPreference.showDialog(this, 0);
            } else {
                super.onDisplayPreferenceDialog(preference);
            }
        }
    }
}
