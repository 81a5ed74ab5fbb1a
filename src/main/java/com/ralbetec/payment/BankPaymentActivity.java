/*
 * Lets the user pay by bank transfer for an amount that is typed in, fixed, or picked from a list,
 * chosen by how many values the "amount" extra holds. onCreate applies the saved language, reads
 * the launch extras and API keys, inflates one of three layouts and fills the bank, amount and
 * language spinners. Changing language saves the choice and relaunches the activity with its own
 * intent. Both pay buttons check the bank, work out the amount, call makeBankPayment and on
 * success open ConfirmBankPaymentActivity; they differ only in the shortUrl flag and in an extra
 * toast for an empty typed amount.
 */
package com.ralbetec.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbetec.payment.callback.BankPaymentCallback;
import com.ralbetec.payment.commons.AlertDialogManager;
import com.ralbetec.payment.commons.Constants;
import com.ralbetec.payment.commons.Util;
import com.ralbetec.payment.core.RalbetecPaymentBackground;
import com.ralbetec.payment.model.BankPaymentResult;
import com.ralbetec.payment.widget.RalbetecButton;
import com.ralbetec.payment.widget.LanguageSpinnerAdapter;
import com.ralbetec.payment.widget.LanguageSpinnerAdapter.RalbetecLanguage;

import java.util.ArrayList;
import java.util.List;

public class BankPaymentActivity extends Activity implements OnClickListener, OnItemSelectedListener {

	/**
	 * Layout variant picked in onCreate from the length of amounts; only the ordinal is stored, in
	 * bankPaymentType.
	 */
	private enum BankPaymentType {
		NO_AMOUNT, ONE_AMOUNT, LIST_AMOUNT
	}

	private EditText editAmount;
	private TextView textDesc, textAmount;
	private RalbetecButton btnPayMobile, btnPayOther;
	private Spinner spnBank, spnAmount;
	private ProgressDialog dialog;
	private RalbetecPaymentBackground bg;
	private AlertDialogManager am;
	/**
	 * Preset amounts from the "amount" extra. In the list layout, spinner position p maps to
	 * amounts[p - 1] because position 0 is a prompt row.
	 */
	private int[] amounts;
	/**
	 * INFO_OPENED means the description is shown and INFO_CLOSED hidden. Each tap on the info button
	 * flips it.
	 */
	private int infoState = Constants.INFO_OPENED;
	/**
	 * Ordinal of BankPaymentType. It tells which one of editAmount, textAmount or spnAmount was
	 * bound in onCreate; the other two stay null.
	 */
	private int bankPaymentType;
	private String noticeUrl;
	private String desc;
	private String state;
	private String target;
	private String lang;
	private SharedPreferences pref;
	private LanguageSpinnerAdapter langAdapter;
	private String apiKey, sandboxApiKey;
	private ImageView appIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The saved language is applied before setContentView so the chosen layout inflates with
		// localized strings; "en" is the default when nothing is saved.
		pref = getSharedPreferences(Constants.RALBETEC_PREF, Context.MODE_PRIVATE);
		lang = pref.getString(Constants.RALBETEC_LANG, "en");
		Util.setLanguage(this, lang);

		Bundle data = getIntent().getExtras();
		// Its length selects the layout below: 0 gives a free entry field, 1 a fixed amount, 2 or
		// more a spinner.
		amounts = data.getIntArray("amount");
		apiKey = data.getString("api_key");
		sandboxApiKey = data.getString("sandbox_api_key");
		// The returned object is kept in bg and later used for makeBankPayment with these keys.
		bg = RalbetecPaymentBackground.getInstance().init(this, apiKey, sandboxApiKey);
		dialog = new ProgressDialog(BankPaymentActivity.this);
		dialog.setMessage(getString(R.string.com_ralbetec_loading));

		if (amounts.length == 0) {
			bankPaymentType = BankPaymentType.NO_AMOUNT.ordinal();
			setContentView(R.layout.com_ralbetec_activity_bank_no_amount);
			editAmount = (EditText) findViewById(R.id.com_ralbetec_edit_amount);
		} else if (amounts.length == 1) {
			bankPaymentType = BankPaymentType.ONE_AMOUNT.ordinal();
			setContentView(R.layout.com_ralbetec_activity_bank_one_amount);
			textAmount = (TextView) findViewById(R.id.com_ralbetec_text_amount);
			textAmount.setText(String.format(getString(R.string.com_ralbetec_pay_bank_amount), String.valueOf(amounts[0])));
		} else {
			bankPaymentType = BankPaymentType.LIST_AMOUNT.ordinal();
			setContentView(R.layout.com_ralbetec_activity_bank_list_amount);
			spnAmount = (Spinner) findViewById(R.id.com_ralbetec_spn_amount);

			List<String> listAmount = new ArrayList<String>();
			// The prompt row shifts every amount down by one. Example: amounts {10000, 20000}
			// gives rows prompt, "10000 VND", "20000 VND"; picking position 2 pays amounts[1] =
			// 20000.
			listAmount.add(getString(R.string.com_ralbetec_select_amount));

			for (int i = 0; i < amounts.length; i++) {
				listAmount.add(amounts[i] + " VND");
			}

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
					R.layout.com_ralbetec_simple_spinner_item, listAmount);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.com_ralbetec_simple_spinner_dropdown_item);

			spnAmount.setAdapter(spinnerArrayAdapter);
		}

		appIcon = (ImageView) findViewById(R.id.com_ralbetec_app_icon);
		appIcon.setBackgroundDrawable(Util.getAppIcon(this));

		spnBank = (Spinner) findViewById(R.id.com_ralbetec_spn_bank);
		// Bank names come from a resource array; onClick treats position 0 as no bank chosen and
		// blocks payment with a toast.
		ArrayAdapter<String> bankArrayAdapter = new ArrayAdapter<String>(this, R.layout.com_ralbetec_simple_spinner_item,
				getResources().getStringArray(R.array.com_ralbetec_banks));
		bankArrayAdapter.setDropDownViewResource(R.layout.com_ralbetec_simple_spinner_dropdown_item);
		spnBank.setAdapter(bankArrayAdapter);

		setTitle(data.getString("title"));
		desc = data.getString("desc");
		state = data.getString("state");
		target = data.getString("target");
		noticeUrl = data.getString("noticeUrl");

		// set info
		if (!TextUtils.isEmpty(desc)) {
			// The info panel gets its listener only when a description was passed; without one the
			// toggle stays unwired.
			View info = findViewById(R.id.com_ralbetec_layout_info);

			RelativeLayout btnInfo = (RelativeLayout) info.findViewById(R.id.com_ralbetec_btn_show_info);
			final ImageView triangle = (ImageView) info.findViewById(R.id.com_ralbetec_triangle);
			textDesc = (TextView) info.findViewById(R.id.com_ralbetec_text_desc);
			textDesc.setText(desc);

			btnInfo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The first tap finds INFO_OPENED, so it hides the description and switches
					// the icon to the triangle.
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

		View logo = findViewById(R.id.com_ralbetec_logo);
		Spinner spnLang = (Spinner) logo.findViewById(R.id.com_ralbetec_spn_lang);
		List<RalbetecLanguage> langs = new ArrayList<RalbetecLanguage>();
		langs.add(new RalbetecLanguage(getString(R.string.com_ralbetec_lang_en), R.drawable.ic_flag_us));
		langs.add(new RalbetecLanguage(getString(R.string.com_ralbetec_lang_vn), R.drawable.ic_flag_vn));
		langAdapter = new LanguageSpinnerAdapter(this, R.layout.com_ralbetec_icon_spinner_item, langs);

		spnLang.setAdapter(langAdapter);
		// The saved language is preselected; any code other than "en" or "vi" leaves the spinner
		// at position 0.
		if (TextUtils.equals(lang, "en")) {
			spnLang.setSelection(0);
		} else if (TextUtils.equals(lang, "vi")) {
			spnLang.setSelection(1);
		}
		// The spinner reports its current selection once laid out; onItemSelected ignores it when
		// it matches lang, which stops the activity from relaunching in a loop.
		spnLang.setOnItemSelectedListener(this);

		btnPayMobile = (RalbetecButton) findViewById(R.id.com_ralbetec_pay_mobile);
		btnPayOther = (RalbetecButton) findViewById(R.id.com_ralbetec_pay_other);

		btnPayMobile.setOnClickListener(this);
		btnPayOther.setOnClickListener(this);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	/**
	 * Position 0 means "en" and 1 means "vi". Picking the current language returns early.
	 * Otherwise the code is saved, applied, and the activity relaunches with its own intent and
	 * finishes, so onCreate reads the same extras again in the new language. If lang held another
	 * code, the initial position 0 callback switches to English.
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
			// commit writes synchronously, so the relaunched onCreate reads the new value.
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
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.com_ralbetec_btn_back) {
			finish();
			return;
		}

		// Both pay buttons require a bank; the prompt at position 0 counts as none.
		if (spnBank.getSelectedItemPosition() == 0) {
			Toast.makeText(this, getString(R.string.com_ralbetec_please_select_bank), Toast.LENGTH_SHORT).show();
			return;
		}

		if (id == R.id.com_ralbetec_pay_mobile) {
			// 0 marks "no usable amount" and is rejected after the branch.
			int amount = 0;

			if (bankPaymentType == BankPaymentType.NO_AMOUNT.ordinal()) {
				String strAmount = editAmount.getText().toString();

				if (!TextUtils.isEmpty(strAmount)) {
					try {
						amount = Integer.valueOf(strAmount);
					} catch (NumberFormatException e) {
						// amount stays 0 and is rejected below
					}
				}
			} else if (bankPaymentType == BankPaymentType.ONE_AMOUNT.ordinal()) {
				amount = amounts[0];
			} else {
				if (spnAmount.getSelectedItemPosition() == 0) {
					amount = 0;
				} else {
					// Minus one skips the prompt row, as set up in onCreate.
					amount = amounts[spnAmount.getSelectedItemPosition() - 1];
				}
			}

			// Zero covers an empty field, text that does not parse as an int, and the prompt row
			// of the list.
			if (amount == 0) {
				Toast.makeText(this, R.string.com_ralbetec_invalid_amount, Toast.LENGTH_SHORT).show();
				return;
			}

			// The progress dialog stays up until one of the two callbacks dismisses it.
			dialog.show();

			bg.makeBankPayment(amount, noticeUrl, state, target, new BankPaymentCallback() {

				@Override
				public void onBankPaymentSuccess(BankPaymentResult result) {
					dialog.dismiss();

					Intent confirm = new Intent(BankPaymentActivity.this, ConfirmBankPaymentActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("bankResult", result);
					// The bank is read when the callback runs, so the position passed is the one
					// selected at that moment.
					b.putInt("option", spnBank.getSelectedItemPosition());
					// false marks a payment started by the mobile button; the other button sends
					// true.
					b.putBoolean("shortUrl", false);
					b.putString("api_key", apiKey);
					b.putString("sandbox_api_key", sandboxApiKey);
					confirm.putExtras(b);
					startActivity(confirm);
				}

				@Override
				public void onBankPaymentError(String message) {
					dialog.dismiss();

					// A new AlertDialogManager is made for each error, to show the message
					// returned by the payment call.
					am = new AlertDialogManager(BankPaymentActivity.this);
					am.showPositiveDialog(getString(R.string.com_ralbetec_error), message, null);
				}
			});
		} else if (id == R.id.com_ralbetec_pay_other) {
			// Same flow as the mobile button. With an empty field this branch shows the input
			// prompt toast, and because amount stays 0 the invalid-amount toast follows.
			int amount = 0;

			if (bankPaymentType == BankPaymentType.NO_AMOUNT.ordinal()) {
				String strAmount = editAmount.getText().toString();

				if (TextUtils.isEmpty(strAmount)) {
					Toast.makeText(this, getString(R.string.com_ralbetec_input_bank_amount), Toast.LENGTH_SHORT).show();
				} else {
					try {
						amount = Integer.valueOf(strAmount);
					} catch (NumberFormatException e) {
						// amount stays 0 and is rejected below
					}
				}
			} else if (bankPaymentType == BankPaymentType.ONE_AMOUNT.ordinal()) {
				amount = amounts[0];
			} else {
				if (spnAmount.getSelectedItemPosition() == 0) {
					amount = 0;
				} else {
					amount = amounts[spnAmount.getSelectedItemPosition() - 1];
				}
			}

			if (amount == 0) {
				Toast.makeText(this, R.string.com_ralbetec_invalid_amount, Toast.LENGTH_SHORT).show();
				return;
			}

			dialog.show();

			bg.makeBankPayment(amount, noticeUrl, state, target, new BankPaymentCallback() {

				@Override
				public void onBankPaymentSuccess(BankPaymentResult result) {
					dialog.dismiss();

					Intent confirm = new Intent(BankPaymentActivity.this, ConfirmBankPaymentActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("bankResult", result);
					b.putInt("option", spnBank.getSelectedItemPosition());
					// true marks a payment started by the other-bank button.
					b.putBoolean("shortUrl", true);
					b.putString("api_key", apiKey);
					b.putString("sandbox_api_key", sandboxApiKey);
					confirm.putExtras(b);
					startActivity(confirm);
				}

				@Override
				public void onBankPaymentError(String message) {
					dialog.dismiss();

					am = new AlertDialogManager(BankPaymentActivity.this);
					am.showPositiveDialog(getString(R.string.com_ralbetec_error), message, null);
				}
			});
		}
	}
}
