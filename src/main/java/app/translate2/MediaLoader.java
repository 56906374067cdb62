package app.translate2;

import config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

// Downloads media files into the app cache (<cache>/<kind>/<name>) and finds them again by name.
public abstract class MediaLoader {

	// The file name of the speech audio for a text in a language: the key AudioCacheHelper looks it up by.
	public static String forSpeech(String text, String lang) {
		return AudioCacheHelper.buildCacheKey(text, lang);
	}

	public static File localFile(String fileName) {
		return localFile(fileName, "media");
	}

	private static File localFile(String fileName, String kind) {
		File dir = new File(AppConfig.context.getCacheDir(), kind);
		dir.mkdirs();
		// Names that are not plain file names (keys with spaces, slashes, long texts) are hashed.
		if (!fileName.matches("[A-Za-z0-9._\\-\\[\\]]{1,120}"))
			fileName = UUID.nameUUIDFromBytes(fileName.getBytes(StandardCharsets.UTF_8)).toString();
		return new File(dir, fileName);
	}

	public static boolean contains(String fileName) {
		File f = localFile(fileName);
		return f.exists() && f.length() > 0;
	}

	/**
	 * mode "load" takes the local file only, "net" always downloads, "load|else|net" takes the
	 * local file if there is one and downloads otherwise. Returns the local path, or null.
	 */
	public static String load(String url, String fileName, String mode, String kind, String userAgent) {
		File f = localFile(fileName, kind);
		if (mode.contains("load") && f.exists() && f.length() > 0)
			return f.getAbsolutePath();
		if (!mode.contains("net"))
			return null;

		File tmp = new File(f.getPath() + ".part");
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(15000);
			if (userAgent != null && !userAgent.isEmpty())
				con.setRequestProperty("User-Agent", userAgent);
			if (con.getResponseCode() / 100 != 2)
				return null;
			try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] b = new byte[8192];
				int n;
				while ((n = in.read(b)) > 0)
					out.write(b, 0, n);
			}
			if (tmp.length() == 0)
				return null;
			f.delete();
			if (!tmp.renameTo(f))
				return null;
			return f.getAbsolutePath();
		} catch (Exception e) {
			return null;
		} finally {
			tmp.delete();
			if (con != null)
				con.disconnect();
		}
	}
}
