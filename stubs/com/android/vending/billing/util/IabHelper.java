// Stand-in for the Google Play in-app billing helper. Google Play is not rebuilt: setup succeeds,
// the purchases owned are kept here, and a purchase flow answers unpaid unless a test sets paid.
// Every answer reaches its listener on the main thread.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/** Declared for callers; the stand-in runs one operation at a time and never throws it. */
	public static class IabAsyncInProgressException extends Exception {
	}

	/** Whether a purchase flow is paid; only a test sets it. */
	public static boolean paid;
	/** The purchases the user owns and has not consumed. */
	public static final List<Purchase> owned = new ArrayList<Purchase>();

	private static final IabResult OK = new IabResult(0, "OK");
	private String key;
	private Handler handler = new Handler(Looper.getMainLooper());

	public IabHelper(Context context, String key) {
		// The context is ignored, and the key only feeds the signature formed below. The real
		// helper uses the key to verify purchases.
		this.key = key;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(OK);
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(OK, new Inventory(owned));
			}
		});
	}

	/**
	 * A paid flow owns a purchase whose JSON names the sku and carries extraData as its payload.
	 */
	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, final String extraData)
			throws IabAsyncInProgressException {
		// The real helper opens Google Play's purchase screen and reports only when
		// handleActivityResult is called. This one posts its answer straight to the listener.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!paid) {
					listener.onIabPurchaseFinished(new IabResult(1,
							"purchase of " + sku + " for " + extraData + " not paid"), null);
					return;
				}
				try {
					String json = new JSONObject().put("productId", sku)
							.put("developerPayload", extraData).toString();
					Purchase purchase = new Purchase(json,
							Integer.toHexString((key + json).hashCode()));
					owned.add(purchase);
					listener.onIabPurchaseFinished(OK, purchase);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, consume(purchase));
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases,
			final OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}

	private IabResult consume(Purchase purchase) {
		return owned.remove(purchase) ? OK : new IabResult(8, "item not owned");
	}
}
