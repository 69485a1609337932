// Stand-in for the BluePay SDK: the result of one payment.
package com.bluepay.pay;

public class BlueMessage {

	private int code;
	private String desc;

	public BlueMessage(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
}
