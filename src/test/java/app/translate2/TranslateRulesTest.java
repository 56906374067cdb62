/*
 * Tests the rules translation rests on: OnlineEngine.parseResponse turns a JSON answer into a
 * ParamMap keyed by RequestKey, HtmlExporter.buildDictionaryHtml renders such a map into an HTML
 * page section by section, and TransUtil.translate tries the online, offline and backup engines in
 * turn against a local TranslationServer. Engine flags in AppConfig and the URL templates in
 * ApiConfig are static shared state, so tests set them before each case and the engine test puts
 * them back in a finally block.
 */
package app.translate2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import config.AppConfig;
import config.RequestKey;
import config.Secrets;
import data.ChatCursor;
import data.ParamMap;
import server.TranslationServer;

/** The rules translation rests on: the online engine's response parsing, the dictionary HTML, the engine order. */
@RunWith(RobolectricTestRunner.class)
public class TranslateRulesTest {

    /**
     * A response with every section the parser reads: sentences, one with a transliteration, the
     * detected source, a spelling hint, a dictionary, synsets sharing one definition id,
     * definitions and examples.
     */
    static final String FULL = "{\"sentences\":[{\"trans\":\"Hola\"},{\"trans\":\". \",\"translit\":\"O-la\"},{\"trans\":\"casa\"}],"
            + "\"src\":\"en\",\"spell\":{\"spell_html_res\":\"<b>house</b>\"},"
            + "\"dict\":[{\"pos\":\"noun\",\"terms\":[\"casa\",\"hogar\"],\"entry\":[{\"word\":\"casa\",\"reverse_translation\":[\"house\",\"home\"]},"
            + "{\"word\":\"hogar\",\"previous_word\":\"el\",\"reverse_translation\":[\"home\"]}]}],"
            + "\"synsets\":[{\"entry\":[{\"definition_id\":\"d1\",\"synonym\":[\"home\"]}]},{\"entry\":[{\"definition_id\":\"d1\",\"synonym\":[\"dwelling\"]}]}],"
            + "\"definitions\":[{\"pos\":\"noun\",\"entry\":[{\"gloss\":\"a building\",\"example\":\"my house\",\"definition_id\":\"d1\"},{\"gloss\":\"other\",\"definition_id\":\"d9\"}]}],"
            + "\"examples\":{\"example\":[{\"text\":\"a <b>house</b>\"}]}}";

    /**
     * Fixes the source to auto and the target to es, so each case varies only the text, the
     * response and the full flag.
     */
    static ParamMap parse(String text, String response, boolean full) {
        return OnlineEngine.parseResponse(text, "auto", "es", response, full);
    }

    @Test
    public void parseResponseReadsEachSection() {
        // full set to true asks for the dictionary sections as well.
        ParamMap r = parse("hello house", FULL, true);
        assertTrue(r.getBoolean(RequestKey.success));
        // From the pieces Hola, ". " and casa the joined translation is Hola, a line break, casa.
        assertEquals("Hola\ncasa", r.getString(RequestKey.transl));
        // The transliteration comes from the one sentence that carries translit.
        assertEquals("O-la", r.getString(RequestKey.phonet));
        assertEquals("<b>house</b>", r.getString(RequestKey.sugg));
        // The detected language is read from src.
        assertEquals("en", r.getString(RequestKey.req_lang_detect));

        // Each dict entry becomes a row with its part of speech and a word list.
        ParamMap noun = r.getList(RequestKey.tran_ex).getRow(0);
        assertEquals("noun", noun.getString(RequestKey.categ_typ));
        ChatCursor words = noun.getList(RequestKey.word_li);
        // Without previous_word the source word keeps a leading space; with one, the two are
        // joined by a space, giving el hogar.
        assertEquals(" casa", words.getRow(0).getString(RequestKey.word_from));
        assertEquals(Arrays.asList("house", "home"), words.getRow(0).get(RequestKey.word_to_li));
        assertEquals("el hogar", words.getRow(1).getString(RequestKey.word_from));

        // Definitions are grouped by pos; the entries of a group become its defin_li rows.
        ChatCursor defs = r.getList(RequestKey.defini).getRow(0).getList(RequestKey.defin_li);
        assertEquals("a building", defs.getRow(0).getString(RequestKey.defin_str));
        assertEquals("my house", defs.getRow(0).getString(RequestKey.examp_str));
        // synsets of one definition id are joined; a definition without synsets gets an empty list
        assertEquals(Arrays.asList("home", "dwelling"), defs.getRow(0).getList(RequestKey.synon_li));
        // The second entry has no example and reads back as an empty string.
        assertEquals("", defs.getRow(1).getString(RequestKey.examp_str));
        assertTrue(defs.getRow(1).getList(RequestKey.synon_li).isEmpty());
        // Example texts keep their HTML markup as given.
        assertEquals(Arrays.asList("a <b>house</b>"), r.getList(RequestKey.exampl));

        // without full: no dictionary
        assertTrue(parse("hello house", FULL, false).getList(RequestKey.tran_ex).isEmpty());
    }

    @Test
    public void parseResponseWithMissingParts() {
        // only a translation: the optional parts stay empty
        ParamMap r = parse("dog", "{\"sentences\":[{\"trans\":\"perro\"}]}", true);
        assertTrue(r.getBoolean(RequestKey.success));
        assertEquals("perro", r.getString(RequestKey.transl));
        // Concatenating the three strings checks that all are empty at once.
        assertEquals("", r.getString(RequestKey.phonet) + r.getString(RequestKey.sugg) + r.getString(RequestKey.req_lang_detect));
        assertTrue(r.getList(RequestKey.tran_ex).isEmpty() && r.getList(RequestKey.defini).isEmpty() && r.getList(RequestKey.exampl).isEmpty());

        // no translation, no answer, no JSON, no text: no success, and the engine counts as not online
        for (String[] c : new String[][] {{"dog", "{\"sentences\":[]}"}, {"dog", "{\"src\":\"en\"}"}, {"dog", ""}, {"dog", "<html>"}, {"", FULL}}) {
            // The flag is set again before each case, so the check after parsing shows whether
            // this parse cleared it.
            AppConfig.TranslationFlags.online = true;
            r = parse(c[0], c[1], true);
            assertFalse(c[1], r.getBoolean(RequestKey.success));
            assertEquals("", r.getString(RequestKey.transl));
            // Only the empty-text case leaves online true; each failing response sets it to false.
            assertEquals(c[1], c[0].isEmpty(), AppConfig.TranslationFlags.online);
        }
    }

    /** The offline engine's speech path: the text goes into the JSON payload escaped; each decoded block is appended. */
    @Test
    public void offlineSpeechPayloadAndAudioFile() throws Exception {
        // Installs a payload template for the offline engine; buildPayload must turn it into valid
        // JSON whose first element is the text with its quotes intact.
        ApiConfig.buildConfig().putPairs(Secrets.Primary.payloadTemplate, "*****[\"x2x\",\"x3x\"]");
        assertEquals("say \"hi\"", new JSONArray(OfflineEngine.buildPayload("say \"hi\"", "en")).getString(0));
        File f = File.createTempFile("speech", ".wav");
        // Both calls must report success, and the two blocks appended in order must read RIFF,
        // which shows the second call adds to the file rather than replacing it.
        assertTrue(FileCopier.appendBase64ToFile(f, "UklG") && FileCopier.appendBase64ToFile(f, "Rg=="));
        assertEquals("RIFF", new String(Files.readAllBytes(f.toPath()), "US-ASCII"));
    }

    /**
     * Builds a ChatCursor from loose items, for nesting lists inside the ParamMap fixtures.
     */
    static ChatCursor list(Object... items) {
        ChatCursor c = new ChatCursor();
        c.addAll(Arrays.asList(items));
        return c;
    }

    @Test
    public void dictionaryHtmlHasTheAskedSections() {
        // A hand-built result with every section: the phonetic text has angle brackets and a line
        // break to exercise escaping, one word has no translations, and one definition has neither
        // example nor synonyms.
        ParamMap d = new ParamMap(RequestKey.phonet, "o<la>\nb",
                RequestKey.transl_mascu, "el gato", RequestKey.transl_femme, "la gata",
                RequestKey.tran_ex, list(new ParamMap(RequestKey.categ_typ, "noun", RequestKey.word_src, "",
                        RequestKey.word_li, list(new ParamMap(RequestKey.word_from, " casa", RequestKey.word_to_li, list("house", "home")),
                                new ParamMap(RequestKey.word_from, " nada")))),
                RequestKey.defini, list(new ParamMap(RequestKey.categ_typ, "xyz", RequestKey.word_src, "",
                        RequestKey.defin_li, list(new ParamMap(RequestKey.defin_str, "a building", RequestKey.examp_str, "my house",
                                RequestKey.synon_li, list("home", "dwelling")),
                                new ParamMap(RequestKey.defin_str, "other", RequestKey.examp_str, "", RequestKey.synon_li, list())))),
                RequestKey.exampl, list("a <b>house</b> & <i>"));

        // A null or empty result, or all three section flags off, gives an empty string instead of
        // a page.
        assertEquals("", HtmlExporter.buildDictionaryHtml(null, true, true, true));
        assertEquals("", HtmlExporter.buildDictionaryHtml(new ParamMap(), true, true, true));
        assertEquals("", HtmlExporter.buildDictionaryHtml(d, false, false, false));

        String all = HtmlExporter.buildDictionaryHtml(d, true, true, true);
        // Phonetics are HTML-escaped and the newline becomes <br/>.
        assertTrue(all.contains("<div class=\"inner\">o&lt;la&gt;<br/>b</div>"));
        assertTrue(all.contains("-------  Translations  -------"));
        assertTrue(all.contains("<td>feminine</td><td>la gata</td>") && all.contains("<td>masculine</td><td>el gato</td>"));
        // A result with only the masculine form set, showing each gender row is written only when
        // its form is present.
        ParamMap one = TransUtil.emptyResult("cat", "en", "es");
        one.put(RequestKey.transl_mascu, "el gato");
        String masc = HtmlExporter.buildDictionaryHtml(one, true, false, false);
        assertTrue(masc.contains("<td>masculine</td><td>el gato</td>") && !masc.contains("feminine"));
        assertTrue(all.contains("-------  Translation examples  -------"));
        assertTrue(all.contains("<span>noun -> </span>"));
        // The word loses its leading space and its translations are joined by " , ".
        assertTrue(all.contains("<td>casa</td><td>house , home</td>"));
        assertFalse(all.contains("nada")); // a word without translations gets no row
        assertTrue(all.contains("-------  Definitions  -------") && all.contains("<span>xyz -> </span>"));
        // A definition cell holds the text, then the example and the synonyms in spans, separated
        // by <br> lines.
        assertTrue(all.contains("<td>*</td><td>a building\n<br>\n<span class=\"example\">(Examples) my house</span>\n<br>\n"
                + "<span class=\"example\">(Synonyms) home , dwelling</span></td>"));
        // With no example or synonyms the spans are left out but the line breaks stay.
        assertTrue(all.contains("<td>*</td><td>other\n<br>\n\n<br>\n</td>"));
        assertTrue(all.contains("-------  Examples  -------"));
        // In examples only <b> turns into a word span; everything else, including & and other
        // tags, is escaped.
        assertTrue(all.contains("<td>*</td><td>a <span class=\"word\">house</span> &amp; &lt;i&gt;</td>"));
        // Whatever sections are chosen, the output is a full HTML document and carries the {#@#}
        // marker.
        assertTrue(all.startsWith("<!DOCTYPE html>") && all.contains("{#@#}") && all.endsWith("</body>\n</html>"));

        // The first flag brings in phonetics and translations; with the second off, neither
        // definitions nor examples appear.
        String target = HtmlExporter.buildDictionaryHtml(d, true, false, true);
        assertTrue(target.contains("o&lt;la&gt;") && target.contains("house , home"));
        assertFalse(target.contains("Definitions") || target.contains("a building") || target.contains("Examples"));
        // With the first flag off, the phonetics and translation sections are gone while
        // definitions and examples remain.
        String source = HtmlExporter.buildDictionaryHtml(d, false, true, false);
        assertTrue(source.contains("a building") && source.contains("Examples"));
        assertFalse(source.contains("o&lt;la&gt;") || source.contains("Translation") || source.contains("house , home"));
    }

    @Test
    public void enginesAreTriedInOrderUntilOneAnswers() throws Exception {
        // A local server that answers both the online and the backup URL templates.
        TranslationServer server = new TranslationServer();
        int down;
        // Opens a socket on a free port and closes it at once, leaving a port where nothing
        // listens, so the online engine can be made to fail.
        try (ServerSocket s = new ServerSocket(0)) {
            down = s.getLocalPort();
        }
        String online = "*****" + server.translateTemplate();
        ApiConfig.buildConfig().putPairs(Secrets.UrlTemplates.translate, online, Secrets.Backup.urlTemplate, "*****" + server.backupTemplate());
        try {
            // an engine that fails clears its ready flag; the backup engine answers
            AppConfig.TranslationFlags.offlineEnabled = true;
            AppConfig.Status.primaryReady = true;
            // The online engine answers first; with primaryReady still true, the offline engine
            // was never tried.
            assertEquals("perro", TransUtil.translate("dog", "en", "es").getString(RequestKey.transl));
            assertTrue("online answered: offline not asked", AppConfig.Status.primaryReady);

            // Points the online engine at the dead port; gato then comes from the backup engine,
            // and the cleared primaryReady shows offline was tried and failed on the way.
            ApiConfig.buildConfig().putPairs(Secrets.UrlTemplates.translate, "*****http://127.0.0.1:" + down + "/translate?q=x3x");
            assertEquals("gato", TransUtil.translate("cat", "en", "es").getString(RequestKey.transl));
            assertFalse("online failed: offline asked before backup", AppConfig.Status.primaryReady);

            // With backup off too, every engine fails and translate returns an unsuccessful result
            // with empty text rather than throwing.
            AppConfig.TranslationFlags.backupEnabled = false;
            ParamMap none = TransUtil.translate("house", "en", "es");
            assertFalse(none.getBoolean(RequestKey.success));
            assertEquals("", none.getString(RequestKey.transl));

            // flags switch engines off: with online and offline off, the backup engine answers alone
            ApiConfig.buildConfig().putPairs(Secrets.UrlTemplates.translate, online);
            AppConfig.TranslationFlags.onlineEnabled = false;
            AppConfig.TranslationFlags.offlineEnabled = false;
            AppConfig.TranslationFlags.backupEnabled = true;
            AppConfig.Status.primaryReady = true;
            // mundo comes from the backup, and primaryReady left true shows the disabled offline
            // engine was skipped.
            assertEquals("mundo", TransUtil.translate("world", "en", "es").getString(RequestKey.transl));
            assertTrue(AppConfig.Status.primaryReady);
        } finally {
            // The flags are static and outlive the test, so they return to online on, offline off
            // and backup on even when an assertion failed.
            AppConfig.TranslationFlags.onlineEnabled = true;
            AppConfig.TranslationFlags.offlineEnabled = false;
            AppConfig.TranslationFlags.backupEnabled = true;
            // Empties the backup template and stops the server so later tests cannot reach it.
            ApiConfig.buildConfig().putPairs(Secrets.Backup.urlTemplate, "");
            server.stop();
        }
    }
}
