package com.ralbetec.payment.callback;

import com.ralbetec.payment.model.TransactionResult;

/**
 * Receives a card payment outcome: a transaction result on success, a message on error.
 */
public interface CardPaymentCallback {
	public void onCardPaymentSuccess(TransactionResult result);
	public void onCardPaymentError(String error);
}
