/*
 * Shows the amount or amounts passed in, asks the server for an SMS payment of the chosen one,
 * then displays the message text and target number it returns, and finally asks for the
 * transaction's status when the user confirms. Two clicks in order tie this together: the payment
 * click stores transactionId in its success callback and makes the confirm button visible, and the
 * confirm click reads that field.
 */
package com.ralbetec.payment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbetec.payment.callback.SMSPaymentCallback;
import com.ralbetec.payment.callback.TransactionStatusCallback;
import com.ralbetec.payment.commons.RalbetecAction;
import com.ralbetec.payment.core.RalbetecPaymentBackground;
import com.ralbetec.payment.model.SMSPaymentResult;
import com.ralbetec.payment.model.TransactionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * SMS payment for a device that cannot send SMS, or for a list of amounts: shows the message to
 * send and the number to send it to, so that any phone can pay, then checks the status.
 */
public class SMSPaymentActivity extends HeaderActivity {
	private int[] amounts;
	private Spinner spnAmount;
	private TextView textSms;
	private ProgressDialog dialog;
	private RalbetecPayment ap;
	private String transactionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The array's length picks the layout below; with exactly one amount no spinner is built,
		// so spnAmount stays null, which onClick relies on.
		amounts = data.getIntArray("listAmount");
		ap = RalbetecPayment.getInstance();
		ap.setContext(this, data.getString("api_key"), data.getString("sandbox_api_key"));
		showHeader(data.getString("description"));

		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.com_ralbetec_loading));
		textSms = (TextView) findViewById(R.id.com_ralbetec_text_sms);

		if (amounts.length == 1) {
			TextView textAmount = (TextView) findViewById(R.id.com_ralbetec_text_amount);
			textAmount.setVisibility(View.VISIBLE);
			textAmount.setText(String.format(getString(R.string.com_ralbetec_pay_bank_amount), amounts[0]));
		} else {
			List<String> listAmount = new ArrayList<String>();
			for (int amount : amounts) {
				listAmount.add(amount + " VND");
			}
			// The spinner's item at index i+1 stands for amounts[i], because index 0 is taken by
			// the prompt.
			spnAmount = showChoices(R.string.com_ralbetec_select_amount, listAmount);
		}
	}

	/**
	 * Dispatches on the view id: back closes, confirm checks the status, and any other id starts a
	 * payment.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.com_ralbetec_btn_back) {
			finish();
		} else if (id == R.id.com_ralbetec_btn_confirm) {
			// Uses the id stored by onSMSSuccess; results arrive through the callback, and an
			// error is only toasted.
			ap.checkTransactionStatus(transactionId, new TransactionStatusCallback() {

				@Override
				public void onTransactionSuccess(TransactionResult result) {
					showSuccess(result, RalbetecAction.SMS_PAYMENT_SUCCESS_ACTION);
				}

				@Override
				public void onTransactionError(String message) {
					Toast.makeText(SMSPaymentActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// Position 0 of the list is the prompt.
			int position = spnAmount == null ? 1 : spnAmount.getSelectedItemPosition();
			if (position == 0) {
				Toast.makeText(this, R.string.com_ralbetec_invalid_amount, Toast.LENGTH_SHORT).show();
				return;
			}
			dialog.show();
			// With amounts {10000, 20000}, picking spinner item 2 sends amounts[1] = 20000; with a
			// single amount the position is forced to 1, so amounts[0] is sent.
			RalbetecPaymentBackground.getInstance().makeSMSPayment(amounts[position - 1], data.getString("state"),
					data.getString("target"), data.getString("noticeUrl"),
					new SMSPaymentCallback() {

						@Override
						public void onSMSSuccess(SMSPaymentResult result) {
							// Both callbacks dismiss the dialog shown just before the request.
							dialog.dismiss();
							transactionId = result.getTransactionId();
							// Only the chosen amount was handed to parseSMS, so the options list
							// holds just entries priced at that amount and the first one is shown.
							SMSPaymentResult.SMSOption option = result.getSmsOptions().get(0);
							textSms.setText(String.format(getString(R.string.com_ralbetec_send_sms),
									option.getSyntax(), option.getSendNumber()));
							findViewById(R.id.com_ralbetec_btn_confirm).setVisibility(View.VISIBLE);
						}

						@Override
						public void onSMSError(String message) {
							dialog.dismiss();
							am.showPositiveDialog(getString(R.string.com_ralbetec_error), message, null);
						}
					});
		}
	}
}
