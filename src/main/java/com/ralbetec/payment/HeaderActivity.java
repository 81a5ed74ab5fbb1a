/*
 * Base screen for the payment activities, which all use one layout. onCreate removes the title bar
 * and applies the saved language, defaulting to "en". It then sets the layout and keeps the
 * launching intent's extras in data. Subclasses call super.onCreate first, then showHeader and
 * optionally showChoices. Choosing another language in the spinner saves it and restarts the
 * screen with the same intent. showSuccess shows the final dialog, broadcasts the result and
 * closes the screen.
 */
package com.ralbetec.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralbetec.payment.commons.AlertDialogManager;
import com.ralbetec.payment.commons.Constants;
import com.ralbetec.payment.commons.RalbetecAction;
import com.ralbetec.payment.commons.Util;
import com.ralbetec.payment.model.TransactionResult;
import com.ralbetec.payment.widget.LanguageSpinnerAdapter;
import com.ralbetec.payment.widget.LanguageSpinnerAdapter.RalbetecLanguage;

import java.util.ArrayList;
import java.util.List;

/**
 * The pieces that the SMS, PayPal and Google Play screens share with the card and bank screens:
 * no title, the saved language, app icon, language spinner, description panel, success dialog. The
 * three use one layout, and their extras are in data.
 */
public abstract class HeaderActivity extends Activity implements OnItemSelectedListener {
	protected AlertDialogManager am;
	protected Bundle data;
	private SharedPreferences pref;
	private String lang;
	/**
	 * The description starts visible. The info button flips this between the two states.
	 */
	private int infoState = Constants.INFO_OPENED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		pref = getSharedPreferences(Constants.RALBETEC_PREF, MODE_PRIVATE);
		lang = pref.getString(Constants.RALBETEC_LANG, "en");
		// The language is applied before setContentView, so the layout is inflated with it in
		// place.
		Util.setLanguage(this, lang);
		am = new AlertDialogManager(this);
		setContentView(R.layout.com_ralbetec_activity_pay);
		// Subclasses read all their inputs, such as keys, amounts and state, from these extras.
		data = getIntent().getExtras();
		setTitle(data.getString("title"));
	}

	/**
	 * Fills the header of the layout just set: app icon, description panel, language spinner.
	 */
	protected void showHeader(String desc) {
		// This uses views from the layout, so it can only be called after onCreate has set it.
		findViewById(R.id.com_ralbetec_app_icon).setBackgroundDrawable(Util.getAppIcon(this));

		final ImageView triangle = (ImageView) findViewById(R.id.com_ralbetec_triangle);
		final TextView textDesc = (TextView) findViewById(R.id.com_ralbetec_text_desc);
		textDesc.setText(desc);
		findViewById(R.id.com_ralbetec_btn_show_info).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click toggles the state. An opened panel becomes closed, with the
				// description gone and the triangle icon shown; the next click reopens it.
				infoState = infoState == Constants.INFO_OPENED ? Constants.INFO_CLOSED : Constants.INFO_OPENED;
				triangle.setImageResource(infoState == Constants.INFO_OPENED ? R.drawable.com_ralbetec_ic_down
						: R.drawable.com_ralbetec_ic_triangle);
				textDesc.setVisibility(infoState == Constants.INFO_OPENED ? View.VISIBLE : View.GONE);
			}
		});

		Spinner spnLang = (Spinner) findViewById(R.id.com_ralbetec_spn_lang);
		List<RalbetecLanguage> langs = new ArrayList<RalbetecLanguage>();
		langs.add(new RalbetecLanguage(getString(R.string.com_ralbetec_lang_en), R.drawable.ic_flag_us));
		langs.add(new RalbetecLanguage(getString(R.string.com_ralbetec_lang_vn), R.drawable.ic_flag_vn));
		spnLang.setAdapter(new LanguageSpinnerAdapter(this, R.layout.com_ralbetec_icon_spinner_item, langs));
		// Position 0 is English and 1 is Vietnamese. This mapping must match onItemSelected.
		spnLang.setSelection(TextUtils.equals(lang, "vi") ? 1 : 0);
		spnLang.setOnItemSelectedListener(this);
	}

	/**
	 * A spinner of the choices, with the prompt at position 0.
	 */
	protected Spinner showChoices(int promptRes, List<String> choices) {
		Spinner spinner = (Spinner) findViewById(R.id.com_ralbetec_spn_amount);
		spinner.setVisibility(View.VISIBLE);
		// The prompt is inserted into the caller's list, so the list must be mutable. Choice k
		// ends up at spinner position k + 1.
		choices.add(0, getString(promptRes));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.com_ralbetec_simple_spinner_item,
				choices);
		adapter.setDropDownViewResource(R.layout.com_ralbetec_simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return spinner;
	}

	/**
	 * The congratulations dialog; closing it broadcasts the generic and the method's success action
	 * with the result to the host app alone, and closes the screen.
	 */
	protected void showSuccess(final TransactionResult result, final String action) {
		// The message format gets the amount and the transaction id, in that order.
		am.showPositiveDialog(getString(R.string.com_ralbetec_congrats), String.format(
				getString(R.string.com_ralbetec_pay_success), result.getAmount(), result.getTransactionId()),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent data = new Intent(RalbetecAction.PAYMENT_SUCCESS_ACTION);
						// Setting the package limits delivery to the host app's own receivers.
						data.setPackage(getPackageName());
						data.putExtra("result", result);
						sendBroadcast(data);
						// The generic success action goes out first, then a copy of the same
						// intent with the method-specific action.
						sendBroadcast(new Intent(data).setAction(action));
						finish();
					}
				});
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		String chosen = position == 1 ? "vi" : "en";
		// A selection equal to the current language returns here, including the one set in
		// showHeader. Only a real change saves and restarts, so the restart cannot repeat.
		if (TextUtils.equals(lang, chosen)) {
			return;
		}
		// commit writes synchronously, so the restarted screen's onCreate reads the new language.
		pref.edit().putString(Constants.RALBETEC_LANG, chosen).commit();
		Util.setLanguage(this, chosen);
		// Reusing getIntent keeps all the extras. finish removes the old instance.
		startActivity(getIntent());
		finish();
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}
}
