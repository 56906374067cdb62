/*
 * Covers the promo list screen. Opening it from the options menu hides the ad banner; the list
 * loads asynchronously into two rows, a row click starts a store VIEW intent, and going back
 * restores the duo screen and the banner. filterPromos is also tested directly: it drops the app's
 * own package and the cashcon package, replaces its items on each call, and strips the sort
 * column. The static showAllPromos flag turns all filtering off and is reset in finally.
 */
package com.jaldalia.genlang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;
import com.jaldalia.wiz.frag.fg_promo.fg_promo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.promo.PromoListController;
import config.AppConfig;
import data.ChatCursor;

/** The promo list from the activity menu. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    @Before
    public void freshPrefs() {
        // Rebinds the app's static prefs handles to this test's fresh application.
        SettingsTest.prefsOfThisTest();
    }

    @Test
    public void promoListShowsOtherAppsAndOpensTheStore() throws Exception {
        acti_alpha a = TestApp.start();
        assertEquals(View.VISIBLE, a.adBanner.getVisibility());
        SettingsTest.pick(a, R.id.fg_promo);
        fg_promo promo = (fg_promo) TestApp.screen(a);
        assertEquals(View.GONE, a.adBanner.getVisibility());

        ListView list = promo.getView().findViewById(R.id.promo_list);
        // The adapter is set only when the asynchronous load ends, so the test polls for it.
        assertTrue(TestApp.waitFor(() -> list.getAdapter() != null));
        // the app itself and cashcon are left out
        assertEquals(2, list.getAdapter().getCount());
        // Builds a row with no recycled view, so its title, details and icon are bound fresh from
        // entry 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sample App One", ((TextView) row.findViewById(R.id.promo_title)).getText().toString());
        assertEquals("Placeholder promo entry", ((TextView) row.findViewById(R.id.promo_details)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.promo_icon)).getDrawable());

        // Position 1 is the second filtered entry, so the store Uri must end with that entry's
        // package.
        list.performItemClick(row, 1, 0);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("com.example.promo.two"));

        a.onBackPressed();
        assertTrue(TestApp.screen(a) instanceof fg_duo);
        assertEquals(View.VISIBLE, a.adBanner.getVisibility());
        // a load that ends after the list was left builds and binds nothing
        assertEquals("[]", TranslateTest.threadErrors(() -> new PromoListController().init(promo, list)).toString());
    }

    @Test
    public void promoRowsAreFiltered() throws Exception {
        TestApp.start();
        // Each addRow takes alternating column names and values; only the third row has details
        // and a package outside the filtered set.
        ChatCursor rows = new ChatCursor();
        rows.addRow("icon", "a.png", "title", "Own", "pkg", "com.jaldalia.genlang", "sort", "1");
        rows.addRow("icon", "b.png", "title", "Cashcon", "pkg", "com.jaldalia.cashcon", "sort", "2");
        rows.addRow("icon", "c.png", "title", "Other", "details", "d", "pkg", "com.other", "sort", "3");
        PromoListController c = new PromoListController();
        c.filterPromos(rows);
        // Calling filterPromos a second time on the same rows still gives one item, which proves
        // the list is replaced rather than appended.
        c.filterPromos(rows); // replaces, not appends
        assertEquals(1, c.promoItems.size());
        assertEquals("Other", c.promoItems.getRow(0).getString("title"));
        assertFalse(c.promoItems.getRow(0).has("sort"));

        // The flag is static and outlives this test, so finally restores it even if an assertion
        // fails.
        AppConfig.AppFlags.showAllPromos = true;
        try {
            c.filterPromos(rows);
            assertEquals(3, c.promoItems.size());
        } finally {
            AppConfig.AppFlags.showAllPromos = false;
        }
    }
}
