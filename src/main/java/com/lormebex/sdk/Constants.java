/*
 * Collects names shared by the SDK's requests. getBaseUrl reads GumpSDK.baseUrl on every call
 * rather than keeping a copy, so a change there applies to the next request built.
 */
package com.lormebex.sdk;

public class Constants {

	/**
	 * Every request and result page is relative to this address, which the app sets in
	 * GumpSDK.baseUrl.
	 */
	public static String getBaseUrl() {
		return GumpSDK.baseUrl;
	}

	/** Query parameter names of an order request. */
	public static class PayConstants {
		public static final String PAY_TYPE_KEY = "payTypeId";
		public static final String SERVER_KEY = "serverId";
	}
}
