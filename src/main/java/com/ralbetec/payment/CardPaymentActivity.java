/*
 * The layout offers a card type spinner, serial and code fields and a pay button. onCreate applies
 * the saved language, reads the launch extras and API keys, and builds a form that requires both
 * fields to be non-empty. Pay validates the form, maps the card type position to a vendor name,
 * and calls makeCardPayment once the user confirms. Success shows a dialog; its OK button
 * broadcasts the result under two actions and finishes. Errors show an alert, and changing
 * language relaunches the activity as in the bank screen.
 */
package com.ralbetec.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralbetec.payment.callback.CardPaymentCallback;
import com.ralbetec.payment.commons.AlertDialogManager;
import com.ralbetec.payment.commons.Constants;
import com.ralbetec.payment.commons.RalbetecAction;
import com.ralbetec.payment.commons.Util;
import com.ralbetec.payment.core.RalbetecPaymentBackground;
import com.ralbetec.payment.core.RalbetecPaymentException;
import com.ralbetec.payment.model.TransactionResult;
import com.ralbetec.payment.validator.Form;
import com.ralbetec.payment.validator.Validate;
import com.ralbetec.payment.validator.validator.NotEmptyValidator;
import com.ralbetec.payment.widget.LanguageSpinnerAdapter;
import com.ralbetec.payment.widget.LanguageSpinnerAdapter.RalbetecLanguage;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes a prepaid card serial and code, asks the user to confirm, then submits through
 * RalbetecPaymentBackground. The activity is its own payment callback.
 */
public class CardPaymentActivity extends Activity implements OnClickListener, CardPaymentCallback,
		OnItemSelectedListener {

	private Spinner spnCardType;
	private EditText editCardSerial, editCardCode;
	private Button btnConfirm;
	/**
	 * Created anew on each confirmation; both callbacks dismiss it.
	 */
	private ProgressDialog pDialog;
	/**
	 * Holds the not-empty checks for serial and code; onClick runs it before showing the confirm
	 * dialog.
	 */
	private Form form;
	private RalbetecPaymentBackground bg;
	private AlertDialogManager am;
	private TextView textDesc;
	private String state;
	private String target;
	private String noticeUrl;
	private String title;
	private String desc;
	/**
	 * INFO_OPENED means the description is shown and INFO_CLOSED hidden. Each tap on the info button
	 * flips it.
	 */
	private int infoState = Constants.INFO_OPENED;
	private String lang;
	private SharedPreferences pref;
	private LanguageSpinnerAdapter langAdapter;
	private String apiKey, sandboxApiKey;
	private ImageView appIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The language is applied before setContentView so the layout inflates localized; it falls
		// back to "en".
		pref = getSharedPreferences(Constants.RALBETEC_PREF, Context.MODE_PRIVATE);
		lang = pref.getString(Constants.RALBETEC_LANG, "en");
		Util.setLanguage(this, lang);
		setContentView(R.layout.com_ralbetec_activity_card);

		Bundle b = getIntent().getExtras();
		state = b.getString("state");
		target = b.getString("target");
		noticeUrl = b.getString("noticeUrl");
		title = b.getString("title");
		desc = b.getString("desc");

		setTitle(title);

		apiKey = b.getString("api_key");
		sandboxApiKey = b.getString("sandbox_api_key");
		bg = RalbetecPaymentBackground.getInstance().init(this, apiKey, sandboxApiKey);
		// One dialog manager serves the confirm, success and error dialogs.
		am = new AlertDialogManager(this);

		spnCardType = (Spinner) findViewById(R.id.com_ralbetec_spn_card);
		editCardSerial = (EditText) findViewById(R.id.com_ralbetec_edit_card_serial);
		editCardCode = (EditText) findViewById(R.id.com_ralbetec_edit_card_code);
		btnConfirm = (Button) findViewById(R.id.com_ralbetec_btn_pay);
		appIcon = (ImageView) findViewById(R.id.com_ralbetec_app_icon);

		appIcon.setBackgroundDrawable(Util.getAppIcon(this));

		btnConfirm.setOnClickListener(this);

		ArrayAdapter<String> cardArrayAdapter = new ArrayAdapter<String>(this, R.layout.com_ralbetec_simple_spinner_item,
				getResources().getStringArray(R.array.com_ralbetec_card_type));
		cardArrayAdapter.setDropDownViewResource(R.layout.com_ralbetec_simple_spinner_dropdown_item);
		spnCardType.setAdapter(cardArrayAdapter);

		// info
		if (!TextUtils.isEmpty(desc)) {
			// The info panel is wired only when a description was passed.
			View info = findViewById(R.id.com_ralbetec_layout_info);

			RelativeLayout btnInfo = (RelativeLayout) info.findViewById(R.id.com_ralbetec_btn_show_info);
			final ImageView triangle = (ImageView) info.findViewById(R.id.com_ralbetec_triangle);
			textDesc = (TextView) info.findViewById(R.id.com_ralbetec_text_desc);
			textDesc.setText(desc);

			btnInfo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The first tap finds INFO_OPENED, so it hides the description.
					if (infoState == Constants.INFO_CLOSED) {
						triangle.setImageResource(R.drawable.com_ralbetec_ic_down);
						textDesc.setVisibility(RelativeLayout.VISIBLE);
						infoState = Constants.INFO_OPENED;
					} else {
						triangle.setImageResource(R.drawable.com_ralbetec_ic_triangle);
						textDesc.setVisibility(RelativeLayout.GONE);
						infoState = Constants.INFO_CLOSED;
					}
				}
			});
		}

		// language
		View logo = findViewById(R.id.com_ralbetec_logo);
		Spinner spnLang = (Spinner) logo.findViewById(R.id.com_ralbetec_spn_lang);
		List<RalbetecLanguage> langs = new ArrayList<RalbetecLanguage>();
		langs.add(new RalbetecLanguage(getString(R.string.com_ralbetec_lang_en), R.drawable.ic_flag_us));
		langs.add(new RalbetecLanguage(getString(R.string.com_ralbetec_lang_vn), R.drawable.ic_flag_vn));
		langAdapter = new LanguageSpinnerAdapter(this, R.layout.com_ralbetec_icon_spinner_item, langs);

		spnLang.setAdapter(langAdapter);
		if (TextUtils.equals(lang, "en")) {
			spnLang.setSelection(0);
		} else if (TextUtils.equals(lang, "vi")) {
			spnLang.setSelection(1);
		}

		// Attached after the preselection; onItemSelected skips the first callback because it
		// matches lang.
		spnLang.setOnItemSelectedListener(this);

		// Each field gets a single NotEmptyValidator; form.validate in onClick runs both.
		form = new Form();
		Validate validate = new Validate(editCardSerial);
		validate.addValidator(new NotEmptyValidator(this));

		Validate validateCode = new Validate(editCardCode);
		validateCode.addValidator(new NotEmptyValidator(this));

		form.addValidates(validate);
		form.addValidates(validateCode);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.com_ralbetec_btn_back) {
			finish();
		} else {
			// If validation fails, no dialog is shown and no payment is started.
			if (form.validate()) {
				am.showButtonsDialog(R.string.com_ralbetec_confirm_card, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The vendor is worked out before the button is checked, so it is also
						// computed when the user cancels.
						String vendorStr = "";

						// Positions must follow the order of the com_ralbetec_card_type array. Any
						// other position leaves vendorStr empty.
						switch (spnCardType.getSelectedItemPosition()) {
						case 0:
							vendorStr = "vinaphone";
							break;
						case 1:
							vendorStr = "mobifone";
							break;
						case 2:
							vendorStr = "viettel";
							break;
						case 3:
							vendorStr = "fpt";
							break;
						case 4:
							vendorStr = "mega";
							break;
						}

						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// show progressDialog
							pDialog = new ProgressDialog(CardPaymentActivity.this);
							pDialog.setMessage(getString(R.string.com_ralbetec_loading));
							pDialog.show();

							try {
								// This activity is passed as the callback, so the result arrives
								// in onCardPaymentSuccess or onCardPaymentError.
								bg.makeCardPayment(editCardSerial.getText().toString(),
										editCardCode.getText().toString(), vendorStr, noticeUrl, state, target,
										CardPaymentActivity.this);
							} catch (RalbetecPaymentException e) {
								e.printStackTrace();
								// An exception thrown by the call itself goes down the same error
								// path, which also dismisses the progress dialog.
								onCardPaymentError(e.getMessage());
							}
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						}
					}
				});
			}
		}
	}

	@Override
	public void onCardPaymentSuccess(final TransactionResult result) {
		pDialog.dismiss();
		// The message is formatted with the paid amount and the transaction id taken from the
		// result.
		am.showPositiveDialog(getResources().getString(R.string.com_ralbetec_congrats), String.format(getResources()
				.getString(R.string.com_ralbetec_pay_success), String.valueOf(result.getAmount()),
				result.getTransactionId()), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				Intent data = new Intent(RalbetecAction.PAYMENT_SUCCESS_ACTION);
				// setPackage limits delivery to receivers inside this app's own package.
				data.setPackage(getPackageName());
				Bundle bundle = new Bundle();
				bundle.putSerializable("result", result);
				data.putExtras(bundle);
				sendBroadcast(data);
				// The copy keeps the package and extras and changes only the action, so general
				// and card-specific listeners both get the same result.
				sendBroadcast(new Intent(data).setAction(RalbetecAction.CARD_PAYMENT_SUCCESS_ACTION));

				// The activity ends only after the user acknowledges the success dialog.
				finish();
			}
		});
	}

	@Override
	public void onCardPaymentError(String message) {
		pDialog.dismiss();
		// A null listener means the dialog just closes and the user stays on the form.
		am.showPositiveDialog(getResources().getString(R.string.com_ralbetec_error), message, null);
	}

	/**
	 * Position 0 means "en" and 1 means "vi". Picking the current language returns early;
	 * otherwise the code is committed synchronously, applied, and the activity relaunches with its
	 * own intent.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		SharedPreferences.Editor editor = pref.edit();

		if (TextUtils.equals(lang, "en") && position == 0) {
			return;
		} else if (TextUtils.equals(lang, "vi") && position == 1) {
			return;
		}

		switch (position) {
		case 0:
			editor.putString(Constants.RALBETEC_LANG, "en");
			editor.commit();
			Util.setLanguage(this, "en");
			Intent intent = getIntent();
			startActivity(intent);
			finish();
			break;
		case 1:
			editor.putString(Constants.RALBETEC_LANG, "vi");
			editor.commit();
			Util.setLanguage(this, "vi");
			intent = getIntent();
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}
}
