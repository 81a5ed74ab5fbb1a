package com.ralbetec.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralbetec.payment.commons.RalbetecAction;
import com.ralbetec.payment.model.TransactionResult;

public abstract class RalbetecPaymentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		TransactionResult result = null;
		if (TextUtils.equals(action, RalbetecAction.BANK_PAYMENT_SUCCESS_ACTION)) {
			result = (TransactionResult) intent.getExtras().getSerializable(
					"result");
			onBankPaymentSuccess(result);
		} else if (TextUtils.equals(action,
				RalbetecAction.SMS_PAYMENT_SUCCESS_ACTION)) {
			result = (TransactionResult) intent.getExtras().getSerializable(
					"result");
			onSMSPaymentSuccess(result);
		} else if (TextUtils.equals(action,
				RalbetecAction.CARD_PAYMENT_SUCCESS_ACTION)) {
			result = (TransactionResult) intent.getExtras().getSerializable(
					"result");
			onCardPaymentSuccess(result);
		} else if (TextUtils.equals(action,
				RalbetecAction.PAYPAL_PAYMENT_SUCCESS_ACTION)) {
			result = (TransactionResult) intent.getExtras().getSerializable(
					"result");
			onPaypalPaymentSuccess(result);
		} else if (TextUtils.equals(action,
				RalbetecAction.GOOGLE_PAYMENT_SUCCESS_ACTION)) {
			result = (TransactionResult) intent.getExtras().getSerializable(
					"result");
			onGooglePaymentSuccess(result);
		}
	}

	/**
	 * triggered when bank payment successful
	 * 
	 * @param result
	 *            - transaction object returned in case payment success
	 */
	public abstract void onBankPaymentSuccess(TransactionResult result);

	/**
	 * triggered when SMS payment successful
	 * 
	 * @param result
	 *            - transaction object returned in case payment success
	 */
	public abstract void onSMSPaymentSuccess(TransactionResult result);

	/**
	 * triggered when card payment successful
	 * 
	 * @param result
	 *            - transaction object returned in case payment success
	 */
	public abstract void onCardPaymentSuccess(TransactionResult result);

	/**
	 * triggered when PayPal payment successful
	 * 
	 * @param result
	 *            - transaction object returned in case payment success
	 */
	public abstract void onPaypalPaymentSuccess(TransactionResult result);

	/**
	 * triggered when Google Play payment successful
	 * 
	 * @param result
	 *            - transaction object returned in case payment success
	 */
	public abstract void onGooglePaymentSuccess(TransactionResult result);
}
