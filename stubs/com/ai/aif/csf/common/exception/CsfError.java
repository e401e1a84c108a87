package com.ai.aif.csf.common.exception;

/**
 * Stand-in for the framework's common module: the errors that the router raises.
 */
public enum CsfError {
	EMPTY_REGISTER_URL("没有可注册的地址"),
	UNIFORM_CONFIG_EMPTY_URL("统一配置中没有应用{0}的注册地址"),
	SERVER_REGISTRER_WITHOUT_URL_ERROR("服务端注册缺少配置，无法构造注册地址");

	private final String message;

	CsfError(String message) {
		this.message = message;
	}

	String getMessage() {
		return message;
	}
}
