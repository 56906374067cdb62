/*
 * Finds, plays, saves and shares spoken audio for a text in a given language. loadAudio tries a
 * cached media entry, then a network-resolved file, then text-to-speech, then a lower-priority
 * network file, and stops at the first that works. resolveCachePath puts an audio file in a
 * transfers cache directory, either by moving the network file or by having the speech engine
 * write one while it polls the engine's shared saving flag. saveAudio and shareAudio first check
 * canPlayLanguage, then do the blocking work on a new thread. From there the file is copied to a
 * chosen tree URI or offered through a share chooser.
 */
package app.translate2;

import android.app.Activity;
import android.content.Intent;

import config.AppConfig;
import config.RawResources;

import data.SpeechParams;

import res.StringIds;

import java.io.File;

public abstract class AudioCacheHelper {

	/**
	 * The text argument is not used, so the result depends only on the language, as in
	 * canPlayLanguage.
	 */
	public static boolean canPlayAudio ( String text , String language ) {
		if ( TransUtil.isLangAvailable ( language ) ) {
			return true ;
		}
		if ( TextToSpeechManager.isLocaleSupported ( language ) ) {
			return true ;
		}
		return false ;
	}

	/**
	 * This gate uses the same two checks as the branches of resolveCachePath, so a language that
	 * passes normally yields a non-empty path.
	 */
	public static boolean canPlayLanguage ( String language ) {
		if ( TransUtil.isLangAvailable ( language ) ) {
			return true ;
		}
		if ( TextToSpeechManager.isLocaleSupported ( language ) ) {
			return true ;
		}
		return false ;
	}

	/**
	 * Runs loadAudio on the calling thread and serves as the body of the thread started by
	 * loadAudioAsync.
	 */
	private static void loadAudioSync ( String text , String lang ) {
		loadAudio ( text , lang ) ;
	}

	private static void saveAudioToUri ( Activity activity , String text , String lang , android.net.Uri treeUri , boolean showResult ) {
		String path = resolveCachePath ( activity , text , lang ) ;
		Sleeper.sleep ( 1000 ) ;
		// The copy's boolean result chooses the message: a localized success string, or a fixed
		// English error text.
		String message = FileCopier.copyPathToUri ( path , treeUri ) ? ResourceUtils.getStringById ( StringIds.savedMessage ) : " error , mp3 not saved to sd card. \n check internet connection or storage" ;
		// When showResult is false, the copy still happens but no message is shown.
		if ( showResult ) {
			MessageUtils.showMessageAsync ( activity , message ) ;
		}
	}

	private static void sendShareIntent ( String text , String path , Activity activity ) {
		String shareText = text + "\n\n___________________________\n    Made with\n\n" + AppRater.buildStoreLink( "" , "" ) + "\n" ;
		File audioFile = new File ( path ) ;
		// This authority must match a FileProvider declared by the app, or getUriForFile throws
		// IllegalArgumentException.
		String authority = AppConfig.context.getApplicationContext().getPackageName() + ".provider" ;
		android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile ( AppConfig.context , authority , audioFile ) ;
		Intent intent = new Intent ( Intent.ACTION_SEND ) ;
		// The flags grant the receiving app read and write access to the content URI.
		intent.addFlags ( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION ) ;
		intent.setDataAndType ( uri , "audio/*" ) ;
		intent.putExtra ( Intent.EXTRA_STREAM , uri ) ;
		intent.putExtra ( Intent.EXTRA_TEXT , shareText ) ;
		activity.startActivity ( Intent.createChooser ( intent , LocaleFlags.getStringOrEmpty ( StringIds.shareChooserTitle ) ) ) ;
	}

	private static void prepareAndShare ( Activity activity , String text , String lang ) {
		String path = resolveCachePath ( activity , text , lang ) ;
		Sleeper.sleep ( 1000 ) ;
		// The path is resolved on this background thread, and only the chooser launch is posted to
		// the UI thread.
		activity.runOnUiThread ( () -> sendShareIntent ( text , path , activity ) ) ;
	}

	public static String buildCacheKey ( String text , String lang ) {
		// For example, text "hi" with lang "en" gives "lang=en text=hi".
		return "lang=" + lang + " text=" + text ;
	}

	public static String buildFileName ( String text , String lang ) {
		// If sanitize leaves "how are you?" unchanged and lang is "de", the name is "how are you
		// q__[de].mp3", with the text part capped at 25 characters.
		String safeName = StringUtils.truncate ( StringUtils.sanitize ( text ).replace ( "?" , " q" ) , 25 ) ;
		return safeName + "__[" + lang + "].mp3" ;
	}

	public static void loadAudio ( String text , String lang ) {

		String cacheKey = buildCacheKey ( text , lang ) ;

		// Try cached audio first, then fall back to the other sources in order.
		if ( MediaLoader.contains ( cacheKey ) ) {
			String speechUrl = TransUtil.getSpeechUrl ( text , lang ) ;
			// The loaded value is cast to a path string and used only if the file exists and is
			// non-empty. Otherwise control falls through to the next source.
			Object cached = MediaLoader.load ( speechUrl , cacheKey , "load" , "media" , ApiConfig.getDeviceInfo() ) ;
			if ( cached != null ) {
				File cachedFile = new File ( ( String ) cached ) ;
				if ( cachedFile.exists() && cachedFile.length() > 0 ) {
					PlayerController.play ( cachedFile.getAbsolutePath() ) ;
					MessageUtils.appendLog ( "audio (cached)" ) ;
					return ;
				}
			}
		}

		if ( TransUtil.isLangSupported ( lang ) ) {
			File file = TransUtil.resolveFile ( text , lang ) ;
			if ( file != null && file.exists() && file.length() > 0 ) {
				PlayerController.play ( file.getAbsolutePath() ) ;
				MessageUtils.appendLog ( "audio (net)" ) ;
				return ;
			}
		}

		// This branch returns without checking whether speech succeeded, so the net-low branch
		// runs only for locales text-to-speech does not support.
		if ( TextToSpeechManager.isLocaleSupported ( lang ) ) {
			TextToSpeechManager.speakParams ( text , new SpeechParams ( RawResources.src_net , lang ) , null ) ;
			MessageUtils.appendLog ( "audio (tts)" ) ;
			return ;
		}

		if ( TransUtil.isLangAvailable ( lang ) ) {
			File file = TransUtil.resolveFile ( text , lang ) ;
			// If no usable file is found here, nothing plays and nothing is logged.
			if ( file != null && file.exists() && file.length() > 0 ) {
				PlayerController.play ( file.getAbsolutePath() ) ;
				MessageUtils.appendLog ( "audio (net-low)" ) ;
			}
		}
	}

	public static void loadAudioAsync ( String text , String lang ) {
		new Thread ( () -> loadAudioSync ( text , lang ) ).start() ;
	}

	public static String resolveCachePath ( Activity activity , String text , String lang ) {

		File cacheDir = FileCopier.resolveRootFor ( "app_cache:" , AppConfig.CacheConfig.dirName + "/transfers" ) ;
		String cacheDirStr = cacheDir.toString() ;

		if ( TransUtil.isLangAvailable ( lang ) ) {
			File targetFile = new File ( cacheDirStr + "/" + buildFileName ( text , lang ) ) ;
			File sourceFile = TransUtil.resolveFile ( text , lang ) ;
			if ( sourceFile != null && sourceFile.exists() && sourceFile.length() > 0 ) {
				// The file is moved, not copied, into the transfers directory under the name from
				// buildFileName.
				sourceFile.renameTo ( targetFile ) ;
				return targetFile.toString() ;
			}
		}

		if ( TextToSpeechManager.isLocaleSupported ( lang ) ) {
			String localePath = cacheDirStr + "/" + buildFileName ( text , lang ) ;
			// The returned path points where the engine is asked to write the sample. The engine
			// writes it asynchronously, so the path is returned once it reports done or an error.
			TextToSpeechManager.saveVoiceSample ( text , lang , "com.google.android.tts" , "" , 1.0f , 1.0f , localePath , null ) ;
			// Polls the shared flag every 100 ms, which blocks the caller. This is why saveAudio
			// and shareAudio call it from background threads.
			while ( TextToSpeechManager.saving ) {
				Sleeper.sleep ( 100 ) ;
			}
			return localePath ;
		}

		// An empty path means neither source can serve the language.
		return "" ;
	}

	public static void saveAudio ( Activity activity , String text , String lang , android.net.Uri treeUri , boolean showResult ) {
		if ( ! canPlayLanguage ( lang ) ) {
			MessageUtils.showNotAvailableToast ( activity ) ;
			return ;
		}
		// A new thread is needed because resolveCachePath and the one-second sleep would otherwise
		// block the caller.
		new Thread ( () -> saveAudioToUri ( activity , text , lang , treeUri , showResult ) ).start() ;
	}

	public static void shareAudio ( Activity activity , String text , String lang ) {
		if ( ! canPlayLanguage ( lang ) ) {
			MessageUtils.showNotAvailableToast ( activity ) ;
			return ;
		}
		new Thread ( () -> prepareAndShare ( activity , text , lang ) ).start() ;
	}
}
