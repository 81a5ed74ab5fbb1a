/*
 * Stand-in for PayPal's Android SDK: the proof of a completed payment (an adaptive payment's app id
 * and pay key), as the PayPal payment screen hands it back.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
	private final String appId;
	private final String payKey;

	public PaymentConfirmation(String appId, String payKey) {
		this.appId = appId;
		this.payKey = payKey;
	}

	/**
	 * {"proof_of_payment":{"adaptive_payment":{"app_id":...,"pay_key":...}}}
	 */
	public JSONObject toJSONObject() {
		try {
			JSONObject adaptive = new JSONObject().put("app_id", appId).put("pay_key", payKey);
			return new JSONObject().put("proof_of_payment", new JSONObject().put("adaptive_payment", adaptive));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appId);
		dest.writeString(payKey);
	}

	public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {

		@Override
		public PaymentConfirmation createFromParcel(Parcel in) {
			return new PaymentConfirmation(in.readString(), in.readString());
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
