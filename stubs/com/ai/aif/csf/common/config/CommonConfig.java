package com.ai.aif.csf.common.config;

/**
 * Stand-in for the framework's common module: monitoring is on unless the system property
 * csf.monitor.turnon is "false".
 */
public class CommonConfig {
	private static final CommonConfig INSTANCE = new CommonConfig();

	public static CommonConfig getInstance() {
		return INSTANCE;
	}

	public boolean isMonitorTurnedOn() {
		return Boolean.parseBoolean(System.getProperty("csf.monitor.turnon", "true"));
	}
}
