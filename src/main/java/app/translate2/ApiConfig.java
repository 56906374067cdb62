/*
 * Keeps the app's configured values in one static ParamMap keyed by Secrets slot numbers and hands
 * them out as plain strings. buildConfig seeds the API key slots when the class loads, and
 * fillSecrets adds the URL template, service, speech and auth slots, so those slots are present
 * only after fillSecrets has run. getSecret strips the plain-text marker or otherwise passes the
 * value to AdCodeValidator.decrypt with the secondary key. getDeviceInfo and getApiKey are built
 * on getSecret.
 */
package app.translate2;

import android.os.Build;
import android.webkit.WebSettings;

import config.AppConfig;
import config.Secrets;
import data.ParamMap;

public abstract class ApiConfig {
   
	/**
	 * Set during static initialisation; config is still null while buildConfig runs, so
	 * buildConfig creates the map that ends up here.
	 */
	static ParamMap config = buildConfig();
	
	

	/**
	 * Fills the template stored in UrlTemplates slot2: every x1x becomes the Android release
	 * string and every x2x the device model.
	 */
	public static String getDeviceInfo() {
		String result = getSecret(Secrets.UrlTemplates.slot2);
		result = result.replace("x1x", Build.VERSION.RELEASE);
		result = result.replace("x2x", Build.MODEL);
		return result;
	}

	/**
	 * Reads the default WebView user agent for AppConfig.context, which must already be set when
	 * this is called.
	 */
	public static String getUserAgent() {
		return WebSettings.getDefaultUserAgent(AppConfig.context);
	}
	
	public static String getApiKey() {
		return getSecret(Secrets.ApiKeys.slot1);
	}

	public static String getSecret(int slot) {
		String st = config.getString(slot);
		// values prefixed with "*****" are stored unencrypted
		if (st.startsWith("*****")) {
			// replace removes every occurrence of the marker, not only the leading one, so a plain
			// value must not contain it anywhere else.
			return st.replace("*****", "");
		}
		else {
			// Any other value is taken as encrypted and decrypted with
			// AppConfig.keys.secondaryKey.
			return AdCodeValidator.decrypt(st, AppConfig.keys.secondaryKey, "");
		}
	}
	
	
	/**
	 * Creates the map if it is still null, puts the two API key slots and returns the map; calling
	 * it again just puts the same pairs again.
	 */
	public static ParamMap buildConfig() {
		if (config == null)
			config = new ParamMap();
		
		// putPairs reads its arguments as alternating slot and value, so each slot constant must
		// be directly followed by its value.
		config.putPairs(
				Secrets.ApiKeys.slot1, "XKansTjj+U3iXE0UqRizZW==",
				Secrets.ApiKeys.slot2, "/F8YA8Xn2bsAGe/K9tlPfW5B9Au551aZNvsDrmNjvGYo8DamvU/XPNIJH2ElZMFACJ+pOUVN0vtITFnNhoP/VyO0TtueMCz2VYkYkxy/7Qwfp3MZWfb7CC/erZiEADydqBu+eP3/Ee08KDRFS426dMPC1lQxOihofd9EBWd07UXd4cGKKTh32aEubl73u4pt"
		);

		return config;
	}
	
	/**
	 * Adds the remaining slots to the map buildConfig created; each slot appears once here, so no
	 * entry overwrites another.
	 */
	public static void fillSecrets() {
		
		
		config.putPairs(
				
				Secrets.UrlTemplates.slot1, "3fRpV+uIrWLpU3CIlBoVSZWOJ/SobXH+k+Gk1d5bcA+s6r46c3fFYxFoAb6mPFvExwVjVm4PxDnrDXSdZ0z/opfc3InWrrUFaDxcy8Vk9oLVEWrmYSPVkhs/LmwvFA4JqA8UaxQB6ZkY+LUBF9ndE/J6/6Hl62E05UID5tK0PXNx8ditok1nCVWDfwj6Wo2JkXPL2WwKF7FGytMhPm101gcROdUY92okolATaFSAIUm=",
				Secrets.UrlTemplates.slot3, "3fRpV+uIeMXkB3QNxZpSSVPEE/OnhLO+e+Yv4l1dmV2GVuMqpnaOaCRfsWeaNlV5GgOCoc3rE7CmA0kngm9W64COuAcPEPPohF4bv+2Ac7kDMgFJXUJsfyFPUU1ioD3xhmT9dVc5D3qvOq4nxmkNMHYS/suGkFjsFHfCXvof6ME=",
				Secrets.UrlTemplates.slot2, "BVE2tg7FhtC4+Z28gIPq2tehDilLfWHEZX+HlWk15lep/Km/gL/o0tYhJkCxH1QVe3860KAliDoE537KQqwwI4tN/r6KeDuYcAdZ+gZ2HR8=",
				
				
				Secrets.ServiceKeys.slot3, "3fEsU+fUqNJwB2ABnMmUKPmzjwsB5d3O/QNJEFOeJS2=",
				Secrets.ServiceKeys.slot1, "3fRpV+uIrWLlD2QHrDiNVAiH3d5+jYi+ymCNHdJm2Zr0pDNF8o0zSwdVDMgFrBGV6tpN3n0DnReJhd/fcicQfcQg7cSJ3+87+1MV4Sur5ZI2Xr862A2vIGuDjWGDN7VppvINQ89gnVJLFmUEx+XLotzIBxkw+0RZ+hk/nHdGlg8fGZX9Hy/31U3wfcuSGerXhn0O9JmLU/hrttKsHV4kGXd4ZFv1kE6RyRN+4Jt3H4Dcv/6T7UUHtCV7vMmExTM/",
				Secrets.ServiceKeys.slot5, "OZpIWSI34TBNe3SkxlPF5bh+LVn2jG9U9lPhj2qc+ehwjdve8+QiuXuNj8MavcHnWSFLxEsedRb3SSmIsZLOPV==",
				Secrets.ServiceKeys.slot4, "q36OLIt0JBSfOzQZZ8V2VpBap8Ee/u2dpupRE35G77yRFJjmfngXmp6aCeymWvlo0AR8TosrrilP29GwuTMEHp6Qo7JRwz3OwfiRyGY6YCK=",
				Secrets.ServiceKeys.slot6, "A/5avkmBXpPjW3WFc/Rj4N==",
				Secrets.ServiceKeys.slot7, "AfBFldrZtmKsLNmx2vzq2O==",
				Secrets.ServiceKeys.slot8, "BLKMkpg9i+wWVh60Q4oU0k==",
				Secrets.ServiceKeys.slot9, "l5hXOnmTw+d8U8SBz9qTKp==",
				Secrets.ServiceKeys.slot10, "94VH5cnko5Xus9PQ7sB9uM==",
				Secrets.ServiceKeys.slot11, "166pT/9SOVTvs5oWXETntr==",
				Secrets.ServiceKeys.slot12, "/cxIqka9Jr9+V7sZlwH94J==",
				Secrets.ServiceKeys.slot13, "YHCOReG/0fS3/hmNQmghSEP716IOs6hXk4hmkuIIxxa=",
				Secrets.ServiceKeys.slot14, "f7CmKa3bcbYv0mvxc8ibr2BdpjDISxNBJ1xduY2sa8D=",
				Secrets.ServiceKeys.slot2, "3fRpV+bNtJXbR3MYbEsPMMSBQ2J2dxYbOLfbzhoS3HCiy5D8zeG3nQuyN1RnntOrCjpa7xo2NN2EZAM6zN0DLic+RnXvwOzlm7fr9qdcXNz=",
				
				
				Secrets.SpeechKeys.slot1, "3fRpV+uDxDAvI7EOnHfWGcxf9fyLZhnDFd0DESVh1SPrsRTXceS7GjsBOMS0v5r9mLyMgJ0BqpudKtwsEwU2dodwW3kP1d/VPnUaJ24ecy9YUVJZXgJb3JGyCoHGj4eKWTgj82CoC3C+RFOl+w6csX==",
				
				Secrets.AuthKeys.slot1, "3fRpV+uIrWLmZ4KNaRqHKZKJU/SxkQF+c+Xw7x1qmS+k9f95o9nACnQpRj4mXMyTUodl1TFuCMuGmtHsO4AvA69RLnaXcF8DHuPATGkwGMCcxEhK+snj0hNLjA1A0QGghr1CtbcloX3m0zV8eF5dDhnkRgKIdbnYtGBJqBQC14nU9Wm6+EO9RXRjh9J/ticR2l2HybwFohVU704kTjFFI5DlqV4abALERYS/RK0dU0T=",

				Secrets.AuthKeys.slot2, "3fRdW+lJqSDgE2GTsYvIEldDdL/Evuul5smNkAMnb0ETmW/1SflayyFPUygDupRf",
				
				Secrets.AuthKeys.slot5, "LrZ+TZR1BrXRjLzyRkUq+E==",
				Secrets.AuthKeys.slot3, "3fRpV+uUeVUlD7EDcCeDLWEIN/RezBL+r+Qj9d2urS8D2Zs04wRkDDZSQ6c/ZcQQXB1+XeiYaOWvUUeMqTuyVloV8N6V5mCK4E22s6/CWeCdAOSCkdBqzULF51eCskmzOy9EBH8gfjqGqtGFbNa5qC==",
				Secrets.AuthKeys.slot4, "3fRpV+uIkWIbB1IRaHhFRLZCT/NojMR+d+Fu1e0ncG6D7It27qLnVNBXY3n/WpMURH2+BvsWwBNuFAvBwPxoUyzZ8G7U6hOK2K42r1/MRaAvTSALfxQsiOQQ30cQwqcpDt+rK8OP+fU5GOsUC9RfrQCNlqn6gNPuaQpUjjVKVmt="
				
				

		);
		
	}
}
