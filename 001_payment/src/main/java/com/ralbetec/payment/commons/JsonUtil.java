package com.ralbetec.payment.commons;

import android.content.Context;

import com.ralbetec.payment.model.BankPaymentResult;
import com.ralbetec.payment.model.CardPaymentResult;
import com.ralbetec.payment.model.PaypalPaymentResult;
import com.ralbetec.payment.model.SMSPaymentResult;
import com.ralbetec.payment.model.TransactionResult;
import com.ralbetec.payment.model.UpdateData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server JSON into result models. Every parser prints and swallows JSONException, so callers
 * get null or a partly filled object instead of an exception.
 */
public class JsonUtil {

	/*
	 * get list SMS information
	 * @param listAmount list amount of sms package
	 * @param response response from ralbetec server
	 */
	public static SMSPaymentResult parseSMS(int[] listAmount,
			JSONObject response) {

		JSONObject dataObj = null;
		JSONArray smsArray = null;
		SMSPaymentResult result = null;
		List<SMSPaymentResult.SMSOption> smsOptions = new ArrayList<SMSPaymentResult.SMSOption>();

		try {
			dataObj = response.getJSONObject("data");
			smsArray = dataObj.getJSONArray("options");
			// Created only after "data" and "options" are found, so the result is null when either
			// is missing. If a later key is missing, a non-null result comes back with only some
			// fields set.
			result = new SMSPaymentResult();

			for (int i = 0; i < smsArray.length(); i++) {
				JSONObject smsObj = smsArray.getJSONObject(i);
				SMSPaymentResult.SMSOption smsOption = new SMSPaymentResult.SMSOption();
				int smsAmount = smsObj.getInt("amount");
				smsOption.setAmount(smsAmount);
				smsOption.setSendNumber(smsObj.getString("send"));
				smsOption.setSyntax(smsObj.getString("sms"));

				// Keeps only options whose amount appears in listAmount. An amount listed twice
				// adds the same option twice, and an empty listAmount yields no options.
				for (int j = 0; j < listAmount.length; j++) {
					if (smsAmount == listAmount[j]) {
						smsOptions.add(smsOption);
					}
				}
			}

			result.setSmsOptions(smsOptions);
			result.setTransactionId(dataObj.getString("inapp_id"));
			result.setErrorCode(response.getInt("error_code"));
			result.setErrorMessage("");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/*
	 * get card payment information
	 * @param context context of application
	 * @param response response from ralbetec server
	 */
	public static CardPaymentResult parseCardPayment(Context context,
			JSONObject response) {

		JSONObject data = null;
		CardPaymentResult result = null;
		try {
			data = response.getJSONObject("data");
			result = new CardPaymentResult();
			result.setAmount(data.getInt("amount"));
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

	/*
	 * get bank payment information
	 * @param response response from ralbetec server
	 */
	public static BankPaymentResult parseBankPayment(JSONObject response) {

		JSONObject data = null;
		JSONArray arr = null;
		BankPaymentResult bank = null;
		try {
			data = response.getJSONObject("data");
			bank = new BankPaymentResult();
			bank.setTransactionId(data.getString("inapp_id"));
			// If any option lacks a key, the loop aborts before setBankOptions. The transaction id
			// is then set but the options are not.
			arr = data.getJSONArray("options");
			List<BankPaymentResult.BankOption> bankOptions = new ArrayList<BankPaymentResult.BankOption>();

			for (int i = 0; i < arr.length(); i++) {
				JSONObject options = arr.getJSONObject(i);
				BankPaymentResult.BankOption bo = new BankPaymentResult.BankOption();
				// Read as a long here, while card and SMS amounts use getInt and PayPal uses
				// getDouble.
				bo.setAmount(options.getLong("amount"));
				bo.setBank(options.getString("bank"));
				bo.setUrl(options.getString("url"));
				bo.setCurrency(options.getString("currency"));
				bankOptions.add(bo);
			}

			bank.setBankOptions(bankOptions);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bank;
	}

	/*
	 * get paypal payment information(paypal form)
	 * @param response response from ralbetec server
	 */
	public static PaypalPaymentResult parsePaypalPayment(JSONObject response) {

		JSONObject data = null;
		PaypalPaymentResult result = null;
		try {
			data = response.getJSONObject("data");
			result = new PaypalPaymentResult();
			result.setAmount(data.getDouble("amount"));
			result.setTransactionId(data.getString("inapp_id"));
			result.setCurrency(data.getString("currency"));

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

	public static TransactionResult parseConfirmPayment(JSONObject response) {

		JSONObject data = null;
		JSONObject transactionObj = null;
		JSONObject inappObj = null;
		TransactionResult result = null;
		try {
			// Created before any lookup, so a missing key still returns a non-null result with
			// only the earlier fields set.
			result = new TransactionResult();
			data = response.getJSONObject("data");
			// "transaction" is read from the response root, not from "data".
			transactionObj = response.getJSONObject("transaction");
			result.setTransactionId(transactionObj.getString("transaction_id"));
			result.setTime(transactionObj.getString("time"));
			result.setType(transactionObj.getString("type"));
			result.setStatus(transactionObj.getBoolean("status"));
			inappObj = transactionObj.getJSONObject("inapp");
			// Unlike the other parsers, the amount is kept as a string.
			result.setAmount(inappObj.getString("amount"));
			result.setCurrency(inappObj.getString("currency"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/*
	 * get paypal proof of payment (app id and pay key) as json string
	 * @param response response from paypal
	 */
	public static String parsePaypalProof(JSONObject response) {
		JSONObject data = null;
		try {
			JSONObject proof = response.getJSONObject("proof_of_payment");
			JSONObject adaptive = proof.getJSONObject("adaptive_payment");
			String appId = adaptive.getString("app_id");
			String payKey = adaptive.getString("pay_key");
			data = new JSONObject();
			data.put("app_id", appId);
			data.put("pay_key", payKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Null if any key is missing; otherwise compact JSON holding only app_id and pay_key.
		return data == null ? null : data.toString();
	}

	public static UpdateData parseUpdateData(JSONObject response) {
		// Created before parsing, so this never returns null. A missing key leaves it and every
		// later field unset.
		UpdateData data = new UpdateData();
		try {
			data.setVersion(response.getString("version"));
			data.setChangelog(response.getString("change_log"));
			data.setUpdateType(response.getString("type"));
			data.setInstallUrl(response.getString("install_url"));
			data.setExpireTime(response.getString("expires_time"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

}
