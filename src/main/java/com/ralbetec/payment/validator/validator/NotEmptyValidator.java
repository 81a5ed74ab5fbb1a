/*
 * Fails on null or zero-length text; text of spaces alone passes, as TextUtils.isEmpty does not
 * trim. The message is read from resources on each call.
 */
package com.ralbetec.payment.validator.validator;

import android.content.Context;
import android.text.TextUtils;

import com.ralbetec.payment.R;

public class NotEmptyValidator extends AbstractValidator {
	private Context context;

	public NotEmptyValidator(Context context) {
		this.context = context;
	}

	@Override
	public boolean isValid(String value) {
		return !TextUtils.isEmpty(value);
	}

	@Override
	public String getMessage() {
		return context.getString(R.string.com_ralbetec_field_required);
	}
}
