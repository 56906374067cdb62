package com.jaldalia.genlang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.core.view.ViewCompat;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;
import com.jaldalia.lang.frag.fg_lang_sel.fg_lang_sel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.translate.TranslatorWindow;
import app.translate2.ListenerRegistry;
import app.translate2.PrefsUtils;
import app.translate2.ResourceUtils;
import config.AppConfig;
import data.ChatCursor;

/** A panel's language button opens the picker; search, pick, recent row and its remove button. */
@RunWith(RobolectricTestRunner.class)
public class ChooseLanguageTest {

    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }

    static String codes(ChatCursor rows) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.size(); i++) s.append(rows.getRow(i).get("net_xx")).append(rows.getRow(i).get("type")).append(' ');
        return s.toString().trim();
    }

    /** The flag shows in the colour of its mipmap (not black, not empty). */
    static void assertFlag(String name, Drawable shown) {
        Bitmap png = BitmapFactory.decodeResource(AppConfig.context.getResources(), ResourceUtils.getMipmapId(name));
        Bitmap b = ((BitmapDrawable) shown).getBitmap();
        assertNotEquals(0xff000000, png.getPixel(0, 0));
        assertEquals(png.getPixel(0, 0), b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    @Test
    public void pickSearchedLanguageThenRemoveItFromRecent() throws Exception {
        PrefsUtils.putBoolean("first_time_prefs_done", true);
        for (int i = 0; i < 5; i++) PrefsUtils.putString("acti_sel_lang__last_sel__" + i, "");   // none picked yet
        ListenerRegistry.sharedState.clear();                      // as in a fresh process: no pending requests
        TranslatorWindow.saveLangPair("hello", "en", "", "es");
        acti_alpha a = TestApp.start();
        fg_duo duo = TestApp.duo(a);
        assertTrue(TestApp.waitFor(() -> duo.panels[1].getInputText().equals("hola")));
        Button lang = a.findViewById(2131296588).findViewById(R.id.btn_lang);
        assertEquals("Spanish", lang.getText().toString());

        lang.performClick();
        fg_lang_sel sel = (fg_lang_sel) TestApp.screen(a);
        assertTrue(codes(fg_lang_sel.visibleList).startsWith("auto1 af1 sq1 ar1"));   // no recent ones yet
        SearchView search = find(a.getWindow().getDecorView(), SearchView.class);
        search.setQuery("france", false);                                             // by country
        assertEquals("fr1", codes(fg_lang_sel.visibleList));
        search.setQuery("germ", false);                                               // by name
        assertEquals("de1", codes(fg_lang_sel.visibleList));
        View row = sel.listView.getAdapter().getView(0, null, sel.listView);
        assertFlag("flag_de", ((ImageView) row.findViewById(R.id.row_flag)).getDrawable());
        shadowOf(sel.listView).performItemClick(0);

        // back on the panels: panel 1 is German and the text is translated again
        assertTrue(TestApp.screen(a) instanceof fg_duo);
        assertTrue(TestApp.waitFor(() -> duo.panels[1].getInputText().equals("hallo")));
        lang = a.findViewById(2131296588).findViewById(R.id.btn_lang);
        assertEquals("German", lang.getText().toString());
        assertEquals("de", duo.panels[1].langCode);
        assertFlag("flag_de", lang.getCompoundDrawables()[0]);
        assertFalse(lang.getCompoundDrawables()[0].getBounds().isEmpty());
        // the theme colours the button, not its flag
        assertNull(lang.getCompoundDrawableTintList());
        assertNotNull(ViewCompat.getBackgroundTintList(lang));

        // German is now a recent language, shown after "auto" and before a separator; its button removes
        // it, also while a search is on
        lang.performClick();
        sel = (fg_lang_sel) TestApp.screen(a);
        assertTrue(codes(fg_lang_sel.visibleList).startsWith("auto1 de2 null0 af1"));
        find(a.getWindow().getDecorView(), SearchView.class).setQuery("germ", false);
        assertEquals("de2 null0 de1", codes(fg_lang_sel.visibleList));
        ListView list = sel.listView;
        list.getAdapter().getView(0, null, list).findViewById(R.id.row_action).performClick();
        assertTrue(codes(fg_lang_sel.visibleList).startsWith("auto1 af1 sq1"));
        assertEquals("", PrefsUtils.getString("acti_sel_lang__last_sel__0", "?"));
        shadowOf(list).performItemClick(1);                        // the picker still answers a pick
        assertTrue(TestApp.waitFor(() -> duo.panels[1].langCode.equals("af")));

        // panel 1's picker left with Back, then panel 0's: the pick lands on panel 0
        lang.performClick();
        a.onBackPressed();
        TestApp.idle();
        a.findViewById(R.id.trans_window__1).findViewById(R.id.btn_lang).performClick();
        sel = (fg_lang_sel) TestApp.screen(a);
        find(a.getWindow().getDecorView(), SearchView.class).setQuery("germ", false);
        int de = 0;
        while (!"de".equals(fg_lang_sel.visibleList.getRow(de).get("net_xx"))) de++;
        shadowOf(sel.listView).performItemClick(de);
        assertTrue(TestApp.waitFor(() -> duo.panels[0].langCode.equals("de")));
        assertEquals("af", duo.panels[1].langCode);
    }
}
