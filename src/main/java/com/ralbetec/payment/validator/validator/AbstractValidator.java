package com.ralbetec.payment.validator.validator;

/**
 * One rule for a field's text, with the message shown on the field when the rule fails.
 */
public abstract class AbstractValidator {

	public abstract boolean isValid(String value);

	public abstract String getMessage();
}
