// Stand-in for the BluePay SDK: told when the client has been initialised.
package com.bluepay.interfaceClass;

public interface BlueInitCallback {
	void initComplete(String key, String values);
}
