/*
 * Decides whether an "ad-" token is recent: decrypt turns the rest of the token into text with AES
 * and the configured primary key, and isRecent reads that text as minutes and accepts ages under
 * 96 hours.
 */
package app.translate2;

import config.AppConfig;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class AdCodeValidator {
	
	
	public static boolean isRecent(String token) {
		try {
			final long MAX_TOKEN_AGE_MS = 345600000L; // 96 hours
			String inner = token.replace("ad-", "");
			// The decrypted value counts minutes, so 1000 becomes 60,000,000 ms before it is
			// compared with the current time.
			long code = ValueUtils.parseLong(decrypt(inner, AppConfig.keys.primaryKey, "")) * 60L * 1000L;
			long delta = TimeUtils.now() - code;
			// A zero or negative delta, meaning a time now or in the future, is rejected.
			return delta > 0 && delta < MAX_TOKEN_AGE_MS;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	public static String decrypt(String st, String pk, String ak) {
		try {
			Key desKey = new SecretKeySpec(pk.getBytes(), "AES");
			Cipher encrypter = Cipher.getInstance("AES");
			byte[] encrypted = StringUtils.decodeBytes(st);
			encrypter.init(Cipher.DECRYPT_MODE, desKey);
			String result = new String(encrypter.doFinal(encrypted), "UTF-8");
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
}
