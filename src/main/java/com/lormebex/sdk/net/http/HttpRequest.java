/*
 * Builds one call to the order server and performs it over HttpURLConnection. url() fixes the
 * address and param() accumulates an encoded form. get() or post() then blocks the calling thread,
 * reads the whole body as UTF-8 and wraps it in an HttpResponse. Any IOException is logged and
 * turned into null, so callers test for null instead of catching. A GET sends only the query
 * already in the path, because only post() writes params.
 */
package com.lormebex.sdk.net.http;

import android.content.Context;
import android.util.Log;

import com.lormebex.sdk.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A request to the order server. get() and post() block, so they run in a NetworkTask.
 */
public class HttpRequest {

	private static final String TAG = "HttpRequest";
	private String url;
	private StringBuilder params = new StringBuilder();

	/**
	 * The context is not used; each call returns a new request with no params.
	 */
	public static HttpRequest create(Context context) {
		return new HttpRequest();
	}

	/**
	 * @param path the path and query, relative to Constants.getBaseUrl()
	 */
	public HttpRequest url(String path) {
		url = Constants.getBaseUrl() + path;
		return this;
	}

	/** Adds a form parameter; a null value is sent empty. */
	public HttpRequest param(String name, String value) {
		try {
			// The separator goes only between pairs, so param("a", "1").param("b", null) yields
			// a=1&b=.
			if (params.length() > 0) {
				params.append('&');
			}
			params.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (IOException e) {
			// Java requires every platform to support UTF-8, so this cannot occur. It is rethrown
			// unchecked so the builder chain declares no checked exception.
			throw new IllegalStateException(e);
		}
		return this;
	}

	public HttpResponse get() {
		return send("GET", null);
	}

	/** Sends the params form-encoded in the body. */
	public HttpResponse post() {
		return send("POST", params.toString());
	}

	/**
	 * @return the response, or null when the request fails or the server answers an error status
	 */
	private HttpResponse send(String method, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			if (form != null) {
				// getOutputStream throws ProtocolException unless output is enabled first.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// For a status of 400 or more this call throws an IOException, which is how an error
			// status reaches the catch and ends in null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads in 4096-byte chunks until read returns -1, and decodes only once the whole
			// body is collected, so a multi-byte character split across two chunks stays whole.
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return new HttpResponse(body.toString("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, method + " " + url + " failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
