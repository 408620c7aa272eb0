package paymentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the vendor's payment server, which is not rebuilt here. Started in-process by the
 * tests and the README's example on this machine, at the port of the zalosdk_payment_server setting.
 * POST /atm/submit takes a card as JSON and refuses, with a message, an amount not above 0 or an empty
 * card number or bank code; otherwise it answers a new transaction id and the URL of a bank page served
 * here (/bank/ID: a card form, then a code form). It never reports a payment as paid.
 */
public class PaymentServerStub {
	private final HttpServer server;

	public PaymentServerStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/atm/submit", this::submit);
		server.createContext("/bank/", this::bankPage);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void submit(HttpExchange exchange) throws IOException {
		String answer;
		try {
			JSONObject card = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			answer = answer(card, exchange.getRequestHeaders().getFirst("Host")).toString();
		} catch (JSONException e) {
			answer = "{\"returnCode\":-1,\"message\":\"Dữ liệu không hợp lệ\"}";
		}
		send(exchange, "application/json", answer);
	}

	private static JSONObject answer(JSONObject card, String host) throws JSONException {
		String message = null;
		if (amount(card.optString("amount")) <= 0) {
			message = "Số tiền không hợp lệ";
		} else if (card.optString("cardNumber").isEmpty()) {
			message = "Vui lòng nhập số thẻ";
		} else if (card.optString("bankCode").isEmpty()) {
			message = "Không xác định được ngân hàng của thẻ";
		}
		if (message != null) {
			return new JSONObject().put("returnCode", -1).put("message", message);
		}
		String transId = UUID.randomUUID().toString();
		return new JSONObject().put("returnCode", 1).put("transId", transId).put("payUrl", "http://" + host + "/bank/" + transId);
	}

	private static long amount(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The bank's page: the card form reports page 1 to the SDK's script interface; once sent, the code form reports page 2. */
	private void bankPage(HttpExchange exchange) throws IOException {
		int pageId = "POST".equals(exchange.getRequestMethod()) ? 2 : 1;
		send(exchange, "text/html; charset=utf-8", "<html><body><form method=\"post\">"
				+ "<input name=\"cardNumber\"><input name=\"cardHolderName\"><input name=\"cardPassword\" type=\"password\">"
				+ "<input name=\"cardMonth\"><input name=\"cardYear\"><input name=\"otp\"></form><script>"
				+ "zalosdk.onJsPaymentResult('{\"pageId\":" + pageId + ",\"shouldStop\":false}')</script></body></html>");
	}

	private static void send(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
