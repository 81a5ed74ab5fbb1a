/*
 * Stand-in for Google Play's in-app billing service (a billing service that no registry here
 * serves), in the shape apps of this library's age used: getBuyIntent gives a buy intent for a
 * product, and the purchase screen hands back the purchase data and its signature. It takes no
 * money: every purchase answers "cancelled" unless a test's own markBought call marked the
 * product bought, and then it is bought once.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final Map<String, String> bought = new HashMap<String, String>();
	private final Context context;

	public InAppBillingService(Context context) {
		this.context = context;
	}

	/**
	 * For tests only: the next purchase of this product succeeds. Returns the purchase data that it
	 * will hand back.
	 */
	public static String markBought(String productId) {
		String data = "{\"orderId\":\"" + UUID.randomUUID() + "\",\"productId\":\"" + productId
				+ "\",\"purchaseState\":0}";
		bought.put(productId, data);
		return data;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent intent = new Intent(context, PurchaseActivity.class).putExtra("sku", sku);
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	/**
	 * The Play Store's purchase screen: it shows nothing and answers at once.
	 */
	public static class PurchaseActivity extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			String data = bought.remove(getIntent().getStringExtra("sku"));
			if (data == null) {
				setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED));
			} else {
				setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK)
						.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data)));
			}
			finish();
		}

		private static String sign(String data) {
			try {
				byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
				return Base64.encodeToString(digest, Base64.NO_WRAP);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
