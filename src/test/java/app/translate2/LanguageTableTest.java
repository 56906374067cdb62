package app.translate2;

import static org.junit.Assert.*;

import data.ChatCursor;
import data.ParamMap;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The language tables the language picker, the panels' buttons and the voice rows rest on. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTableTest {

    @Test
    public void parsesCrlfTables() {
        // a byte-order mark before the header is dropped; a row with another column count is left out
        String text = "\uFEFFnet_xx,flag,name\r\nde,de,German\r\nxx,only two\r\nfr,fr,French\r\n";
        ParamMap byKey = TableParser.parseTable(text, "net_xx", ",");
        assertEquals(2, byKey.size());
        assertEquals("German", byKey.getMap("de").get("name"));
        assertEquals("fr", byKey.getMap("fr").get("flag"));
        ChatCursor rows = TableUtils.parseTable(text, ",");
        assertEquals(2, rows.size());
        assertEquals("French", rows.getRow(1).get("name"));
        assertEquals(1, TableUtils.indexOfRow(rows, "net_xx", "fr"));
        assertEquals(-1, TableUtils.indexOfRow(rows, "net_xx", "xx"));
        // no data row, or lines not ended by CRLF: no table
        assertNull(TableParser.parseTable("net_xx,flag,name\r\n", "net_xx", ","));
        assertNull(TableUtils.parseTable("net_xx,flag,name\nde,de,German\n", ","));
        // a key column the header lacks; the key may be the last column
        assertNull(TableParser.parseTable(text, "code", ","));
        assertEquals("fr", TableParser.parseTable(text, "name", ",").getMap("French").get("net_xx"));
    }

    @Test
    public void looksUpFlagsAndLocales() {
        assertEquals("flag_at", LocaleFlags.flagForLocale("de_AT"));       // by the country part
        assertEquals("flag_rs", LocaleFlags.flagForLocale("sr_CS"));       // country_flag.txt maps cs to rs
        assertEquals("flag_globe", LocaleFlags.flagForLocale("xx_QQ"));
        assertEquals("flag_globe", LocaleFlags.flagForLocale(""));
        assertEquals("flag_no", LocaleFlags.flagForLanguageCode("nb_NO")); // by the language's row
        assertEquals("flag_tw", LocaleFlags.flagForLanguageCode("zh_TW"));
        assertEquals("flag_cn", LocaleFlags.flagForLanguageCode("yue_HK"));
        assertEquals("globe", LocaleFlags.flagForLanguageCode("de"));
        assertEquals("nb_NO", LocaleFlags.getLocaleForLanguage("no"));
        assertEquals("zh_TW", LocaleFlags.getLocaleForLanguage("zh-TW"));
        assertEquals("xx", LocaleFlags.getLocaleForLanguage("xx"));
        assertEquals("id", LocaleFlags.getLanguageForLocale("in_ID"));
        assertEquals("zh", LocaleFlags.getLanguagePart("zh-TW"));
        assertEquals(new Locale("zh", "TW"), LocaleFlags.toLocale("zh-TW"));
        assertEquals("Portuguese - Brazil", LocaleFlags.getDisplayName("pt_BR"));
        assertEquals("English", LocaleFlags.getDisplayName("en"));
    }

    @Test
    public void shippedLanguagesHaveRowsAndFlags() {
        ChatCursor table = LocaleFlags.languageTable;
        assertEquals("auto", table.getRow(0).get("net_xx"));
        assertEquals(table.size(), LocaleFlags.languageMap.size());
        for (int i = 0; i < table.size(); i++) {
            ParamMap row = table.getRow(i);
            assertNotNull(row.getString("net_xx"), LocaleFlags.languageMap.getMap(row.getString("net_xx")));
            assertNotEquals(row.getString("flag"), 0, ResourceUtils.getMipmapId("flag_" + row.get("flag")));
        }
        for (Object c : LocaleFlags.countryFlagMap.keySet())
            assertNotEquals((String) c, 0, ResourceUtils.getMipmapId(LocaleFlags.flagForLocale("xx_" + c)));
        // the host's locale is en_US: English gets the US flag
        assertEquals("us", LocaleFlags.languageMap.getMap("en").get("flag"));
        assertEquals("USA", TableUtils.findRow(table, "net_xx", "en").get("land"));
    }
}
