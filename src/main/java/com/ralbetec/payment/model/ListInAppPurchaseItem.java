package com.ralbetec.payment.model;

import java.io.Serializable;
import java.util.List;

/**
 * The Google Play products a user picks from, carried in one Bundle entry.
 */
public class ListInAppPurchaseItem implements Serializable {
	private List<InAppPurchaseItem> items;

	public List<InAppPurchaseItem> getItems() {
		return items;
	}

	public void setItems(List<InAppPurchaseItem> items) {
		this.items = items;
	}
}
