/*
 * Picks the make-shortcut item from the main activity's menu. Then it checks through
 * ShortcutManager that exactly one shortcut is pinned, with the expected id and short label, and
 * with an ACTION_MAIN intent aimed at acti_alpha. The preferences are set up fresh before each
 * test.
 */
package com.jaldalia.genlang;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.jaldalia.genlang.acti_proto.acti_alpha;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home-screen shortcut from the activity menu. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Before
    public void freshPrefs() {
        SettingsTest.prefsOfThisTest();
    }

    @Test
    public void menuPinsAShortcutToTheMainActivity() throws Exception {
        acti_alpha a = TestApp.start();
        SettingsTest.pick(a, R.id.menu_make_shortcut);
        List<ShortcutInfo> pinned = a.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        // One pick must pin exactly one shortcut; a second entry would mean the item pinned more
        // than once.
        assertEquals(1, pinned.size());
        ShortcutInfo s = pinned.get(0);
        assertEquals("app_shortcut", s.getId());
        assertEquals("GenLang", s.getShortLabel().toString());
        Intent launch = s.getIntent();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals(acti_alpha.class.getName(), launch.getComponent().getClassName());
    }
}
