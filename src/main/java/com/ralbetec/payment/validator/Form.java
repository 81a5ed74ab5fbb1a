package com.ralbetec.payment.validator;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a form; every field is checked, so each invalid one shows its error.
 */
public class Form {
	private List<Validate> validates = new ArrayList<Validate>();

	public void addValidates(Validate validate) {
		validates.add(validate);
	}

	public boolean validate() {
		boolean valid = true;
		for (Validate validate : validates) {
			valid &= validate.isValid();
		}
		return valid;
	}
}
