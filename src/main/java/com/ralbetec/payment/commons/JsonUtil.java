package com.ralbetec.payment.commons;

import android.content.Context;

import com.ralbetec.payment.model.BankPaymentResult;
import com.ralbetec.payment.model.BankPaymentResult.BankOption;
import com.ralbetec.payment.model.PaypalPaymentResult;
import com.ralbetec.payment.model.SMSPaymentResult;
import com.ralbetec.payment.model.SMSPaymentResult.SMSOption;
import com.ralbetec.payment.model.TransactionResult;
import com.ralbetec.payment.model.UpdateData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server JSON replies into result models. Parse errors are printed, not thrown, so callers
 * get null or a partly filled object.
 */
public class JsonUtil {
	/**
	 * parse json data for sms payment method
	 *
	 * @param listAmount
	 *            list of sms amount
	 * @param json
	 *            json object
	 * @return SMSPaymentResult
	 */
	public static SMSPaymentResult parseSMS(int[] listAmount, JSONObject json) {
		// Stays null if data or options is missing; a failure inside the loop leaves a result with
		// no options or transaction id.
		SMSPaymentResult result = null;
		List<SMSOption> smsOptions = new ArrayList<SMSPaymentResult.SMSOption>();
		try {
			JSONObject dataObj = json.getJSONObject("data");
			JSONArray smsArray = dataObj.getJSONArray("options");
			result = new SMSPaymentResult();

			// get all sms options and sms price available
			for (int i = 0; i < smsArray.length(); i++) {
				JSONObject smsObj = smsArray.getJSONObject(i);
				SMSOption smsOption = new SMSOption();
				int smsAmount = smsObj.getInt("amount");
				smsOption.setAmount(smsAmount);
				smsOption.setSendNumber(smsObj.getString("send"));
				smsOption.setSyntax(smsObj.getString("sms"));

				// filter the list of sms options need to use
				for (int j = 0; j < listAmount.length; j++) {
					if (smsAmount == listAmount[j]) {
						smsOptions.add(smsOption);
					}
				}
			}

			result.setSmsOptions(smsOptions);
			result.setTransactionId(dataObj.getString("inapp_id"));
			// error_code is read from the top level, not from data; the message is always cleared
			// on a full parse.
			result.setErrorCode(json.getInt("error_code"));
			result.setErrorMessage("");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * parse json data for card payment method
	 * 
	 * @param context
	 *            app's activity context or Application.this
	 * @param json
	 *            json object
	 * @return TransactionResult
	 */
	public static TransactionResult parseCardPayment(Context context, JSONObject json) {
		TransactionResult result = null;
		try {
			JSONObject data = json.getJSONObject("data");
			// Every field is read as a string; a missing key leaves that field and all later ones
			// unset.
			result = new TransactionResult();
			result.setAmount(data.getString("amount"));
			result.setCurrency(data.getString("currency"));
			result.setTime(data.getString("time"));
			result.setTransactionId(data.getString("transaction_id"));
			result.setType(data.getString("type"));
			result.setState(data.getString("state"));
			result.setTarget(data.getString("target"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * parse json data for bank payment method
	 *
	 * @param json
	 *            json object
	 * @return BankPaymentResult
	 */
	public static BankPaymentResult parseBankPayment(JSONObject json) {
		// Null only if data is missing; after that, a failure leaves a partial result.
		BankPaymentResult bank = null;
		try {
			JSONObject data = json.getJSONObject("data");
			bank = new BankPaymentResult();
			bank.setTransactionId(data.getString("inapp_id"));
			JSONArray arr = data.getJSONArray("options");
			List<BankOption> bankOptions = new ArrayList<BankPaymentResult.BankOption>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject option = arr.getJSONObject(i);
				BankOption bo = new BankOption();
				// Bank amounts are read as long, card amounts as strings and PayPal amounts as a
				// double.
				bo.setAmount(option.getLong("amount"));
				bo.setBank(option.getString("bank"));
				bo.setUrl(option.getString("url"));
				bo.setCurrency(option.getString("currency"));
				bankOptions.add(bo);
			}
			bank.setBankOptions(bankOptions);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bank;
	}

	/**
	 * parse json data for paypal payment method
	 *
	 * @param json
	 *            json object
	 * @return PaypalPaymentResult
	 */
	public static PaypalPaymentResult parsePaypalPayment(JSONObject json) {
		PaypalPaymentResult result = null;
		try {
			JSONObject data = json.getJSONObject("data");
			result = new PaypalPaymentResult();
			result.setAmount(data.getDouble("amount"));
			result.setTransactionId(data.getString("inapp_id"));
			result.setCurrency(data.getString("currency"));
			// Checkout fields come from the nested form object, not from data itself.
			JSONObject paypalForm = data.getJSONObject("form");
			result.setCmd(paypalForm.getString("cmd"));
			result.setNoShipping(paypalForm.getString("no_shipping"));
			result.setNoNote(paypalForm.getString("no_note"));
			result.setCurrencyCode(paypalForm.getString("currency_code"));
			result.setBn(paypalForm.getString("bn"));
			result.setItemName(paypalForm.getString("item_name"));
			result.setNotifyURL(paypalForm.getString("notify_url"));
			result.setBusiness(paypalForm.getString("business"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * parse json data for confirm payment method
	 * 
	 * @param json
	 *            json object
	 * @return TransactionResult object with transaction details
	 */
	public static TransactionResult parseConfirmPayment(JSONObject json) {
		// Created before any read, so this never returns null; a missing key yields an empty or
		// partial result.
		TransactionResult result = null;
		try {
			result = new TransactionResult();
			// Requires data to exist: if it is missing, this throws before any field is set.
			json.getJSONObject("data");
			// transaction sits at the top level beside data, not inside it.
			JSONObject transactionObj = json.getJSONObject("transaction");
			result.setTransactionId(transactionObj.getString("transaction_id"));
			result.setTime(transactionObj.getString("time"));
			result.setType(transactionObj.getString("type"));
			result.setStatus(transactionObj.getBoolean("status"));

			JSONObject inappObj = transactionObj.getJSONObject("inapp");
			result.setAmount(inappObj.getString("amount"));
			result.setCurrency(inappObj.getString("currency"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * parse paypal proof of payment from payment result for confirm action
	 * 
	 * @param json
	 *            json object
	 * @return proof of payment String or NULL if parse failed
	 */
	public static String parsePaypalProof(JSONObject json) {
		JSONObject data = null;
		try {
			// Keeps only app_id and pay_key, e.g. {"app_id":"A","pay_key":"K"}; returns null if
			// either is missing.
			JSONObject proof = json.getJSONObject("proof_of_payment");
			JSONObject adaptive = proof.getJSONObject("adaptive_payment");
			String appId = adaptive.getString("app_id");
			String payKey = adaptive.getString("pay_key");
			data = new JSONObject();
			data.put("app_id", appId);
			data.put("pay_key", payKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data == null ? null : data.toString();
	}

	/**
	 * parse json data for update check method
	 * 
	 * @param json
	 *            json data return by update check method
	 * @return UpdateData
	 */
	public static UpdateData parseUpdateData(JSONObject json) {
		// Never returns null; a missing key leaves that field and the ones after it unset.
		UpdateData data = new UpdateData();
		try {
			data.setVersion(json.getString("version"));
			data.setChangelog(json.getString("change_log"));
			data.setUpdateType(json.getString("type"));
			data.setInstallUrl(json.getString("install_url"));
			data.setExpireTime(json.getString("expires_time"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
