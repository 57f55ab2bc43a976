// Stand-in for the signing service, a server that cannot be had here: a small HTTP server that
// answers each POST under /upad with 200, prints its path and body and keeps them.
package de.is2.sign.service;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SignServiceStandIn {

	public record Received(String path, String body) {
	}

	public final List<Received> received = new CopyOnWriteArrayList<>();

	private final HttpServer server;

	/** Serves /upad on localhost at port (0 for a free one). */
	public SignServiceStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/upad", exchange -> {
			if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
			} else {
				final Received request = new Received(exchange.getRequestURI().getPath(),
						new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				System.out.println(request.path() + " " + request.body());
				received.add(request);
				exchange.sendResponseHeaders(200, -1);
			}
			exchange.close();
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		final SignServiceStandIn service = new SignServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Signaturdienst-Stand-in auf http://localhost:" + service.getPort() + "/upad");
	}
}
