/*
 * Represents a cluster under a ClusterMapping center, with groups and clients keyed by name and a
 * cross flag. makeUrl and build add "/group/" to the path and hand off to each Group, passing the
 * cross flag so its apps can append it. Clients are only stored and returned.
 */
package com.ai.aif.csf.servicerouter.config.xml.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Cluster extends ConfigBase {
	public static final String S_PATH = "/Csf/Category/Item/ClusterMapping/center/cluster";
	
	private Map<String,Group> groups = new HashMap<String,Group>();
	private Map<String,Client> clients = new HashMap<String,Client>();
	public static final String CROSS_ATTR="cross";
	public static final String CROSS_FLAG="Y";
	public static final String CLIENTS_ARRT_KEY="clients";

	private boolean flag=false;
		
	public boolean isFlag() {
		return flag;
	}

	/**
	 * Only "Y" sets the flag, and nothing resets it. A missing cross attribute leaves it false.
	 */
	public void setFlag(String flag) {
		if (CROSS_FLAG.equals(flag)) {
			this.flag=true;
		}
	}
	
	public void addClient(Client client) {
		clients.put(client.getName(), client);
	}
	
	public Client getClient(String clientName) {
		return clients.get(clientName);
	}
	
	/**
	 * Returns the live map, so changes made by the caller change this cluster.
	 */
	public Map<String,Client> getClients() {
		return clients;
	}
		
	public void addGroup(Group group) {
		groups.put(group.getName(), group);
	}
	
	public Group getGroup(String groupName) {
		return groups.get(groupName);
	}
	
	public List<String> makeUrl(String key,String path) {
		List<String> urls = new ArrayList<String>();
		for (Map.Entry<String, Group> groupEntry : groups.entrySet()) {
			// URLs from every group are collected. The order follows HashMap iteration over group
			// names.
			List<String> groupList =groupEntry.getValue().makeUrl(key, path+"/"+groupEntry.getKey()+"/",flag);
			urls.addAll(groupList);
		}
		return urls;
	}
	
	public Map<String,String> build(String path) {
		Map<String,String> rtn = new HashMap<String,String>();
		Iterator<String> it = groups.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			Group group = groups.get(key);
			if (group != null) {
				rtn.putAll(group.build(path+"/"+key+"/",flag));
			}
		}
		return rtn;
	}
}
