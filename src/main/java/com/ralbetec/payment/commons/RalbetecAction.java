/*
 * Holds the action strings that mark a successful payment, one per payment channel plus a generic
 * one; this class only defines the values and nothing in it sends or receives them.
 */
package com.ralbetec.payment.commons;

public class RalbetecAction {

	public static final String BANK_PAYMENT_SUCCESS_ACTION = "com.ralbetec.bank.success";

	public static final String SMS_PAYMENT_SUCCESS_ACTION = "com.ralbetec.sms.success";

	public static final String CARD_PAYMENT_SUCCESS_ACTION = "com.ralbetec.card.success";

	public static final String PAYPAL_PAYMENT_SUCCESS_ACTION = "com.ralbetec.paypal.success";

	public static final String GOOGLE_PAYMENT_SUCCESS_ACTION = "com.ralbetec.google.success";

	public static final String PAYMENT_SUCCESS_ACTION = "com.ralbetec.payment.success";

}
