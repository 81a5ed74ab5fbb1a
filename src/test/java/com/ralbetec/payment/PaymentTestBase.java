package com.ralbetec.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.ralbetec.payment.commons.RalbetecAction;
import com.ralbetec.payment.model.TransactionResult;
import com.ralbetec.server.PaymentServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the server stand-in once on the port of the ralbetec.server property, and drives screens
 * the way a host app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PaymentTestBase {
	static final String API_KEY = "test-key";
	static PaymentServer server;
	Activity host;
	final List<String> told = new ArrayList<String>();

	@Before
	public void setUpHost() throws Exception {
		if (server == null) {
			server = new PaymentServer(URI.create(System.getProperty("ralbetec.server")).getPort(), API_KEY, "sandbox")
					.start();
		}
		server.setRelease(null, null, null);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		int checks = server.versionChecks();
		RalbetecPayment.getInstance().setContext(host, API_KEY, "");
		// its version check reads "no update" before a test may name a release
		await(() -> server.versionChecks() > checks);
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {RalbetecAction.SMS_PAYMENT_SUCCESS_ACTION,
				RalbetecAction.CARD_PAYMENT_SUCCESS_ACTION, RalbetecAction.BANK_PAYMENT_SUCCESS_ACTION,
				RalbetecAction.PAYPAL_PAYMENT_SUCCESS_ACTION, RalbetecAction.GOOGLE_PAYMENT_SUCCESS_ACTION}) {
			filter.addAction(action);
		}
		RuntimeEnvironment.getApplication().registerReceiver(new RalbetecPaymentReceiver() {
			public void onBankPaymentSuccess(TransactionResult r) { told.add("bank " + r.getTransactionId()); }
			public void onSMSPaymentSuccess(TransactionResult r) { told.add("sms " + r.getTransactionId()); }
			public void onCardPaymentSuccess(TransactionResult r) { told.add("card " + r.getTransactionId()); }
			public void onPaypalPaymentSuccess(TransactionResult r) { told.add("paypal " + r.getTransactionId()); }
			public void onGooglePaymentSuccess(TransactionResult r) { told.add("google " + r.getTransactionId()); }
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/** Idles the main looper until the condition holds, for 20 seconds at most. */
	static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Builds the screen that the activity started last, which must be of that class. */
	static <T extends Activity> T started(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a new message dialog (not the one given, nor a progress dialog) and returns it. */
	static AlertDialog awaitDialog(AlertDialog old) {
		await(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && latest != old && !(latest instanceof ProgressDialog) && latest.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void closeWithOk(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String messageOf(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** The success broadcasts sent so far: the generic action, then the method's, each to the host app alone. */
	static List<String> broadcastActions() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertEquals(RuntimeEnvironment.getApplication().getPackageName(), intent.getPackage());
			actions.add(intent.getAction());
		}
		return actions;
	}
}
