package com.ai.aif.csf.zookeeper.client.utils;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the framework's ZooKeeper client module: node data as UTF-8 text.
 */
public class CommonUtils {

	public static String constructStrFromByte(byte[] bytes) {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	public static byte[] getBytesFromStr(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
