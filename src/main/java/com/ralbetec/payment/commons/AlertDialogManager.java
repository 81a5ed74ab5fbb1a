package com.ralbetec.payment.commons;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralbetec.payment.R;

public class AlertDialogManager {
	private Context context;

	public AlertDialogManager(Context context) {
		this.context = context;
	}

	/**
	 * One OK button; a null listener just closes the dialog.
	 */
	public void showPositiveDialog(String title, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.com_ralbetec_ok, listener).show();
	}

	/**
	 * A positive and a negative button, both reported to the listener.
	 */
	public void showButtonsDialog(int messageRes, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setMessage(messageRes).setPositiveButton(R.string.com_ralbetec_yes, listener)
				.setNegativeButton(R.string.com_ralbetec_no, listener).show();
	}
}
