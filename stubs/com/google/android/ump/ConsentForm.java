// Stand-in for the Google User Messaging Platform: consent is not required.
package com.google.android.ump;

public class ConsentForm {

	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError error);
	}
}
