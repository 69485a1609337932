// Stand-in for the BluePay SDK: receives the result of a payment.
package com.bluepay.pay;

import java.io.Serializable;

public abstract class IPayCallback implements Serializable {
	public abstract void onFinished(int flag, BlueMessage message);
}
