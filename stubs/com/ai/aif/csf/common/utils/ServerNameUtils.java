package com.ai.aif.csf.common.utils;

/**
 * Stand-in for the framework's common module: the application name of this JVM, from the system
 * property appframe.server.name; unset, a name that marks "no name".
 */
public class ServerNameUtils {

	public static String getServerName() {
		return System.getProperty("appframe.server.name", "DEFAULT_APPFRAME_SERVER_NAME");
	}
}
