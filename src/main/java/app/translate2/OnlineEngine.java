/*
 * Sends translation and speech requests to an online service whose URL templates come from
 * ApiConfig secrets. translate uses a cached response when one exists, otherwise fetches JSON over
 * HttpClient, and passes it to parseResponse to build a ParamMap of the translation and, when
 * full, dictionary, definition and example data. Both set the shared
 * AppConfig.TranslationFlags.online flag, which updateBackoff reads to schedule a retry delay
 * after failure or a cooldown after success. downloadSpeech splits long text into parts, loads one
 * speech file per part through MediaLoader and joins them.
 */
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

  /**
   * Seconds to wait after successive failures; the last value is reused once the index reaches the
   * end.
   */
  public static final int[] retryDelays = new int[]{8, 10, 15, 20, 30};
  /**
   * Index of the next failure delay in retryDelays, reset to 0 after a success.
   */
  public static int retryIndex = 0;
  /**
   * Time before which updateBackoff returns at once after a failure.
   */
  public static long nextAttemptTime = 0L;
  /**
   * End of the 15-minute pause that starts after a success.
   */
  public static long cooldownUntil = 0L;

  public static String lastQuery = "";


  // Downloads the speech file for a sentence; text with several parts is loaded part by part and joined into one file
  public static File downloadSpeech(final String  sentence, final String language) {
    // Three extra separator characters are built from code points and added to the ".!;" set.
    String cnSep = StringUtils.charString(12290); cnSep = cnSep + StringUtils.charString(65311);cnSep = cnSep + StringUtils.charString(65281);
    String groupSep = ".!;" + cnSep;
    // remove newlines before splitting into parts
    final List<String> parts= StringUtils.splitByChars(StringUtils.truncate(sentence, 1000).replace("\n", ""), groupSep, 199);
    // Text is cut to 1000 characters and split on the separators with a limit argument of 199, the
    // same length downloadSpeechSingle truncates to; a single part is handled by
    // downloadSpeechSingle.
    int partCount = parts.size();
    if (partCount == 1)
      return downloadSpeechSingle(sentence, language);

    // load each part
    final File[] partFiles = new File[partCount];
    for (int i = 0; i <= partCount - 1; i++) {
      String  item = parts.get(i);
      String fn = MediaLoader.forSpeech(item, language);
      File f = MediaLoader.localFile(fn);
      final String speechUrl = buildSpeechUrl(item, language);
      // Parts use the mode "load|else|net", where the single-part path uses "net".
      MediaLoader.load(speechUrl, fn, "load|else|net", "media", ApiConfig.getUserAgent());
      partFiles[i] = f;
      // A 300 ms pause separates consecutive part requests.
      Sleeper.sleep(300);
    }
    // final file
    final File f_final = MediaLoader.localFile(MediaLoader.forSpeech(sentence, language));
    // Any earlier joined file for the same sentence and language is deleted before the parts are
    // concatenated in order.
    f_final.delete();
    FileCopier.concatFiles(partFiles, f_final);
    Sleeper.sleep(200);

    return f_final;
  }
//-----------------------
  public static File downloadSpeechSingle(final String  sentence, final String language) {
    final String  txt_tts = StringUtils.truncate(sentence, 199).replace("\n", "");

    String fn = MediaLoader.forSpeech(txt_tts, language);
    File f = MediaLoader.localFile(fn);

    final String speechUrl = buildSpeechUrl(txt_tts, language);
    MediaLoader.load(speechUrl, fn, "net", "media", ApiConfig.getUserAgent());
    return f;
  }

  /**
   * Placeholders are filled as x1x with the encoded text, x2x with the language and x3x with the
   * encoded length. If urlEncode gives "hi+you", the text becomes "hi%20you" and x3x becomes 8.
   */
  public static String buildSpeechUrl(String txt, String language) {
    final String urlTemplate = ApiConfig.getSecret(Secrets.UrlTemplates.speech);
    txt = StringUtils.urlEncode(txt);
    txt=txt.replaceAll("\\+","%20");
    final int encodedLength = txt.length();
    return urlTemplate.replace("x1x", txt).replace("x2x", language).replace("x3x", Integer.toString(encodedLength));
  }
//-----------------------
  public static String buildTranslateUrl(String text, final String src, final String target) {
    final String translateUrl = ApiConfig.getSecret(Secrets.UrlTemplates.translate);
    text = StringUtils.urlEncode(text);
    text = StringUtils.encodeQuery(text);
    return translateUrl.replace("x1x", src).replace("x2x", target).replace("x3x", text);
  }

  // Translates text from srcLang to targetLang, using a cached response when there is one
  public static ParamMap translate(final String text, final String srcLang, final String targetLang) {
    // The trimmed text, shortened to 3950 characters, is both the cache key and the request text.
    String query = StringUtils.shorten(text.trim(), 3950, "");
    String jsonResponse = TransUtil.getCachedTranslation("tapp", srcLang, targetLang, query);
    ParamMap dic;
    // An empty cached string counts as a miss.
    if (jsonResponse.isEmpty()) {
      final String translateUrl = buildTranslateUrl(query, srcLang, targetLang).replaceAll("\\+", "%20");

      // When offline, no request is made and jsonResponse stays empty, so parseResponse clears the
      // online flag.
      if (!AppConfig.AppFlags.offline) {
        HttpClient.init();
        jsonResponse = HttpClient.fetch(translateUrl, "", ApiConfig.getUserAgent(), 10000, 10000);
      }
      dic = parseResponse(query, srcLang, targetLang, jsonResponse, true);
      // Only a response that yields a translation is cached, so failed lookups are tried again on
      // the next call.
      if (!dic.getString(RequestKey.transl).isEmpty()) {
        AppConfig.TranslationFlags.online = true;
        TransUtil.cacheTranslation("tapp", srcLang, targetLang, query, jsonResponse);
        MessageUtils.appendLog("tapp-tra-ok");
      } else {
        AppConfig.TranslationFlags.online = false;
        MessageUtils.appendLog("tapp-tra-no");
      }
    } else {
      // A cached response is parsed the same way but never sets the online flag to true.
      dic = parseResponse(query, srcLang, targetLang, jsonResponse, true);
      MessageUtils.appendLog("tapp-tra-ok (cached)");
    }
    return dic;
  }
//-----------------------
  public static ParamMap parseResponse(final String  text, final String srcLang, final String targetLang, final String httpResponse, final boolean full) {
    ParamMap dic = TransUtil.emptyResult(text, srcLang, targetLang);
    if (text.isEmpty())
      return dic;
    if (httpResponse.length() == 0) {
      AppConfig.TranslationFlags.online = false;
      return dic;
    }

    ParamMap json = new ParamMap();
    int count;
    String translation;
    StringBuilder sb;

    try {
      JSONObject jsonObject = new JSONObject(httpResponse);
      json = JsonConverter.toMap(jsonObject);

      // sentences
      count = json.node("sentences").asList().size();
      sb = new StringBuilder();
      for (int i = 0; i < count; i++) {
        translation = json.node("sentences", i, "trans").asString();
        // A ". " segment becomes a newline, and empty segments are skipped.
        if (translation.equals(". ")) translation = "\n";
        if (!translation.isEmpty())
          sb.append(translation);
      }
      translation = sb.toString();
      if (translation.isEmpty()) {
        AppConfig.TranslationFlags.online = false;
        return dic;
      }
      dic.put(RequestKey.success, true);

      // Transliteration is read from the first "sentences" entry that carries one.
      String phonetic = "";
      for (int i = 0; i < count && phonetic.isEmpty(); i++)
        phonetic = json.node("sentences", i, "translit").asString();
      final String  suggestion = json.node("spell", "spell_html_res").asString();
      final String srcLangDetectedNode = json.node("src").asString();


      dic.put(RequestKey.transl, translation);
      dic.put(RequestKey.phonet, phonetic);
      dic.put(RequestKey.sugg, suggestion);
      dic.put(RequestKey.req_lang_detect, srcLangDetectedNode);
    } catch (Exception ignore) {
    }


    // Also reached when JSON parsing threw; with no translation the flag is cleared and the result
    // so far is returned.
    if (dic.getString(RequestKey.transl).isEmpty()) {
      AppConfig.TranslationFlags.online = false;
      return dic;
    }
    // With full false only the basic fields are returned.
    if (!full) return dic;

    // dictionary entries
    try {
      count = json.node("dict").asList().size();
      ChatCursor categoryList = new ChatCursor(), wordList;
      ParamMap category, wordEntry;
      for (int i = 0; i < count; i++) {
        category = new ParamMap();
        String partOfSpeech = json.node("dict", i, "pos").asString();
        int termCount = json.node("dict", i, "terms").asList().size();
        category.put(RequestKey.categ_typ, partOfSpeech);
        category.put(RequestKey.word_src, "");
        wordList = new ChatCursor();
        for (int j = 0; j < termCount; j++) {
          wordEntry = new ParamMap();
          String word= json.node( "dict", i, "entry", j, "word").asString();

          String previousWord= json.node  ("dict", i, "entry", j, "previous_word").asString();

          List<String> reverseTranslations= json.node  ("dict", i, "entry", j, "reverse_translation").asList();

          // The source side joins previous_word and word with a space.
          wordEntry.put(RequestKey.word_from,   previousWord + " " + word);
          wordEntry.put(RequestKey.word_to_li, reverseTranslations);
          wordList.add(wordEntry);
        }
        category.put(RequestKey.word_li, wordList);
        categoryList.add(category);
      }
      dic.put(RequestKey.tran_ex, categoryList);
    } catch (Exception ignore) {
    }


    // synonyms by definition id
    ParamMap synDic = new ParamMap();
    try {
      count = json.node("synsets").asList().size();
      for (int i = 0; i < count; i++) {
        int entryCount = json.node("synsets", i, "entry").asList().size();
        for (int j = 0; j < entryCount; j++) {
          String key = json.node( "synsets", i, "entry", j, "definition_id").asString();
          // Reusing the list stored under a definition_id lets synonyms from several synsets with
          // the same id collect under one key.
          List<String>  values = synDic.getOr(key, new ChatCursor());
          synDic.put(key, values);
          ChatCursor synonyms = json.node( "synsets", i, "entry", j, "synonym").asCursor();
          int synonymCount=synonyms.size();
          for (int a = 0; a <= synonymCount-1; a++) {
            String synonym=(String) synonyms.get(a);
            values.add(synonym);

          }

        }
      }
    } catch (Exception ignore) {
    }

    // definitions
    try {
      count = json.node("definitions").asList().size();

      int entryCount;
      String gloss, example, definitionId;
      ChatCursor definitionList, groupList = new ChatCursor();
      ParamMap group, definition;

      for (int i = 0; i < count; i++) {
        group = new ParamMap();
        final String typ = json.node("definitions", i, "pos").asString();
        entryCount = json.node("definitions", i, "entry").asList().size();
        group.put(RequestKey.categ_typ, typ);

        group.put(RequestKey.word_src, "");

        definitionList = new ChatCursor();
        for (int j = 0; j < entryCount; j++) {
          definition = new ParamMap();
          gloss = json.node("definitions", i, "entry", j, "gloss").asString();
          example =  json.node( "definitions", i, "entry", j, "example").asString();
          definitionId =  json.node( "definitions", i, "entry", j, "definition_id").asString();
          definition.put(RequestKey.defin_str, gloss);
          definition.put(RequestKey.examp_str, example);
          // Definitions with no synonyms under their id get an empty list instead of null.
          ChatCursor  synonyms = synDic.getList(definitionId);
          definition.put(RequestKey.synon_li, synonyms==null?new ChatCursor() : synonyms);
          definitionList.add(definition);
        }
        group.put(RequestKey.defin_li, definitionList);
        groupList.add(group);
      }
      dic.put(RequestKey.defini, groupList);
    } catch (Exception ignore) {
    }

    // examples
    try {
      // Example texts are read from examples.example and stored as plain strings.
      count = json.node("examples", "example").asList().size();
      ChatCursor exampleList = new ChatCursor();
      for (int i = 0; i < count; i++) {
        String example = json.node("examples", "example", i, "text").asString();

        exampleList.add(example);
      }
      dic.put(RequestKey.exampl, exampleList);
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
    long now;

    // After a success the delay index resets and a 15-minute cooldown starts.
    if (AppConfig.TranslationFlags.online) {
      retryIndex = 0;
      cooldownUntil=TimeUtils.now() + (15 * 60 * 1000L);
    } else {
      now = TimeUtils.now();
      // Successive failures wait 8, 10, 15, 20 and 30 seconds, then stay at 30; e.g. the third
      // failure in a row uses retryDelays[2], 15 s.
      nextAttemptTime = now + retryDelays[retryIndex]*1000;
      if (retryIndex + 1 < retryDelays.length)
        retryIndex++;
    }

    MessageUtils.appendLog("tapp-ini");
    AppConfig.TranslationFlags.online = true;
  }
}
