// Stand-in for the translation server (it can't be had here): a small local HTTP server on 127.0.0.1 that answers
// the online engine's translate URL with the JSON its parser reads, computed from the request with a small word list,
// and its speech URL with WAV audio made from the text. Own code; tests and the README's start point the app at it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranslationServer {

  /**
   * Only these four codes are known. Any other sl or tl gives column -1, so translate returns the
   * words untranslated and lower-cased.
   */
  static final String[] LANGS = {"en", "es", "de", "fr"};
  // one row a word: its part of speech, an English gloss, then the word in each of LANGS
  static final String[][] WORDS = {
      {"interjection", "a greeting", "hello", "hola", "hallo", "bonjour"},
      {"interjection", "a greeting", "hi", "hola", "hallo", "salut"},
      {"noun", "the world we live in", "world", "mundo", "welt", "monde"},
      {"adjective", "of high quality", "good", "bueno", "gut", "bon"},
      {"noun", "the early part of the day", "morning", "mañana", "morgen", "matin"},
      {"noun", "a building for living in", "house", "casa", "haus", "maison"},
      {"noun", "a domestic animal that barks", "dog", "perro", "hund", "chien"},
      {"noun", "a domestic animal that purrs", "cat", "gato", "katze", "chat"},
      {"interjection", "an expression of gratitude", "thanks", "gracias", "danke", "merci"},
      {"noun", "a written or spoken unit of language", "word", "palabra", "wort", "mot"},
      {"verb", "to take in food", "eat", "comer", "essen", "manger"},
      {"adverb", "without delay", "now", "ahora", "jetzt", "maintenant"},
  };

  private final HttpServer http;

  public TranslationServer() throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/translate", ex -> answer(ex, "application/json", translate(query(ex)).getBytes(StandardCharsets.UTF_8)));
    http.createContext("/speech", ex -> answer(ex, "audio/wav", speech(query(ex))));
    http.createContext("/backup", ex -> answer(ex, "application/json", backup(query(ex)).getBytes(StandardCharsets.UTF_8)));
    http.start();
  }

  public String translateTemplate() { return base() + "/translate?sl=x1x&tl=x2x&q=x3x"; }

  public String speechTemplate() { return base() + "/speech?q=x1x&tl=x2x&len=x3x"; }

  public String backupTemplate() { return base() + "/backup?sl=x1x&tl=x2x&q=x3x"; }

  public void stop() { http.stop(0); }

  private String base() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

  static Map<String, String> query(HttpExchange ex) {
    Map<String, String> q = new HashMap<>();
    String raw = ex.getRequestURI().getRawQuery();
    for (String part : raw == null ? new String[0] : raw.split("&")) {
      int i = part.indexOf('=');
      if (i > 0) q.put(part.substring(0, i), decode(part.substring(i + 1)));
    }
    return q;
  }

  // the app escapes the text twice; decoding until it no longer changes undoes both passes
  static String decode(String s) {
    String prev;
    do {
      prev = s;
      try { s = URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return prev; }
    } while (!s.equals(prev));
    return s;
  }

  static void answer(HttpExchange ex, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(200, body.length);
    try (OutputStream os = ex.getResponseBody()) { os.write(body); }
  }

  static int column(String lang) {
    for (int i = 0; i < LANGS.length; i++) if (LANGS[i].equals(lang)) return i + 2;
    return -1;
  }

  static String[] find(String word, int col) {
    for (String[] row : WORDS) if (col > 1 && row[col].equals(word)) return row;
    return null;
  }

  // the language whose words the text holds most of; "en" when none is known
  static String detect(String[] words) {
    // Detection only counts words listed in WORDS, so text holding none of them is reported as en,
    // whatever its language.
    String best = "en";
    int most = 0;
    for (String lang : LANGS) {
      int n = 0;
      for (String w : words) if (find(w, column(lang)) != null) n++;
      if (n > most) { most = n; best = lang; }
    }
    return best;
  }

  // a known word one letter away from an unknown one (a letter changed, added or dropped)
  static String nearest(String word, int col) {
    for (String[] row : WORDS) {
      String k = row[col];
      int a = 0, b = 0, diff = 0;
      while (a < word.length() && b < k.length() && diff < 2) {
        if (word.charAt(a) == k.charAt(b)) { a++; b++; continue; }
        diff++;
        if (word.length() > k.length()) a++; else if (word.length() < k.length()) b++; else { a++; b++; }
      }
      diff += (word.length() - a) + (k.length() - b);
      if (diff == 1) return k;
    }
    return null;
  }

  static String translate(Map<String, String> q) {
    String text = q.getOrDefault("q", "").trim();
    String[] words = text.toLowerCase().split("[\\s.,!?;]+");
    String src = q.getOrDefault("sl", "auto");
    if (src.equals("auto")) src = detect(words);
    int from = column(src), to = column(q.getOrDefault("tl", "en"));
    StringBuilder trans = new StringBuilder(), spell = new StringBuilder();
    boolean corrected = false;
    // Unlike a real translation service, each word is looked up on its own in WORDS. Word order
    // and grammar never change, and an unknown word more than one letter from any known one comes
    // back as typed, lower-cased.
    for (String w : words) {
      if (w.isEmpty()) continue;
      String[] row = find(w, from);
      String fix = row == null && from > 1 ? nearest(w, from) : null;
      if (fix != null) { row = find(fix, from); corrected = true; }
      if (trans.length() > 0) { trans.append(' '); spell.append(' '); }
      trans.append(row != null && to > 1 ? row[to] : w);
      spell.append(fix != null ? fix : w);
    }
    JSONObject out = new JSONObject();
    try {
      JSONArray sentences = new JSONArray();
      sentences.put(new JSONObject().put("trans", trans.toString()));
      // This translit entry is only the translation in upper case, not a transliteration.
      sentences.put(new JSONObject().put("translit", trans.toString().toUpperCase()));
      out.put("sentences", sentences).put("src", src);
      if (corrected) out.put("spell", new JSONObject().put("spell_html_res", spell.toString()));
      // The dictionary, definition, synonym and example entries are built from the word's own row
      // and appear only for a one-word query. The example is the word repeated with punctuation,
      // and the synonyms are the rows that share its gloss.
      String[] row = words.length == 1 ? find(spell.toString(), from) : null;
      if (row != null && to > 1) {
        JSONArray reverse = new JSONArray(), synonyms = new JSONArray();
        for (String[] r : WORDS) {
          if (r[to].equals(row[to])) reverse.put(r[from]);
          if (r[1].equals(row[1]) && r != row) synonyms.put(r[from]);
        }
        out.put("dict", new JSONArray().put(new JSONObject().put("pos", row[0]).put("terms", new JSONArray().put(row[to]))
            .put("entry", new JSONArray().put(new JSONObject().put("word", row[to]).put("reverse_translation", reverse)))));
        out.put("definitions", new JSONArray().put(new JSONObject().put("pos", row[0]).put("entry", new JSONArray()
            .put(new JSONObject().put("gloss", row[1]).put("example", row[from] + "!").put("definition_id", "d0")))));
        out.put("synsets", new JSONArray().put(new JSONObject().put("entry", new JSONArray()
            .put(new JSONObject().put("definition_id", "d0").put("synonym", synonyms)))));
        out.put("examples", new JSONObject().put("example", new JSONArray().put(new JSONObject().put("text", row[from] + ", " + row[from] + "."))));
      }
    } catch (Exception ignore) {
    }
    return out.toString();
  }

  // the backup engine's shape: [[[translation, text]]]
  static String backup(Map<String, String> q) {
    try {
      String trans = new JSONObject(translate(q)).getJSONArray("sentences").getJSONObject(0).getString("trans");
      return new JSONArray().put(new JSONArray().put(new JSONArray().put(trans).put(q.getOrDefault("q", "")))).toString();
    } catch (Exception e) {
      return "";
    }
  }

  // 8-bit mono WAV: one short tone a character, its pitch from the character
  static byte[] speech(Map<String, String> q) {
    // The audio is not speech but one tone for each character. With rate 8000, perChar is 400
    // samples, so each tone lasts 50 ms at 200 + (c % 64) * 10 Hz.
    String text = q.getOrDefault("q", "");
    int rate = 8000, perChar = rate / 20;
    ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    for (char c : text.toCharArray())
      for (int i = 0; i < perChar; i++)
        pcm.write(128 + (int) (60 * Math.sin(2 * Math.PI * (200 + (c % 64) * 10) * i / rate)));
    byte[] data = pcm.toByteArray();
    ByteArrayOutputStream wav = new ByteArrayOutputStream();
    wav.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
    le(wav, 36 + data.length, 4);
    wav.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
    le(wav, 16, 4); le(wav, 1, 2); le(wav, 1, 2); le(wav, rate, 4); le(wav, rate, 4); le(wav, 1, 2); le(wav, 8, 2);
    wav.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
    le(wav, data.length, 4);
    wav.writeBytes(data);
    return wav.toByteArray();
  }

  static void le(ByteArrayOutputStream out, int v, int n) {
    for (int i = 0; i < n; i++) out.write((v >> (8 * i)) & 0xff);
  }
}
