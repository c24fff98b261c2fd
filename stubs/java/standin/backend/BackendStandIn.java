/*
 * Stand-in for the game backend (grid, analytics, news, video gallery, error reports, push and
 * receipt endpoints), which can't be had. A plain HTTP server on 127.0.0.1 at a free port: each
 * request is answered with the file found under the served folder at the request's path (query
 * ignored), or 404 when there is none; failNext(n) makes it answer 503 n times, as a backend that
 * is down. Every request is kept (method, path with query, body) for the caller to read. The data
 * it serves is input that a test or a person supplies.
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class BackendStandIn {

	/** One request as it arrived. */
	public static class Request {
		public final String method;
		public final String pathWithQuery;
		public final String body;

		Request(String method, String pathWithQuery, String body) {
			this.method = method;
			this.pathWithQuery = pathWithQuery;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + pathWithQuery + (body.length() > 0 ? " " + body : "");
		}
	}

	private final File folder;
	private final List<Request> requests = new ArrayList<Request>();
	private HttpServer server;
	private int failuresLeft;

	public BackendStandIn(File folder) {
		this.folder = folder;
	}

	public BackendStandIn start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** "http://127.0.0.1:port" */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public File getFolder() {
		return folder;
	}

	/** Answers the next count requests with 503 (after recording them), as a backend that is down. */
	public void failNext(int count) {
		synchronized (requests) {
			failuresLeft = count;
		}
	}

	public List<Request> getRequests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
		}
		String pathWithQuery = exchange.getRequestURI().getRawPath()
				+ (exchange.getRequestURI().getRawQuery() != null ? "?" + exchange.getRequestURI().getRawQuery() : "");
		boolean fail;
		synchronized (requests) {
			requests.add(new Request(exchange.getRequestMethod(), pathWithQuery, new String(body, "UTF-8")));
			fail = failuresLeft > 0;
			if (fail) {
				failuresLeft--;
			}
		}
		if (fail) {
			send(exchange, 503, new byte[0]);
			return;
		}
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
		File file = new File(folder, path);
		boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath());
		if (!inside || !file.isFile()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		byte[] content = Files.readAllBytes(file.toPath());
		String type = Files.probeContentType(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		send(exchange, 200, content);
	}

	private static void send(HttpExchange exchange, int status, byte[] content) throws IOException {
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head || content.length == 0 ? -1 : content.length);
		if (!head && content.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(content);
		}
		exchange.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
