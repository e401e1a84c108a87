package com.ai.aif.csf.zookeeper.client.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the framework's ZooKeeper client module: this machine's address.
 */
public class NetUtils {

	public static String getLocalHost() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return "127.0.0.1";
		}
	}
}
