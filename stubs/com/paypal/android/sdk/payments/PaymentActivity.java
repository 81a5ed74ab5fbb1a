/*
 * Stand-in for PayPal's Android SDK: its payment screen. It takes no money and shows nothing: it
 * answers unpaid (closes as cancelled) unless a test's own completeNextPayment call gave it a
 * completed payment, which it hands back once.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
	public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT";
	public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
	private static PaymentConfirmation nextPayment;

	/**
	 * For tests only: the next payment screen completes with this confirmation.
	 */
	public static void completeNextPayment(PaymentConfirmation confirmation) {
		nextPayment = confirmation;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (nextPayment != null && getIntent().getSerializableExtra(EXTRA_PAYMENT) != null) {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION, nextPayment));
			nextPayment = null;
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
