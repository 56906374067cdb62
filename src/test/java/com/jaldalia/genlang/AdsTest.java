/*
 * Tests on the start activity acti_alpha that the ad banner hides, and the content's bottom margin
 * drops to zero, while the keyboard is up, and that both come back when it goes down. Each
 * language pick on fg_duo counts the static interstitial skip counter down by one, and asking for
 * an interstitial at zero leaves no ad object. A tablet in landscape keeps its banner after a
 * configuration change.
 */
package com.jaldalia.genlang;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;
import com.jaldalia.lang.frag.fg_lang_sel.fg_lang_sel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.translate2.AdManager;
import app.translate2.ListenerRegistry;
import config.AppConfig;
import config.EventKey;

/** The banner follows the keyboard on fg_duo; the interstitial counter; no ad loads. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Each test gets its own preferences, so counters and first-run state do not leak between
     * tests.
     */
    @Before
    public void freshPrefs() {
        SettingsTest.prefsOfThisTest();
    }

    /**
     * The static visibility flag is set before the event, so listeners that read it see the new
     * state.
     */
    static void keyboard(boolean up) {
        // what the keyboard tracking sends
        AppConfig.KeyboardState.visible = up;
        ListenerRegistry.sendEvent(EventKey.changed, true, up ? EventKey.came : EventKey.gone, true, EventKey.active, up);
    }

    @Test
    public void bannerFollowsTheKeyboardAndInterstitialsAreCountedDown() throws Exception {
        acti_alpha a = TestApp.start();
        // The banner holds no child view, as no ad view was added.
        assertEquals(0, a.adBanner.getChildCount());
        assertEquals(View.VISIBLE, a.adBanner.getVisibility());

        View content = a.findViewById(R.id.adLayout);
        keyboard(true);
        assertEquals(View.GONE, a.adBanner.getVisibility());
        // While the keyboard is shown, the content no longer reserves room below for the banner.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).bottomMargin);
        keyboard(false);
        assertEquals(View.VISIBLE, a.adBanner.getVisibility());
        // Back to a 50 dp margin, worked out from density, with one pixel of tolerance for
        // rounding.
        assertEquals(50 * a.getResources().getDisplayMetrics().density,
                ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).bottomMargin, 1);

        // two language changes are let through without an interstitial, then one is asked for (none loads)
        AppConfig.AdConfig.interstitialSkipCount = 2;
        // left is the counter expected after each pick: 2 becomes 1, then 0.
        for (int left = 1; left >= 0; left--) {
            TestApp.duo(a).getView().findViewById(R.id.btn_lang).performClick();
            fg_lang_sel sel = (fg_lang_sel) TestApp.screen(a);
            ListView list = sel.getView().findViewById(R.id.lang_listview);
            // Row 1 of the picker picks a language and returns to fg_duo.
            list.performItemClick(null, 1, 0);
            assertTrue(TestApp.screen(a) instanceof fg_duo);
            assertEquals(left, AppConfig.AdConfig.interstitialSkipCount);
        }
        // With the counter at zero the call asks for an interstitial; the counter stays 0 and no
        // ad object is set.
        AdManager.showInterstitialWithCounter(a);
        assertEquals(0, AppConfig.AdConfig.interstitialSkipCount);
        assertNull(AdManager.interstitialAd);
    }

    /** Only phones hide the banner on fg_duo after a configuration change; a tablet in landscape keeps it. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletKeepsTheBannerAfterAConfigurationChange() throws Exception {
        acti_alpha a = TestApp.start();
        // Called directly with the unchanged configuration, which is enough to run the banner
        // rule.
        a.onConfigurationChanged(a.getResources().getConfiguration());
        assertEquals(View.VISIBLE, a.adBanner.getVisibility());
    }
}
