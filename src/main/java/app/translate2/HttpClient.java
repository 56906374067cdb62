/*
 * Sends GET or form-POST requests through one private request method that sets the timeouts, the
 * optional User-Agent and Referer headers, and reads a 2xx body as UTF-8. Cookies persist across
 * requests only after init has installed a process-wide CookieManager; reset empties its store.
 * The connectivity checks read the active network from ConnectivityManager.
 */
package app.translate2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

// Text requests over java.net.HttpURLConnection; every request answers "" on failure.
public abstract class HttpClient {

	// Cookies are kept between requests by the default CookieManager.
	public static void init() {
		// A handler installed by other code is left in place.
		if (CookieHandler.getDefault() == null)
			CookieHandler.setDefault(new CookieManager());
	}

	// Drops the cookies of earlier sessions.
	public static void reset() {
		init();
		// When the default handler is not a CookieManager nothing is cleared.
		if (CookieHandler.getDefault() instanceof CookieManager)
			((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}

	// GET when data is empty, otherwise POST of data as a form body.
	public static String fetch(String url, String data, String userAgent, int connectMs, int readMs) {
		return request(url, data, userAgent, null, connectMs, readMs);
	}

	public static String get(String url, int connectMs, int readMs) {
		return request(url, "", null, null, connectMs, readMs);
	}

	/**
	 * The body follows the map's iteration order and a null value is sent as the text "null"; an
	 * empty map gives an empty body, which request sends as a GET.
	 */
	public static String post(String url, Map<String, Object> formParams) {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> e : formParams.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			body.append(StringUtils.urlEncode(e.getKey())).append('=').append(StringUtils.urlEncode(String.valueOf(e.getValue())));
		}
		// Fixed 10-second connect and read timeouts.
		return request(url, body.toString(), null, null, 10000, 10000);
	}

	// Loads requestUrl as if opened from pageUrl (sent as the referer).
	public static String fetchPage(String pageUrl, String requestUrl, String userAgent, int connectMs, int readMs) {
		return request(requestUrl, "", userAgent, pageUrl, connectMs, readMs);
	}

	/**
	 * data must not be null: isEmpty is called on it inside the try, and the exception would just
	 * turn into "".
	 */
	private static String request(String url, String data, String userAgent, String referer, int connectMs, int readMs) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(connectMs);
			con.setReadTimeout(readMs);
			if (userAgent != null && !userAgent.isEmpty())
				con.setRequestProperty("User-Agent", userAgent);
			if (referer != null && !referer.isEmpty())
				con.setRequestProperty("Referer", referer);
			// The body is written before the response code is asked for, since writing is what
			// sends a POST.
			if (!data.isEmpty()) {
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				try (OutputStream out = con.getOutputStream()) {
					out.write(data.getBytes(StandardCharsets.UTF_8));
				}
			}
			// Any non-2xx status gives "" without reading the error body; for example 404 / 100 is
			// 4.
			if (con.getResponseCode() / 100 != 2)
				return "";
			try (InputStream in = con.getInputStream()) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[8192];
				int n;
				while ((n = in.read(b)) > 0)
					buf.write(b, 0, n);
				// The whole body is buffered before decoding, so a multi-byte character split
				// across two reads still decodes correctly.
				return buf.toString("UTF-8");
			}
		} catch (Exception e) {
			return "";
		} finally {
			// Runs on every path, including the early returns and caught exceptions.
			if (con != null)
				con.disconnect();
		}
	}

	public static boolean isOffline() {
		ConnectivityManager cm = (ConnectivityManager) AppConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Having no active network counts as offline.
		return info == null || !info.isConnected();
	}

	public static boolean isOnline() {
		return !isOffline();
	}

	/**
	 * Same answer as isOffline.
	 */
	public static boolean isUnavailable() {
		return isOffline();
	}
}
