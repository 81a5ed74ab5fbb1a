/*
 * Reports a bank payment's outcome: a parsed result or an error message.
 */
package com.ralbetec.payment.callback;

import com.ralbetec.payment.model.BankPaymentResult;

public interface BankPaymentCallback {
	public void onBankPaymentSuccess(BankPaymentResult result);
	public void onBankPaymentError(String error);
}
