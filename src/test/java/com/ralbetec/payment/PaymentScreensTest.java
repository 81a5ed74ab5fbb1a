/*
 * Drives the payment screens through their UI: SMS with a list of amounts or one fixed amount;
 * PayPal with a typed, fixed or picked amount, plus confirm, resend, refund on back, and cancel;
 * and Google Play with a list or a single item. Each test starts a screen from host and taps
 * buttons by id. For PayPal and Google Play, the test builds the started activity with Robolectric
 * and feeds its result code and data back to the screen. The tests then check toasts, dialogs,
 * broadcast actions, told and what the server recorded.
 */
package com.ralbetec.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.ralbetec.payment.commons.JsonUtil;
import com.ralbetec.payment.commons.RalbetecAction;
import com.ralbetec.payment.model.InAppPurchaseItem;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentScreensTest extends PaymentTestBase {

	/**
	 * Position 2 is the second value, not the third: with amounts {1000, 5000} it selects 5000,
	 * and with items gold and silver it selects silver. Position 1 is the first value, and
	 * position 0 holds no value, so paying without a pick is refused.
	 */
	static void pick(Activity screen, int position) {
		((Spinner) screen.findViewById(R.id.com_ralbetec_spn_amount)).setSelection(position);
	}

	/** The dialog that a tap on the button leads to. */
	static AlertDialog dialogAfter(Activity screen, int button) {
		// The latest dialog is captured before the tap, so awaitDialog waits for a dialog other
		// than this one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(screen, button);
		return awaitDialog(before);
	}

	@Test
	public void smsScreenShowsWhatToSendThenConfirms() throws Exception {
		RalbetecPayment.getInstance().makeSMSPayment(new int[] {1000, 5000}, "s", "t", "", "Gold", "desc");
		SMSPaymentActivity screen = started(host, SMSPaymentActivity.class);
		click(screen, R.id.com_ralbetec_btn_pay);
		// Tapping pay with nothing picked only shows the "Invalid amount" toast.
		assertEquals("Invalid amount", ShadowToast.getTextOfLatestToast());

		pick(screen, 2);
		click(screen, R.id.com_ralbetec_btn_pay);
		TextView text = (TextView) screen.findViewById(R.id.com_ralbetec_text_sms);
		await(() -> text.getText().length() > 0);
		// The instruction names the message and the number; for example, Send "RAL 42" to 8677.
		assertTrue(text.getText().toString().matches("Send \"RAL \\d+\" to 8677"));
		// Drops the leading non-digits and everything from the closing quote onward, so the text
		// Send "RAL 42" to 8677 gives "42".
		String id = text.getText().toString().replaceAll("\\D+(\\d+)\".*", "$1");

		// The first confirm, made before payment, only shows "not paid yet"; after markPaid, the
		// same button leads to the "You paid 5000." dialog.
		click(screen, R.id.com_ralbetec_btn_confirm);
		await(() -> "The transaction is not paid yet".equals(ShadowToast.getTextOfLatestToast()));
		server.markPaid(id);
		AlertDialog done = dialogAfter(screen, R.id.com_ralbetec_btn_confirm);
		assertTrue(messageOf(done).startsWith("You paid 5000."));
		closeWithOk(done);
		assertEquals(Arrays.asList(RalbetecAction.PAYMENT_SUCCESS_ACTION, RalbetecAction.SMS_PAYMENT_SUCCESS_ACTION),
				broadcastActions());
		assertEquals(Arrays.asList("sms " + id), told);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void oneSmsAmountWithoutSmsOpensTheScreenWithItFixed() {
		// No SMS capability is set up in this class, and a single amount opens the SMS screen
		// showing it as fixed text, "Amount: 2000 VND".
		RalbetecPayment.getInstance().makeSMSPayment(2000, "s", "t", "", "Gold", "desc");
		SMSPaymentActivity screen = started(host, SMSPaymentActivity.class);
		assertEquals("Amount: 2000 VND", ((TextView) screen.findViewById(R.id.com_ralbetec_text_amount)).getText());
	}

	/** Pays on the PayPal screen and returns the PayPal payment it was started with. */
	static Intent payPalIntent(PaypalPaymentActivity screen) {
		click(screen, R.id.com_ralbetec_btn_pay);
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Runs PayPal's screen (the stand-in) for the intent and hands its answer back. */
	static void answerPayPal(PaypalPaymentActivity screen, Intent intent) {
		// Builds PayPal's activity from the screen's intent and delivers its result code and data
		// back to the screen, as onActivityResult would receive them.
		PaymentActivity payPal = Robolectric.buildActivity(PaymentActivity.class, intent).create().get();
		shadowOf(screen).receiveResult(intent, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
	}

	@Test
	public void paypalAmountTypedFixedAndPicked() {
		RalbetecPayment.getInstance().makePaypalPayment("", "s", "t", "Gold", "desc");
		PaypalPaymentActivity typed = started(host, PaypalPaymentActivity.class);
		// An empty amount field is refused with "Invalid amount"; the typed "12.5" then reaches
		// PayPal as 12.5 USD.
		click(typed, R.id.com_ralbetec_btn_pay);
		assertEquals("Invalid amount", ShadowToast.getTextOfLatestToast());
		((EditText) typed.findViewById(R.id.com_ralbetec_edit_amount)).setText("12.5");
		PayPalPayment payment = (PayPalPayment) payPalIntent(typed).getSerializableExtra(PaymentActivity.EXTRA_PAYMENT);
		assertEquals("12.5 USD", payment.getAmount() + " " + payment.getCurrencyCode());

		// The fixed amount 7 reaches PayPal as "7.0" without any spinner pick.
		RalbetecPayment.getInstance().makePaypalPayment(7, "", "s", "t", "Gold", "desc");
		payment = (PayPalPayment) payPalIntent(started(host, PaypalPaymentActivity.class))
				.getSerializableExtra(PaymentActivity.EXTRA_PAYMENT);
		assertEquals("7.0", payment.getAmount().toString());

		// With amounts {3, 4}, position 2 selects 4, which arrives as "4.0".
		RalbetecPayment.getInstance().makePaypalPayment(new double[] {3, 4}, "", "s", "t", "Gold", "desc");
		PaypalPaymentActivity picked = started(host, PaypalPaymentActivity.class);
		pick(picked, 2);
		payment = (PayPalPayment) payPalIntent(picked).getSerializableExtra(PaymentActivity.EXTRA_PAYMENT);
		assertEquals("4.0", payment.getAmount().toString());
	}

	/** A PayPal payment completed on PayPal's screen; returns the confirm screen and its proof. */
	ConfirmPaypalPaymentActivity paidOnPayPal(String payKey) {
		RalbetecPayment.getInstance().makePaypalPayment(9, "", "s", "t", "Gold", "desc");
		PaypalPaymentActivity screen = started(host, PaypalPaymentActivity.class);
		// Without completeNextPayment the PayPal screen answers as cancelled, as paypalCancelled
		// shows; with it, the PayPal screen returns this confirmation and the PayPal screen
		// finishes.
		PaymentConfirmation confirmation = new PaymentConfirmation("APP-1", payKey);
		PaymentActivity.completeNextPayment(confirmation);
		answerPayPal(screen, payPalIntent(screen));
		assertTrue(screen.isFinishing());
		// The server learns the proof parsed from the confirmation, which later tests name
		// literally as {"app_id":"APP-1","pay_key":"PK-1"}.
		server.addProof(JsonUtil.parsePaypalProof(confirmation.toJSONObject()), "payer@mail.example", "9", "USD");
		return started(screen, ConfirmPaypalPaymentActivity.class);
	}

	@Test
	public void paypalConfirmResendThenVerified() {
		ConfirmPaypalPaymentActivity confirm = paidOnPayPal("PK-1");
		// Resend produces a toast that names the payer's address, and tapping verified before the
		// proof is paid shows "The payment is not verified".
		click(confirm, R.id.com_ralbetec_btn_resend_email);
		await(() -> "A verification e-mail was sent to payer@mail.example".equals(ShadowToast.getTextOfLatestToast()));
		click(confirm, R.id.com_ralbetec_btn_virified);
		await(() -> "The payment is not verified".equals(ShadowToast.getTextOfLatestToast()));

		// Once the proof is marked paid, the verified button leads to the success dialog, and
		// closing it broadcasts the general and PayPal success actions.
		server.markProofPaid("{\"app_id\":\"APP-1\",\"pay_key\":\"PK-1\"}");
		closeWithOk(dialogAfter(confirm, R.id.com_ralbetec_btn_virified));
		assertEquals(Arrays.asList(RalbetecAction.PAYMENT_SUCCESS_ACTION,
				RalbetecAction.PAYPAL_PAYMENT_SUCCESS_ACTION), broadcastActions());
		assertEquals(1, told.size());
		assertTrue(told.get(0).startsWith("paypal "));
	}

	@Test
	public void paypalBackAsksThenRefunds() {
		ConfirmPaypalPaymentActivity confirm = paidOnPayPal("PK-2");
		// Pressing back on the confirm screen asks for confirmation first; accepting refunds the
		// proof on the server and finishes the screen.
		confirm.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> server.isRefunded("{\"app_id\":\"APP-1\",\"pay_key\":\"PK-2\"}"));
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void paypalCancelled() {
		RalbetecPayment.getInstance().makePaypalPayment(9, "", "s", "t", "Gold", "desc");
		PaypalPaymentActivity screen = started(host, PaypalPaymentActivity.class);
		// No payment is completed first, so PayPal answers as cancelled: the screen shows a toast
		// and starts nothing else.
		answerPayPal(screen, payPalIntent(screen));
		assertEquals("The payment was cancelled", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** Buys on Google Play (the stand-in) from the screen; returns the message dialog that follows. */
	static AlertDialog buyOnGooglePlay(GooglePaymentActivity screen) {
		// The purchase intent is read right after the tap, without waiting, so the pay button must
		// start it synchronously.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(screen, R.id.com_ralbetec_btn_pay);
		Intent buy = shadowOf(screen).getNextStartedActivity();
		Activity play = Robolectric.buildActivity(InAppBillingService.PurchaseActivity.class, buy).create().get();
		shadowOf(screen).receiveResult(buy, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
		return awaitDialog(before);
	}

	@Test
	public void googlePlayListPickedBoughtAndConfirmed() {
		RalbetecPayment.getInstance().makeGooglePlayPayment(Arrays.asList(new InAppPurchaseItem("gold", "Gold"),
				new InAppPurchaseItem("silver", "Silver")), "", "s", "t", "Shop", "desc");
		GooglePaymentActivity screen = started(host, GooglePaymentActivity.class);
		click(screen, R.id.com_ralbetec_btn_pay);
		assertEquals("Select an item", ShadowToast.getTextOfLatestToast());

		// Silver is bought three times: the first result is cancelled, the second is refused
		// because its proof is unpaid, and the third succeeds with "You paid 2." because its proof
		// is marked paid.
		pick(screen, 2);
		assertEquals("The payment was cancelled", messageOf(buyOnGooglePlay(screen)));
		server.addProof(InAppBillingService.markBought("silver"), null, "2", "USD");
		assertEquals("The payment is not verified", messageOf(buyOnGooglePlay(screen)));

		String purchase = InAppBillingService.markBought("silver");
		server.addProof(purchase, null, "2", "USD");
		server.markProofPaid(purchase);
		AlertDialog done = buyOnGooglePlay(screen);
		assertTrue(messageOf(done).startsWith("You paid 2."));
		closeWithOk(done);
		assertEquals(Arrays.asList(RalbetecAction.PAYMENT_SUCCESS_ACTION,
				RalbetecAction.GOOGLE_PAYMENT_SUCCESS_ACTION), broadcastActions());
		assertEquals(1, told.size());
		assertTrue(told.get(0).startsWith("google "));
	}

	@Test
	public void googlePlayOneItem() {
		// A single item is shown by name as fixed text, "Gold", and needs no pick before paying.
		RalbetecPayment.getInstance().makeGooglePlayPayment(new InAppPurchaseItem("gold", "Gold"), "", "s", "t",
				"Shop", "desc");
		GooglePaymentActivity screen = started(host, GooglePaymentActivity.class);
		assertEquals("Gold", ((TextView) screen.findViewById(R.id.com_ralbetec_text_amount)).getText());
		String purchase = InAppBillingService.markBought("gold");
		server.addProof(purchase, null, "1", "USD");
		server.markProofPaid(purchase);
		assertTrue(messageOf(buyOnGooglePlay(screen)).startsWith("You paid 1."));
	}
}
