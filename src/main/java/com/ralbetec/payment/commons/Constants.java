/*
 * Central settings for the payment library: server endpoints built from one base address,
 * preference keys, request and result codes, retry limits and the update download folder. Every
 * value is fixed when the class first loads, so the system property and the storage path are read
 * once and later changes go unseen.
 */
package com.ralbetec.payment.commons;

import android.os.Build;
import android.os.Environment;

public class Constants {
	/**
	 * The Java system property ralbetec.server, when set, replaces the server (and the shortener's
	 * host), e.g. http://127.0.0.1:8080/
	 */
	private static final String SERVER_URL = System.getProperty("ralbetec.server", "https://api.payment.example/");
	/**
	 * Each endpoint is a format string with the API key as %1$s and the language as %2$s;
	 * formatting with "k" and "en" appends api_key=k&lang=en to the path.
	 */
	public static final String SMS_PAYMENT_ENDPOINT = SERVER_URL+"payment/inapp_sms?api_key=%1$s&lang=%2$s";
	public static final String CARD_PAYMENT_ENDPOINT = SERVER_URL+"payment/inapp_card?api_key=%1$s&lang=%2$s";
	public static final String BANK_PAYMENT_ENDPOINT = SERVER_URL+"payment/inapp_bank?api_key=%1$s&lang=%2$s";
	public static final String PAYPAL_PAYMENT_ENDPOINT = SERVER_URL+"payment/inapp_paypal?api_key=%1$s&lang=%2$s";
	public static final String CHECK_TRANSACTION_ENDPOINT = SERVER_URL+"payment/inapp?api_key=%1$s&lang=%2$s";
	public static final String CONFIRM_PAYMENT_ENDPOINT = SERVER_URL+"payment/confirm?api_key=%1$s&lang=%2$s";
	public static final String RESEND_VERIFICATION_ENDPOINT = SERVER_URL+"paypal/resend_mail?api_key=%1$s&lang=%2$s";
	public static final String REFUND_ENDPOINT = SERVER_URL+"paypal/refund?api_key=%1$s&lang=%2$s";
	public static final String CHECK_UPDATE_ENDPOINT = SERVER_URL+"client/check_version?api_key=%1$s&lang=%2$s";
	/**
	 * With the property unset the shortener keeps its public Google host; with it set, shortener
	 * calls go to the overridden server instead.
	 */
	public static final String GOOGLE_SHORTENER_URL = (System.getProperty("ralbetec.server") == null
			? "https://www.googleapis.com/" : SERVER_URL) + "urlshortener/v1/url";
	public static final String RALBETEC_PREF = "com.ralbetec.payment.pref";
	public static final String RALBETEC_LANG = "com.ralbetec.payment.lang";
	public static final String RALBETEC_KEY_DATE = "com.ralbetec.payment.date";
	public static final String RALBETEC_KEY_SHOW_UPDATE = "com.ralbetec.payment.showUpdate";
	public static final String RALBETEC_KEY_NEVER_SHOW_UPDATE = "com.ralbetec.payment.neverShowUpdate";
	/**
	 * Android SDK level of the running device, captured once at class load.
	 */
	public static final int API = Build.VERSION.SDK_INT;
	/**
	 * This library's own version; the update check offers any other release the server names.
	 */
	public static final String SDK_VERSION = "1.0";
	/**
	 * Retry settings: a 2000 millisecond backoff and at most five attempts.
	 */
	public static final int BACKOFF_MILLI_SECONDS = 2000;
	public static final int MAX_ATTEMPTS = 5;
	public static final int INFO_OPENED = 1;
	public static final int INFO_CLOSED = 0;

	// request code for sdk
	public static final int CARD_PAYMENT_REQUEST_CODE = 17;
	public static final int SMS_PAYMENT_REQUEST_CODE = 18;

	// result keys for sdk
	public static final String CARD_PAYMENT_RESULT = "com.ralbetec.cardpayment.result";
	public static final String SMS_PAYMENT_RESULT = "com.ralbetec.smspayment.result";

	// update setting
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/";
	public static final String FOLDER = SDCARD_ROOT + "RalbetecSDK/Updates/";
}
