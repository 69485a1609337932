/*
 * Runs a BluePay payment from client setup to the result page. pay configures and initialises the
 * BluePay client behind a progress dialog. A successful init calls requestOrder, which asks the
 * server for an order id and then, chosen by payType, starts an SMS, cash-card, bank or wallet
 * payment with this object as the callback. onFinished receives the outcome and, on success, loads
 * the server's result page for the stored orderId into the WebView. The orderId field is the state
 * that the order request and that callback share.
 */
package com.lormebex.sdk.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.bluepay.pay.IPayCallback;
import com.lormebex.sdk.Constants;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.NetworkTask;
import com.lormebex.sdk.net.http.HttpRequest;
import com.lormebex.sdk.net.http.HttpResponse;
import com.lormebex.sdk.util.ResourceUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class BluePayHelper extends IPayCallback {

	private static final long serialVersionUID = 4249886893274161300L;
	private Activity activity;
	private static final String TAG = "BluePayHelper";
	private WebView webView;
	private String currency = "THB";
	private String orderId;
	private Handler handler;
	private String orderPrefix;
	private String webVersion;

	public BluePayHelper(Activity activity, WebView webView, String orderPrefix, String webVersion) {
		this.activity = activity;
		this.webView = webView;
		this.webVersion = webVersion;
		this.orderPrefix = orderPrefix;
		// Bound to the activity's main looper, so the delayed result-page load in onFinished runs
		// on the UI thread, where WebView calls belong.
		this.handler = new Handler(activity.getMainLooper());
	}
	
	/*
	 * Configures and initialises the BluePay client; once it is ready an
	 * order is requested from the server.
	 */
	public void pay(final int payType, final int amount, final String cardNum,
			final String value) {
		ArrayList<Integer> refSuggestedFeature = new ArrayList<Integer>();
		Client.setRefInfo("en", "YOUR_BLUEPAY_KEY", 56, "1000",
				refSuggestedFeature);
		// The dialog stays up until initComplete cancels it, whatever key comes back.
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.show();
		Client.init(activity, new BlueInitCallback() {
			@Override
			public void initComplete(String key, String values) {
				dialog.cancel();
				// Only the key "200" counts as a successful init; any other key shows the
				// pay_error toast and no order is requested.
				if (key.equals("200")) {
					requestOrder(payType, amount, cardNum, value);
				} else {
					Toast.makeText(activity, ResourceUtil.getString(activity, "pay_error"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The price goes out multiplied by 100 as a string, e.g. price 50 becomes "5000"; payByBank
	 * and payByWallet scale it the same way, while the cash-card methods pass only the card
	 * number.
	 */
	private void payBySms(String orderNo, int price) {
		BluePay.getInstance().payBySMS(activity, orderNo, currency,
				(price * 100) + "", 0, null, true, this);
	}

	private void payCashcard12Call(String orderNo, String cardNo) {
		BluePay.getInstance().payByCashcard(activity, GumpSDK.userId, orderNo, null,
				"12call", cardNo, null, this);
	}
	
	private void payCashcardHappy(String orderNo, String cardNo) {
		BluePay.getInstance().payByCashcard(activity, GumpSDK.userId, orderId, null,
				"happy", cardNo, null, this);
	}

	private void payCashcardTrueMoney(String orderNo, String cardNo) {
		BluePay.getInstance().payByCashcard(activity, GumpSDK.userId, orderNo, null,
				"truemoney", cardNo, null, this);
	}

	private void payByBank(String orderNo, int price) {
		BluePay.getInstance().payByBank(activity, orderNo, currency,
				(price * 100) + "", null, true, this);
	}

	private void payByWallet(String orderNo, int price) {
		BluePay.getInstance().payByWallet(activity, GumpSDK.userId, orderNo,
				currency, (price * 100) + "", null, "line", "gump" + GumpSDK.appId + "://com.gump.sdk/" + orderNo, true,
				this);
	}

	private void requestOrder(final int payType, final int amount,
			final String cardNum, final String value) {

		// The prefix sits directly between the path and the amount, so it must carry whatever
		// comes before the amount; payType, value and cardNum are appended as they are.
		StringBuilder sb = new StringBuilder();
		sb.append("/v1/order/generate.do");
		sb.append(orderPrefix);
		sb.append(amount);
		sb.append("&payType=blueMobile&");
		sb.append(Constants.PayConstants.PAY_TYPE_KEY);
		sb.append("=" + payType);
		sb.append("&"+Constants.PayConstants.SERVER_KEY+ "=");
		sb.append(value);
		sb.append("&cardNum=");
		sb.append(cardNum);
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
				if(res!=null){
					Log.d(TAG, res.getBody()+"");
					JSONObject jo = res.getData();
					if (jo != null) {
						int code = jo.optInt("code");
						// Only code 100000 goes on to a payment; any other code or a missing JSON
						// body ends here with no toast, and only a null response reaches the toast
						// below.
						if(code == 100000){
							JSONObject data = jo.optJSONObject("data");
							// Kept in the field because onFinished needs it later to build the
							// result URL.
							orderId = data.optString("orderId");
			
							// A payType outside 1024001 to 1024006 matches no case, so an order is
							// created but no payment starts.
							switch (payType) {
							case 1024001:
								payBySms(orderId, amount);
								break;
							case 1024002:
								payCashcard12Call(orderId, cardNum);
								break;
							case 1024003:
								payCashcardTrueMoney(orderId, cardNum);
								break;
							case 1024004:
								payByBank(orderId, amount);
								break;
							case 1024005:
								payByWallet(orderId, amount);
								break;
							case 1024006:
								payCashcardHappy(orderId, cardNum);
								break;
							}
						}
					}
				}else{
					Toast.makeText(activity, ResourceUtil.getString(activity, "pay_error"), Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(res);
			}
		}.executeIfNetOk();
	}

	@Override
	public void onFinished(int flag, BlueMessage message) {
		// Flag 1 with message code 200 is the only path to the result page; flag 1 with another
		// code is only logged, flag 2 shows the error toast, and other flags are ignored.
		switch (flag) {
		case 1:
			Log.d(TAG, "blue message:" + message.getCode() + ","
					+ message.getDesc());
			if (message.getCode() == 200) {
				final ProgressDialog pd = new ProgressDialog(activity);
				pd.show();
				// After a one-second pause behind a dialog, the WebView loads the result page for
				// the order id that requestOrder stored.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pd.cancel();
						webView.loadUrl(Constants.getBaseUrl() + "/v2/p/result.do?oid=" +
								orderId);
					}
				}, 1000);
			}
			break;
		case 2:
			Log.d(TAG, "blue message:" + message.getCode() + ","
					+ message.getDesc());
			Toast.makeText(activity, ResourceUtil.getString(activity, "pay_error"), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public static void exit() {
		Client.exit();
	}
}
