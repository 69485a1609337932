// Stand-in for the Google Play in-app billing helper: the purchases a user owns.
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

	private List<Purchase> purchases;

	Inventory(List<Purchase> purchases) {
		this.purchases = new ArrayList<Purchase>(purchases);
	}

	public List<Purchase> getAllPurchases() {
		return purchases;
	}
}
