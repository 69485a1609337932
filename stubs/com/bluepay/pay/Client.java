// Stand-in for the BluePay SDK's client. BluePay is not rebuilt: init always succeeds and exit
// ends the client, after which payments are refused.
package com.bluepay.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bluepay.interfaceClass.BlueInitCallback;

import java.util.ArrayList;

public class Client {

	private static boolean initialized;

	/** The stand-in has no BluePay server to report this to. */
	public static void setRefInfo(String language, String key, int country, String promotion,
			ArrayList<Integer> features) {
	}

	public static void init(Activity activity, final BlueInitCallback callback) {
		initialized = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.initComplete("200", "init success");
			}
		});
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void exit() {
		initialized = false;
	}
}
