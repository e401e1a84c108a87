/*
 * Wraps a string key-value map of routing attributes, with getters for the data-center and region
 * keys; addRoute returns this so calls can be chained.
 */
package com.ai.aif.csf.servicerouter.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 路由信息
 * 
 */
public class RouterInfo {

	public static final String DATA_CENTER_KEY = "DATA_CENTER";

	public static final String REGION_ID = "REGION_ID";

	private Map<String, String> routerKV;

	public RouterInfo() {
		routerKV = new HashMap<String, String>();
	}

	public static RouterInfo buildRouterInfo(String key, String value) {
		RouterInfo info = new RouterInfo();
		info.addRoute(key, value);
		return info;
	}

	public RouterInfo addRoute(String key, String value) {
		// Adding an existing key replaces its earlier value; the getters return null when a key is
		// absent.
		routerKV.put(key, value);
		return this;
	}

	public String getDataCenterCode() {
		return routerKV.get(DATA_CENTER_KEY);
	}
	
	public String getRegionId(){
		return routerKV.get(REGION_ID);
	}

	@Override
	public String toString() {
		return routerKV.toString();
	}

}
