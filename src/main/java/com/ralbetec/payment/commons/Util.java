package com.ralbetec.payment.commons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class Util {

	/**
	 * True when the device has telephony and a SIM that is ready to send.
	 */
	public static boolean canSendSMS(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
				&& tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * Sets the locale ("en", "vi") of the context's resources; views inflated after it use it.
	 */
	public static void setLanguage(Context context, String lang) {
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.locale = new Locale(lang);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/**
	 * The host app's icon.
	 */
	public static Drawable getAppIcon(Context context) {
		return context.getApplicationInfo().loadIcon(context.getPackageManager());
	}

	public static int convertDPToPixels(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
