/*
 * Reports a transaction check's outcome: a parsed result or an error message.
 */
package com.ralbetec.payment.callback;

import com.ralbetec.payment.model.TransactionResult;

public interface TransactionStatusCallback {
	public void onTransactionSuccess(TransactionResult result);
	public void onTransactionError(String error);
}
