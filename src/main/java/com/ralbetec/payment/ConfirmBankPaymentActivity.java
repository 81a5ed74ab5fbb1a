/*
 * Shows the confirmation screen for a bank transfer. It reads the bank payment result and its
 * options from the launching intent and picks one bank URL. It then either shows that URL in a
 * text view, shortened when the shorten call succeeds, or opens it in another app right away. When
 * the user taps confirm, the transaction status is looked up by id through the shared
 * RalbetecPayment singleton. A success dialog follows, and dismissing it broadcasts the result
 * within this app's package and closes the screen.
 */
package com.ralbetec.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbetec.payment.callback.ShortenUrlCallback;
import com.ralbetec.payment.callback.TransactionStatusCallback;
import com.ralbetec.payment.commons.AlertDialogManager;
import com.ralbetec.payment.commons.Constants;
import com.ralbetec.payment.commons.RalbetecAction;
import com.ralbetec.payment.commons.Util;
import com.ralbetec.payment.model.BankPaymentResult;
import com.ralbetec.payment.model.TransactionResult;

public class ConfirmBankPaymentActivity extends Activity {
	private TextView textUrl;
	private BankPaymentResult data;
	private RalbetecPayment ap;
	/**
	 * Taken from the "shortUrl" extra: true keeps the user here with a visible link, false hands
	 * the URL to another app at once.
	 */
	private boolean isShortUrl;
	private TextView dummy;
	/**
	 * Set once in onCreate from the chosen bank option; the shorten error callback falls back to
	 * it.
	 */
	private String bankUrl;
	private String apiKey;
	private String sandboxApiKey;
	private AlertDialogManager am;
	private ProgressDialog pDialog;
	private ImageView appIcon;
	private SharedPreferences pref;
	private String lang;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		pref = getSharedPreferences(Constants.RALBETEC_PREF, MODE_PRIVATE);
		lang = pref.getString(Constants.RALBETEC_LANG, "en");
		// Runs before setContentView, so any language change it makes is in place when the layout
		// is inflated.
		Util.setLanguage(this, lang);
		setContentView(R.layout.com_ralbetec_activity_confirm_bank);
		ap = RalbetecPayment.getInstance();
		
		appIcon = (ImageView) findViewById(R.id.com_ralbetec_app_icon);
		appIcon.setBackgroundDrawable(Util.getAppIcon(this));
		
		textUrl = (TextView) findViewById(R.id.com_ralbetec_short_url);
		dummy = (TextView) findViewById(R.id.com_ralbetec_dummy);
		
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.com_ralbetec_wait_payment));
		
		am = new AlertDialogManager(this);
		
		Bundle bundle = getIntent().getExtras();
		data = (BankPaymentResult) bundle.getSerializable("bankResult");
		isShortUrl = bundle.getBoolean("shortUrl");
		apiKey = bundle.getString("api_key");
		sandboxApiKey = bundle.getString("sandbox_api_key");
		// The singleton is bound to this activity and the extras' keys before shortenUrl or
		// checkTransactionStatus is called below.
		ap.setContext(this, apiKey, sandboxApiKey);
		int option = bundle.getInt("option");
		
		// Option 1 prefers the smartlink URL, otherwise the onepay URL is used
		if (option == 1) {
			// Example: with options listed as [onepay, smartlink], option 1 finds onepay at index
			// 0 and takes index 1's smartlink URL, while any other option value takes index 0's
			// onepay URL.
			String bank = data.getBankOptions().get(0).getBank();
			if (bank.equalsIgnoreCase("smartlink")) {
				bankUrl = data.getBankOptions().get(0).getUrl();
			}
			else {
				bankUrl = data.getBankOptions().get(1).getUrl();
			}
		}
		else {
			String bank = data.getBankOptions().get(0).getBank();
			if (bank.equalsIgnoreCase("onepay")) {
				bankUrl = data.getBankOptions().get(0).getUrl();
			}
			else {
				bankUrl = data.getBankOptions().get(1).getUrl();
			}
		}

		if (isShortUrl) {
			textUrl.setVisibility(View.VISIBLE);
			dummy.setVisibility(View.VISIBLE);
			ap.shortenUrl(bankUrl, new ShortenUrlCallback() {
				
				@Override
				public void success(String url) {					
					textUrl.setText(url);
				}
				
				@Override
				public void error() {
					// the bank page's own link, unshortened
					textUrl.setText(bankUrl);
				}
			});
		}
		else {
			textUrl.setVisibility(View.GONE);
			dummy.setVisibility(View.GONE);
			// The bank page opens in whichever app handles ACTION_VIEW, and this activity stays
			// underneath so the user can return and confirm.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(bankUrl));
			startActivity(intent);
		}
		
		Button btnConfirm = (Button) findViewById(R.id.com_ralbetec_btn_confirm_bank);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lookup uses the transaction id from the bank result passed in the intent,
				// not anything typed on this screen.
				ap.checkTransactionStatus(data.getTransactionId(), new TransactionStatusCallback() {
					
					@Override
					public void onTransactionSuccess(final TransactionResult result) {
						am.showPositiveDialog(getResources().getString(R.string.com_ralbetec_congrats), 
								String.format(getResources().getString(R.string.com_ralbetec_pay_success), String.valueOf(result.getAmount()), result.getTransactionId()), 
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// The broadcast is limited to this app's package. The copy
										// sent with the bank-specific action carries the same
										// "result" extra, so receivers can listen for every
										// payment or for bank payments only.
										Intent data = new Intent(RalbetecAction.PAYMENT_SUCCESS_ACTION);
										data.setPackage(getPackageName());
										Bundle resultBundle = new Bundle();
										resultBundle.putSerializable("result", result);
										data.putExtras(resultBundle);
										sendBroadcast(data);
										sendBroadcast(new Intent(data).setAction(RalbetecAction.BANK_PAYMENT_SUCCESS_ACTION));
										finish();
									}
								});
					}
					
					@Override
					public void onTransactionError(String message) {
						// The message is shown as given and the screen stays open, so the user can
						// tap confirm again.
						Toast.makeText(ConfirmBankPaymentActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		
	}

	@Override
	public void onBackPressed() {
		// Only the positive button leaves the screen; the negative button just closes the dialog.
		am.showButtonsDialog(R.string.com_ralbetec_confirm_back, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						ConfirmBankPaymentActivity.super.onBackPressed();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialogInterface.dismiss();
						break;
				}
			}
		});
	}

}
