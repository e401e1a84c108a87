/*
 * Represents a cluster under a Registry center, with its groups keyed by name and a cross flag.
 * makeUrl and build add "/group/" to the given path and hand off to each ClusterGroup. Only build
 * passes the cross flag down.
 */
package com.ai.aif.csf.servicerouter.config.xml.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CenterCluster extends ConfigBase {
	public static final String S_PATH = "/Csf/Category/Item/Registry/center/cluster";
	
	private Map<String,ClusterGroup> groups = new HashMap<String,ClusterGroup>();
	private boolean flag=false;
	
	public boolean getFlag() {
		return flag;
	}

	/**
	 * Only "Y" sets the flag. Any other value, including null, leaves it as it was, and it never
	 * goes back to false.
	 */
	public void setFlag(String flag) {
		if ("Y".equals(flag)) {
			this.flag=true;
		}
	}

	public void addGroup(ClusterGroup group) {
		groups.put(group.getName(), group);
	}
	
	public ClusterGroup getGroup(String groupName) {
		return groups.get(groupName);
	}
	
	public List<String> makeUrl(String key,String path) {
		List<String> urls = new ArrayList<String>();
		for (Map.Entry<String, ClusterGroup> groupEntry : groups.entrySet()) {
			urls.addAll(groupEntry.getValue().makeUrl(key, path+"/"+groupEntry.getKey()+"/"));
		}
		return urls;
	}
	
	public Map<String,String> build(String path) {
		Map<String,String> rtn = new HashMap<String,String>();
		Iterator<String> it = groups.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			ClusterGroup group = groups.get(key);
			if (group != null) {
				// URLs from all groups are merged into one map keyed by app name, so a name
				// repeated in two groups keeps only the entry iterated last.
				rtn.putAll(group.build(path+"/"+key+"/",flag));
			}
		}
		return rtn;
	}
}
