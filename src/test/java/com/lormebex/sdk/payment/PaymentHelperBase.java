/*
 * Shared fixture for the payment helper tests. Before each test it starts a new OrderServer on a
 * loopback port, points GumpSDK at it with fixed app, channel and user ids, and builds an Activity
 * and WebView; after each test it stops the server. The helpers idle the main looper, search
 * Robolectric's captured log by tag and substring, and return the single stored order id.
 */
package com.lormebex.sdk.payment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.lormebex.sdk.GumpSDK;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import orderserver.OrderServer;

/**
 * An app Activity and WebView, as a game gives them to the helpers, with the SDK pointed at a
 * running order server stand-in. Network tasks run in place, so idling the main looper runs a
 * whole flow.
 */
abstract class PaymentHelperBase {

	OrderServer server;
	Activity activity;
	WebView webView;

	@Before
	public void startServer() throws IOException {
		server = new OrderServer();
		// This must be set before anything builds a request, since HttpRequest.url reads it
		// through Constants.
		GumpSDK.baseUrl = server.url();
		GumpSDK.appId = "7";
		GumpSDK.channelId = "3";
		GumpSDK.userId = "U9";
		// With AsyncTask's own executor the HTTP call would run on another thread, and idle()
		// could return before it ends. Running it inline lets one idle finish a whole flow.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() drives the Activity through its lifecycle up to resumed and visible, so helpers
		// can show dialogs and toasts on it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		webView = new WebView(activity);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	void runMainLooper() {
		shadowOf(getMainLooper()).idle();
	}

	boolean logged(String tag, String text) {
		// Matches a substring of any message logged under the tag, so a test can check just a
		// part, such as an order id.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	/** The one order the server holds. */
	String onlyOrder() {
		// Fails the test unless exactly one order exists, then returns that order's id.
		assertEquals(1, server.orders.size());
		return server.orders.keySet().iterator().next();
	}
}
