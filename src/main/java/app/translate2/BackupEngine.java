/*
 * Fetches translations from the backup service and tracks whether that service is usable.
 * translateGlow adds spacing to the text, looks in the cache under the "glow" tag, and only on a
 * miss builds a URL with buildGlowRequest and sends a GET. Either way, the raw response goes
 * through parseGlowResponse. translateGlow sets AppConfig.Status.backupReady from the outcome, and
 * initGlow reads that flag together with the static expiry and retry fields to pace
 * re-initialization.
 */
package app.translate2;

import config.AppConfig;
import config.RequestKey;
import config.Secrets;

import data.ChatCursor;
import data.ParamMap;

import org.json.JSONArray;

public abstract class
BackupEngine
{
	/**
	 * Starts at 0, so the first readiness check in initGlow never counts as fresh; afterwards it
	 * holds now plus 15 minutes.
	 */
	public static long cacheExpiry;
	/**
	 * Backoff steps, multiplied by 1000 before being added to TimeUtils.now(); retryIndex stops at
	 * the last entry.
	 */
	public final static int[] retryDelays = {8, 10, 15, 20, 30};
	public static int retryIndex = 0;
	public static long nextRetryTime = 0L;

	/**
	 * The translation is the join of element 0 of every entry in the first list of the parsed
	 * array; success is set only when that join is non-empty.
	 */
	public static ParamMap
	parseGlowResponse(
		String sourceText,
		String sourceLang,
		String targetLang,
		String response,
		boolean includeExtras )
	{
		ParamMap result = TransUtil.emptyResult( sourceText, sourceLang, targetLang );

		if( sourceText.isEmpty() ) {
			return result;
		}
		if( response.length() == 0 ) {
			return result;
		}
		// A reply that does not open with three brackets is returned as the empty result without
		// parsing.
		if( !response.startsWith( "[[[" ) ) {
			return result;
		}
		if( AppConfig.AppFlags.backupDisabled ) {
			AppConfig.Status.backupReady = false;
			return result;
		}

		String translation = "";

		try {
			ChatCursor outer = JsonConverter.toList( new JSONArray( response ) );
			int qty = outer.at( 0 ).asList().size();
			StringBuilder sb = new StringBuilder();

			for( int i = 0; i < qty; i++ ) { // Runs once for each pack of words translated and returned
				String chunk = outer.at( 0, i, 0 ).asString();
				// Chunks carry their own spacing, so they are joined as they are.
				sb.append( chunk );
			}

			translation = sb.toString();
		} catch( Exception ignored ) {}

		if( !translation.isEmpty() ) {
			result.put( RequestKey.transl, translation );
			result.put( RequestKey.success, true );
		}

		return result;
	}

	public static ParamMap
	translateGlow( String sourceText, String sourceLang, String targetLang )
	{
		ParamMap result;

		sourceText = sourceText.trim();
		sourceText = StringUtils.truncate( sourceText, 3950, "" );

		//  Put a space after sentence-ending punctuation and line breaks
		sourceText = sourceText.replace( ".", ". " );
		sourceText = sourceText.replace( "?", "? " );
		sourceText = sourceText.replace( "!", "! " );
		sourceText = sourceText.replace( "\n", "\n " );
		// The same spacing is applied to code points 12290, 65311 and 65281. It must happen before
		// the cache lookup because the spaced text is the cache key; for example, "Hi.Yes" becomes
		// "Hi. Yes".
		sourceText = sourceText.replace( StringUtils.fromCodePoint( 12290 ), StringUtils.fromCodePoint( 12290 )+" " );
		sourceText = sourceText.replace( StringUtils.fromCodePoint( 65311 ), StringUtils.fromCodePoint( 65311 )+" " );
		sourceText = sourceText.replace( StringUtils.fromCodePoint( 65281 ), StringUtils.fromCodePoint( 65281 )+" " );
		String response = TransUtil.getCachedTranslation( "glow", sourceLang, targetLang, sourceText );

		if( response.isEmpty() ) {
			HttpClient.reset();
			String requestUrl = buildGlowRequest( sourceText, sourceLang, targetLang );
			response = HttpClient.get( requestUrl, 10000, 10000 );
			result = parseGlowResponse( sourceText, sourceLang, targetLang, response, true );

			if( !result.getString( RequestKey.transl ).isEmpty() ) {
				AppConfig.Status.backupReady = true;
				// Only non-empty results are cached, so a failed reply is requested again on the
				// next call.
				TransUtil.cacheTranslation( "glow", sourceLang, targetLang, sourceText, response );
				MessageUtils.appendLog( "glow-tra-ok" );
			} else {
				AppConfig.Status.backupReady = false;
				MessageUtils.appendLog( "glow-tra-no" );
			}
		} else {
			// A cache hit leaves backupReady unchanged.
			result = parseGlowResponse( sourceText, sourceLang, targetLang, response, true );
			MessageUtils.appendLog( "glow-tra-ok (cached)" );
		}

		return result;
	}

	/**
	 * Returns early inside a backoff window, or while ready and unexpired. When ready, it clears
	 * the backoff and extends the expiry; when not, it schedules the next attempt, so three failed
	 * rounds wait 8, 10 and 15 steps. It always ends by setting backupReady so that the next
	 * translation gets a try.
	 */
	public static void
	initGlow()
	{

		if( TimeUtils.now() < nextRetryTime ) {
			return;
		}

		if( AppConfig.Status.backupReady ) {
			if( TimeUtils.now() < cacheExpiry ) {
				return;
			}
		}

		if( AppConfig.Status.backupReady ) {
			retryIndex = 0;
			cacheExpiry = TimeUtils.now() + 1000 * 60 * 15; // 15 minutes
		} else {
			nextRetryTime = TimeUtils.now() + retryDelays[retryIndex] * 1000;

			if( retryIndex + 1 < retryDelays.length ) {
				retryIndex++;
			}
		}

		AppConfig.Status.backupReady = true;
		
		MessageUtils.appendLog( "glow-ini" );
	}

	public static String
	buildGlowRequest( String sourceText, String sourceLang, String targetLang )
	{
		String requestUrl = ApiConfig.getSecret( Secrets.Backup.urlTemplate );
		sourceText = StringUtils.encodeUrl(sourceText);
		requestUrl = requestUrl.replace( "x1x", sourceLang );
		requestUrl = requestUrl.replace( "x2x", targetLang );
		// The text is URL-encoded and inserted last, so any "x1x" or "x2x" inside it is not
		// replaced.
		requestUrl = requestUrl.replace( "x3x", sourceText );

		return requestUrl;
	}

}
