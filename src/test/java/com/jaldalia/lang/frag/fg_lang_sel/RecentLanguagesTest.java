/*
 * Tests fg_lang_sel's recent-language list without a screen: adding and removing codes, saving
 * them to and loading them from numbered preference slots, the recent section placed ahead of the
 * full table, and the search filter over names and countries. recentLanguages, fullList and
 * visibleList are static, so each test first clears recentLanguages.
 */
package com.jaldalia.lang.frag.fg_lang_sel;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.translate2.PrefsUtils;
import app.translate2.TableUtils;
import data.ChatCursor;

/** The language picker's recent list, its section in the list, and the search filter. */
@RunWith(RobolectricTestRunner.class)
public class RecentLanguagesTest {

    /**
     * Writes each row as its code followed by its type, for example "de1" for a table row and
     * "ja2" for a recent row; the separator row has no code and prints "null0".
     */
    static String codes(ChatCursor rows) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.size(); i++) s.append(rows.getRow(i).get("net_xx")).append(rows.getRow(i).get("type")).append(' ');
        return s.toString().trim();
    }

    @Test
    public void recentListKeepsTheNewestFiveWithoutAutoOrRepeats() {
        fg_lang_sel sel = new fg_lang_sel();
        fg_lang_sel.recentLanguages.clear();
        // Saving the empty list first clears any slots left over from earlier tests.
        sel.saveRecent();
        for (String xx : new String[] {"de", "auto", "fr", "de", "es", "it", "pt", "ru"}) sel.addRecent(xx);
        // Each add moves the code to the front. "auto" is never added, and the second "de" moves
        // the first rather than adding a copy: de, fr, de, es, it, pt, ru gives ru pt it es de fr,
        // six entries in memory.
        assertEquals(Arrays.asList("ru", "pt", "it", "es", "de", "fr"), fg_lang_sel.recentLanguages);
        sel.loadRecent();                                          // only five are kept
        assertEquals(Arrays.asList("ru", "pt", "it", "es", "de"), fg_lang_sel.recentLanguages);
        sel.removeRecent("pt");
        sel.saveRecent();
        // After pt is removed, four codes fill slots 0 to 3, and slot 4, which the list of five
        // had used, is saved as an empty string.
        assertEquals("", PrefsUtils.getString(sel.recentKeyPrefix + "4", "?"));   // a shorter list clears the slot
        // Slot 1 held "it" (ru, it, es, de), so emptying it leaves ru, es, de after the next load.
        PrefsUtils.putString(sel.recentKeyPrefix + "1", "");       // an empty slot is skipped
        // Writes the change now, so that loadRecent reads it.
        PrefsUtils.commitNow();
        sel.loadRecent();
        assertEquals(Arrays.asList("ru", "es", "de"), fg_lang_sel.recentLanguages);
    }

    @Test
    public void recentSectionAndSearch() {
        ChatCursor table = TableUtils.parseTable("net_xx,flag,name,land\r\nde,de,German,Germany\r\n"
                + "fr,fr,French,France\r\nzh-CN,cn,Chinese Simplified,China\r\nja,jp,Japanese,Japan\r\n", ",");
        fg_lang_sel sel = new fg_lang_sel();
        sel.fillFromSource(table);
        fg_lang_sel.recentLanguages.clear();
        sel.addRecentSection();
        assertEquals("de1 fr1 zh-CN1 ja1", codes(fg_lang_sel.visibleList));   // no recent ones: no separator
        fg_lang_sel.recentLanguages.addAll(Arrays.asList("ja", "de"));
        sel.addRecentSection();
        // The recent rows (type 2) come first in list order, then the separator, then every table
        // row, including those already listed as recent.
        assertEquals("ja2 de2 null0 de1 fr1 zh-CN1 ja1", codes(fg_lang_sel.fullList));
        assertEquals(codes(fg_lang_sel.fullList), codes(fg_lang_sel.visibleList));

        // any term, in name or country, any case; runs of spaces split like one; the separator stays
        sel.splitQuery("CHIN  fran");
        sel.filterLanguages();
        // "chin" matches China and "fran" matches France. The recent rows ja and de match neither
        // and drop out, but the separator stays.
        assertEquals("null0 fr1 zh-CN1", codes(fg_lang_sel.visibleList));
        sel.splitQuery("japan");
        sel.filterLanguages();
        assertEquals("ja2 null0 ja1", codes(fg_lang_sel.visibleList));
        sel.splitQuery("xyz");
        sel.filterLanguages();
        // When nothing matches, only the separator remains.
        assertEquals("null0", codes(fg_lang_sel.visibleList));
    }
}
