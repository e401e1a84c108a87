/*
 * Represents an app under a ClusterMapping group and turns its attributes into a URL. The host and
 * port come from HostUtils, and the ip and port attributes are ignored.
 */
package com.ai.aif.csf.servicerouter.config.xml.bean;

import com.ai.aif.csf.servicerouter.config.HostUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class App extends ConfigBase {
	public static final String S_PATH = "/Csf/Category/Item/ClusterMapping/center/cluster/group/app";
	public void addProperty(Map<String,String> property) {
		properties.putAll(property);
	}
	
	/**
	 * key and crossFlag do not filter anything. The result always holds exactly one URL.
	 */
	public List<String> makeUrl(String key,String path,boolean crossFlag) {
		List<String> urls = new ArrayList<String>();
		urls.add(build(path,crossFlag));
		return urls;
	}
	
	public String getPort() {
		return HostUtils.getCsfHostPort();
	}
	
	public String getIp() {
		return HostUtils.getCsfHostIp();
	}
	
	public String build(String path,boolean crossFlag) {
		Iterator<String> it = properties.keySet().iterator();
		// For example, path "/p/" with properties {w=5, ip=x} and crossFlag true gives
		// "/p/H:P?w=5&cross=Y&", where H and P come from HostUtils. The order of properties
		// follows HashMap iteration.
		String url = path+getIp()+":"+getPort()+"?";
		while (it.hasNext()) {
			String key = it.next();
			if ("ip".equals(key) || "port".equals(key)) {
				continue;
			}
			String value = properties.get(key);
			url += key+"="+value+"&";	
		}
		if (crossFlag) {
			url+= Cluster.CROSS_ATTR+"="+Cluster.CROSS_FLAG+"&";
		}
		return url;
	}
}
