/*
 * Exercises the payment entry points end to end against the test server: card, bank, SMS, status
 * polling, proof confirmation, URL shortening, resend and refund, API key checks and the update
 * dialog. Each test makes a call on the payment singleton and then asserts on the dialogs, toasts,
 * started intents, broadcast actions and server request counts that follow. The anonymous
 * callbacks write their outcome into the one-slot array got, and awaitGot waits for that slot,
 * reads it and clears it, so several calls in one test do not see each other's answers.
 */
package com.ralbetec.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.ralbetec.payment.callback.BankPaymentCallback;
import com.ralbetec.payment.callback.CardPaymentCallback;
import com.ralbetec.payment.callback.SMSPaymentCallback;
import com.ralbetec.payment.callback.ShortenUrlCallback;
import com.ralbetec.payment.callback.TransactionStatusCallback;
import com.ralbetec.payment.commons.RalbetecAction;
import com.ralbetec.payment.core.RalbetecPaymentBackground;
import com.ralbetec.payment.model.BankPaymentResult;
import com.ralbetec.payment.model.SMSPaymentResult;
import com.ralbetec.payment.model.TransactionResult;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CoreTest extends PaymentTestBase {
	/**
	 * A one-slot array, so that anonymous callbacks, which can only capture effectively final
	 * variables, can still hand back a string; null means no answer yet.
	 */
	final String[] got = new String[1];
	/**
	 * The confirmation dialog from the last payByCard call, passed to awaitDialog as the dialog to
	 * look past when waiting for the result dialog.
	 */
	AlertDialog confirmDialog;

	/**
	 * Reports success as "paid " plus the amount string, for example "paid 2000", and reports
	 * errors as the server's message unchanged.
	 */
	final TransactionStatusCallback status = new TransactionStatusCallback() {
		public void onTransactionSuccess(TransactionResult r) { got[0] = "paid " + r.getAmount(); }
		public void onTransactionError(String error) { got[0] = error; }
	};

	/**
	 * Reports the message text of the first SMS option, which the tests expect to begin with "RAL
	 * ", or the error message.
	 */
	final SMSPaymentCallback sms = new SMSPaymentCallback() {
		public void onSMSSuccess(SMSPaymentResult r) { got[0] = r.getSmsOptions().get(0).getSyntax(); }
		public void onSMSError(String error) { got[0] = error; }
	};

	/**
	 * Clearing got after reading means the second SMS call in smsAndCardCallbacksWithoutScreens is
	 * checked against its own answer and not the first one's.
	 */
	String awaitGot() {
		await(() -> got[0] != null);
		String result = got[0];
		got[0] = null;
		return result;
	}

	/**
	 * Starts the card flow, picks spinner position 2, fills the serial and code, taps pay and
	 * accepts the confirmation dialog, leaving the result dialog to the caller.
	 */
	CardPaymentActivity payByCard(String serial, String code) {
		RalbetecPayment.getInstance().makeCardPayment("Gold", "desc", "", "s", "t");
		CardPaymentActivity card = started(host, CardPaymentActivity.class);
		((Spinner) card.findViewById(R.id.com_ralbetec_spn_card)).setSelection(2);
		((EditText) card.findViewById(R.id.com_ralbetec_edit_card_serial)).setText(serial);
		((EditText) card.findViewById(R.id.com_ralbetec_edit_card_code)).setText(code);
		click(card, R.id.com_ralbetec_btn_pay);
		// Read right after the tap, so this is the confirmation raised by the pay button, not the
		// result dialog that comes later.
		confirmDialog = ShadowAlertDialog.getLatestAlertDialog();
		confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return card;
	}

	@Test
	public void cardPaymentSucceedsAndBroadcasts() {
		// The card is registered for 50000, and the result message must echo it as "You paid
		// 50000.".
		server.registerCard("viettel", "S1", "C1", 50000);
		CardPaymentActivity card = payByCard("S1", "C1");
		AlertDialog done = awaitDialog(confirmDialog);
		assertEquals("Congratulations", shadowOf(done).getTitle().toString());
		assertTrue(messageOf(done).startsWith("You paid 50000."));
		closeWithOk(done);
		// Exactly two broadcasts are expected, in this order: the general success action, then the
		// card-specific one.
		assertEquals(Arrays.asList(RalbetecAction.PAYMENT_SUCCESS_ACTION, RalbetecAction.CARD_PAYMENT_SUCCESS_ACTION),
				broadcastActions());
		// One success is recorded in told, prefixed "card "; the screen is finishing once the
		// dialog is closed with OK.
		assertEquals(1, told.size());
		assertTrue(told.get(0).startsWith("card "));
		assertTrue(card.isFinishing());
	}

	@Test
	public void refusedCardShowsTheServersMessage() {
		// The code sent differs from the one registered, so the error dialog must show the
		// server's refusal text verbatim, and no action is broadcast.
		server.registerCard("viettel", "S2", "C2", 10000);
		payByCard("S2", "wrong");
		AlertDialog error = awaitDialog(confirmDialog);
		assertEquals("Error", shadowOf(error).getTitle().toString());
		assertEquals("The card is invalid or already used", messageOf(error));
		assertTrue(broadcastActions().isEmpty());
	}

	/**
	 * Starts a bank payment of 20000, selects the given bank position, taps the given button and
	 * waits until the screen has started its next activity, which the caller then opens from it.
	 */
	BankPaymentActivity bankScreen(int bank, int button) {
		RalbetecPayment.getInstance().makeBankPayment(20000, "", "s", "t", "Gold", "desc");
		BankPaymentActivity screen = started(host, BankPaymentActivity.class);
		((Spinner) screen.findViewById(R.id.com_ralbetec_spn_bank)).setSelection(bank);
		click(screen, button);
		// Peek rather than get leaves the intent queued, so started(...) and the tests can still
		// read it.
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return screen;
	}

	@Test
	public void bankPayHereOpensTheBanksPage() {
		// With bank position 1 and the pay-here button, the confirm screen must open the bank's
		// smartlink page through an ACTION_VIEW intent.
		ConfirmBankPaymentActivity confirm = started(bankScreen(1, R.id.com_ralbetec_pay_mobile),
				ConfirmBankPaymentActivity.class);
		Intent page = shadowOf(confirm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().contains("/bank/smartlink?inapp_id="));
	}

	@Test
	public void bankPayOnAnotherDeviceShowsAShortLinkAndConfirms() {
		BankPaymentActivity bank = bankScreen(2, R.id.com_ralbetec_pay_other);
		// The transaction id comes from the serializable "bankResult" extra that the bank screen
		// passed on to the confirm screen.
		String id = ((BankPaymentResult) shadowOf(bank).peekNextStartedActivity().getSerializableExtra("bankResult"))
				.getTransactionId();
		ConfirmBankPaymentActivity confirm = started(bank, ConfirmBankPaymentActivity.class);
		TextView shortUrl = (TextView) confirm.findViewById(R.id.com_ralbetec_short_url);
		await(() -> shortUrl.getText().length() > 0);
		// The short link must start with the server base from the ralbetec.server system property
		// followed by "s/".
		assertTrue(shortUrl.getText().toString().startsWith(System.getProperty("ralbetec.server") + "s/"));

		click(confirm, R.id.com_ralbetec_btn_confirm_bank);
		await(() -> "The transaction is not paid yet".equals(ShadowToast.getTextOfLatestToast()));
		// a device that cannot send SMS polls eight times before giving up
		assertEquals(8, server.statusRequests(id));

		// Once the server marks the transaction paid, a second confirm tap succeeds after one more
		// status request: eight from the first tap plus one here gives the 9 asserted below, since
		// polling stops at the first paid answer.
		server.markPaid(id);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(confirm, R.id.com_ralbetec_btn_confirm_bank);
		closeWithOk(awaitDialog(before));
		assertEquals(Arrays.asList(RalbetecAction.PAYMENT_SUCCESS_ACTION, RalbetecAction.BANK_PAYMENT_SUCCESS_ACTION),
				broadcastActions());
		// told records one success, "bank " followed by the transaction id read earlier.
		assertEquals(Arrays.asList("bank " + id), told);
		assertEquals(9, server.statusRequests(id));
	}

	@Test
	public void bankLinkStaysWhenTheShortenerIsDown() {
		BankPaymentActivity bank = bankScreen(2, R.id.com_ralbetec_pay_other);
		// With the server stopped before the confirm screen opens, shortening cannot succeed, and
		// the screen must still show the full onepay link rather than stay blank.
		server.stop();
		server = null; // the next test starts it again
		ConfirmBankPaymentActivity confirm = started(bank, ConfirmBankPaymentActivity.class);
		TextView link = (TextView) confirm.findViewById(R.id.com_ralbetec_short_url);
		await(() -> link.getText().length() > 0);
		assertTrue(link.getText().toString().contains("/bank/onepay?inapp_id="));
	}

	/**
	 * Makes the device report the telephony feature and a ready SIM, which the two composer tests
	 * below set before paying.
	 */
	static void canSendSMS() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
	}

	/** Waits for the SMS composer and marks its transaction paid; returns the transaction id. */
	String payInComposer() {
		await(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent composer = shadowOf(host).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", composer.getType());
		assertEquals("8377", composer.getStringExtra("address"));
		// The transaction id is whatever follows "RAL " in the message body; for example "RAL 123"
		// gives "123".
		String id = composer.getStringExtra("sms_body").substring("RAL ".length());
		server.markPaid(id);
		return id;
	}

	@Test
	public void smsOnAPhoneOpensTheComposerThenPolls() {
		// With SMS sending possible, a single-amount payment starts the SMS composer from the
		// host, and success arrives later through polling, after the test marks the transaction
		// paid.
		canSendSMS();
		RalbetecPayment.getInstance().makeSMSPayment(2000, "s", "t", "", "Gold", "desc");
		String id = payInComposer();
		// The wait is needed because the success is recorded only after a status poll sees the
		// paid answer.
		await(() -> told.size() == 1);
		assertEquals(Arrays.asList("sms " + id), told);
		assertEquals(Arrays.asList(RalbetecAction.PAYMENT_SUCCESS_ACTION, RalbetecAction.SMS_PAYMENT_SUCCESS_ACTION),
				broadcastActions());
	}

	@Test
	public void smsWithAStatusCallback() {
		canSendSMS();
		// When a status callback is passed, the result goes to it as "paid 2000" and no action is
		// broadcast.
		RalbetecPayment.getInstance().makeSMSPayment(2000, "s", "t", "", "Gold", "desc", status);
		payInComposer();
		assertEquals("paid 2000", awaitGot());
		assertTrue(broadcastActions().isEmpty());
	}

	@Test
	public void smsAndCardCallbacksWithoutScreens() throws Exception {
		// Without screens, the SMS callback receives the options directly: 5000 is accepted, while
		// 700 is refused with "Invalid SMS amount".
		RalbetecPayment.getInstance().makeSMSPayment(5000, "s", "t", "", sms);
		assertTrue(awaitGot().startsWith("RAL "));
		RalbetecPayment.getInstance().makeSMSPayment(700, "s", "t", "", sms);
		assertEquals("Invalid SMS amount", awaitGot());

		server.registerCard("fpt", "S3", "C3", 20000);
		CardPaymentCallback card = new CardPaymentCallback() {
			public void onCardPaymentSuccess(TransactionResult r) { got[0] = r.getAmount() + " " + r.getState(); }
			public void onCardPaymentError(String error) { got[0] = error; }
		};
		// The callback sees the registered amount 20000, and the state comes back equal to the
		// "st" argument.
		RalbetecPayment.getInstance().makeCardPayment("S3", "C3", "fpt", "", "st", "t", card);
		assertEquals("20000 st", awaitGot());
		// An empty code is refused before anything is sent, by throwing RalbetecPaymentException
		// rather than calling the callback.
		try {
			RalbetecPayment.getInstance().makeCardPayment("S3", "", "fpt", "", "st", "t", card);
			throw new AssertionError("an empty code was sent");
		} catch (com.ralbetec.payment.core.RalbetecPaymentException expected) {
		}
	}

	/**
	 * Creates a bank transaction through the background singleton, which opens no screen, and
	 * returns its id, or "error " plus the message on failure.
	 */
	String newBankTransaction() {
		RalbetecPaymentBackground.getInstance().makeBankPayment(3000, "", "s", "t", new BankPaymentCallback() {
			public void onBankPaymentSuccess(BankPaymentResult r) { got[0] = r.getTransactionId(); }
			public void onBankPaymentError(String error) { got[0] = "error " + error; }
		});
		return awaitGot();
	}

	@Test
	public void statusPollingStopsAtTheFirstPaidAnswer() {
		String id = newBankTransaction();
		// The transaction is marked paid before the first check, so the single status request
		// asserted below shows that polling stops at a paid answer.
		server.markPaid(id);
		RalbetecPayment.getInstance().checkTransactionStatus(id, status);
		assertEquals("paid 3000", awaitGot());
		assertEquals(1, server.statusRequests(id));
	}

	@Test
	public void confirmPaymentNeedsAPaidProof() {
		// The first confirm runs while the proof is unpaid and gets "The payment is not verified";
		// after markProofPaid, the same call yields the proof's amount, "paid 4.5".
		server.addProof("proof-1", "payer@mail.example", "4.5", "USD");
		RalbetecPayment.getInstance().confirmPayment("google", "proof-1", "sig", "s", "t", "", status);
		assertEquals("The payment is not verified", awaitGot());
		server.markProofPaid("proof-1");
		RalbetecPayment.getInstance().confirmPayment("google", "proof-1", "sig", "s", "t", "", status);
		assertEquals("paid 4.5", awaitGot());
	}

	@Test
	public void shortenUrlGivesAShortLink() {
		// The callback receives a link that starts with the server base followed by "s/", or
		// "error" on failure.
		RalbetecPayment.getInstance().shortenUrl("http://shop.example/pay?id=1", new ShortenUrlCallback() {
			public void success(String url) { got[0] = url; }
			public void error() { got[0] = "error"; }
		});
		assertTrue(awaitGot().startsWith(System.getProperty("ralbetec.server") + "s/"));
	}

	@Test
	public void resendAndRefund() {
		server.addProof("proof-2", "payer@mail.example", "9", "USD");
		// Resend and refund share these listeners, which put the raw JSON reply, or "error", into
		// got.
		Response.Listener<JSONObject> ok = reply -> got[0] = reply.toString();
		Response.ErrorListener error = e -> got[0] = "error";
		RalbetecPayment.getInstance().resendVerificationEmail("proof-2", ok, error);
		assertTrue(awaitGot().contains("payer@mail.example"));
		RalbetecPayment.getInstance().refund("proof-2", ok, error);
		// The refund reply must carry "status":true, and the server must also record the proof as
		// refunded.
		assertTrue(awaitGot().contains("\"status\":true"));
		assertTrue(server.isRefunded("proof-2"));
	}

	@Test
	public void apiKeyRule() {
		// The empty key passed here still yields a transaction, while "wrong" is refused with
		// "Unknown api key".
		RalbetecPayment.getInstance().setContext(host, "", "sandbox");
		assertFalse(newBankTransaction().startsWith("error"));
		RalbetecPayment.getInstance().setContext(host, "wrong", "sandbox");
		assertEquals("error Unknown api key", newBankTransaction());
	}

	@Test
	public void updateDialogAndNever() {
		// With a newer release published, setContext shows an update dialog whose message is the
		// changelog, and its positive button opens the install URL.
		server.setRelease("2.0", "Faster payments", "http://127.0.0.1/app.apk");
		RalbetecPayment.getInstance().setContext(host, API_KEY, "");
		AlertDialog update = awaitDialog(null);
		assertEquals("Faster payments", messageOf(update));
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work queued by the click before the started activity is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1/app.apk", shadowOf(host).getNextStartedActivity().getDataString());

		// The neutral button stores true under neverShowUpdate, after which setContext adds no
		// dialog; the latest dialog is compared only after a bank transaction has completed a
		// server round trip.
		RalbetecPayment.getInstance().setContext(host, API_KEY, "");
		AlertDialog again = awaitDialog(update);
		again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.getSharedPreferences("com.ralbetec.payment.pref", 0)
				.getBoolean("com.ralbetec.payment.neverShowUpdate", false));
		RalbetecPayment.getInstance().setContext(host, API_KEY, "");
		newBankTransaction();
		assertEquals(again, ShadowAlertDialog.getLatestAlertDialog());
	}
}
