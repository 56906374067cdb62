package app.translate2;

import config.RequestKey;
import config.AppConfig;
import config.Secrets;

import data.ChatCursor;
import data.ParamMap;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public abstract class OnlineEngine {

  public static final int[] retryDelays = new int[]{8, 10, 15, 20, 30};
  public static int retryIndex = 0;
  public static long nextAttemptTime = 0L;
  public static long cooldownUntil = 0L;

  public static String lastQuery = "";


  // Downloads the speech file for a sentence; text with several parts is loaded part by part and joined into one file
  public static File downloadSpeech(final String  sentence, final String language) {
    // Three extra separator characters, given by code point, are added to the sentence-end set
    // used for splitting.
    String cnSep = StringUtils.charString(12290); cnSep = cnSep + StringUtils.charString(65311);cnSep = cnSep + StringUtils.charString(65281);
    String groupSep = ".!;" + cnSep;
    // remove newlines before splitting into parts
    final List<String> li= StringUtils.splitByChars(StringUtils.truncate(sentence, 1000).replace("\n", ""), groupSep, 199);
    int c = li.size();
    // A single part goes to downloadSpeechSingle with the untruncated sentence, which applies its
    // own 199-character cap.
    if (c == 1)
      return downloadSpeechSingle(sentence, language);

    // load each part
    final File[] temp_files = new File[c];
    // Part files are named from their own text and language, so a part already on disk can be
    // reused by the "load|else|net" mode.
    for (int i = 0; i <= c - 1; i++) {
      String  item = li.get(i);
      String fn = MediaLoader.forSpeech(item, language);
      File f = MediaLoader.localFile(fn);
      final String speechUrl = buildSpeechUrl(item, language);
      MediaLoader.load(speechUrl, fn, "load|else|net", "media", Prefs2.getUserAgent());
      temp_files[i] = f;
      // A 300 ms pause between part requests keeps them from being sent back to back.
      Sleeper.sleep(300);
    }
    // final file
    final File f_final = MediaLoader.localFile(MediaLoader.forSpeech(sentence, language));
    // Any earlier file under the final name is removed before the parts are joined into it.
    f_final.delete();
    FileCopier.concatFiles(temp_files, f_final);
    Sleeper.sleep(200);

    return f_final;
  }
//-----------------------
  public static File downloadSpeechSingle(final String  sentence, final String language) {
    // Speech requests carry at most 199 characters, with newlines removed.
    final String  txt_tts = StringUtils.truncate(sentence, 199).replace("\n", "");

    String fn = MediaLoader.forSpeech(txt_tts, language);
    File f = MediaLoader.localFile(fn);

    final String temp_speechUrl = buildSpeechUrl(txt_tts, language);
    final String state=(String) MediaLoader.load(temp_speechUrl, fn, "net", "media", Prefs2.getUserAgent());
    return f;
  }

  public static String buildSpeechUrl(String txt, String l) {
    final String url_temp = Prefs2.getSecret(Secrets.UrlTemplates.speech);
    txt = StringUtils.urlEncode(txt);
    // Any '+' left after encoding becomes %20; if encoding gives "hi+there", the text becomes
    // "hi%20there" and x3x gets 10, the encoded length.
    txt=txt.replaceAll("\\+","%20");
    final int l_txt = txt.length();
    return url_temp.replace("x1x", txt).replace("x2x", l).replace("x3x", Integer.toString(l_txt));
  }
//-----------------------
  public static String buildTranslateUrl(String text, final String src, final String target) {
    final String translateUrl = Prefs2.getSecret(Secrets.UrlTemplates.translate);
    text = StringUtils.urlEncode(text);
    text = StringUtils.encodeQuery(text);
    return translateUrl.replace("x1x", src).replace("x2x", target).replace("x3x", text);
  }

  // Translates text from srcLang to targetLang, using a cached response when there is one
  public static ParamMap translate(final String text, final String srcLang, final String targetLang) {
    // The cache key uses this trimmed, shortened text, so the same query always maps to the same
    // entry.
    String temp = StringUtils.shorten(text.trim(), 3950, "");
    String jsonResponse = AudioDownloader.getCachedTranslation("tapp", srcLang, targetLang, temp);
    ParamMap dic;
    // An empty cache result means a network fetch; in offline mode jsonResponse stays empty and
    // parseResponse returns an empty result.
    if (jsonResponse.isEmpty()) {
      final String translateUrl = buildTranslateUrl(temp, srcLang, targetLang).replaceAll("\\+", "%20");

      if (!AppConfig.AppFlags.offline) {
        HttpClient.init();
        jsonResponse = HttpClient.fetch(translateUrl, "", Prefs2.getUserAgent(), 10000, 10000);
      }
      dic = parseResponse(temp, srcLang, targetLang, jsonResponse, true);
      // Only responses that yield a translation are cached, so failed responses are fetched again
      // next time.
      if (!dic.getString(RequestKey.transl).isEmpty()) {
        AppConfig.TranslationFlags.online = true;
        AudioDownloader.cacheTranslation("tapp", srcLang, targetLang, temp, jsonResponse);
        MessageUtils.appendLog("tapp-tra-ok");
      } else {
        AppConfig.TranslationFlags.online = false;
        MessageUtils.appendLog("tapp-tra-no");
      }
    } else {
      dic = parseResponse(temp, srcLang, targetLang, jsonResponse, true);
      MessageUtils.appendLog("tapp-tra-ok (cached)");
    }
    final boolean debug = AppConfig.AppFlags.debug;
    return dic;
  }
//-----------------------
  public static ParamMap parseResponse(final String  text, final String srcLang, final String targetLang, final String httpResponse, final boolean full) {
    ParamMap dic = AudioDownloader.emptyResult(text, srcLang, targetLang);
    // Empty text returns the bare result without touching the online flag.
    if (text.isEmpty())
      return dic;
    if (httpResponse.length() == 0) {
      AppConfig.TranslationFlags.online = false;
      return dic;
    }

    ParamMap json = new ParamMap();
    int c;
    String temp;
    StringBuilder sb;

    try {
      JSONObject jsonObject = new JSONObject(httpResponse);
      json = JsonConverter.toMap(jsonObject);

      // sentences
      c = json.node("sentences").asList().size();
      sb = new StringBuilder();
      for (int i = 0; i < c; i++) {
        temp = json.node("sentences", i, "trans").asString();
        // A sentence entry of ". " is turned into a line break.
        if (temp.equals(". ")) temp = "\n";
        if (!temp.isEmpty())
          sb.append(temp);
      }
      temp = sb.toString();
      if (temp.isEmpty()) {
        AppConfig.TranslationFlags.online = false;
        return dic;
      }
      dic.put(RequestKey.success, true);

      // Transliteration is read from the first "sentences" entry that carries one.
      String phonetic = "";
      for (int i = 0; i < c && phonetic.isEmpty(); i++)
        phonetic = json.node("sentences", i, "translit").asString();
      final String  sugg1 = json.node("spell", "spell_html_res").asString();
      final String srcLangDetectedNode = json.node("src").asString();


      dic.put(RequestKey.transl, temp);
      dic.put(RequestKey.phonet, phonetic);
      dic.put(RequestKey.sugg, sugg1);
      dic.put(RequestKey.req_lang_detect, srcLangDetectedNode);
    } catch (Exception ignore) {
    }


    // Each section has its own try block, so a malformed later section never discards the
    // translation already stored.
    if (dic.getString(RequestKey.transl).isEmpty()) {
      AppConfig.TranslationFlags.online = false;
      return dic;
    }
    // With full false, only translation, phonetics, suggestion and detected language are returned.
    if (!full) return dic;

    // dictionary entries
    try {
      c = json.node("dict").asList().size();
      ChatCursor li1 = new ChatCursor(), li2;
      ParamMap di1, di2;
      for (int i = 0; i < c; i++) {
        di1 = new ParamMap();
        String temp2 = json.node("dict", i, "pos").asString();
        int c1 = json.node("dict", i, "terms").asList().size();
        di1.put(RequestKey.categ_typ, temp2);
        di1.put(RequestKey.word_src, "");
        li2 = new ChatCursor();
        for (int j = 0; j < c1; j++) {
          di2 = new ParamMap();
          String x= json.node( "dict", i, "entry", j, "word").asString();

          String y= json.node  ("dict", i, "entry", j, "previous_word").asString();

          List<String> z= json.node  ("dict", i, "entry", j, "reverse_translation").asList();

          // When previous_word is empty the joined value starts with a space.
          di2.put(RequestKey.word_from,   y + " " + x);
          di2.put(RequestKey.word_to_li, z);
          li2.add(di2);
        }
        di1.put(RequestKey.word_li, li2);
        li1.add(di1);
      }
      dic.put(RequestKey.tran_ex, li1);
    } catch (Exception ignore) {
    }


    // synonyms by definition id
    ParamMap synDic = new ParamMap();
    try {
      c = json.node("synsets").asList().size();
      for (int i = 0; i < c; i++) {
        int c1 = json.node("synsets", i, "entry").asList().size();
        for (int j = 0; j < c1; j++) {
          String key = json.node( "synsets", i, "entry", j, "definition_id").asString();
          // Synsets sharing a definition_id append to one list, which is stored before it is
          // filled.
          List<String>  values = synDic.getOr(key, new ChatCursor());
          synDic.put(key, values);
          ChatCursor synllist = json.node( "synsets", i, "entry", j, "synonym").asCursor();
          int len_sia=synllist.size();
          for (int a = 0; a <= len_sia-1; a++) {
            String a1=(String) synllist.get(a);
            values.add(a1);

          }

        }
      }
    } catch (Exception ignore) {
    }

    // definitions
    try {
      c = json.node("definitions").asList().size();

      int c1_defs;
      String c1_def, c1_example, dId;
      ChatCursor li3, li4 = new ChatCursor();
      ParamMap di3, di4;

      for (int i = 0; i < c; i++) {
        di3 = new ParamMap();
        final String typ = json.node("definitions", i, "pos").asString();
        c1_defs = json.node("definitions", i, "entry").asList().size();
        di3.put(RequestKey.categ_typ, typ);

        di3.put(RequestKey.word_src, "");

        li3 = new ChatCursor();
        for (int j = 0; j < c1_defs; j++) {
          di4 = new ParamMap();
          c1_def = json.node("definitions", i, "entry", j, "gloss").asString();
          c1_example =  json.node( "definitions", i, "entry", j, "example").asString();
          dId =  json.node( "definitions", i, "entry", j, "definition_id").asString();
          di4.put(RequestKey.defin_str, c1_def);
          di4.put(RequestKey.examp_str, c1_example);
          ChatCursor  li5 = synDic.getList(dId);
          // A definition with no matching synset gets an empty synonym list.
          di4.put(RequestKey.synon_li, li5==null?new ChatCursor() : li5);
          li3.add(di4);
        }
        di3.put(RequestKey.defin_li, li3);
        li4.add(di3);
      }
      dic.put(RequestKey.defini, li4);
    } catch (Exception ignore) {
    }

    // examples
    try {
      c = json.node("examples", "example").asList().size();
      ChatCursor li5 = new ChatCursor();
      for (int i = 0; i < c; i++) {
        String example = json.node("examples", "example", i, "text").asString();

        li5.add(example);
      }
      dic.put(RequestKey.exampl, li5);
    } catch (Exception ignore) {
    }


    return dic;
  }
//-----------------------
  public static void updateBackoff() {

    // backoff delay after a failure
    if (TimeUtils.now() < nextAttemptTime)
      return;

    // 15-min pause after a success
    if (TimeUtils.now() <cooldownUntil && AppConfig.TranslationFlags.online)
      return;
    long oldnow;

    // Success clears the retry step and blocks new attempts for 15 minutes (900000 ms) while
    // online stays true.
    if (AppConfig.TranslationFlags.online) {
      retryIndex = 0;
      cooldownUntil=TimeUtils.now() + (15 * 60 * 1000L);
    } else {
      oldnow = TimeUtils.now();
      // Delays are in seconds: successive failures wait 8, 10, 15, 20, then 30 s, and 30 s repeats
      // once the last step is reached.
      nextAttemptTime = oldnow + retryDelays[retryIndex]*1000;
      if (retryIndex + 1 < retryDelays.length)
        retryIndex++;
    }

    oldnow =  TimeUtils.now();
    final String key= AppConfig.TranslationFlags.key ;
    MessageUtils.appendLog("tapp-ini");
    AppConfig.TranslationFlags.online = true;
  }
}
