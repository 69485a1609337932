/*
 * Runs a Google Play in-app purchase and reports it to the SDK server. setUp starts the static
 * IabHelper behind a progress dialog. On success it registers a receiver for purchase updates and
 * queries the inventory. Owned purchases are consumed first, and only then does createOrder fetch
 * an order id and launchPurchase open the purchase flow for the configured SKU with that id
 * attached. A successful purchase is posted to the server with its signature and consumed, and the
 * WebView then loads the result page for the order, which is kept in the orderId field that these
 * callbacks share.
 */
package com.lormebex.sdk.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.vending.billing.util.IabBroadcastReceiver;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.lormebex.sdk.Constants;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.NetworkTask;
import com.lormebex.sdk.net.http.HttpRequest;
import com.lormebex.sdk.net.http.HttpResponse;
import com.lormebex.sdk.util.ResourceUtil;

import java.util.List;

import org.json.JSONObject;

public class GooglePayHelper implements IabBroadcastReceiver.IabBroadcastListener {

	private Activity activity;
	private String skuId;
	private String sessionId;
	private static final String TAG = "GooglePayHelper";
	private ProgressDialog progressDialog;
	public static IabHelper billingHelper;
	public static IabBroadcastReceiver broadcastReceiver;
	private String orderId;
	private WebView webView;
	private String channelId;
	private String orderPrefix;
	private String webVersion;

	public GooglePayHelper(Activity activity, String key, String id,
			String skuId, String channelId, String orderPrefix, String webVersion) {
		this.activity = activity;
		this.skuId = skuId;
		this.sessionId = id;
		this.channelId = channelId;
		this.orderPrefix = orderPrefix;
		this.webVersion = webVersion;
		// Field initialisers run before the constructor body, so this assignment replaces the
		// empty default declared below.
		publicKey = key;

		// Logs only whether the key and SKU are empty, never their values.
		Log.d(TAG,"Google Play public key is " + ((TextUtils.isEmpty(publicKey))?"empty":"got"));
		Log.d(TAG,"Google Play skuId is " + ((TextUtils.isEmpty(skuId))?"empty":"got"));
	}

	// Base64-encoded public key of the app used for in-app billing
	String publicKey = "";

	/**
	 * Request code handed to launchPurchaseFlow with each purchase.
	 */
	static final int RC_REQUEST = 10001;

	/**
	 * 初始化 谷歌支付
	 * 
	 * @param webView
	 */
	public void setUp(WebView webView) {

		this.webView = webView;
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// Stored in a static field, so a later setUp replaces the helper that every instance's
		// callbacks read.
		billingHelper = new IabHelper(activity, publicKey);
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// A failed setup dismisses the dialog and shows the error toast; no receiver is
				// registered and no order is created.
				if (!result.isSuccess() || billingHelper == null) {
					// Oh noes, there was a problem.
					Log.d(TAG,
							"Problem setting up in-app billing: " + result);
					showError();
					return;
				}
				// Great, setup successful. Let's register our broadcast receiver.
				broadcastReceiver = new IabBroadcastReceiver(
						GooglePayHelper.this);
				IntentFilter filter = new IntentFilter(
						"com.android.vending.billing.PURCHASES_UPDATED");
				// Once registered, each PURCHASES_UPDATED broadcast calls receivedBroadcast on
				// this object.
				activity.registerReceiver(broadcastReceiver, filter);

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				try {
					// If another async operation is running, the exception is only logged, so the
					// dialog stays up and no order is created.
					billingHelper.queryInventoryAsync(queryInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.e(TAG,
							"Error querying inventory. Another async operation in progress.");
				}
			}
		});
	}
	
	/**
	 * Uses the same order endpoint as the BluePay path, but with the fixed pay type 1003000, the
	 * session id where the amount would go, and the channel id as the server value.
	 */
	private void createOrder() {
		StringBuilder sb = new StringBuilder();
		sb.append("/v1/order/generate.do");
		sb.append(orderPrefix);
		sb.append(sessionId);
		sb.append("&payType=Google&");
		sb.append(Constants.PayConstants.PAY_TYPE_KEY);
		sb.append("=1003000");
		sb.append("&"+Constants.PayConstants.SERVER_KEY+ "=");
		sb.append(channelId);
		sb.append("&webVer=");
		sb.append(webVersion);
		final String url = sb.toString();
		new NetworkTask(activity) {

			@Override
			protected HttpResponse doInBackground(Void... params) {
				return HttpRequest.create(activity).url(url)
						.get();
			}
			
			@Override
			protected void onPostExecute(HttpResponse res) {
				if(res != null){
					Log.d(TAG, res.getBody()+"");
					JSONObject jo = res.getData();
					if (jo != null) {
						int code = jo.optInt("code");
						// Only code 100000 leads to launchPurchase; any other result ends here
						// without a message.
						if(code == 100000){
							JSONObject data = jo.optJSONObject("data");
							orderId = data.optString("orderId");
							launchPurchase(orderId, skuId);
						}
					}
				}
				super.onPostExecute(res);
			}
		}.executeIfNetOk();
	}

	/**
	 * 启动谷歌支付购买流程
	 * 
	 * @param orderId
	 * @param skuId
	 */
	protected synchronized void launchPurchase(String orderId, String skuId) {

		// The order id goes in as the extra-data argument, which ties the Play purchase to the
		// server order; the outcome arrives in purchaseFinishedListener.
		try {
			billingHelper
					.launchPurchaseFlow(activity, skuId, RC_REQUEST, purchaseFinishedListener,
							orderId);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Log.e(TAG,
					"Error launching purchase flow. Another async operation in progress.");
		}
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		// Both branches end in createOrder: an empty inventory goes there directly, while owned
		// items are consumed first and consumeMultiListener then calls it, because Play does not
		// sell a managed item again until it is consumed.
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			if (result.isFailure() || billingHelper ==null) {
				showError();
				return;
			}
			Log.d(TAG, "Query inventory was successful.");

			List<Purchase> ownedPurchases = inventory.getAllPurchases();
			if ((ownedPurchases == null || ownedPurchases.isEmpty())) {
				progressDialog.dismiss();
				createOrder();
				Log.d(TAG,
						"Initial inventory query finished; enabling main UI.");
				return;
			} else {
				Log.d(TAG, "We have gas. Consuming it.");
				try {
					billingHelper.consumeAsync(ownedPurchases, consumeMultiListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.d(TAG,
							"Error consuming products. Another async operation in progress.");
				}
				return;
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// if we were disposed of in the meantime, quit.
			if (billingHelper == null)
				return;
			// A failed or cancelled purchase returns silently; on success, the server report and
			// the consumption start one after the other, without waiting for the report to finish.
			if (result.isFailure()) {
				return;
			}
			Log.d(TAG, "Purchase successful.");
			sendPurchase(purchase);
			// consume the item so that it can be bought again
			try {
				billingHelper.consumeAsync(purchase, consumeFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
				Log.e(TAG,
						"Error consuming product. Another async operation in progress.");
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG,
					"Consumption finished. Purchase: " + purchase
							+ ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (billingHelper == null)
				return;
			Log.d(TAG, "consume result:" + result);
		}
	};
	/**
	 * 批量确认消费事件
	 */
	IabHelper.OnConsumeMultiFinishedListener consumeMultiListener = new IabHelper.OnConsumeMultiFinishedListener() {

		// Failures are only logged, one per result; the dialog is dismissed and createOrder runs
		// even when some items stayed unconsumed.
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			for (IabResult result : results) {
				if (!result.isSuccess()) {
					Log.d(TAG, "comsume fail :" + result + ","
							+ result.getResponse());
				}
			}
			progressDialog.dismiss();
			createOrder();
			Log.d(TAG, "multi purchases consumed");
		}
	};

	/**
	 * send purchase product to server
	 * 
	 * @param purchase
	 */
	private void sendPurchase(final Purchase purchase) {
		new NetworkTask(activity) {
			@Override
			protected HttpResponse doInBackground(Void... params) {
				// Posts the purchase's original JSON and signature to /v1/pay/gp.do, together with
				// the SDK's app and channel ids.
				return HttpRequest
						.create(activity).url("/v1/pay/gp.do")
						.param("appId", GumpSDK.appId)
						.param("channelId", GumpSDK.channelId)
						.param("purchase", purchase.getOriginalJson())
						.param("sig", purchase.getSignature()).post();
			}

			@Override
			protected void onPostExecute(HttpResponse res) {
				// The result page loads whatever the response, a null one included, as long as
				// setUp supplied a WebView.
				if (webView != null) {
					webView.loadUrl(Constants.getBaseUrl()
							+ "/v2/p/result.do?oid=" + orderId);
				}
				super.onPostExecute(res);
			}
		}.executeIfNetOk();
	}

	private void showError() {
		// Checks for null and for showing before dismissing, so it can be called whether or not
		// the dialog is up.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Toast.makeText(activity, ResourceUtil.getString(activity, "pay_error"), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Runs the same inventory query as setUp, so a purchase update can lead through consumption to
	 * another createOrder and purchase flow.
	 */
	@Override
	public void receivedBroadcast() {
		// Broadcast received, query again to get the latest purchase history.
		Log.d(TAG, "Received broadcast notification. Querying inventory.");
		try {
			billingHelper
					.queryInventoryAsync(queryInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Log.e(TAG,
					"Error querying inventory. Another async operation in progress.");
		}
	}

}
