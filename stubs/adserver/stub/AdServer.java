package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the ad server, on the JDK's HTTP server. The app reaches it through the JVM's
 * proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=PORT), so its fixed URLs stay.
 * It answers /confg/init (any query) with the JSON config it was given, and every other request,
 * GET or POST, with {"tid":"N"}, N counting the requests. Each request is printed and kept.
 *
 * Run: java stubs/adserver/stub/AdServer.java PORT CONFIG_FILE
 */
public class AdServer {

	/** "METHOD full-url" and, for a POST, " body". */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public volatile String config;
	private final AtomicInteger tid = new AtomicInteger();
	private final HttpServer server;

	public AdServer(int port, String config) throws IOException {
		this.config = config;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String line = exchange.getRequestMethod() + " " + exchange.getRequestURI()
				+ (exchange.getRequestMethod().equals("POST") ? " " + body : "");
		System.out.println(line);
		requests.add(line);
		String answer = exchange.getRequestURI().getPath().equals("/confg/init") ? config
				: "{\"tid\":\"" + tid.incrementAndGet() + "\"}";
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		String config = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
		AdServer server = new AdServer(Integer.parseInt(args[0]), config);
		System.out.println("ad server stand-in on 127.0.0.1:" + server.port());
	}
}
