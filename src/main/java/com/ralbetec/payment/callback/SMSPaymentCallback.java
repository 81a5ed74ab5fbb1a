/*
 * Reports an SMS payment's outcome: parsed options or an error message.
 */
package com.ralbetec.payment.callback;

import com.ralbetec.payment.model.SMSPaymentResult;

public interface SMSPaymentCallback {
	public void onSMSSuccess(SMSPaymentResult result);
	public void onSMSError(String error);
}
