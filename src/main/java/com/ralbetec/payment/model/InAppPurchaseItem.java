package com.ralbetec.payment.model;

import java.io.Serializable;

/**
 * A Google Play product: its product id and the name shown to the user.
 */
public class InAppPurchaseItem implements Serializable {
	private String productId;
	private String name;

	public InAppPurchaseItem(String productId, String name) {
		this.productId = productId;
		this.name = name;
	}

	public String getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}
}
