/*
 * Holds a bank transaction reply as a serializable bean: the inherited transaction id and error
 * fields, plus a list of options, one per bank. Each option carries a whole amount as a long, the
 * bank, the page URL to pay on and the currency. The setter stores the list it is given.
 */
package com.ralbetec.payment.model;

import java.io.Serializable;
import java.util.List;

/**
 * A bank transaction and the bank pages (one per bank) where it can be paid.
 */
public class BankPaymentResult extends RalbetecPaymentResult {
	private List<BankOption> bankOptions;

	public List<BankOption> getBankOptions() {
		return bankOptions;
	}

	public void setBankOptions(List<BankOption> bankOptions) {
		this.bankOptions = bankOptions;
	}

	/**
	 * Serializable as well, because Java serialization of the outer result writes every element of
	 * its option list.
	 */
	public static class BankOption implements Serializable {
		private long amount;
		private String bank;
		private String url;
		private String currency;

		public long getAmount() {
			return amount;
		}

		public void setAmount(long amount) {
			this.amount = amount;
		}

		public String getBank() {
			return bank;
		}

		public void setBank(String bank) {
			this.bank = bank;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getCurrency() {
			return currency;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}
	}
}
