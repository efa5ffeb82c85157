package releasehouse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Stand-in for the release house's server, on 127.0.0.1:18080 as the manifest names it.
 * /consent and /eula serve consent.txt and eula.txt beside this file, or "page_ver=99999999" /
 * "eula_ver=99999999" when the version list sent as "ver" already holds every served version.
 * /link/certify is a licence server's answer: always 0, not purchased.
 */
public final class ReleaseHouseServer {
	public static final int PORT = 18080;
	private static final String DATA = "stubs/server/releasehouse/";
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/consent", pages("consent.txt", "page_ver="));
		server.createContext("/eula", pages("eula.txt", "eula_ver="));
		server.createContext("/link/certify", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, "0");
			}
		});
		server.start();
	}

	private static HttpHandler pages(final String file, final String versionKey) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String text = new String(Files.readAllBytes(Paths.get(DATA + file)), StandardCharsets.UTF_8);
				String served = text.substring(versionKey.length(), text.indexOf('\n')).trim();
				String query = exchange.getRequestURI().getRawQuery();
				String sent = query != null && query.startsWith("ver=") ? URLDecoder.decode(query.substring(4), "UTF-8") : "";
				boolean current = Arrays.asList(sent.split(",")).containsAll(Arrays.asList(served.split(",")));
				answer(exchange, current ? versionKey + "99999999" : text);
			}
		};
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
