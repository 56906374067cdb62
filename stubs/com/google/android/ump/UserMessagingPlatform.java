// Stand-in for the Google User Messaging Platform: consent is not required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

	private static final ConsentInformation consentInformation = new ConsentInformation();

	public static ConsentInformation getConsentInformation(Context context) {
		return consentInformation;
	}

	// No form is required, so the listener is told at once, without an error.
	public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		listener.onConsentFormDismissed(null);
	}

	public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		listener.onConsentFormDismissed(null);
	}
}
