/*
 * Stand-in for PayPal's Android SDK: its sign-in screen. Signing in is PayPal's service and is not
 * rebuilt here: the screen closes at once, signed out.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
