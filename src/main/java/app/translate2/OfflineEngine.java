/*
 * Talks to the primary translation service. It scrapes session tokens from an init page, splices
 * them into templated request URLs, and parses the nested JSON reply into a ParamMap with the
 * translation, phonetic form, suggestion and optional extras. refreshSession has to run before any
 * request is built, because both URL builders insert the three session tokens. It also sets
 * AppConfig.Status.primaryReady and paces retries with the same backoff fields as the backup
 * engine. translateCached serves text through a cache tagged "bman", while translateToFile posts
 * the text in blocks and writes the joined base64 reply to a local speech file.
 */
package app.translate2;

import config.AppConfig;
import config.RequestKey;
import config.Secrets;

import data.ChatCursor;
import data.ParamMap;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public abstract class
OfflineEngine
{
	public static long cacheExpiry;
	public final static int[] retryDelays = {8, 10, 15, 20, 30};
	public static int retryIndex = 0;
	public static long nextRetryTime = 0L;
	/**
	 * These three secrets are read once, when the class is loaded; textKey is the parameter name
	 * under which every request body is posted.
	 */
	public final static String textKey = ApiConfig.getSecret( Secrets.Primary.textKey );
	public final static String sourceLanguage = ApiConfig.getSecret( Secrets.Primary.sourceLanguage );
	public final static String targetLanguage = ApiConfig.getSecret( Secrets.Primary.targetLanguage );
	/**
	 * The session tokens stay empty until refreshSession extracts them; only sessionToken is
	 * compared against the "<fail>" marker.
	 */
	public static String sessionToken = "";
	public static String sessionAltToken = "";
	public static String sessionExtraToken = "";
	/**
	 * This runs during static initialization while sessionSeed still holds its default 0, so
	 * nextSeed takes the random branch before storing the fixed value.
	 */
	public static int sessionSeed = nextSeed();
	/**
	 * Written only by refreshSession; translateToFile and translateCached use locals of the same
	 * name.
	 */
	public static String requestUrl = "";

	/**
	 * Returns the value it stores in sessionSeed; both URL builders call it once for each URL they
	 * build.
	 */
	public static int
	nextSeed()
	{
		//  A zero seed gets a random number, any other seed is
		//  stepped by 100000; the result is then always replaced
		//  by the fixed number below.

		if( sessionSeed == 0 ) {
			sessionSeed = ValueUtils.randomUpTo( 99900 ) + 1;
		} else {
			sessionSeed += 100000;
		}

		sessionSeed = 1570482;

		return sessionSeed;
	}

	/**
	 * The text is cut to 1000 characters, stripped of newlines and split at the divide characters
	 * with 199 as the block limit. Each block is posted on its own, and the text between the tags
	 * of each reply is appended in order. If no block succeeds, the method returns a File with an
	 * empty path.
	 */
	public static File
	translateToFile( String text, String languageCode )
	{
		String ideographicFullStop = StringUtils.fromCodePoint( 12290 );
		String fullwidthQuestion = StringUtils.fromCodePoint( 65311 );
		String fullwidthExclamation = StringUtils.fromCodePoint( 65281 );
		String sanitized = StringUtils.limitLength( text, 1000 );
		sanitized = sanitized.replace( "\n", "" );
		String divideChars = ".,!;"+ideographicFullStop+fullwidthQuestion+fullwidthExclamation;
		List<String> blocks = StringUtils.splitIntoBlocks( sanitized, divideChars, 199 );
		int blocksCount = blocks.size();
		StringBuilder requestData = new StringBuilder();
		String response;

		for( int i = 0; i <= blocksCount - 1; i++ ) {
			String block = blocks.get( i );
			String requestUrl = buildInitRequest( block, languageCode );
			String requestBody = buildPayload( block, languageCode );
			Map<String, Object> requestParams = new HashMap<>();
			String responseStartTag = "\"[\\\"";
			String responseEndTag = "\"]\"";
			requestParams.put( textKey, requestBody );
			response = HttpClient.post( requestUrl, requestParams );
			response = StringUtils.between( response, responseStartTag, responseEndTag );
			// A failed block is skipped without the 100 pause, and the remaining blocks are still
			// sent.
			if( response.equals( "<fail>" ) ) {continue;}
			requestData.append( response );
			Sleeper.sleep( 100 );
		}

		response = requestData.toString();
		if( response.isEmpty() ) {return new File( "" );}
		File localFile = MediaLoader.localFile( MediaLoader.forSpeech( text, languageCode ) );
		// The old file is deleted first, so the base64 data is appended to an empty file rather
		// than to earlier audio.
		localFile.delete();
		FileCopier.appendBase64ToFile( localFile, response );

		return localFile;
	}

	/**
	 * Readiness is cleared on an empty reply and on any result with no translation; success is set
	 * only when a translation was read. The three extras blocks are parsed only when includeExtras
	 * is true.
	 */
	public static ParamMap
	parseTranslation(
		String sourceText,
		String sourceLang,
		String targetLang,
		String response,
		boolean includeExtras )
	{
		ParamMap result = TransUtil.emptyResult( sourceText, sourceLang, targetLang );
		String translation;

		if( sourceText.isEmpty() ) {
			return result;
		}
		if( response.length() == 0 ) {
			AppConfig.Status.primaryReady = false;
			return result;
		}

		// The text cut between "[[" and the configured marker is rebuilt as a JSON array literal
		// whose element 0 is a string; parsing it unescapes that string, which is then parsed
		// again as the payload array.
		String wrapperText = "[[" + StringUtils.sectionAfter( response, "[[", ApiConfig.getSecret( Secrets.Primary.responseMarker ), 2 ) + "]";
		wrapperText = "[ \"" + wrapperText;

		ChatCursor outer = new ChatCursor();

		try {
			JSONArray wrapper = new JSONArray( wrapperText );
			response = wrapper.getString( 0 );
			JSONArray payloadArray = new JSONArray( response );
			outer = JsonConverter.toList( payloadArray );
			int count = outer.at( 1, 0 ).asList().size();

			// With exactly one entry, element 0 of each word is joined with a leading space and ".
			// " becomes a newline; for example, "Hola", ". ", "adiós" gives " Hola \n adiós".
			if( count == 1 ) {
				int wordsCount = outer.at( 1, 0, 0, 5 ).asList().size();
				StringBuilder joined = new StringBuilder();

				for( int i = 0; i < wordsCount; i++ ) {
					String word = outer.at( 1, 0, 0, 5, i, 0 ).asString();

					if( word.equals( ". " ) ) {
						word = "\n";
					}
					if( !word.isEmpty() ) {
						joined.append( " " );
						joined.append( word );
					}
				}

				translation = joined.toString();
			} else {
				translation = "";
			}

			// With two or more entries, the reply holds gendered variants, and the masculine one,
			// element 1, also becomes the main translation.
			if( count >= 2 ) {
				String feminine = outer.at( 1, 0, 0, 0 ).asString();
				translation = outer.at( 1, 0, 1, 0 ).asString();
				result.put( RequestKey.transl_femme, feminine );
				result.put( RequestKey.transl_mascu, translation );
			}

			if( translation.isEmpty() ) {
				AppConfig.Status.primaryReady = false;
				return result;
			}

			// If either path is missing, the exception skips the three puts below, so transl stays
			// empty and the check after the try marks failure, although the gendered keys may
			// already be stored.
			String phonetic = outer.at( 1, 0, 0, 1 ).asString();
			String suggestion = outer.at( 0, 1, 0, 0, 1 ).asString();

			result.put( RequestKey.transl, translation );
			result.put( RequestKey.phonet, phonetic );
			result.put( RequestKey.sugg, suggestion );
		} catch( Exception ignored ) {}

		if( result.getString( RequestKey.transl ).isEmpty() ) {
			AppConfig.Status.primaryReady = false;
			return result;
		}

		result.put( RequestKey.success, true );

		if( !includeExtras ) {
			return result;
		}

		// Each extras block has its own try, so a missing section drops only its own key; a block
		// stores its key only after it is fully read.
		try {

			/*
				Alternative translations, grouped by category.
			*/

			int count = outer.at( 3, 5, 0 ).asList().size();
			ChatCursor altTranslCategoryList = new ChatCursor();

			for( int i = 0; i < count; i++ ) {
				Map<RequestKey, Object> altTransCategory = new ParamMap();
				String category = outer.at( 3, 5, 0, i, 0 ).asString();
				int altTransCount = outer.at( 3, 5, 0, i, 1 ).asList().size();
				altTransCategory.put( RequestKey.categ_typ, category );
				altTransCategory.put( RequestKey.word_src, "" );
				ChatCursor wordToList = new ChatCursor();

				for( int n = 0; n < altTransCount; n++ ) {
					Map<RequestKey, Object> wordsTo = new ParamMap();
					String wordto = outer.at( 3, 5, 0, i, 1, n, 0 ).asString();
					String previousWord = outer.at( 3, 5, 0, i, 1, n, 1 ).asString();
					List<String> wordToLi = outer.at( 3, 5, 0, i, 1, n, 2 ).asList();
					// word_from holds the previous word, then a space, then the alternative.
					wordsTo.put( RequestKey.word_from, previousWord + " " + wordto );
					wordsTo.put( RequestKey.word_to_li, wordToLi );
					wordToList.add( wordsTo );
				}

				altTransCategory.put( RequestKey.word_li, wordToList );
				altTranslCategoryList.add( altTransCategory );
			}

			result.put( RequestKey.tran_ex, altTranslCategoryList );
		} catch( Exception ignored ) {}

		try {

			/*
				Definitions, part of speech, and synonyms.
			*/

			int defQty = outer.at( 3, 1, 0 ).asList().size();
			ChatCursor definiList = new ChatCursor();

			for( int i = 0; i < defQty; i++ ) {
				Map<RequestKey, Object> definiMap = new ParamMap();
				String partSpeech = outer.at( 3, 1, 0, i, 0 ).asString();
				int defTrCount = outer.at( 3, 1, 0, i, 1 ).asList().size();
				definiMap.put( RequestKey.categ_typ, partSpeech );
				definiMap.put( RequestKey.word_src, "" );
				ChatCursor definiTrans = new ChatCursor();

				for( int n = 0; n < defTrCount; n++ ) {
					Map<RequestKey, Object> definiTran = new ParamMap();
					String defin = outer.at( 3, 1, 0, i, 1, n, 0 ).asString();
					String examp = outer.at( 3, 1, 0, i, 1, n, 1 ).asString();
					ChatCursor synonBuild = new ChatCursor();
					definiTran.put( RequestKey.defin_str, defin );
					definiTran.put( RequestKey.examp_str, examp );
					// There are three synonym groups, at 5/0, 5/1 and 5/2; if any of them is
					// missing, the exception abandons the whole definitions block.
					int synonQtty = outer.at( 3, 1, 0, i, 1, n, 5, 0, 0 ).length();

					for( int o = 0; o < synonQtty; o++ ) {
						synonBuild.add( outer.at( 3, 1, 0, i, 1, n, 5, 0, 0, o, 0 ).asString() );
					}

					synonQtty = outer.at( 3, 1, 0, i, 1, n, 5, 1, 0 ).length();

					for( int o = 0; o < synonQtty; o++ ) {
						synonBuild.add( outer.at( 3, 1, 0, i, 1, n, 5, 1, 0, o, 0 ).asString() );
					}

					synonQtty = outer.at( 3, 1, 0, i, 1, n, 5, 2, 0 ).length();

					for( int o = 0; o < synonQtty; o++ ) {
						synonBuild.add( outer.at( 3, 1, 0, i, 1, n, 5, 2, 0, o, 0 ).asString() );
					}

					definiTran.put( RequestKey.synon_li, synonBuild );
					definiTrans.add( definiTran );
				}

				definiMap.put( RequestKey.defin_li, definiTrans );
				definiList.add( definiMap );
			}

			result.put( RequestKey.defini, definiList );
		} catch( Exception ignored ) {}

		try {

			/*
				Examples.
			*/

			int exampleCount = outer.at( 3, 2, 0 ).asList().size();
			ChatCursor exampleList = new ChatCursor();

			for( int i = 0; i < exampleCount; i++ ) {
				// Element 1 of each example entry holds the example text.
				String example = outer.at( 3, 2, 0, i, 1 ).asString();
				exampleList.add( example );
			}

			result.put( RequestKey.exampl, exampleList );
		} catch( Exception ignored ) {}

		return result;
	}

	public static String
	buildPayload( String text, String languageCode )
	{
		// The text is escaped before substitution; x1x takes the targetLanguage secret and x3x the
		// given code.
		return ApiConfig.getSecret( Secrets.Primary.payloadTemplate )
			.replace( "x1x", targetLanguage )
			.replace( "x2x", StringUtils.escapeBody( text ) )
			.replace( "x3x", languageCode );
	}

	public static String
	buildRequestBody( String text, String languageCodeFrom, String languageCodeTo )
	{
		// x1x takes the sourceLanguage secret, while x3x and x4x take the caller's language pair.
		String requestBody = ApiConfig.getSecret( Secrets.Primary.bodyTemplate );

		// Escaping comes before substitution, as in buildPayload.
		text = StringUtils.escapeBody( text );

		requestBody = requestBody
			.replace( "x1x", sourceLanguage )
			.replace( "x2x", text )
			.replace( "x3x", languageCodeFrom )
			.replace( "x4x", languageCodeTo );

		return requestBody;
	}

	public static ParamMap
	translateCached( String sourceText, String sourceLang, String targetLang )
	{
		ParamMap result;

		sourceText = sourceText.trim();
		sourceText = StringUtils.truncate( sourceText, 3950, "" );
		String response = TransUtil.getCachedTranslation( "bman", sourceLang, targetLang, sourceText );

		if( response.isEmpty() ) {
			nextSeed();
			Map<String, Object> requestParams = new HashMap<>();
			String requestBody = buildRequestBody( sourceText, sourceLang, targetLang );
			requestParams.put( textKey, requestBody );
			String requestUrl = buildRequestTemplate();

			// In offline mode the response stays empty, so parseTranslation clears primaryReady
			// and the call logs "bman-tra-no".
			if( !AppConfig.AppFlags.offline ) {
				response = HttpClient.post( requestUrl, requestParams );
			}

			result = parseTranslation( sourceText, sourceLang, targetLang, response, true );

			if( !result.getString( RequestKey.transl ).isEmpty() ) {
				AppConfig.Status.primaryReady = true;
				// Only replies that yield a translation are cached under the trimmed and truncated
				// text.
				TransUtil.cacheTranslation( "bman", sourceLang, targetLang, sourceText, response );
				MessageUtils.appendLog( "bman-tra-ok" );
			} else {
				AppConfig.Status.primaryReady = false;
				MessageUtils.appendLog( "bman-tra-no" );
			}
		} else {
			result = parseTranslation( sourceText, sourceLang, targetLang, response, true );
			MessageUtils.appendLog( "bman-tra-ok (cached)" );
		}

		return result;

	}

	/**
	 * This method is paced like initGlow, but readiness comes from whether sessionToken was found,
	 * not from being forced true. The tokens are extracted again on every pass that is not
	 * skipped, even when no page is fetched.
	 */
	public static void
	refreshSession()
	{

		if( TimeUtils.now() < nextRetryTime ) {
			return;
		}

		if( TimeUtils.now() < cacheExpiry ) {
			if( AppConfig.Status.primaryReady ) {
				return;
			}
		}

		// The init page is fetched at most once per 3000 units of TimeUtils.now(). Between fetches
		// the tokens are read again from the stored response.
		if( TimeUtils.now() > AppConfig.Status.lastInitTime + 3000L ) {
			String pageUrl = ApiConfig.getSecret( Secrets.Primary.pageUrl );
			requestUrl = ApiConfig.getSecret( Secrets.Primary.initUrl );
			int randMin = 121;
			int randMax = 896;
			String randomString = ValueUtils.randomStringInRange( randMin, randMax );
			// The literal "876" in the init URL template is replaced by a random string with
			// bounds 121 and 896.
			requestUrl = requestUrl.replace( "876", randomString );

			if( !AppConfig.AppFlags.offline ) {
				HttpClient.reset();
				AppConfig.Status.initResponse = HttpClient.fetchPage( pageUrl, requestUrl, ApiConfig.getUserAgent(), 5000, 5000 );
				// In offline mode lastInitTime is not updated, so the tokens come from whatever
				// initResponse already holds.
				AppConfig.Status.lastInitTime = TimeUtils.now();
			}
		}

		//  Pull the session tokens out of the init page
		String sessionIdKey = ApiConfig.getSecret( Secrets.Primary.sessionIdKey );
		String sessionAltKey = ApiConfig.getSecret( Secrets.Primary.sessionAltKey );
		String sessionExtraKey = ApiConfig.getSecret( Secrets.Primary.sessionExtraKey );
		// Each token is the text after its key, up to the next quote-comma.
		String delimiter = "\",";
		sessionToken = StringUtils.between( AppConfig.Status.initResponse, sessionIdKey, delimiter );
		sessionAltToken = StringUtils.between( AppConfig.Status.initResponse, sessionAltKey, delimiter );
		sessionExtraToken = StringUtils.between( AppConfig.Status.initResponse, sessionExtraKey, delimiter );

		if( !sessionToken.equals( "<fail>" ) ) {
			MessageUtils.appendLog( "bman-ini-ok" );
			AppConfig.Status.primaryReady = true;
		} else {
			MessageUtils.appendLog( "bman-ini-no" );
			AppConfig.Status.primaryReady = false;
		}

		if( AppConfig.Status.primaryReady ) {
			retryIndex = 0;
			cacheExpiry = TimeUtils.now() + 1000 * 60 * 15; // 15 minutes
		} else {
			nextRetryTime = TimeUtils.now() + retryDelays[retryIndex] * 1000;

			if( retryIndex + 1 < retryDelays.length ) {
				retryIndex++;
			}
		}

	}

	/**
	 * translateToFile uses this builder; it matches buildRequestTemplate except that x2x takes
	 * targetLanguage instead of sourceLanguage. Tokens that refreshSession has not yet set go in
	 * as empty strings.
	 */
	public static String
	buildInitRequest( String text, String languageCode )
	{
		String initRequest = ApiConfig.getSecret( Secrets.Primary.requestTemplate );
		initRequest = initRequest.replace( "x1x", sessionToken );
		initRequest = initRequest.replace( "x2x", targetLanguage );
		initRequest = initRequest.replace( "x3x", sessionExtraToken );
		initRequest = initRequest.replace( "x4x", sessionAltToken );
		initRequest = initRequest.replace( "x5x", String.valueOf( nextSeed() )  );

		return initRequest;
	}

	public static String
	buildRequestTemplate()
	{
		String initRequest = ApiConfig.getSecret( Secrets.Primary.requestTemplate );
		initRequest = initRequest.replace( "x1x", sessionToken );
		initRequest = initRequest.replace( "x2x", sourceLanguage );
		initRequest = initRequest.replace( "x3x", sessionExtraToken );
		initRequest = initRequest.replace( "x4x", sessionAltToken );
		initRequest = initRequest.replace( "x5x", String.valueOf( nextSeed() )  );

		return initRequest;
	}

}
