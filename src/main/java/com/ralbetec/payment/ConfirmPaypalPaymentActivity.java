/*
 * Confirms a PayPal payment with the backend. onCreate reads the PayPal confirmation, state,
 * target, notice URL and API keys from the launching intent, and binds the shared RalbetecPayment
 * singleton to this activity. It also reduces the confirmation's JSON to a proof string held in
 * data. Every later request sends that string: the verified button passes it to confirmPayment
 * with this activity as callback, the resend button asks for a new verification email, and a
 * confirmed back press requests a refund. The confirm and resend flows share one progress dialog,
 * which their callbacks dismiss.
 */
package com.ralbetec.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbetec.payment.callback.TransactionStatusCallback;
import com.ralbetec.payment.commons.AlertDialogManager;
import com.ralbetec.payment.commons.Constants;
import com.ralbetec.payment.commons.RalbetecAction;
import com.ralbetec.payment.commons.JsonUtil;
import com.ralbetec.payment.commons.Util;
import com.ralbetec.payment.model.TransactionResult;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is both the click listener for its two buttons and the callback that
 * confirmPayment reports to.
 */
public class ConfirmPaypalPaymentActivity extends Activity implements
		View.OnClickListener, TransactionStatusCallback {

	private Button btnVerified, btnResend;
	private PaymentConfirmation paypalData;
	private ProgressDialog dialog;
	private RalbetecPayment ap = RalbetecPayment.getInstance();
	private String target;
	private String noticeUrl;
	/**
	 * Proof string set at the end of onCreate; it is the payload of the confirm, resend-email and
	 * refund requests.
	 */
	private String data;
	private AlertDialogManager am;
	private String apiKey;
	private String sandboxApiKey;
	private ImageView appIcon;
	private SharedPreferences pref;
	private String lang;
	/**
	 * Read from the "state" extra and passed unchanged to confirmPayment, as are target and
	 * noticeUrl.
	 */
	private String state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		pref = getSharedPreferences(Constants.RALBETEC_PREF, MODE_PRIVATE);
		lang = pref.getString(Constants.RALBETEC_LANG, "en");
		Util.setLanguage(this, lang);
		setContentView(R.layout.com_ralbetec_activity_confirm_paypal);
		Bundle bundle = getIntent().getExtras();
		paypalData = bundle
				.getParcelable("paypal");

		btnVerified = (Button) findViewById(R.id.com_ralbetec_btn_virified);
		btnResend = (Button) findViewById(R.id.com_ralbetec_btn_resend_email);
		
		appIcon = (ImageView) findViewById(R.id.com_ralbetec_app_icon);
		appIcon.setBackgroundDrawable(Util.getAppIcon(this));

		btnVerified.setOnClickListener(this);
		btnResend.setOnClickListener(this);
		
		am = new AlertDialogManager(this);

		state = bundle.getString("state");
		target = bundle.getString("target");
		noticeUrl = bundle.getString("noticeUrl");
		apiKey = bundle.getString("api_key");
		sandboxApiKey = bundle.getString("sandbox_api_key");
		ap.setContext(this, apiKey, sandboxApiKey);
		
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.com_ralbetec_wait_payment));

		// paypalData is the parcelable from the "paypal" extra; JsonUtil turns its JSON form into
		// the proof string.
		data = JsonUtil.parsePaypalProof(paypalData.toJSONObject());
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons register this listener, so any other id is treated as the resend
		// button.
		if (v.getId() == R.id.com_ralbetec_btn_virified) {
			System.err.println(data);
			dialog.show();
			// The result arrives in onTransactionSuccess or onTransactionError, and both dismiss
			// the progress dialog shown just before.
			ap.confirmPayment("paypal", data, "",
					state, target, noticeUrl, this);
		} else {
			// The shared dialog's message becomes the loading text and is never reset, so a later
			// confirm also shows the loading text.
			dialog.setMessage(getString(R.string.com_ralbetec_loading));
			dialog.show();
			ap.resendVerificationEmail(data, success(), error());
		}
	}

	/**
	 * Dismisses the dialog before parsing, so it closes even on a malformed reply. Success needs
	 * status true and error_code 0: for example {status:true, error_code:0, data:{email:...}}
	 * toasts the email, while error_code 3 toasts the reply's message. A missing key throws
	 * JSONException, which is only printed, so no toast appears.
	 */
	private Response.Listener<JSONObject> success() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.err.println(response.toString());
				dialog.dismiss();
				boolean status;
				int errorCode;
				try {
					status = response.getBoolean("status");
					errorCode = response.getInt("error_code");
					if (status && errorCode == 0) {
						JSONObject data = response.getJSONObject("data");
						String email = data.getString("email");
						Toast.makeText(
								ConfirmPaypalPaymentActivity.this,
								String.format(
										getString(R.string.com_ralbetec_email_sent),
										email), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ConfirmPaypalPaymentActivity.this,
								response.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

	/**
	 * Uses the generic payment error string when Volley supplies no localized message.
	 */
	private Response.ErrorListener error() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				if (error.getLocalizedMessage() != null) {
					Toast.makeText(ConfirmPaypalPaymentActivity.this,
							error.getLocalizedMessage(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ConfirmPaypalPaymentActivity.this,
							getString(R.string.com_ralbetec_payment_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * The success dialog and its broadcasts match the bank flow, except the second broadcast uses
	 * the PayPal-specific action.
	 */
	@Override
	public void onTransactionSuccess(final TransactionResult result) {
		dialog.dismiss();
		am.showPositiveDialog(getResources().getString(R.string.com_ralbetec_congrats), 
				String.format(getResources().getString(R.string.com_ralbetec_pay_success), String.valueOf(result.getAmount()), result.getTransactionId()), 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent data = new Intent(RalbetecAction.PAYMENT_SUCCESS_ACTION);
						data.setPackage(getPackageName());
						Bundle resultBundle = new Bundle();
						resultBundle.putSerializable("result", result);
						data.putExtras(resultBundle);
						sendBroadcast(data);
						sendBroadcast(new Intent(data).setAction(RalbetecAction.PAYPAL_PAYMENT_SUCCESS_ACTION));
						finish();
					}
				});
	}

	@Override
	public void onTransactionError(String message) {
		dialog.dismiss();
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBackPressed() {
		am.showButtonsDialog(R.string.com_ralbetec_confirm_back, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// The refund is sent and the activity closes at once without waiting. Its
					// outcome shows only as a toast from refundSuccess or refundError, and neither
					// touches the progress dialog.
					ap.refund(data, refundSuccess(), refundError());
					ConfirmPaypalPaymentActivity.super.onBackPressed();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialogInterface.dismiss();
					break;
				}
			}
		});
	}
	
	/**
	 * Unlike the resend listener, this one reads error_code as a string and shows that value
	 * itself when status is true. When status is false it shows the generic error string.
	 */
	private Response.Listener<JSONObject> refundSuccess() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.err.println(response.toString());
				boolean status;
				String errorCode;
				try {
					status = response.getBoolean("status");
					errorCode = response.getString("error_code");
					if (status) {
						Toast.makeText(
								ConfirmPaypalPaymentActivity.this,
								errorCode,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ConfirmPaypalPaymentActivity.this,
								getString(R.string.com_ralbetec_error),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

	/**
	 * Toasts even after the activity has closed, using Volley's message or else the generic
	 * payment error string.
	 */
	private Response.ErrorListener refundError() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.getLocalizedMessage() != null) {
					Toast.makeText(ConfirmPaypalPaymentActivity.this,
							error.getLocalizedMessage(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ConfirmPaypalPaymentActivity.this,
							getString(R.string.com_ralbetec_payment_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

}
