/*
 * Keeps only the path part that URL.valueOf parses out of a services child and drops its
 * parameters, so "crm.query?timeout=3" is expected to give "crm.query".
 */
package com.ai.aif.csf.servicerouter.utils;

import com.ai.aif.csf.zookeeper.client.URL;

/**
 * One child of a center's services node, "/serviceCode?k=v&...".
 */
public class ServiceInfo {
	private final String serviceCode;

	private ServiceInfo(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public static ServiceInfo valueOf(String text) {
		return new ServiceInfo(URL.valueOf(text).getPath());
	}

	public String getServiceCode() {
		return serviceCode;
	}
}
