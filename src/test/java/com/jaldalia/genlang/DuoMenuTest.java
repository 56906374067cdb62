/*
 * Exercises fg_duo's options menu through Robolectric menu clicks. Each case starts from a panel
 * typed with "dog" and translated to "perro", using PanelMenuTest's shared helpers (startTyped,
 * idleFor, answerPicker, shared, head, read); their reset runs after every test. The swap case
 * checks that languages, texts and voices trade sides without a retranslation. The image case
 * follows a picked image through loading, sharing and the big-text screen.
 */
package com.jaldalia.genlang;

import static com.jaldalia.genlang.PanelMenuTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;
import com.jaldalia.lang.frag.fg_big_text.fg_big_text;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.ids.ViewIds;
import app.translate.TranslatorWindow;
import data.ParamMap;

/** The fg_duo options menu (but "save card"). */
@RunWith(RobolectricTestRunner.class)
public class DuoMenuTest {

    /**
     * Compared with the first three characters that head returns for a file's bytes.
     */
    static final String JPEG = "\u00ff\u00d8\u00ff";

    @After
    public void fresh() throws Exception {
        // PanelMenuTest's reset clears the shared state so the next test starts fresh.
        reset();
    }

    @Test
    public void swapThenResetTheActivePanel() throws Exception {
        fg_duo duo = startTyped("dog");
        acti_alpha a = (acti_alpha) duo.getActivity();
        TranslatorWindow p0 = duo.panels[0], p1 = duo.panels[1];
        ParamMap r0 = p0.result, r1 = p1.result;

        shadowOf(a).clickMenuItem(R.id.menu_swap);
        Thread.sleep(2000);   // the workers' passes run: a retranslation would replace the results
        idleFor(1000);
        assertEquals("es", p0.langCode);
        assertEquals("perro", p0.getInputText());
        assertEquals("es", p0.voice.language);
        assertEquals("en", p1.langCode);
        assertEquals("dog", p1.getInputText());
        assertEquals("en", p1.voice.language);
        // assertSame shows that the result objects were moved between panels rather than
        // recomputed; a retranslation during the sleep would break it.
        assertSame(r0, p0.result);
        assertSame(r1, p1.result);
        assertEquals(1, TranslatorWindow.activeIndex);   // the typed text keeps the focus on its new side

        shadowOf(a).clickMenuItem(R.id.menu_reset);
        assertEquals("", p0.getInputText());
        assertEquals("", p1.getInputText());
        idleFor(300);
        // After reset the focus goes back to panel 1, the side the typed text ended on after the
        // swap.
        assertTrue(p1.inputField.hasFocus());
    }

    @Test
    public void loadAndShareImageThenBigText() throws Exception {
        fg_duo duo = startTyped("dog");
        acti_alpha a = (acti_alpha) duo.getActivity();

        shadowOf(a).clickMenuItem(R.id.menu_load_image);
        // answerPicker returns the file it handed back to the picker. After idling, the app has
        // written into it, checked by its first three characters.
        File picked = answerPicker(a, 50, "image/jpeg");
        TestApp.idle();
        assertEquals(JPEG, head(Files.readAllBytes(picked.toPath())).substring(0, 3));

        shadowOf(a).clickMenuItem(R.id.menu_save_image);
        // Saving the image starts a share; its stream extra must hold the same image bytes.
        Intent send = shared(a);
        assertEquals("image/*", send.getType());
        assertEquals(JPEG, head(read(send.getParcelableExtra(Intent.EXTRA_STREAM))).substring(0, 3));

        shadowOf(a).clickMenuItem(R.id.menu_translate__big_text);
        fg_big_text big = (fg_big_text) TestApp.screen(a);
        // The big-text screen joins both panels' texts with an "=" line, giving "dog\n=\nperro".
        assertEquals("dog\n=\nperro", ((EditText) big.getView().findViewById(ViewIds.editText)).getText().toString());
    }
}
