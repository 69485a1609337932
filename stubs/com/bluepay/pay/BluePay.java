// Stand-in for the BluePay SDK's payment channels. BluePay is not rebuilt: each payment answers
// unpaid (flag 2) unless a test sets paid (flag 1, code 200), with a description of the payment,
// on the main thread; without an initialised client it is refused.
package com.bluepay.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BluePay {

	/** Whether a payment is paid; only a test sets it. */
	public static boolean paid;
	private static final BluePay INSTANCE = new BluePay();

	public static BluePay getInstance() {
		return INSTANCE;
	}

	public void payBySMS(Activity activity, String transactionId, String currency, String price,
			int smsId, String propsName, boolean showLoading, IPayCallback callback) {
		answer(callback, "sms " + transactionId + " " + price + " " + currency);
	}

	public void payByCashcard(Activity activity, String customerId, String transactionId,
			String propsName, String publisher, String cardNo, String serialNo,
			IPayCallback callback) {
		answer(callback, publisher + " " + transactionId + " " + customerId + " " + cardNo);
	}

	public void payByBank(Activity activity, String transactionId, String currency, String price,
			String propsName, boolean showLoading, IPayCallback callback) {
		answer(callback, "bank " + transactionId + " " + price + " " + currency);
	}

	public void payByWallet(Activity activity, String customerId, String transactionId,
			String currency, String price, String propsName, String publisher, String scheme,
			boolean showLoading, IPayCallback callback) {
		answer(callback, publisher + " " + transactionId + " " + customerId + " " + price + " "
				+ currency + " " + scheme);
	}

	private void answer(final IPayCallback callback, String payment) {
		final BlueMessage message = !Client.isInitialized()
				? new BlueMessage(404, "client not initialised: " + payment)
				: paid ? new BlueMessage(200, "paid: " + payment)
				: new BlueMessage(603, "not paid: " + payment);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFinished(message.getCode() == 200 ? 1 : 2, message);
			}
		});
	}
}
