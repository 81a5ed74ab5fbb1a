package com.ralbetec.payment.core;

/**
 * Thrown when a payment call is given values it cannot send.
 */
public class RalbetecPaymentException extends Exception {

	public RalbetecPaymentException(String message) {
		super(message);
	}
}
