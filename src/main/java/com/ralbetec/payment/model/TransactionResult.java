/*
 * Holds a transaction reply as a bean. Amount, currency, time, type, state and target are all
 * strings, unlike the numeric amounts in the SMS and bank options, and a boolean status sits
 * beside the inherited id and error fields.
 */
package com.ralbetec.payment.model;

/**
 * A charged or checked transaction, as the card, status and confirm replies give it.
 */
public class TransactionResult extends RalbetecPaymentResult {
	private String amount;
	private String currency;
	private String time;
	private String type;
	private String state;
	private String target;
	/**
	 * Java starts this at false, so a result whose setter is never called reads as not successful.
	 */
	private boolean status;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
