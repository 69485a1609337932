// Stand-in for the Google Play in-app billing helper: one purchase as Google Play reports it.
package com.android.vending.billing.util;

public class Purchase {

	private String originalJson;
	private String signature;

	/**
	 * Unlike the real Purchase, the JSON is stored unparsed.
	 */
	public Purchase(String originalJson, String signature) {
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return originalJson;
	}
}
