package com.ralbetec.payment.callback;

import com.ralbetec.payment.model.TransactionResult;

/**
 * Receives the outcome of a card payment: a parsed result on success, otherwise an error message.
 */
public interface CardPaymentCallback {

	/*
	 * handle when card payment success
	 * @param cardPaymentResult result of card payment
	 */
	public void onCardPaymentSuccess(TransactionResult cardPaymentResult);
	
	/*
	 * handle when card payment error
	 * @param error error message
	 */
	public void onCardPaymentError(String error);
}
