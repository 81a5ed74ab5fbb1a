/*
 * Sells one Google Play product and has the payment server confirm the purchase. onCreate binds
 * the shared RalbetecPayment to this screen and shows either the single item's name or a spinner
 * of item names. onClick gets a buy intent for the chosen product and launches it.
 * onActivityResult passes the returned purchase data and signature to confirmPayment. The
 * TransactionStatusCallback methods then close the progress dialog and show the success or error
 * dialog.
 */
package com.ralbetec.payment;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.InAppBillingService;
import com.ralbetec.payment.callback.TransactionStatusCallback;
import com.ralbetec.payment.commons.RalbetecAction;
import com.ralbetec.payment.model.InAppPurchaseItem;
import com.ralbetec.payment.model.ListInAppPurchaseItem;
import com.ralbetec.payment.model.TransactionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Buys one Google Play product (shown, or picked from a list) and has the payment server confirm
 * the purchase.
 */
public class GooglePaymentActivity extends HeaderActivity implements TransactionStatusCallback {
	private static final int BUY_REQUEST_CODE = 20;
	private List<InAppPurchaseItem> items;
	private Spinner spnItem;
	private ProgressDialog dialog;
	private RalbetecPayment ap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ap = RalbetecPayment.getInstance();
		// This rebinds the singleton to this activity and the keys from the extras. It has to
		// happen before confirmPayment in onActivityResult uses it.
		ap.setContext(this, data.getString("api_key"), data.getString("sandbox_api_key"));
		showHeader(data.getString("desc"));

		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.com_ralbetec_wait_payment));

		// "amount" is 1 for one item and 0 for a list.
		if (data.getInt("amount") == 1) {
			// The single item is wrapped in a list so onClick can always index items with position
			// - 1.
			items = Collections.singletonList((InAppPurchaseItem) data.getSerializable("inapp_purchase_item"));
			TextView textItem = (TextView) findViewById(R.id.com_ralbetec_text_amount);
			textItem.setVisibility(View.VISIBLE);
			textItem.setText(items.get(0).getName());
		} else {
			items = ((ListInAppPurchaseItem) data.getSerializable("inapp_purchase_item")).getItems();
			// The names go into a separate list because showChoices inserts a prompt at index 0.
			// Spinner position p then maps to items.get(p - 1), while items keeps its own order.
			List<String> names = new ArrayList<String>();
			for (InAppPurchaseItem item : items) {
				names.add(item.getName());
			}
			spnItem = showChoices(R.string.com_ralbetec_select_item, names);
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.com_ralbetec_btn_back) {
			finish();
			return;
		}
		// With no spinner there is one item, so position 1 selects items.get(0). Position 0 on a
		// spinner is the prompt, which is refused below.
		int position = spnItem == null ? 1 : spnItem.getSelectedItemPosition();
		if (position == 0) {
			Toast.makeText(this, R.string.com_ralbetec_select_item, Toast.LENGTH_SHORT).show();
			return;
		}
		Bundle buy = new InAppBillingService(this).getBuyIntent(3, getPackageName(),
				items.get(position - 1).getProductId(), "inapp", data.getString("state"));
		PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
		try {
			// The outcome returns to onActivityResult under BUY_REQUEST_CODE.
			startIntentSenderForResult(buyIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			onTransactionError(getString(R.string.com_ralbetec_payment_error));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (requestCode != BUY_REQUEST_CODE) {
			return;
		}
		// A result other than RESULT_OK, or a missing (-1) or nonzero RESPONSE_CODE, counts as
		// cancelled. The short-circuit means getIntExtra is never called when resultCode is not
		// RESULT_OK.
		if (resultCode != RESULT_OK || result.getIntExtra("RESPONSE_CODE", -1) != 0) {
			onTransactionError(getString(R.string.com_ralbetec_payment_cancelled));
			return;
		}
		// The dialog stays up until one of the two callbacks below dismisses it.
		dialog.show();
		ap.confirmPayment("google", result.getStringExtra("INAPP_PURCHASE_DATA"),
				result.getStringExtra("INAPP_DATA_SIGNATURE"), data.getString("state"), data.getString("target"),
				data.getString("noticeUrl"), this);
	}

	@Override
	public void onTransactionSuccess(TransactionResult result) {
		dialog.dismiss();
		showSuccess(result, RalbetecAction.GOOGLE_PAYMENT_SUCCESS_ACTION);
	}

	@Override
	public void onTransactionError(String message) {
		// This is also reached from onClick before the dialog was shown. Dismissing a dialog that
		// is not showing does nothing.
		dialog.dismiss();
		am.showPositiveDialog(getString(R.string.com_ralbetec_error), message, null);
	}
}
