/*
 * Tests BluePayHelper end to end against OrderServer and the BluePay and Client classes, whose
 * paid flag and init state the tests control. Each pay() builds a helper for the fixture's
 * WebView, starts one payment and idles the main looper, so the order request, client init and
 * payment answer all finish before the assertions. Results are read back from the server's order
 * map, the captured log, ShadowToast, the latest dialog and the WebView shadow.
 */
package com.lormebex.sdk.payment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluePayHelperTest extends PaymentHelperBase {

	private static final String PAY_ERROR = "Payment failed, please try again later.";

	@Before
	public void unpaid() {
		// BluePay.paid is static, so without this reset a paid test would leak into the next one.
		BluePay.paid = false;
	}

	private void pay(int payType) {
		// The constructor takes the order query's prefix and the web version. pay takes the pay
		// type, amount, card number and server id, as the expected order query shows.
		new BluePayHelper(activity, webView, "?amount=", "v2").pay(payType, 35, "C123", "S1");
		runMainLooper();
	}

	@Test
	public void unpaidPaymentIsOrderedAndReportedAsError() {
		pay(1024001);

		String id = onlyOrder();
		// getRawQuery drops the "?", so the stored query begins amount=35 and then carries pay
		// type, server, card number and web version.
		assertEquals("amount=35&payType=blueMobile&payTypeId=1024001&serverId=S1&cardNum=C123&webVer=v2",
				server.orders.get(id));
		// The amount 35 reaches the SMS channel as 3500 THB (35 × 100), and 603 is the code
		// BluePay answers for an unpaid payment.
		assertTrue(logged("BluePayHelper", "blue message:603,not paid: sms " + id + " 3500 THB"));
		assertEquals(PAY_ERROR, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payTypePicksTheChannel() {
		// Pay types 1024001 to 1024006 select these six channels in order. In the line entry, %s
		// and %1$s both take the order id, so the id appears twice.
		String[] channels = { "sms %s 3500 THB", "12call %s U9 C123", "truemoney %s U9 C123",
				"bank %s 3500 THB", "line %s U9 3500 THB gump7://com.gump.sdk/%1$s", "happy %s U9 C123" };
		for (int i = 0; i < channels.length; i++) {
			pay(1024001 + i);
			// The server is new for each test but is kept across loop turns, so the i-th payment's
			// order is GP followed by i + 1.
			String id = "GP" + (i + 1);
			assertTrue(id, server.orders.containsKey(id));
			assertTrue(channels[i], logged("BluePayHelper", "not paid: " + String.format(channels[i], id)));
		}
	}

	@Test
	public void unknownPayTypeStartsNoPayment() {
		// 1024007 is past the six channels. The order is still created, yet BluePay is never
		// called and no error toast appears.
		pay(1024007);

		onlyOrder();
		assertFalse(logged("BluePayHelper", "blue message"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableServerShowsError() {
		// With the server stopped the order request fails, so no order is stored and the helper
		// shows the error toast.
		server.stop();
		pay(1024001);

		assertTrue(server.orders.isEmpty());
		assertEquals(PAY_ERROR, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidPaymentShowsResultPageAfterOneSecond() {
		BluePay.paid = true;
		// 1024004 is the bank channel.
		pay(1024004);

		// Right after a paid answer a dialog is showing and the WebView has loaded nothing. Only
		// after the looper advances one second is the dialog gone and the result page for web
		// version v2 loaded.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(webView).getLastLoadedUrl());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(server.url() + "/v2/p/result.do?oid=" + onlyOrder(),
				shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void exitEndsTheClient() {
		pay(1024001);
		// Paying initialises the BluePay client, and exit ends it again.
		assertTrue(Client.isInitialized());

		BluePayHelper.exit();
		assertFalse(Client.isInitialized());
	}
}
