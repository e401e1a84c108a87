/*
 * Holds a registry center's clusters and its own properties and turns them into addresses. makeUrl
 * asks each cluster for URLs under root + center name + cluster node path + "/" + cluster name,
 * with root and node path from RouterEnvConfig, and appends the property string to each; build
 * passes the path without the root and prefixes root to every value it gets back. Both read the
 * current name, which Registry.makeUrl temporarily sets to a single code.
 */
package com.ai.aif.csf.servicerouter.config.xml.bean;

import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class RegistryCenter extends ConfigBase {
    public final static String S_PATH = "/Csf/Category/Item/Registry/center";
    public final static String S_PROPERTY_PATH = "/Csf/Category/Item/Registry/center/property";

    /**
     * Keyed by cluster name; a second cluster with the same name replaces the first.
     */
    private Map<String, CenterCluster> clusters = new HashMap<String, CenterCluster>();

    public void addCluster(CenterCluster cluster) {
        clusters.put(cluster.getName(), cluster);
    }
    
    public CenterCluster getCluster(String clusterName) {
        return clusters.get(clusterName);
    }

    /**
     * 构造地址.
     * @param key
     * @return
     */
    public List<String> makeUrl(String key) {
        List<String> urls = new ArrayList<String>();
        for (Entry<String, CenterCluster> clusterEntry : clusters.entrySet()) {
            // For center "GZ" and cluster "c1" the path is root + "GZ" + node path + "/c1".
            List<String> childUrls = clusterEntry.getValue().makeUrl(
                    key,
                    RouterEnvConfig.getZkRootPath() + name + RouterEnvConfig.getZkClusterNodePath() + "/"
                            + clusterEntry.getKey());

            appendCommon(urls, childUrls);
        }

        return urls;
    }

    private void appendCommon(List<String> urls, List<String> childUrls) {
        for (String url : childUrls) {
            urls.add(url + getPropertyStr());
        }
    }
    
    /**
     * Each property becomes "key=value&" in the map's iteration order; the result is an empty
     * string with no properties, and it is rebuilt for every URL.
     */
    public String getPropertyStr(){
        StringBuffer sb = new StringBuffer();
        for (Iterator<String> it = properties.keySet().iterator(); it.hasNext();) {
            String key = it.next();
            String value = properties.get(key);
            sb.append(key).append("=").append(value).append("&");
        }
        
        return sb.toString();
    }
    
    /**
     * 生成地址.
     * @return
     */
    public Map<String, String> build() {
        Map<String, String> rtn = new HashMap<String, String>();
        
        for (Iterator<String> it = clusters.keySet().iterator(); it.hasNext();) {
            String clusterKey = it.next();
            CenterCluster cluster = clusters.get(clusterKey);
            Map<String, String> clusterKv = cluster.build(
                    name + RouterEnvConfig.getZkClusterNodePath() + "/" + clusterKey);
            // A cluster returning null adds nothing; equal keys from later clusters overwrite
            // earlier ones.
            if (clusterKv != null){
                for (Iterator<String> kvIt = clusterKv.keySet().iterator(); kvIt.hasNext();) {
                    String kvKey = kvIt.next();
                    String kvValue = clusterKv.get(kvKey);
                    rtn.put(kvKey, RouterEnvConfig.getZkRootPath() + kvValue + getPropertyStr());
                }
            }
        }
        
        return rtn;
    }
    
    /**
	 * 获取全部集群
	 * 
	 * @return
	 */
	public List<CenterCluster> getAllClusters() {
		List<CenterCluster> allClusters = null;
		// Null, not an empty list, when no cluster was added.
		if (!clusters.isEmpty()) {
			allClusters = new ArrayList<CenterCluster>();
			for (Iterator<String> it = clusters.keySet().iterator(); it
					.hasNext();) {
				String key = it.next();
				CenterCluster cluster = clusters.get(key);
				if(cluster != null){
					allClusters.add(cluster);
				}
				
			}
		}
		return allClusters;
	}    
}
