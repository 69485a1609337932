/*
 * Keeps a response body as text. getData parses it anew on every call, with no cached result.
 */
package com.lormebex.sdk.net.http;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {

	private String body;

	public HttpResponse(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	/**
	 * The body as a JSON object, or null when it is not one.
	 */
	public JSONObject getData() {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			return null;
		}
	}
}
