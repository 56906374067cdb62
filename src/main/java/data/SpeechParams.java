package data;

/** A voice to speak with: engine, language, voice name, rate and pitch. */
public class SpeechParams {

	public String engine = "";
	public String language = "";
	public String voiceName = "";
	public float rate = 1.0f;
	public float pitch = 1.0f;

	public SpeechParams() {
	}

	public SpeechParams(String engine, String language) {
		this.engine = engine;
		this.language = language;
	}

	/** engine|language|voiceName|rate|pitch, read back by load. */
	public String serialize() {
		return engine + "|" + language + "|" + voiceName + "|" + rate + "|" + pitch;
	}

	/**
	 * Reads what serialize wrote. Empty or unreadable text gives the default engine for the
	 * language with normal rate and pitch.
	 */
	public void load(String serialized, String language, String defaultEngine) {
		String[] p = serialized.split("\\|", -1);
		try {
			if (p.length == 5) {
				rate = Float.parseFloat(p[3]);
				pitch = Float.parseFloat(p[4]);
				engine = p[0];
				this.language = p[1];
				voiceName = p[2];
				return;
			}
		} catch (NumberFormatException e) {
		}
		engine = defaultEngine;
		this.language = language;
		voiceName = "";
		rate = 1.0f;
		pitch = 1.0f;
	}
}
