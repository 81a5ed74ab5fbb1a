package com.ralbetec.payment.commons;

public class RalbetecAction {
	/**
	 * Action name for payment success; every sender and receiver must use this exact string.
	 */
	public static final String PAYMENT_SUCCESS_ACTION = "com.ralbetec.payment.success";
}
