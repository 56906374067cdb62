package com.jaldalia.genlang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** globo → acti_alpha → fg_duo in its first-run state. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsBothPanelsInFirstRunState() throws Exception {
        acti_alpha activity = TestApp.start();
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.adBanner);
        assertEquals(R.id.fr_main, activity.findViewById(R.id.fr_main).getId());
        fg_duo duo = TestApp.duo(activity);
        // an English device: side 0 detects the language of "hola", side 1 is English
        assertTrue(duo.panels[0].autoDetect);
        assertEquals("hola", duo.panels[0].getInputText());
        assertEquals("en", duo.panels[1].langCode);
        // the first-run text is translated at once, and the detected language takes the place of "auto"
        assertTrue(TestApp.waitFor(() -> duo.panels[1].getInputText().equals("hello")));
        assertEquals("es", duo.panels[0].langCode);
        Button lang1 = duo.fragmentView.findViewById(R.id.trans_window__2).findViewById(R.id.btn_lang);
        assertEquals("English", lang1.getText().toString());
    }
}
