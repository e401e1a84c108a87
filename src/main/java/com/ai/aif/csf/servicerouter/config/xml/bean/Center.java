/*
 * Holds the clusters of one ClusterMapping center, keyed by name, along with the center's own
 * properties. makeUrl and build walk each cluster and its groups, then add the center properties
 * as a query suffix.
 */
package com.ai.aif.csf.servicerouter.config.xml.bean;

import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Center extends ConfigBase {

	public static final String S_PATH = "/Csf/Category/Item/ClusterMapping/center";
	public static final String S_PROPERTY_PATH = "/Csf/Category/Item/ClusterMapping/center/property";
	
	private Map<String,Cluster> clusters = new HashMap<String,Cluster>();

	
	public void addCluster(Cluster cluster) {
		clusters.put(cluster.getName(), cluster);
	}
	
	public Cluster getCluster(String clusterName) {
		return clusters.get(clusterName);
	}
	
	public List<String> makeUrl(String key) {
		List<String> urls = new ArrayList<String>();
		for (Map.Entry<String, Cluster> clusterEntry : clusters.entrySet()) {
			// The path is ZkRootPath + center name + ZkClusterNodePath + "/" + cluster name.
			// Cluster appends "/group/", and App appends host, port and query, so each URL ends
			// with the app properties followed by the center properties.
			List<String> childUrls = clusterEntry.getValue().makeUrl(key,  RouterEnvConfig.getZkRootPath() + name+RouterEnvConfig.getZkClusterNodePath()+"/"+clusterEntry.getKey());
			appendCommon(urls,childUrls);
		}
		return urls;
	}
	
	/**
	 * Every child URL ends with "?" or "&", so the center's key=value pairs attach as further
	 * query parameters.
	 */
	private void appendCommon (List<String> urls,List<String> childUrls) {
		Iterator<String> it = childUrls.iterator();
		while (it.hasNext()) {
			urls.add(it.next()+this.getPropertyStr());
		}
	}
	
	public String getPropertyStr() {
		StringBuffer sb = new StringBuffer();
		Iterator<String> it = properties.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = properties.get(key);
			sb.append(key).append("=").append(value).append("&");
		}
		return sb.toString();
	}
	
	public Map<String,String> build() {
		Map<String,String> rtn = new HashMap<String,String>();
		Iterator<String> it = clusters.keySet().iterator();
		while (it.hasNext()) {
			String clusterKey = it.next();
			Cluster cluster = clusters.get(clusterKey);
			// The path leaves out the root prefix, which is added to each value below.
			Map<String,String> clusterKv = cluster.build(name+RouterEnvConfig.getZkClusterNodePath()+"/"+clusterKey);

			if (clusterKv != null) {
				Iterator<String> kvIt = clusterKv.keySet().iterator();
				while(kvIt.hasNext()) {
					String kvKey = kvIt.next();
					String kvValue = clusterKv.get(kvKey);
					// Keys are app names. If two clusters hold apps with the same name, only the
					// one iterated last is kept.
					rtn.put(kvKey, RouterEnvConfig.getZkRootPath() + kvValue + this.getPropertyStr());
				}
			}
		}
		return rtn;
	}

	public List<Cluster> getAllClusters() {
		// Returns null, not an empty list, when the center has no clusters.
		List<Cluster> allClusters = null;
		if (!clusters.isEmpty()) {
			allClusters = new ArrayList<Cluster>();
			Iterator<String> it = clusters.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Cluster cluster = clusters.get(key);
				if (cluster != null){
					allClusters.add(cluster);
				}
			}
		}
		return allClusters;
	}
}
