package com.ai.aif.csf.zookeeper.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the framework's ZooKeeper client module: an address in one of the two forms that
 * the router writes, "host:port?k=v&..." or "/a/b/c?k=v&..." (path "a/b/c", no host). Two URLs
 * are equal when their text is.
 */
public class URL {
	private final String text;

	private final String ip;

	private final int port;

	private final String path;

	private final Map<String, String> parameters = new HashMap<String, String>();

	private URL(String text) {
		this.text = text;
		int query = text.indexOf('?');
		String address = query < 0 ? text : text.substring(0, query);
		if (query >= 0) {
			for (String pair : text.substring(query + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					parameters.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		int colon = address.lastIndexOf(':');
		if (address.startsWith("/")) {
			path = address.substring(1);
			ip = null;
			port = 0;
		} else {
			path = null;
			ip = colon < 0 ? address : address.substring(0, colon);
			port = colon < 0 ? 0 : Integer.parseInt(address.substring(colon + 1));
		}
	}

	public static URL valueOf(String text) {
		return new URL(text);
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	public String getPath() {
		return path;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String toFullString() {
		return text;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof URL && text.equals(((URL) other).text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
