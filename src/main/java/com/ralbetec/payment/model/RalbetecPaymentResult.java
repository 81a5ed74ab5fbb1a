package com.ralbetec.payment.model;

import java.io.Serializable;

/**
 * What every server reply carries: the transaction id, and the error code and message.
 */
public class RalbetecPaymentResult implements Serializable {
	private String transactionId;
	private int errorCode;
	private String errorMessage;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
