// Stand-in for the SDK's order server, in memory on a free loopback port: new OrderServer()
// starts it and url() is the address to set as GumpSDK.baseUrl.
package orderserver;

import static com.lormebex.sdk.Constants.PayConstants.PAY_TYPE_KEY;
import static com.lormebex.sdk.Constants.PayConstants.SERVER_KEY;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderServer {

	/** Each order's id and the query that created it. */
	public final Map<String, String> orders = new ConcurrentHashMap<String, String>();
	/** The ids of the orders paid. */
	public final Set<String> paid = ConcurrentHashMap.newKeySet();
	private final AtomicInteger lastId = new AtomicInteger();
	private final HttpServer server;

	public OrderServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// An order needs a pay type and a server; it is answered with its new id.
		server.createContext("/v1/order/generate.do", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			Map<String, String> params = parse(query);
			if (params.getOrDefault(PAY_TYPE_KEY, "").isEmpty()
					|| params.getOrDefault(SERVER_KEY, "").isEmpty()) {
				reply(exchange, "{\"code\":100001,\"msg\":\"pay type and server are required\"}");
				return;
			}
			String id = "GP" + lastId.incrementAndGet();
			orders.put(id, query);
			reply(exchange, "{\"code\":100000,\"data\":{\"orderId\":\"" + id + "\"}}");
		});
		// A signed Google Play purchase pays the order that its payload names.
		server.createContext("/v1/pay/gp.do", exchange -> {
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8));
			String id;
			try {
				id = new JSONObject(form.getOrDefault("purchase", "{}")).optString("developerPayload");
			} catch (JSONException e) {
				id = "";
			}
			if (!orders.containsKey(id) || form.getOrDefault("sig", "").isEmpty()) {
				reply(exchange, "{\"code\":100002,\"msg\":\"unknown order or no signature\"}");
				return;
			}
			paid.add(id);
			reply(exchange, "{\"code\":100000}");
		});
		server.createContext("/v2/p/result.do", exchange -> {
			String id = parse(exchange.getRequestURI().getRawQuery()).get("oid");
			reply(exchange, "Order " + id + ": " + (!orders.containsKey(id) ? "unknown"
					: paid.contains(id) ? "paid" : "unpaid"));
		});
		server.start();
	}

	public String url() {
		InetSocketAddress address = server.getAddress();
		return "http://" + address.getHostString() + ":" + address.getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
		}
		return params;
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
