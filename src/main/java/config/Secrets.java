/*
 * Integer ids that name each hidden value to be read from ApiConfig, grouped into nested classes
 * by kind, with every group numbered in its own block of hundreds.
 */
package config;

/**
 * Ids of the hidden values kept in ApiConfig (see ApiConfig.getSecret); each id is distinct.
 * The engine names (UrlTemplates.translate/speech, Primary, Backup) have ids of their own.
 */
public abstract class Secrets {

	/**
	 * Block 100 holds three numbered slots followed by the translate and speech entries.
	 */
	public static class UrlTemplates {
		public static final int slot1 = 101;
		public static final int slot2 = 102;
		public static final int slot3 = 103;
		public static final int translate = 104;
		public static final int speech = 105;
	}

	public static class ApiKeys {
		public static final int slot1 = 201;
		public static final int slot2 = 202;
	}

	/**
	 * Block 300 holds fourteen slots, 301 through 314; a new slot takes 315, which keeps the slot
	 * number equal to the id minus 300.
	 */
	public static class ServiceKeys {
		public static final int slot1 = 301;
		public static final int slot2 = 302;
		public static final int slot3 = 303;
		public static final int slot4 = 304;
		public static final int slot5 = 305;
		public static final int slot6 = 306;
		public static final int slot7 = 307;
		public static final int slot8 = 308;
		public static final int slot9 = 309;
		public static final int slot10 = 310;
		public static final int slot11 = 311;
		public static final int slot12 = 312;
		public static final int slot13 = 313;
		public static final int slot14 = 314;
	}

	public static class SpeechKeys {
		public static final int slot1 = 401;
	}

	/**
	 * Block 500 holds five slots, 501 through 505.
	 */
	public static class AuthKeys {
		public static final int slot1 = 501;
		public static final int slot2 = 502;
		public static final int slot3 = 503;
		public static final int slot4 = 504;
		public static final int slot5 = 505;
	}

	/**
	 * Block 600 names its entries by role rather than by slot, and runs 601 through 612 with no
	 * gaps.
	 */
	public static class Primary {
		public static final int textKey = 601;
		public static final int sourceLanguage = 602;
		public static final int targetLanguage = 603;
		public static final int responseMarker = 604;
		public static final int payloadTemplate = 605;
		public static final int bodyTemplate = 606;
		public static final int pageUrl = 607;
		public static final int initUrl = 608;
		public static final int sessionIdKey = 609;
		public static final int sessionAltKey = 610;
		public static final int sessionExtraKey = 611;
		public static final int requestTemplate = 612;
	}

	/**
	 * Block 700 holds a single entry, 701.
	 */
	public static class Backup {
		public static final int urlTemplate = 701;
	}
}
