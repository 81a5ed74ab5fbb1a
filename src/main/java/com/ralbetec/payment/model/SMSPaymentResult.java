/*
 * Holds an SMS transaction reply as a serializable bean: the inherited transaction id and error
 * fields, plus options that each pair an int amount with the number to text and the message text
 * to send.
 */
package com.ralbetec.payment.model;

import java.io.Serializable;
import java.util.List;

/**
 * An SMS transaction and the options (amount, number to send to, message to send) that pay it.
 */
public class SMSPaymentResult extends RalbetecPaymentResult {
	private List<SMSOption> smsOptions;

	public List<SMSOption> getSmsOptions() {
		return smsOptions;
	}

	public void setSmsOptions(List<SMSOption> smsOptions) {
		this.smsOptions = smsOptions;
	}

	/**
	 * Serializable because serializing the outer result writes each option in its list.
	 */
	public static class SMSOption implements Serializable {
		private int amount;
		private String sendNumber;
		private String syntax;

		public int getAmount() {
			return amount;
		}

		public void setAmount(int amount) {
			this.amount = amount;
		}

		public String getSendNumber() {
			return sendNumber;
		}

		public void setSendNumber(String sendNumber) {
			this.sendNumber = sendNumber;
		}

		public String getSyntax() {
			return syntax;
		}

		public void setSyntax(String syntax) {
			this.syntax = syntax;
		}
	}
}
