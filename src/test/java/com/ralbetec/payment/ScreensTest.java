package com.ralbetec.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralbetec.payment.commons.JsonUtil;
import com.ralbetec.payment.core.RalbetecPaymentException;
import com.ralbetec.payment.model.BankPaymentResult;
import com.ralbetec.payment.model.SMSPaymentResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends PaymentTestBase {

	@Test
	public void cardScreenRefusesEmptyFields() {
		RalbetecPayment.getInstance().makeCardPayment("Gold", "desc", "", "s", "t");
		CardPaymentActivity card = started(host, CardPaymentActivity.class);
		((EditText) card.findViewById(R.id.com_ralbetec_edit_card_serial)).setText("123");
		click(card, R.id.com_ralbetec_btn_pay);
		assertNull(((EditText) card.findViewById(R.id.com_ralbetec_edit_card_serial)).getError());
		assertEquals("This field is required",
				((EditText) card.findViewById(R.id.com_ralbetec_edit_card_code)).getError().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cardScreenOpensInTheSavedLanguage() {
		host.getSharedPreferences("com.ralbetec.payment.pref", 0).edit()
				.putString("com.ralbetec.payment.lang", "vi").commit();
		RalbetecPayment.getInstance().makeCardPayment("Gold", "desc", "", "s", "t");
		CardPaymentActivity card = started(host, CardPaymentActivity.class);
		assertEquals("Thanh toán", ((TextView) card.findViewById(R.id.com_ralbetec_btn_pay)).getText().toString());
	}

	@Test
	public void bankScreenLayoutsAndNoBank() {
		RalbetecPayment.getInstance().makeBankPayment("", "s", "t", "Gold", "desc");
		assertNotNull(started(host, BankPaymentActivity.class).findViewById(R.id.com_ralbetec_edit_amount));
		RalbetecPayment.getInstance().makeBankPayment(10000, "", "s", "t", "Gold", "desc");
		BankPaymentActivity one = started(host, BankPaymentActivity.class);
		assertEquals("Amount: 10000 VND", ((TextView) one.findViewById(R.id.com_ralbetec_text_amount)).getText());
		RalbetecPayment.getInstance().makeBankPayment(new int[] {10000, 20000}, "", "s", "t", "Gold", "desc");
		BankPaymentActivity list = started(host, BankPaymentActivity.class);
		assertEquals(3, ((Spinner) list.findViewById(R.id.com_ralbetec_spn_amount)).getCount());

		click(one, R.id.com_ralbetec_pay_mobile);
		assertEquals("Please select a bank", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(one).getNextStartedActivity());
	}

	@Test
	public void descriptionPanelHidesAndShows() {
		RalbetecPayment.getInstance().makeBankPayment(10000, "", "s", "t", "Gold", "About gold");
		BankPaymentActivity bank = started(host, BankPaymentActivity.class);
		TextView desc = (TextView) bank.findViewById(R.id.com_ralbetec_text_desc);
		assertEquals("About gold", desc.getText().toString());
		click(bank, R.id.com_ralbetec_btn_show_info);
		assertEquals(View.GONE, desc.getVisibility());
		click(bank, R.id.com_ralbetec_btn_show_info);
		assertEquals(View.VISIBLE, desc.getVisibility());
	}

	@Test
	public void choosingVietnameseRestartsInIt() {
		RalbetecPayment.getInstance().makeBankPayment(10000, "", "s", "t", "Gold", "desc");
		BankPaymentActivity bank = started(host, BankPaymentActivity.class);
		((Spinner) bank.findViewById(R.id.com_ralbetec_spn_lang)).setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("vi", bank.getSharedPreferences("com.ralbetec.payment.pref", 0)
				.getString("com.ralbetec.payment.lang", null));
		assertTrue(bank.isFinishing());
		BankPaymentActivity restarted = started(bank, BankPaymentActivity.class);
		assertEquals("Số tiền: 10000 VND",
				((TextView) restarted.findViewById(R.id.com_ralbetec_text_amount)).getText());
	}

	@Test
	public void smsAmountListNeedsAStandardAmount() throws Exception {
		try {
			RalbetecPayment.getInstance().makeSMSPayment(new int[] {700}, "s", "t", "", "Gold", "desc");
			fail();
		} catch (RalbetecPaymentException expected) {
			assertNull(shadowOf(host).getNextStartedActivity());
		}
		RalbetecPayment.getInstance().makeSMSPayment(new int[] {700, 2000}, "s", "t", "", "Gold", "desc");
		assertEquals(3, ((Spinner) started(host, SMSPaymentActivity.class)
				.findViewById(R.id.com_ralbetec_spn_amount)).getCount());
	}

	@Test
	public void jsonParsersOnFullAndPartialReplies() throws Exception {
		SMSPaymentResult sms = JsonUtil.parseSMS(new int[] {2000}, new JSONObject("{\"error_code\":0,\"data\":"
				+ "{\"inapp_id\":\"7\",\"options\":[{\"amount\":1000,\"send\":\"8177\",\"sms\":\"A\"},"
				+ "{\"amount\":2000,\"send\":\"8377\",\"sms\":\"B\"}]}}"));
		assertEquals("7", sms.getTransactionId());
		assertEquals(1, sms.getSmsOptions().size());
		assertEquals("8377", sms.getSmsOptions().get(0).getSendNumber());
		assertNull(JsonUtil.parseSMS(new int[] {2000}, new JSONObject("{\"data\":{}}")));

		BankPaymentResult bank = JsonUtil.parseBankPayment(new JSONObject("{\"data\":{\"inapp_id\":\"8\","
				+ "\"options\":[{\"amount\":5,\"bank\":\"onepay\",\"url\":\"u\",\"currency\":\"VND\"}]}}"));
		assertEquals("onepay", bank.getBankOptions().get(0).getBank());
		bank = JsonUtil.parseBankPayment(new JSONObject("{\"data\":{\"inapp_id\":\"8\",\"options\":[{\"amount\":5}]}}"));
		assertEquals("8", bank.getTransactionId());
		assertNull(bank.getBankOptions());

		assertEquals("{\"app_id\":\"A\",\"pay_key\":\"K\"}", JsonUtil.parsePaypalProof(new JSONObject(
				"{\"proof_of_payment\":{\"adaptive_payment\":{\"app_id\":\"A\",\"pay_key\":\"K\"}}}")));
		assertNull(JsonUtil.parsePaypalProof(new JSONObject("{\"proof_of_payment\":{}}")));
	}
}
