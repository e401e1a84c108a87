/*
 * Represents a client entry under a ClusterMapping cluster. It turns its properties into one URL,
 * using the host and port from HostUtils. Unlike App, it has no cross flag.
 */
package com.ai.aif.csf.servicerouter.config.xml.bean;

import com.ai.aif.csf.servicerouter.config.HostUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Client  extends ConfigBase {
	public static final String S_PATH = "/Csf/Category/Item/ClusterMapping/center/cluster/client";
	public void addProperty(Map<String,String> property) {
		properties.putAll(property);
	}
	
	public List<String> makeUrl(String key,String path) {
		List<String> urls = new ArrayList<String>();
		// key is not used; the result always holds exactly one URL.
		urls.add(build(path));
		return urls;
	}
	
	public String getPort() {
		return HostUtils.getCsfHostPort();
	}
	
	public String getIp() {
		return HostUtils.getCsfHostIp();
	}
	
	public String build(String path) {
		Iterator<String> it = properties.keySet().iterator();
		// For example, path "/p/" with properties {t=1, port=9} gives "/p/H:P?t=1&". The ip and
		// port properties are skipped in favour of the HostUtils values.
		String url = path+getIp()+":"+getPort()+"?";
		while (it.hasNext()) {
			String key = it.next();
			if ("ip".equals(key) || "port".equals(key)){
				continue;
			}
			String value = properties.get(key);
			url += key+"="+value+"&";	
		}
		
		return url;
	}
}
