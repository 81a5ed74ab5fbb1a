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
import com.ralbetec.payment.commons.Constants;
import com.ralbetec.payment.commons.RalbetecAction;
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

	private String apiKey;
	private String sandboxApiKey;

	/**
	 * This is the number of status polling attempts passed to the background check. Non-SMS
	 * devices add 3 to it.
	 */
	private int maxAttempt = Constants.MAX_ATTEMPTS;

	/**
	 * The instance is created lazily once and then shared by every caller in the process. The
	 * Activity and keys it holds are whatever the last setContext call set.
	 */
	public static RalbetecPayment getInstance() {
		if (api == null) {
			synchronized (RalbetecPayment.class) {
				if (api == null) {
					api = new RalbetecPayment();
				}
			}
		}
		return api;
	}

	/**
	 * This must be called before any payment method. Every other method uses context, bg or
	 * pDialog, and these stay null until this runs. The ProgressDialog is bound to this Activity,
	 * so a new Activity needs a new call.
	 */
	public void setContext(Activity context, String apiKey, String sandboxApiKey) {
		this.context = context;
		this.apiKey = apiKey;
		this.sandboxApiKey = sandboxApiKey;

		this.bg = RalbetecPaymentBackground.getInstance().init(context, apiKey,
				sandboxApiKey);

		pDialog = new ProgressDialog(context);
		pDialog.setMessage(context.getString(R.string.com_ralbetec_loading));
		pDialog.setCancelable(false);
		
		// The update check runs only when the stored flag is absent or false.
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences(Constants.RALBETEC_PREF,
				Context.MODE_PRIVATE);
		boolean neverShowUpdate = pref.getBoolean(Constants.RALBETEC_KEY_NEVER_SHOW_UPDATE, false);
		if (!neverShowUpdate) bg.checkUpdate();
	}

	/**
	 * SMS payment with specific fixed amount
	 * 
	 * @param amount
	 *            The amount you want to charge
	 * @param state
	 *            An arbitrary string attached to the object. Often useful for
	 *            displaying to users.
	 * @param target
	 *            Any extra data you want to sent to your server
	 * @param noticeUrl
	 *            The location must be accessed to retrieve transaction result
	 * @param title
	 *            The name of product being purchased
	 * @param description
	 *            The description of product being purchased
	 */
	public void makeSMSPayment(int amount, String state, String target,
			String noticeUrl, String title, String description) {
		// On a device that can send SMS, the payment is requested in the background and the system
		// composer is opened. Otherwise the user is sent to SMSPaymentActivity with a one-element
		// amount list. This overload does not run checkValidSMSAmount on the amount.
		if (Util.canSendSMS(context)) {
			pDialog.show();
			bg.makeSMSPayment(amount, state, target, noticeUrl,
					new SMSPaymentCallback() {

						@Override
						public void onSMSSuccess(final SMSPaymentResult result) {
							// The shared loading dialog is closed before the composer opens.
							// checkTransactionStatus then shows its own non-cancelable dialog
							// while polling.
							pDialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// Only the first SMS option from the result is used. An empty option
							// list would throw IndexOutOfBoundsException here.
							intent.putExtra("address", result.getSmsOptions()
									.get(0).getSendNumber());
							intent.putExtra("sms_body", result.getSmsOptions()
									.get(0).getSyntax());
							intent.setType("vnd.android-dir/mms-sms");
							// startActivity returns right away, so status polling below begins
							// while the user is still in the messaging app. The message is only
							// prefilled here, and the user still has to send it.
							context.startActivity(intent);

							checkTransactionStatus(result.getTransactionId(),
									new TransactionStatusCallback() {
										
										@Override
										public void onTransactionSuccess(TransactionResult result) {
											Intent data = new Intent(RalbetecAction.PAYMENT_SUCCESS_ACTION);
											// Restricting the broadcast to the host app's package
											// means only that app's receivers get the
											// "com.ralbetec.payment.success" action. The
											// TransactionResult is under the "result" key.
											data.setPackage(context.getPackageName());
											Bundle b = new Bundle();
											b.putSerializable("result", result);
											data.putExtras(b);
											context.sendBroadcast(data);
											context.sendBroadcast(new Intent(data).setAction(RalbetecAction.SMS_PAYMENT_SUCCESS_ACTION));
										}
										
										@Override
										public void onTransactionError(String message) {
											Toast.makeText(context, message, Toast.LENGTH_SHORT)
											.show();
										}
									});
							
						}

						@Override
						public void onSMSError(String message) {
							pDialog.dismiss();
							Toast.makeText(context, message, Toast.LENGTH_SHORT)
									.show();
						}
					});
		} else {
			// The single amount is wrapped in a list so SMSPaymentActivity always receives
			// "listAmount" as an int array, as in the array overload.
			List<Integer> listAmount = new ArrayList<Integer>();
			listAmount.add(amount);
			Bundle b = new Bundle();
			b.putIntArray("listAmount", convertToIntArray(listAmount));
			b.putString("state", state);
			b.putString("target", target);
			b.putString("noticeUrl", noticeUrl);
			b.putString("title", title);
			b.putString("description", description);
			// Both keys travel in the extras because each payment activity receives them only this
			// way from here.
			b.putString("api_key", this.apiKey);
			b.putString("sandbox_api_key", this.sandboxApiKey);
			Intent i = new Intent(context, SMSPaymentActivity.class);
			i.putExtras(b);
			context.startActivity(i);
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
	 * SMS payment with list of fixed prices which user can choose one of them
	 * @param listAmount
	 * The list of amount you want to allow users to choose from
	 * @param state
	 *            An arbitrary string attached to the object. Often useful for
	 *            displaying to users.
	 * @param target
	 *            Any extra data you want to sent to your server
	 * @param noticeUrl
	 *            The location must be accessed to retrieve transaction result
	 * @param title
	 *            The name of product being purchased
	 * @param description
	 *            The description of product being purchased
	 * @throws RalbetecPaymentException None of the amounts is a standard SMS amount
	 */
	public void makeSMSPayment(int[] listAmount,
			String state, String target, String noticeUrl, String title,
			String description) throws RalbetecPaymentException {

		// Throws before anything is launched, so no activity starts for an invalid amount list.
		if (!checkValidSMSAmount(listAmount)) {
			throw new RalbetecPaymentException("Invalid SMS amounts");
		}

		Bundle b = new Bundle();
		b.putIntArray("listAmount", listAmount);
		b.putString("state", state);
		b.putString("target", target);
		b.putString("noticeUrl", noticeUrl);
		b.putString("title", title);
		b.putString("description", description);
		b.putString("api_key", this.apiKey);
		b.putString("sandbox_api_key", this.sandboxApiKey);
		Intent i = new Intent(context, SMSPaymentActivity.class);
		i.putExtras(b);
		context.startActivity(i);

	}

	/**
	 * Returns true as soon as at least one requested amount equals a standard SMS amount; the
	 * other entries are not checked. For example {700, 2000} passes, while {700} and an empty
	 * array fail. A null array throws NullPointerException.
	 */
	private boolean checkValidSMSAmount(int[] listAmount) {
		int[] standardListAmount = new int[] { 500, 1000, 2000, 3000, 4000,
				5000, 10000, 15000 };
		int count = 0;
		for (int i = 0; i < standardListAmount.length; i++) {
			for (int j = 0; j < listAmount.length; j++) {
				if (standardListAmount[i] == listAmount[j]) {
					count++;
				}
			}
		}
		if (count == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Advanced SMS Payment. You need to handle all UI and transactions result by yourself.
	 * @param amount
	 * The amount you want to charge
	 * @param state
	 *            An arbitrary string attached to the object. Often useful for
	 *            displaying to users.
	 * @param target
	 *            Any extra data you want to sent to your server
	 * @param noticeUrl
	 *            The location must be accessed to retrieve transaction result
	 * @param callback
	 * The callback to handle the result of SMS payment
	 */
	public void makeSMSPayment(int amount, String state,
			String target, String noticeUrl, SMSPaymentCallback callback) {
		// No UI is shown and no status polling is done here. The caller's callback receives the
		// raw SMS result.
		bg.makeSMSPayment(amount, state, target, noticeUrl, callback);
	}

	/**
	 * Card payment<br>
	 * 
	 * @param title
	 *            The name of product being purchased
	 * @param description
	 *            The description of product being purchased
	 * @param noticeUrl
	 *            The location must be accessed to retrieve transaction result
	 * @param state
	 *            An arbitrary string attached to the object. Often useful for
	 *            displaying to users.
	 * @param target
	 *            Any extra data you want to sent to your server
	 */
	public void makeCardPayment(String title, String description,
			String noticeUrl, String state, String target) {
		Intent i = new Intent(context, CardPaymentActivity.class);
		Bundle b = new Bundle();
		b.putString("noticeUrl", noticeUrl);
		b.putString("state", state);
		b.putString("target", target);
		b.putString("title", title);
		// Card, bank, Paypal and Google Play payments pass the description under "desc". The SMS
		// flows use "description". Each key has to match what the receiving activity reads.
		b.putString("desc", description);
		b.putString("api_key", this.apiKey);
		b.putString("sandbox_api_key", this.sandboxApiKey);
		i.putExtras(b);
		context.startActivity(i);
	}

	/**
	 * Advanced card payment. You need to handle all UI and transactions result by yourself.
	 * @param cardSerial The serial number of charge card you want to charge
	 * @param cardCode The codes attached to the charge card
	 * @param vendor The cellular network provider the charge card belongs to
	 * @param state
	 *            An arbitrary string attached to the object. Often useful for
	 *            displaying to users.
	 * @param target
	 *            Any extra data you want to sent to your server
	 * @param noticeUrl
	 *            The location must be accessed to retrieve transaction result
	 * @param callback
	 * The callback to handle the result of card payment
	 * @throws RalbetecPaymentException
	 */
	public void makeCardPayment(String cardSerial, String cardCode,
			String vendor, String noticeUrl, String state, String target,
			CardPaymentCallback callback) throws RalbetecPaymentException {
		// This passes straight through to the background layer without opening any activity. Any
		// RalbetecPaymentException comes from there.
		bg.makeCardPayment(cardSerial, cardCode, vendor, noticeUrl, state,
				target, callback);
	}

	/**
	 * Internet Banking Payment with a specific amount
	 * @param amount
	 * The amount you want to charge
	 * @param noticeUrl
	 *            The location must be accessed to retrieve transaction result
	 * @param state
	 *            An arbitrary string attached to the object. Often useful for
	 *            displaying to users.
	 * @param target
	 *            Any extra data you want to sent to your server
	 * @param title
	 *            The name of product being purchased
	 * @param description
	 *            The description of product being purchased
	 */
	public void makeBankPayment(int amount, String noticeUrl,
			String state, String target, String title, String description) {
		Intent i = new Intent(context, BankPaymentActivity.class);
		Bundle b = new Bundle();
		// The bank activity always receives "amount" as an int array. A single amount becomes a
		// one-element array, and the no-amount overload passes a zero-length array.
		b.putIntArray("amount", new int[] {amount});
		b.putString("noticeUrl", noticeUrl);
		b.putString("state", state);
		b.putString("target", target);
		b.putString("title", title);
		b.putString("desc", description);
		b.putString("api_key", this.apiKey);
		b.putString("sandbox_api_key", this.sandboxApiKey);
		i.putExtras(b);
		context.startActivity(i);
	}

	/**
	 * Internet Banking Payment with a list of fixed prices which user can choose one of them
	 * @param listAmount
	 * The list of amount you want to charge. User will chose one of them to pay
	 * @param noticeUrl
	 *            The location must be accessed to retrieve transaction result
	 * @param state
	 *            An arbitrary string attached to the object. Often useful for
	 *            displaying to users.
	 * @param target
	 *            Any extra data you want to sent to your server
	 * @param title
	 *            The name of product being purchased
	 * @param description
	 *            The description of product being purchased
	 */
	public void makeBankPayment(int[] listAmount, String noticeUrl,
			String state, String target, String title, String description) {
		Intent i = new Intent(context, BankPaymentActivity.class);
		Bundle b = new Bundle();
		b.putIntArray("amount", listAmount);
		b.putString("noticeUrl", noticeUrl);
		b.putString("state", state);
		b.putString("target", target);
		b.putString("title", title);
		b.putString("desc", description);
		b.putString("api_key", this.apiKey);
		b.putString("sandbox_api_key", this.sandboxApiKey);
		i.putExtras(b);
		context.startActivity(i);
	}

	/**
	 * Internet Banking Payment without preset amounts (an empty amount list is passed)
	 * @param noticeUrl
	 *            The location must be accessed to retrieve transaction result
	 * @param state
	 *            An arbitrary string attached to the object. Often useful for
	 *            displaying to users.
	 * @param target
	 *            Any extra data you want to sent to your server
	 * @param title
	 *            The name of product being purchased
	 * @param description
	 *            The description of product being purchased
	 */
	public void makeBankPayment(String noticeUrl, String state,
			String target, String title, String description) {
		Intent i = new Intent(context, BankPaymentActivity.class);
		Bundle b = new Bundle();
		b.putIntArray("amount", new int[0]);
		b.putString("noticeUrl", noticeUrl);
		b.putString("state", state);
		b.putString("target", target);
		b.putString("title", title);
		b.putString("desc", description);
		b.putString("api_key", this.apiKey);
		b.putString("sandbox_api_key", this.sandboxApiKey);
		i.putExtras(b);
		context.startActivity(i);
	}

	/**
	 * Paypal Payment with a specific amount.
	 * @param amount
	 * The amount you want to charge
	 * @param noticeUrl
	 *            The location must be accessed to retrieve transaction result
	 * @param state
	 *            An arbitrary string attached to the object. Often useful for
	 *            displaying to users.
	 * @param target
	 *            Any extra data you want to sent to your server
	 * @param title
	 *            The name of product being purchased
	 * @param description
	 *            The description of product being purchased
	 */
	public void makePaypalPayment(double amount, String noticeUrl,
			String state, String target, String title, String description) {
		Intent i = new Intent(context, PaypalPaymentActivity.class);
		Bundle b = new Bundle();
		// Paypal amounts are doubles, so "amount" is a double array here, unlike the int arrays
		// used for bank and SMS.
		b.putDoubleArray("amount", new double[] {amount});
		b.putString("noticeUrl", noticeUrl);
		b.putString("state", state);
		b.putString("target", target);
		b.putString("title", title);
		b.putString("desc", description);
		b.putString("api_key", this.apiKey);
		b.putString("sandbox_api_key", this.sandboxApiKey);
		i.putExtras(b);
		context.startActivity(i);
	}

	/**
	 * Paypal Payment without preset amounts (an empty amount list is passed)
	 * @param noticeUrl
	 *            The location must be accessed to retrieve transaction result
	 * @param state
	 *            An arbitrary string attached to the object. Often useful for
	 *            displaying to users.
	 * @param target
	 *            Any extra data you want to sent to your server
	 * @param title
	 *            The name of product being purchased
	 * @param description
	 *            The description of product being purchased
	 */
	public void makePaypalPayment(String noticeUrl, String state,
			String target, String title, String description) {
		Intent i = new Intent(context, PaypalPaymentActivity.class);
		Bundle b = new Bundle();
		b.putDoubleArray("amount", new double[0]);
		b.putString("noticeUrl", noticeUrl);
		b.putString("state", state);
		b.putString("target", target);
		b.putString("title", title);
		b.putString("desc", description);
		b.putString("api_key", this.apiKey);
		b.putString("sandbox_api_key", this.sandboxApiKey);
		i.putExtras(b);
		context.startActivity(i);
	}
	
	/**
	 * Paypal payment with a list of fixed prices which user can choose one of them
	 * @param listAmount
	 *            The list of amounts the user can choose from
	 * @param noticeUrl
	 *            The location must be accessed to retrieve transaction result
	 * @param state
	 *            An arbitrary string attached to the object. Often useful for
	 *            displaying to users.
	 * @param target
	 *            Any extra data you want to sent to your server
	 * @param title
	 *            The name of product being purchased
	 * @param description
	 *            The description of product being purchased
	 */
	public void makePaypalPayment(double[] listAmount, String noticeUrl,
			String state, String target, String title, String description) {
		Intent i = new Intent(context, PaypalPaymentActivity.class);
		Bundle b = new Bundle();
		b.putDoubleArray("amount", listAmount);
		b.putString("noticeUrl", noticeUrl);
		b.putString("state", state);
		b.putString("target", target);
		b.putString("title", title);
		b.putString("desc", description);
		b.putString("api_key", this.apiKey);
		b.putString("sandbox_api_key", this.sandboxApiKey);
		i.putExtras(b);
		context.startActivity(i);
	}
	
	/**
	 * Google Play Payment with a list of in-app purchase items
	 * @param items
	 *            The in-app purchase items offered
	 * @param noticeUrl
	 *            The location must be accessed to retrieve transaction result
	 * @param state
	 *            An arbitrary string attached to the object. Often useful for
	 *            displaying to users.
	 * @param target
	 *            Any extra data you want to sent to your server
	 * @param title
	 *            The name of product being purchased
	 * @param description
	 *            The description of product being purchased
	 */
	public void makeGooglePlayPayment(List<InAppPurchaseItem> items, String noticeUrl,
			String state, String target, String title, String description) {
		Intent i = new Intent(context, GooglePaymentActivity.class);
		Bundle b = new Bundle();
		ListInAppPurchaseItem list = new ListInAppPurchaseItem();
		list.setItems(items);
		// The "inapp_purchase_item" key holds a ListInAppPurchaseItem here and a single
		// InAppPurchaseItem in the other overload. The "amount" value, 0 for a list and 1 for a
		// single item, tells the two apart.
		b.putInt("amount", 0);
		b.putSerializable("inapp_purchase_item", list);
		b.putString("noticeUrl", noticeUrl);
		b.putString("state", state);
		b.putString("target", target);
		b.putString("title", title);
		b.putString("desc", description);
		b.putString("api_key", this.apiKey);
		b.putString("sandbox_api_key", this.sandboxApiKey);
		i.putExtras(b);
		context.startActivity(i);
	}
	
	/**
	 * Single-item Google Play payment. The item is stored directly, and "amount" is set to 1 to
	 * mark it as a single item.
	 */
	public void makeGooglePlayPayment(InAppPurchaseItem item, String noticeUrl,
			String state, String target, String title, String description) {
		Intent i = new Intent(context, GooglePaymentActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("inapp_purchase_item", item);
		b.putInt("amount", 1);
		b.putString("noticeUrl", noticeUrl);
		b.putString("state", state);
		b.putString("target", target);
		b.putString("title", title);
		b.putString("desc", description);
		b.putString("api_key", this.apiKey);
		b.putString("sandbox_api_key", this.sandboxApiKey);
		i.putExtras(b);
		context.startActivity(i);
	}

	/**
	 * Each element is unboxed, so a null entry in the list throws NullPointerException. The result
	 * has the same length and order as the list.
	 */
	private int[] convertToIntArray(List<Integer> list) {

		int[] ret = new int[list.size()];
		Iterator<Integer> iter = list.iterator();

		for (int i = 0; iter.hasNext(); i++) {
			ret[i] = iter.next();
		}
		return ret;
	}

	/**
	 * Shorten a long URL and get back the short one.
	 * 
	 * @param url
	 *            The URL you want to shorten.
	 * @param callback
	 *            The callback function to handle the result.
	 */
	public void shortenUrl(final String url, final ShortenUrlCallback callback) {
		new AsyncTask<Void, Void, String>() {
			ProgressDialog dialog;

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dialog.dismiss();
				// A null or empty shortened URL is reported through error(). Anything else goes to
				// success(). The callback must be non-null.
				if (TextUtils.isEmpty(result)) {
					callback.error();
				} else {
					callback.success(result);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is created in onPreExecute, on the UI thread, using the Activity from
				// setContext. It is cancelable, unlike the status polling dialog.
				dialog = new ProgressDialog(context);
				dialog.setMessage(context
						.getString(R.string.com_ralbetec_loading));
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				// This runs off the UI thread, so the background call may block on the network.
				return bg.shortenUrl(url);
			}
		}.execute();
	}

	/**
	 * Sent confirmation token to user's email
	 * 
	 * @param data
	 *            Transaction data
	 * @param success
	 *            Response Listener. Get the result if success
	 * @param error
	 *            Error Listener. Get the result if error
	 */
	public void resendVerificationEmail(String data,
			Response.Listener<JSONObject> success, Response.ErrorListener error) {
		bg.resendVerificationEmail(data, success, error);
	}

	/**
	 * Make request to refund system
	 * 
	 * @param data
	 *            Transaction data
	 * @param success
	 *            Response Listener. Get the result if success
	 * @param error
	 *            Error Listener. Get the result if error
	 */
	public void refund(String data, Response.Listener<JSONObject> success,
			Response.ErrorListener error) {
		bg.refund(data, success, error);
	}

	/**
	 * Confirm payment result with payment provider
	 * 
	 * @param provider
	 *            Payment provider
	 * @param data
	 *            Transaction data, without signature
	 * @param signature
	 *            Transaction signature
	 * @param state
	 *            State of transaction
	 * @param target
	 *            the target of transaction
	 * @param noticeUrl
	 *            The location must be accessed to retrieve transaction result
	 * @param callback
	 *            Callback after confirm payment
	 */
	public void confirmPayment(String provider, String data, String signature,
			String state, String target, String noticeUrl,
			TransactionStatusCallback callback) {
		bg.confirmPayment(provider, data, signature, state, target, noticeUrl,
				callback);
	}

	/**
	 * Check transaction status by transaction ID
	 * 
	 * @param transactionId
	 *            The transaction ID wants to check result
	 * @param callback
	 *            Respone callback of status
	 */
	public void checkTransactionStatus(final String transactionId,
			final TransactionStatusCallback callback) {
		new AsyncTask<Void, Void, TransactionResult>() {
			ProgressDialog dialog;

			@Override
			protected void onPostExecute(TransactionResult result) {
				super.onPostExecute(result);
				dialog.dismiss();
				// The callback may be null. The dialog is still dismissed, and the result is then
				// dropped.
				if (callback != null) {
					// A transaction counts as successful only when the status flag is true and the
					// error code is 0. Any other combination reports the error message. The result
					// returned by the background check must be non-null, or this line throws.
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
				// The dialog cannot be dismissed by the user while polling runs, so it stays up
				// until every attempt has finished.
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected TransactionResult doInBackground(Void... params) {
				TransactionResult result = null;

				// Devices that cannot send SMS get a few more polling attempts
				if (Util.canSendSMS(context)) {
					result = bg.checkTransactionStatus(transactionId,
							maxAttempt);
				} else {
					result = bg.checkTransactionStatus(transactionId,
							maxAttempt + 3);
				}

				return result;
			}
		}.execute();

	}

}
