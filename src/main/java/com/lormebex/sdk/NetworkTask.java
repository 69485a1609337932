/*
 * Base of the SDK's background calls. A subclass implements doInBackground to return an
 * HttpResponse, which AsyncTask hands to onPostExecute on the main thread. executeIfNetOk starts
 * the task only after a connectivity check.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.lormebex.sdk.net.http.HttpResponse;

/**
 * A request to the order server, run in the background; the response reaches onPostExecute.
 */
public abstract class NetworkTask extends AsyncTask<Void, Void, HttpResponse> {

	private Context context;

	public NetworkTask(Context context) {
		this.context = context;
	}

	/**
	 * Runs the task only when a network is connected; otherwise nothing happens.
	 */
	public void executeIfNetOk() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo returns null, so the null test comes first.
		// In that case the task never runs and no onPostExecute follows, so a caller waiting for
		// it gets no answer.
		if (info != null && info.isConnected()) {
			execute();
		}
	}
}
