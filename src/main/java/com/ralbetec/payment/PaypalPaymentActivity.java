/*
 * Pays a PayPal amount in three steps. onCreate picks the input mode from the "amount" array:
 * typed when empty, fixed with one value, a spinner with several. onClick validates the amount and
 * asks the server for an order. On success it opens PayPal's PaymentActivity with that order.
 * onActivityResult forwards PayPal's confirmation and the request extras to
 * ConfirmPaypalPaymentActivity, then closes this screen.
 */
package com.ralbetec.payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.ralbetec.payment.callback.PaypalPaymentCallback;
import com.ralbetec.payment.core.RalbetecPaymentBackground;
import com.ralbetec.payment.model.PaypalPaymentResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes the amount (typed, fixed or picked), asks the server for a PayPal order, pays it on
 * PayPal's payment screen, then hands the confirmation to ConfirmPaypalPaymentActivity.
 */
public class PaypalPaymentActivity extends HeaderActivity {
	private static final int PAYPAL_REQUEST_CODE = 19;
	private double[] amounts;
	private EditText editAmount;
	private Spinner spnAmount;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		amounts = data.getDoubleArray("amount");
		// The background singleton must be initialized with the keys before makePaypalPayment is
		// called in onClick.
		RalbetecPaymentBackground.getInstance().init(this, data.getString("api_key"),
				data.getString("sandbox_api_key"));
		showHeader(data.getString("desc"));

		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.com_ralbetec_loading));

		if (amounts.length == 0) {
			editAmount = (EditText) findViewById(R.id.com_ralbetec_edit_amount);
			editAmount.setVisibility(View.VISIBLE);
		} else if (amounts.length == 1) {
			TextView textAmount = (TextView) findViewById(R.id.com_ralbetec_text_amount);
			textAmount.setVisibility(View.VISIBLE);
			textAmount.setText(String.valueOf(amounts[0]));
		} else {
			List<String> listAmount = new ArrayList<String>();
			for (double amount : amounts) {
				listAmount.add(String.valueOf(amount));
			}
			// showChoices puts a prompt at position 0, so spinner position p maps to amounts[p -
			// 1].
			spnAmount = showChoices(R.string.com_ralbetec_select_amount, listAmount);
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.com_ralbetec_btn_back) {
			finish();
			return;
		}
		// 0 marks "no valid amount". Every path that fails to set one ends at the check below.
		double amount = 0;
		if (editAmount != null) {
			try {
				// For example "12.5" gives 12.5. "abc" throws and leaves 0. "-3" parses but is
				// refused below.
				amount = Double.parseDouble(editAmount.getText().toString());
			} catch (NumberFormatException e) {
				// amount stays 0 and is rejected below
			}
		} else if (spnAmount == null) {
			amount = amounts[0];
		} else if (spnAmount.getSelectedItemPosition() > 0) {
			// For amounts {5.0, 10.0}, position 2 gives amounts[1] = 10.0. Position 0, the prompt,
			// leaves amount at 0.
			amount = amounts[spnAmount.getSelectedItemPosition() - 1];
		}
		// Zero and negative amounts are refused without calling the server.
		if (amount <= 0) {
			Toast.makeText(this, R.string.com_ralbetec_invalid_amount, Toast.LENGTH_SHORT).show();
			return;
		}

		dialog.show();
		RalbetecPaymentBackground.getInstance().makePaypalPayment(amount, data.getString("noticeUrl"),
				data.getString("state"), data.getString("target"), new PaypalPaymentCallback() {

					@Override
					public void onPaypalPaymentSuccess(PaypalPaymentResult order) {
						dialog.dismiss();
						Intent intent = new Intent(PaypalPaymentActivity.this, PaymentActivity.class);
						// Building the BigDecimal from the string keeps the decimal text. For 0.1,
						// new BigDecimal(0.1) would carry the binary expansion, while "0.1" stays
						// exact.
						intent.putExtra(PaymentActivity.EXTRA_PAYMENT, new PayPalPayment(new BigDecimal(String
								.valueOf(order.getAmount())), order.getCurrencyCode(), order.getItemName(),
								order.getBusiness()));
						// PayPal's outcome comes back to onActivityResult under
						// PAYPAL_REQUEST_CODE.
						startActivityForResult(intent, PAYPAL_REQUEST_CODE);
					}

					@Override
					public void onPaypalPaymentError(String message) {
						dialog.dismiss();
						am.showPositiveDialog(getString(R.string.com_ralbetec_error), message, null);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (requestCode != PAYPAL_REQUEST_CODE) {
			return;
		}
		// On cancel the screen stays open, so the user can try again.
		if (resultCode != RESULT_OK) {
			Toast.makeText(this, R.string.com_ralbetec_payment_cancelled, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent confirm = new Intent(this, ConfirmPaypalPaymentActivity.class);
		Bundle b = new Bundle();
		// The confirmation travels under "paypal". The confirming screen receives its inputs only
		// through these extras.
		b.putParcelable("paypal", result.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION));
		// These keys are copied so the confirming screen can reach the server and report with the
		// same state, target and notice URL.
		for (String key : new String[] {"state", "target", "noticeUrl", "api_key", "sandbox_api_key"}) {
			b.putString(key, data.getString(key));
		}
		confirm.putExtras(b);
		startActivity(confirm);
		// Finishing means Back from the confirmation screen does not return here.
		finish();
	}
}
