package com.ai.aif.csf.protocol.http.server.starter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Stand-in for the framework's HTTP server: the monitor is a plain HTTP listener that answers 200.
 */
public class HttpServerStarter {
	private static final HttpServerStarter SERVER = new HttpServerStarter();

	private HttpServer monitor;

	public static HttpServerStarter getServer() {
		return SERVER;
	}

	public synchronized void startMonitor(String port) throws IOException {
		if (monitor != null) {
			return;
		}
		monitor = HttpServer.create(new InetSocketAddress(Integer.parseInt(port)), 0);
		monitor.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		monitor.start();
	}
}
