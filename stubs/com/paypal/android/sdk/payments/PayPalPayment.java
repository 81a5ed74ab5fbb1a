/*
 * Stand-in for PayPal's Android SDK (a payment service that no registry here serves in the shape
 * this library reads): the payment that the PayPal payment screen is started with.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {
	private final BigDecimal amount;
	private final String currencyCode;
	private final String itemName;
	private final String business;

	public PayPalPayment(BigDecimal amount, String currencyCode, String itemName, String business) {
		this.amount = amount;
		this.currencyCode = currencyCode;
		this.itemName = itemName;
		this.business = business;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getItemName() {
		return itemName;
	}

	public String getBusiness() {
		return business;
	}
}
