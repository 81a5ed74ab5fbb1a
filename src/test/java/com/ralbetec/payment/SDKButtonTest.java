package com.ralbetec.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.paypal.android.sdk.payments.LoginActivity;
import com.ralbetec.payment.widget.SDKButton;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SDKButtonTest {
	Activity host;
	SDKButton layer;
	View button;

	@Before
	public void addButton() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// a finger on the screen puts it in touch mode
		host.getWindow().getDecorView().getViewRootImpl().touchModeChanged(true);
		layer = new SDKButton(host);
		host.setContentView(layer);
		shadowOf(Looper.getMainLooper()).idle();
		button = layer.getChildAt(0);
	}

	void touch(int action, float x, float y) {
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void tapOpensTheMenuAndUserOpensPayPalLogin() {
		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.com_ralbetec_btn_user).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void longPressDragsTheButtonToWhereTheFingerLifts() {
		float half = button.getWidth() / 2f;
		touch(MotionEvent.ACTION_DOWN, half, half);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_MOVE, 150, 200);
		touch(MotionEvent.ACTION_MOVE, 200, 300);
		touch(MotionEvent.ACTION_UP, 200, 300);
		assertEquals(200f, button.getX() + half, 1);
		assertEquals(300f, button.getY() + half, 1);
	}

	@Test
	public void touchElsewhereLeavesTheButton() {
		touch(MotionEvent.ACTION_DOWN, 250, 350);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_MOVE, 200, 300);
		touch(MotionEvent.ACTION_UP, 200, 300);
		assertEquals(0f, button.getX(), 0);
		assertEquals(0f, button.getY(), 0);
	}
}
