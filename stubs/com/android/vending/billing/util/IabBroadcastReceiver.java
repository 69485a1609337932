// Stand-in for the Google Play in-app billing helper: hands the PURCHASES_UPDATED broadcast on.
package com.android.vending.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

	public interface IabBroadcastListener {
		void receivedBroadcast();
	}

	private IabBroadcastListener listener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The billing helper's own receiver skips a null listener; here a null listener throws
		// NullPointerException.
		listener.receivedBroadcast();
	}
}
