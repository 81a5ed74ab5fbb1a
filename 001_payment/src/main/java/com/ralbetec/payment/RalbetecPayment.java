package com.ralbetec.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.ralbetec.payment.callback.CardPaymentCallback;
import com.ralbetec.payment.callback.SMSPaymentCallback;
import com.ralbetec.payment.callback.ShortenUrlCallback;
import com.ralbetec.payment.callback.TransactionStatusCallback;
import com.ralbetec.payment.commons.Util;
import com.ralbetec.payment.core.RalbetecPaymentBackground;
import com.ralbetec.payment.core.RalbetecPaymentException;
import com.ralbetec.payment.model.InAppPurchaseItem;
import com.ralbetec.payment.model.ListInAppPurchaseItem;
import com.ralbetec.payment.model.SMSPaymentResult;
import com.ralbetec.payment.model.TransactionResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class RalbetecPayment {
	private static RalbetecPayment api;
	private RalbetecPaymentBackground bg;
	private Activity context;
	private ProgressDialog pDialog;
	private int maxAttempt = 5;
	private String apiKey, sandboxApiKey;

	public static RalbetecPayment getInstance() {
		if (RalbetecPayment.api == null) {
			synchronized (RalbetecPayment.class) {
				if (RalbetecPayment.api == null) {
					RalbetecPayment.api = new RalbetecPayment();
				}
			}
		}
		return RalbetecPayment.api;
	}

	public void setContext(Activity context, String apiKey,
			String sandboxApiKey) {
		this.context = context;
		this.apiKey = apiKey;
		this.sandboxApiKey = sandboxApiKey;
		bg = RalbetecPaymentBackground.getInstance().init(context, apiKey,
				sandboxApiKey);
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(context.getString(R.string.com_ralbetec_loading));
		pDialog.setCancelable(false);
		SharedPreferences pref = context.getApplicationContext()
				.getSharedPreferences("com.ralbetec.payment.pref",
						Context.MODE_PRIVATE);
		boolean isCheckUpdate = pref.getBoolean(
				"com.ralbetec.payment.neverShowUpdate", false);
		if (!isCheckUpdate) {
			bg.checkUpdate();
		}
	}

	public void makeSMSPayment(int amount, String state, String target,
			String noticeUrl, final String title, final String description,
			final TransactionStatusCallback callback) {
		if (Util.canSendSMS(context)) {
			pDialog.show();
			bg.makeSMSPayment(amount, state, target, noticeUrl,
					new SMSPaymentCallback() {

						@Override
						public void onSMSSuccess(SMSPaymentResult result) {
							pDialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.putExtra("address", result.getSmsOptions()
									.get(0).getSendNumber());
							intent.putExtra("sms_body", result.getSmsOptions()
									.get(0).getSyntax());
							intent.setType("vnd.android-dir/mms-sms");
							context.startActivity(intent);
							// show popup checking transaction status
							checkTransactionStatus(result.getTransactionId(),
									callback);
						}

						@Override
						public void onSMSError(String message) {
							pDialog.dismiss();
							Toast.makeText(context, message,
									Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			List<Integer> listAmount = new ArrayList<Integer>();
			listAmount.add(amount);
			Bundle bundle = new Bundle();
			bundle.putIntArray("listAmount",
					convertToIntArray(listAmount));
			bundle.putString("state", state);
			bundle.putString("target", target);
			bundle.putString("noticeUrl", noticeUrl);
			bundle.putString("title", title);
			bundle.putString("description", description);
			bundle.putString("api_key", apiKey);
			bundle.putString("sandbox_api_key",
					sandboxApiKey);
			Intent intent = new Intent(context, SMSPaymentActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	/**
	 * SMS Payment
	 * 
	 * @param amount
	 *            - Integer array specify the available amounts allowed to
	 *            display
	 * @param state
	 *            - state
	 * @param target
	 *            - target
	 * @param noticeUrl
	 *            - Notification URL (call-back URL)
	 * @param title
	 *            - Title of payment form
	 * @param description
	 *            - Description of product
	 */
	public void makeSMSPayment(int amount[], String state, String target,
			String noticeUrl, String title, String description) {
		Bundle bundle = new Bundle();
		bundle.putIntArray("listAmount", amount);
		bundle.putString("state", state);
		bundle.putString("target", target);
		bundle.putString("noticeUrl", noticeUrl);
		bundle.putString("title", title);
		bundle.putString("description", description);
		bundle.putString("api_key", apiKey);
		bundle.putString("sandbox_api_key", sandboxApiKey);
		Intent intent = new Intent(context, SMSPaymentActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * SMS Payment
	 * 
	 * @param amount
	 *            - the pre-defined amount is being used
	 * @param state
	 *            - state
	 * @param target
	 *            - target
	 * @param noticeUrl
	 *            - Notification URL (call-back URL)
	 * @param callback
	 *            - callback object to specify the triggered event
	 */
	public void makeSMSPayment(int amount, String state, String target,
			String noticeUrl, SMSPaymentCallback callback) {
		bg.makeSMSPayment(amount, state, target, noticeUrl, callback);
	}

	/**
	 * Card payment
	 * 
	 * @param title
	 *            - Title of payment form
	 * @param description
	 *            - Description of product
	 * @param noticeUrl
	 *            - Notification URL (call-back URL)
	 * @param state
	 *            - state
	 * @param target
	 *            - target
	 */
	public void makeCardPayment(String title, String description,
			String noticeUrl, String state, String target) {
		Intent card = new Intent(context, CardPaymentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("noticeUrl", noticeUrl);
		bundle.putString("state", state);
		bundle.putString("target", target);
		bundle.putString("title", title);
		bundle.putString("desc", description);
		bundle.putString("api_key", apiKey);
		bundle.putString("sandbox_api_key", sandboxApiKey);
		card.putExtras(bundle);
		context.startActivity(card);
	}

	/**
	 * Card payment
	 * 
	 * @param cardSerial
	 *            - card serial
	 * @param cardCode
	 *            - card code
	 * @param cardVendor
	 *            - card vendor
	 * @param noticeUrl
	 *            - Notification URL (call-back URL)
	 * @param state
	 *            - state
	 * @param target
	 *            - target
	 * @param callback
	 *            - callback object to specify the triggered event
	 */
	public void makeCardPayment(String cardSerial, String cardCode,
			String cardVendor, String noticeUrl, String state, String target,
			CardPaymentCallback callback) throws RalbetecPaymentException {
		bg.makeCardPayment(cardSerial, cardCode, cardVendor, noticeUrl, state,
				target, callback);
	}

	/**
	 * Bank Payment
	 * 
	 * @param amount
	 *            - amount
	 * @param noticeUrl
	 *            - Notification URL (call-back URL)
	 * @param state
	 *            - state
	 * @param target
	 *            - target
	 * @param title
	 *            - Title of payment form
	 * @param description
	 *            - Description of product
	 */
	public void makeBankPayment(int amount, String noticeUrl, String state,
			String target, String title, String description) {
		Intent bank = new Intent(context, BankPaymentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putIntArray("amount", new int[] { amount });
		bundle.putString("noticeUrl", noticeUrl);
		bundle.putString("state", state);
		bundle.putString("target", target);
		bundle.putString("title", title);
		bundle.putString("desc", description);
		bundle.putString("api_key", apiKey);
		bundle.putString("sandbox_api_key", sandboxApiKey);
		bank.putExtras(bundle);
		context.startActivity(bank);
	}

	/**
	 * Bank Payment
	 * 
	 * @param amounts
	 *            - Integer array specify the available amounts allowed to
	 *            display
	 * @param noticeUrl
	 *            - Notification URL (call-back URL)
	 * @param state
	 *            - state
	 * @param target
	 *            - target
	 * @param title
	 *            - Title of payment form
	 * @param description
	 *            - Description of product
	 */
	public void makeBankPayment(int[] amounts, String noticeUrl, String state,
			String target, String title, String description) {
		Intent bank = new Intent(context, BankPaymentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putIntArray("amount", amounts);
		bundle.putString("noticeUrl", noticeUrl);
		bundle.putString("state", state);
		bundle.putString("target", target);
		bundle.putString("title", title);
		bundle.putString("desc", description);
		bundle.putString("api_key", apiKey);
		bundle.putString("sandbox_api_key", sandboxApiKey);
		bank.putExtras(bundle);
		context.startActivity(bank);
	}

	/**
	 * Bank Payment
	 * 
	 * @param noticeUrl
	 *            - Notification URL (call-back URL)
	 * @param state
	 *            - state
	 * @param target
	 *            - target
	 * @param title
	 *            - Title of payment form
	 * @param description
	 *            - Description of product
	 */
	public void makeBankPayment(String noticeUrl, String state, String target,
			String title, String description) {
		Intent bank = new Intent(context, BankPaymentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putIntArray("amount", new int[] {});
		bundle.putString("noticeUrl", noticeUrl);
		bundle.putString("state", state);
		bundle.putString("target", target);
		bundle.putString("title", title);
		bundle.putString("desc", description);
		bundle.putString("api_key", apiKey);
		bundle.putString("sandbox_api_key", sandboxApiKey);
		bank.putExtras(bundle);
		context.startActivity(bank);
	}

	/**
	 * PayPal Payment
	 * 
	 * @param amount
	 *            - amount
	 * @param noticeUrl
	 *            - Notification URL (call-back URL)
	 * @param state
	 *            - state
	 * @param target
	 *            - target
	 * @param title
	 *            - Title of payment form
	 * @param description
	 *            - Description of product
	 */
	public void makePaypalPayment(double amount, String noticeUrl,
			String state, String target, String title, String description) {
		Intent paypal = new Intent(context, PaypalPaymentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putDoubleArray("amount",
				new double[] { amount });
		bundle.putString("noticeUrl", noticeUrl);
		bundle.putString("state", state);
		bundle.putString("target", target);
		bundle.putString("title", title);
		bundle.putString("desc", description);
		bundle.putString("api_key", apiKey);
		bundle.putString("sandbox_api_key", sandboxApiKey);
		paypal.putExtras(bundle);
		context.startActivity(paypal);
	}

	/**
	 * PayPal Payment
	 * 
	 * @param noticeUrl
	 *            - Notification URL (call-back URL)
	 * @param state
	 *            - state
	 * @param target
	 *            - target
	 * @param title
	 *            - Title of payment form
	 * @param description
	 *            - Description of product
	 */
	public void makePaypalPayment(String noticeUrl, String state,
			String target, String title, String description) {
		Intent paypal = new Intent(context, PaypalPaymentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putDoubleArray("amount", new double[] {});
		bundle.putString("noticeUrl", noticeUrl);
		bundle.putString("state", state);
		bundle.putString("target", target);
		bundle.putString("title", title);
		bundle.putString("desc", description);
		bundle.putString("api_key", apiKey);
		bundle.putString("sandbox_api_key", sandboxApiKey);
		paypal.putExtras(bundle);
		context.startActivity(paypal);
	}

	/**
	 * PayPal Payment
	 * 
	 * @param amounts
	 *            - Double array specify the available amounts allowed to display
	 * @param noticeUrl
	 *            - Notification URL (call-back URL)
	 * @param state
	 *            - state
	 * @param target
	 *            - target
	 * @param title
	 *            - Title of payment form
	 * @param description
	 *            - Description of product
	 */
	public void makePaypalPayment(double[] amounts, String noticeUrl,
			String state, String target, String title, String description) {
		Intent paypal = new Intent(context, PaypalPaymentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putDoubleArray("amount", amounts);
		bundle.putString("noticeUrl", noticeUrl);
		bundle.putString("state", state);
		bundle.putString("target", target);
		bundle.putString("title", title);
		bundle.putString("desc", description);
		bundle.putString("api_key", apiKey);
		bundle.putString("sandbox_api_key", sandboxApiKey);
		paypal.putExtras(bundle);
		context.startActivity(paypal);
	}

	/**
	 * Google Play Payment
	 * 
	 * @param items
	 *            - list of InAppPurchaseItem
	 * @param noticeUrl
	 *            - Notification URL (call-back URL)
	 * @param state
	 *            - state
	 * @param target
	 *            - target
	 * @param title
	 *            - Title of payment form
	 * @param description
	 *            - Description of product
	 */
	public void makeGooglePlayPayment(List<InAppPurchaseItem> items,
			String noticeUrl, String state, String target, String title,
			String description) {
		Intent google = new Intent(context, GooglePaymentActivity.class);
		Bundle bundle = new Bundle();
		ListInAppPurchaseItem list = new ListInAppPurchaseItem();
		list.setItems(items);
		// put placeholder for amount
		bundle.putInt("amount", 0);
		bundle.putSerializable("inapp_purchase_item", list);
		bundle.putString("noticeUrl", noticeUrl);
		bundle.putString("state", state);
		bundle.putString("target", target);
		bundle.putString("title", title);
		bundle.putString("desc", description);
		bundle.putString("api_key", apiKey);
		bundle.putString("sandbox_api_key", sandboxApiKey);
		google.putExtras(bundle);
		context.startActivity(google);
	}

	public void makeGooglePlayPayment(InAppPurchaseItem item, String noticeUrl,
			String state, String target, String title, String description) {
		Intent paypal = new Intent(context, GooglePaymentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("inapp_purchase_item", item);
		bundle.putInt("amount", 1);
		bundle.putString("noticeUrl", noticeUrl);
		bundle.putString("state", state);
		bundle.putString("target", target);
		bundle.putString("title", title);
		bundle.putString("desc", description);
		bundle.putString("api_key", apiKey);
		bundle.putString("sandbox_api_key", sandboxApiKey);
		paypal.putExtras(bundle);
		context.startActivity(paypal);
	}

	private int[] convertToIntArray(List<Integer> list) {
		int[] ret = new int[list.size()];
		Iterator<Integer> iter = list.iterator();
		int i = 0;
		while (iter.hasNext()) {
			ret[i] = iter.next();
			i++;
		}
		return ret;
	}

	public void shortenUrl(final String url, final ShortenUrlCallback callback) {
		new AsyncTask<Void, Void, String>() {
			ProgressDialog dialog;

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dialog.dismiss();
				if (TextUtils.isEmpty(result)) {
					callback.error();
				} else {
					callback.success(result);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(context);
				dialog.setMessage(context
						.getString(R.string.com_ralbetec_loading));
				dialog.show();
			};

			@Override
			protected String doInBackground(Void... params) {
				return bg.shortenUrl(url);
			}

		}.execute();
	}

	public void resendVerificationEmail(String data,
			Response.Listener<JSONObject> success, Response.ErrorListener error) {
		bg.resendVerificationEmail(data, success, error);
	}

	public void refund(String data, Response.Listener<JSONObject> success,
			Response.ErrorListener error) {
		bg.refund(data, success, error);
	}

	public void confirmPayment(String provider, String data, String signature,
			String state, String target, String noticeUrl,
			TransactionStatusCallback callback) {
		bg.confirmPayment(provider, data, signature, state, target, noticeUrl,
				callback);
	}

	public void checkTransactionStatus(final String transactionId,
			final TransactionStatusCallback callback) {
		new AsyncTask<Void, Void, TransactionResult>() {
			ProgressDialog dialog;

			@Override
			protected void onPostExecute(TransactionResult result) {
				super.onPostExecute(result);
				dialog.dismiss();
				if (callback != null) {
					if (result.isStatus() && result.getErrorCode() == 0) {
						callback.onTransactionSuccess(result);
					} else {
						callback.onTransactionError(result.getErrorMessage());
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(context);
				dialog.setMessage(context
						.getString(R.string.com_ralbetec_wait_payment));
				dialog.show();
			};

			@Override
			protected TransactionResult doInBackground(Void... params) {
				TransactionResult result = null;
				if (Util.canSendSMS(context)) {
					result = bg.checkTransactionStatus(transactionId,
							maxAttempt);
				} else {
					result = bg.checkTransactionStatus(transactionId, maxAttempt + 3);
				}
				return result;
			}

		}.execute();
	}
}
