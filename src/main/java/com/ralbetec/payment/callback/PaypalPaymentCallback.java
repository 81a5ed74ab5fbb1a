/*
 * Reports a PayPal payment's outcome: a parsed result or an error message.
 */
package com.ralbetec.payment.callback;

import com.ralbetec.payment.model.PaypalPaymentResult;

public interface PaypalPaymentCallback {
	public void onPaypalPaymentSuccess(PaypalPaymentResult result);
	public void onPaypalPaymentError(String error);
}
