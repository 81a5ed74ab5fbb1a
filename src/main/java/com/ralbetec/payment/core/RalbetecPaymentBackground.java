/*
 * Sends every payment request through one shared Volley queue and turns the replies into
 * callbacks. A public method builds form values with params, wraps its callback in a Reply, and
 * send posts them to a URL built from the endpoint, the api key and the language. The body is
 * parsed as JSON, and a reply that is not JSON goes to the error side. Blocking calls reuse send
 * through a RequestFuture. init must run before any request, since url, Reply and send read the
 * context and the queue it sets.
 */
package com.ralbetec.payment.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralbetec.payment.R;
import com.ralbetec.payment.callback.BankPaymentCallback;
import com.ralbetec.payment.callback.CardPaymentCallback;
import com.ralbetec.payment.callback.PaypalPaymentCallback;
import com.ralbetec.payment.callback.SMSPaymentCallback;
import com.ralbetec.payment.callback.TransactionStatusCallback;
import com.ralbetec.payment.commons.Constants;
import com.ralbetec.payment.commons.JsonUtil;
import com.ralbetec.payment.model.TransactionResult;
import com.ralbetec.payment.model.UpdateData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the payment server through Volley: every request posts its values as a form, with the
 * api key and the saved language in the endpoint's query.
 */
public class RalbetecPaymentBackground {
	/**
	 * One shared instance, so the context and keys from the latest init apply to every later
	 * request.
	 */
	private static RalbetecPaymentBackground instance;
	private Context context;
	private RequestQueue queue;
	private String apiKey;
	private String sandboxApiKey;

	public static synchronized RalbetecPaymentBackground getInstance() {
		if (instance == null) {
			instance = new RalbetecPaymentBackground();
		}
		return instance;
	}

	/**
	 * The queue is created only once, on the application context, while the context and keys are
	 * overwritten on each call; strings, preferences and dialogs then use the newest context.
	 */
	public RalbetecPaymentBackground init(Context context, String apiKey, String sandboxApiKey) {
		this.context = context;
		this.apiKey = apiKey;
		this.sandboxApiKey = sandboxApiKey;
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return this;
	}

	/**
	 * The endpoint with the api key (the sandbox key when the api key is empty) and the language.
	 */
	private String url(String endpoint) {
		// A null or empty api key falls back to the sandbox key.
		String key = TextUtils.isEmpty(apiKey) ? sandboxApiKey : apiKey;
		String lang = context.getSharedPreferences(Constants.RALBETEC_PREF, Context.MODE_PRIVATE)
				.getString(Constants.RALBETEC_LANG, "en");
		// The endpoint is a format string: the encoded key fills the first placeholder and the
		// language the second.
		return String.format(endpoint, Uri.encode(key), lang);
	}

	/**
	 * Takes alternating keys and values, so an odd count runs past the end of the array. A null
	 * value is sent as an empty string, e.g. params("a", "1", "b", null) gives {a=1, b=""}. A
	 * repeated key keeps its last value, and no arguments give an empty map.
	 */
	private static Map<String, String> params(String... keyValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
		}
		return params;
	}

	/**
	 * Takes a string reply rather than a JSON request, so the values go out as a form and the body
	 * is parsed here.
	 */
	private void send(String endpoint, final Map<String, String> params,
			final Response.Listener<JSONObject> success, final Response.ErrorListener error) {
		StringRequest request = new StringRequest(Request.Method.POST, url(endpoint),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String reply) {
						JSONObject json;
						try {
							json = new JSONObject(reply);
						} catch (JSONException e) {
							// A body that is not JSON is reported as a ParseError, and the success
							// listener is not called.
							error.onErrorResponse(new ParseError(e));
							return;
						}
						success.onResponse(json);
					}
				}, error) {

			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		// Caching is off so that repeated status polls reach the server.
		request.setShouldCache(false);
		queue.add(request);
	}

	/**
	 * Blocks until the reply comes; not to be called on the main thread, which delivers it.
	 */
	private JSONObject sendAndWait(String endpoint, Map<String, String> params) throws Exception {
		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		send(endpoint, params, future, future);
		// The future serves as both listeners, so a Volley error, like a timeout after 30 seconds,
		// is thrown from get for the caller to catch.
		return future.get(30, TimeUnit.SECONDS);
	}

	/**
	 * A reply whose status is true and error code 0 goes to onSuccess; a refusal's message, or a
	 * network error's, to onError.
	 */
	private abstract class Reply implements Response.Listener<JSONObject>, Response.ErrorListener {

		abstract void onSuccess(JSONObject json);

		abstract void onError(String message);

		@Override
		public void onResponse(JSONObject json) {
			// Missing keys count as a refusal: status defaults to false and error_code to -1. For
			// example, {"status":true,"error_code":2,"message":"x"} calls onError("x").
			if (json.optBoolean("status") && json.optInt("error_code", -1) == 0) {
				onSuccess(json);
			} else {
				onError(json.optString("message", context.getString(R.string.com_ralbetec_payment_error)));
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// The network error's detail is dropped, and callers always get the generic
			// payment-error string.
			onError(context.getString(R.string.com_ralbetec_payment_error));
		}
	}

	public void makeSMSPayment(final int amount, String state, String target, String noticeUrl,
			final SMSPaymentCallback callback) {
		Reply reply = new Reply() {

			@Override
			void onSuccess(JSONObject json) {
				// Passing only the requested amount makes parseSMS keep just the options priced at
				// it.
				callback.onSMSSuccess(JsonUtil.parseSMS(new int[] {amount}, json));
			}

			@Override
			void onError(String message) {
				callback.onSMSError(message);
			}
		};
		send(Constants.SMS_PAYMENT_ENDPOINT, params("amount", String.valueOf(amount), "state", state, "target",
				target, "notice_url", noticeUrl), reply, reply);
	}

	public void makeCardPayment(String serial, String code, String vendor, String noticeUrl, String state,
			String target, final CardPaymentCallback callback) throws RalbetecPaymentException {
		// Checked before anything is queued, so an empty field throws at once and the callback is
		// never called.
		if (TextUtils.isEmpty(serial) || TextUtils.isEmpty(code) || TextUtils.isEmpty(vendor)) {
			throw new RalbetecPaymentException("Card serial, code and vendor are required");
		}
		Reply reply = new Reply() {

			@Override
			void onSuccess(JSONObject json) {
				callback.onCardPaymentSuccess(JsonUtil.parseCardPayment(context, json));
			}

			@Override
			void onError(String message) {
				callback.onCardPaymentError(message);
			}
		};
		send(Constants.CARD_PAYMENT_ENDPOINT, params("serial", serial, "code", code, "vendor", vendor,
				"notice_url", noticeUrl, "state", state, "target", target), reply, reply);
	}

	public void makeBankPayment(int amount, String noticeUrl, String state, String target,
			final BankPaymentCallback callback) {
		Reply reply = new Reply() {

			@Override
			void onSuccess(JSONObject json) {
				callback.onBankPaymentSuccess(JsonUtil.parseBankPayment(json));
			}

			@Override
			void onError(String message) {
				callback.onBankPaymentError(message);
			}
		};
		send(Constants.BANK_PAYMENT_ENDPOINT, params("amount", String.valueOf(amount), "notice_url", noticeUrl,
				"state", state, "target", target), reply, reply);
	}

	public void makePaypalPayment(double amount, String noticeUrl, String state, String target,
			final PaypalPaymentCallback callback) {
		Reply reply = new Reply() {

			@Override
			void onSuccess(JSONObject json) {
				callback.onPaypalPaymentSuccess(JsonUtil.parsePaypalPayment(json));
			}

			@Override
			void onError(String message) {
				callback.onPaypalPaymentError(message);
			}
		};
		// String.valueOf on a double sends, for example, 50 as "50.0".
		send(Constants.PAYPAL_PAYMENT_ENDPOINT, params("amount", String.valueOf(amount), "notice_url", noticeUrl,
				"state", state, "target", target), reply, reply);
	}

	/**
	 * Success only when the confirmed transaction's status is true and the error code 0.
	 */
	public void confirmPayment(String provider, String data, String signature, String state, String target,
			String noticeUrl, final TransactionStatusCallback callback) {
		Reply reply = new Reply() {

			@Override
			void onSuccess(JSONObject json) {
				TransactionResult result = JsonUtil.parseConfirmPayment(json);
				// The top-level status was already checked by Reply; this adds the transaction's
				// own status. A false one goes through onError, which forwards the server's
				// message.
				if (result.isStatus()) {
					callback.onTransactionSuccess(result);
				} else {
					onError(json.optString("message", context.getString(R.string.com_ralbetec_payment_error)));
				}
			}

			@Override
			void onError(String message) {
				callback.onTransactionError(message);
			}
		};
		send(Constants.CONFIRM_PAYMENT_ENDPOINT, params("provider", provider, "data", data, "signature", signature,
				"state", state, "target", target, "notice_url", noticeUrl), reply, reply);
	}

	/**
	 * Blocking: asks for the status up to attempts times, BACKOFF_MILLI_SECONDS apart, and stops at
	 * the first paid answer. Never null; a network failure gives status false and a message.
	 */
	public TransactionResult checkTransactionStatus(String transactionId, int attempts) {
		// This path skips Reply, so success is judged here from the parsed status and the error
		// code. With zero or fewer attempts the fresh empty result is returned.
		TransactionResult result = new TransactionResult();
		for (int i = 0; i < attempts; i++) {
			if (i > 0) {
				// Sleeps only between attempts: with 3 attempts and payment seen on the third, it
				// sleeps twice.
				SystemClock.sleep(Constants.BACKOFF_MILLI_SECONDS);
			}
			try {
				JSONObject json = sendAndWait(Constants.CHECK_TRANSACTION_ENDPOINT, params("inapp_id", transactionId));
				result = JsonUtil.parseConfirmPayment(json);
				// A missing error_code is stored as -1, which the check below treats as not paid.
				result.setErrorCode(json.optInt("error_code", -1));
				result.setErrorMessage(json.optString("message"));
			} catch (Exception e) {
				// A failed attempt replaces any earlier parsed result, so only the last attempt's
				// outcome is returned.
				result = new TransactionResult();
				result.setErrorMessage(context.getString(R.string.com_ralbetec_payment_error));
			}
			if (result.isStatus() && result.getErrorCode() == 0) {
				break;
			}
		}
		return result;
	}

	/**
	 * Blocking: the shortener's id (the short link) for the long URL, or null.
	 */
	public String shortenUrl(String url) {
		try {
			RequestFuture<JSONObject> future = RequestFuture.newFuture();
			// Posts a JSON body, not a form, straight to the shortener URL, without the api key or
			// language; any failure or timeout returns null.
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.GOOGLE_SHORTENER_URL,
					new JSONObject().put("longUrl", url), future, future);
			request.setShouldCache(false);
			queue.add(request);
			return future.get(30, TimeUnit.SECONDS).optString("id", null);
		} catch (Exception e) {
			return null;
		}
	}

	public void resendVerificationEmail(String data, Response.Listener<JSONObject> success,
			Response.ErrorListener error) {
		// The caller's listeners get the raw JSON with no Reply check, so they must read status
		// and error_code themselves.
		send(Constants.RESEND_VERIFICATION_ENDPOINT, params("data", data), success, error);
	}

	public void refund(String data, Response.Listener<JSONObject> success, Response.ErrorListener error) {
		send(Constants.REFUND_ENDPOINT, params("data", data), success, error);
	}

	/**
	 * Offers a release other than this library's own: update opens its install URL, never stores
	 * the flag that stops the check.
	 */
	public void checkUpdate() {
		Reply reply = new Reply() {

			@Override
			void onSuccess(JSONObject json) {
				// Only the reply's data object is parsed; a missing version, or one equal to this
				// library's version, shows nothing.
				final UpdateData update = JsonUtil.parseUpdateData(json.optJSONObject("data"));
				if (update.getVersion() == null || update.getVersion().equals(Constants.SDK_VERSION)) {
					return;
				}
				// Built on the context from the last init, which must be able to show a dialog.
				new AlertDialog.Builder(context).setTitle(R.string.com_ralbetec_update_title)
						.setMessage(update.getChangelog())
						.setPositiveButton(R.string.com_ralbetec_update, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getInstallUrl())));
							}
						}).setNegativeButton(R.string.com_ralbetec_close, null)
						.setNeutralButton(R.string.com_ralbetec_never, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// commit writes the preference synchronously before the dialog
								// closes.
								context.getApplicationContext().getSharedPreferences(Constants.RALBETEC_PREF,
										Context.MODE_PRIVATE).edit()
										.putBoolean(Constants.RALBETEC_KEY_NEVER_SHOW_UPDATE, true).commit();
							}
						}).show();
			}

			@Override
			void onError(String message) {
			}
		};
		send(Constants.CHECK_UPDATE_ENDPOINT, params(), reply, reply);
	}
}
