package com.ralbetec.payment.validator;

import android.widget.EditText;

import com.ralbetec.payment.validator.validator.AbstractValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of one field: the first rule that fails puts its message on the field.
 */
public class Validate {
	private EditText field;
	private List<AbstractValidator> validators = new ArrayList<AbstractValidator>();

	public Validate(EditText field) {
		this.field = field;
	}

	public void addValidator(AbstractValidator validator) {
		validators.add(validator);
	}

	public boolean isValid() {
		for (AbstractValidator validator : validators) {
			if (!validator.isValid(field.getText().toString())) {
				field.setError(validator.getMessage());
				return false;
			}
		}
		field.setError(null);
		return true;
	}
}
