/*
 * Tests GooglePayHelper's purchase flow against OrderServer and an IabHelper whose paid flag and
 * owned purchases the tests control. setUp() builds a helper with a key, a session value, the sku
 * gem100 and a channel id, gives it the WebView, and idles the main looper. That runs every posted
 * billing answer and the order requests they lead to. The tests cover a paid purchase that is
 * reported, consumed and shown, a second order after PURCHASES_UPDATED, consuming owned purchases,
 * and an order the server refuses.
 */
package com.lormebex.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayHelperTest extends PaymentHelperBase {

	@Before
	public void unpaid() {
		// Both fields are static, so they are reset to keep one test's purchases and paid flag out
		// of the next.
		IabHelper.paid = false;
		IabHelper.owned.clear();
	}

	private void setUp(String channelId) {
		new GooglePayHelper(activity, "KEY", "S1", "gem100", channelId, "?sessionId=", "v2")
				.setUp(webView);
		runMainLooper();
	}

	@Test
	public void paidPurchaseIsReportedConsumedAndShown() {
		IabHelper.paid = true;
		setUp("3");

		String id = onlyOrder();
		// The second constructor argument is sent as sessionId and the channel id as serverId, so
		// channel "3" gives serverId=3.
		assertEquals("sessionId=S1&payType=Google&payTypeId=1003000&serverId=3&webVer=v2",
				server.orders.get(id));
		// The purchase's developerPayload is the order id, which is how the server's gp.do finds
		// the order it marks paid.
		assertTrue(logged("GooglePayHelper", "\"productId\":\"gem100\",\"developerPayload\":\"" + id));
		assertTrue(server.paid.contains(id));
		// The helper consumed the purchase, so it is no longer owned.
		assertTrue(IabHelper.owned.isEmpty());
		assertEquals(server.url() + "/v2/p/result.do?oid=" + id, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void purchasesUpdatedBroadcastOrdersAgain() {
		setUp("3");
		String first = onlyOrder();
		// An unpaid flow leaves the order stored but loads no result page.
		assertTrue(logged("GooglePayHelper", "purchase of gem100 for " + first + " not paid"));
		assertNull(shadowOf(webView).getLastLoadedUrl());

		// The PURCHASES_UPDATED broadcast makes the helper order again. The new order gets the
		// next id, so removing the first leaves only the new one for onlyOrder.
		activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
		runMainLooper();

		assertEquals(2, server.orders.size());
		server.orders.remove(first);
		assertTrue(logged("GooglePayHelper", "purchase of gem100 for " + onlyOrder() + " not paid"));
		assertTrue(server.paid.isEmpty());
	}

	@Test
	public void ownedPurchasesAreConsumedBeforeOrdering() {
		// This owned purchase is left over and has no payload. The helper consumes it and still
		// goes on to order and launch a purchase.
		IabHelper.owned.add(new Purchase("{\"productId\":\"gem100\"}", "SIG"));
		setUp("3");

		assertTrue(IabHelper.owned.isEmpty());
		assertTrue(logged("GooglePayHelper", "purchase of gem100 for " + onlyOrder() + " not paid"));
	}

	@Test
	public void refusedOrderLaunchesNoPurchase() {
		// An empty channel id gives an empty serverId, which the server refuses without storing an
		// order, so no purchase flow is launched.
		setUp("");

		assertTrue(server.orders.isEmpty());
		assertFalse(logged("GooglePayHelper", "Purchase finished"));
	}
}
