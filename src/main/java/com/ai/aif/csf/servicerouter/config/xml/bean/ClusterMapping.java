/*
 * Resolves which cluster serves a client in a given center and produces CSF addresses from the
 * registered centers, whose names may be several center codes joined by ";". getCluster lazily
 * builds, once under LOCKER, an exact map from "code`client" to cluster and a fallback map from
 * "_code_" to all cluster names of that code, then memoizes each answer in a concurrent cache.
 * getUrlByAppName lazily merges every center's build() output into one name-to-URL map. Both lazy
 * maps are built once and not rebuilt, so centers added after the first lookup are not seen by it.
 */
package com.ai.aif.csf.servicerouter.config.xml.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ClusterMapping extends ConfigBase {
    public final static String S_PATH = "/Csf/Category/Item/ClusterMapping";

    private Map<String, Center> centers = new HashMap<String, Center>();
    /**
     * Each single code maps to the full joined name it was registered under, e.g. "SZ" to "GZ;SZ".
     */
    private Map<String, String> centerToMoreMap = new HashMap<String, String>();
    private Map<String, String> clientClusterMapCache = new ConcurrentHashMap<String, String>();
    /**
     * "_code_" to the backtick-joined names of all clusters under that code, e.g. "c1`c2"; filled
     * only by makeMappingExpCache.
     */
    private Map<String, String> centerClusterMapCache = new HashMap<String, String>();
    private volatile Map<String, String> clientClusterMapExpCache = null;
    private Object LOCKER = new Object();
    private volatile Map<String, String> registryUrls;

    
    /**
     * 根据服务名获取Csf地址.
     * @param name
     * @return
     */
    public String getUrlByAppName(String name){
        if (registryUrls == null) {
            buildUrl();
        }
        return registryUrls.get(name);
    }
    
    /**
     * 根据客户端归属服务区信息和地市信息获取集群名称.
     * @param clientName
     * @param centerCode
     * @return
     */
    public String getCluster(String clientName, String centerCode) {
        if (clientClusterMapExpCache == null) {
            synchronized (LOCKER) {
                if (clientClusterMapExpCache == null) {
                    makeMappingExpCache();
                }
            }
        }

        String key = centerCode + "`" + clientName;
        if (clientClusterMapCache.containsKey(key)) {
            return clientClusterMapCache.get(key);
        }
        else {
            // Each stored key is used as a regex searched inside the lookup key, so "GZ`order"
            // also matches "GZ`orderQuery"; among several matches the HashMap iteration order
            // decides.
            for (Entry<String, String> cacheEntry : clientClusterMapExpCache.entrySet()) {
                String exp = cacheEntry.getKey();
                String value = cacheEntry.getValue();
                Pattern p = Pattern.compile(exp);
                Matcher m = p.matcher(key);
                if (m.find()) {
                    // If the exact key is stored, partial matches are passed over and only the
                    // entry equal to the key, ignoring case, is returned.
                    if (!clientClusterMapExpCache.containsKey(key)) {
                        clientClusterMapCache.put(key, value);
                        return value;
                    }
                    else {
                        if (StringUtils.equalsIgnoreCase(key, exp)) {
                            clientClusterMapCache.put(key, value);
                            return value;
                        }
                    }
                }
            }
        }

        // No client entry matched: answer with all clusters of the code; a null or empty answer is
        // not cached, so the regex scan repeats on the next call.
        String clusterName = centerClusterMapCache.get("_" + centerCode + "_");
        if (StringUtils.isNotEmpty(clusterName)) {
            clientClusterMapCache.put(key, clusterName);
        }
        return clusterName;
    }

    /**
     * For center "GZ;SZ" whose cluster c1 holds client A, "GZ`A" and "SZ`A" map to c1, and c1 is
     * appended to "_GZ_" and "_SZ_"; a client in several clusters keeps the last cluster visited.
     */
    private synchronized void makeMappingExpCache() {
        Map<String, String> cache = new HashMap<String, String>();
        for (Entry<String, Center> centerEnt : centers.entrySet()) {
            Center center = centerEnt.getValue();
            String centerName = center.getName();
            String[] names = centerName.split(";");

            List<Cluster> clusters = center.getAllClusters();
            for (Cluster cluster : clusters) {
                for (int i = 0; i < names.length; i++) {
                    String key = "_" + names[i] + "_";
                    String value = cluster.getName();
                    if (centerClusterMapCache.containsKey(key)) {
                        value = centerClusterMapCache.get(key) + "`" + value;
                    }
                    centerClusterMapCache.put(key, value);
                }

                Map<String, Client> clients = cluster.getClients();
                for (Entry<String, Client> clientEntry : clients.entrySet()) {
                    Client client = clientEntry.getValue();

                    for (int i = 0; i < names.length; i++) {
                        cache.put(names[i] + "`" + client.getName(), cluster.getName());
                    }
                }
            }
        }

        clientClusterMapExpCache = cache;
    }

    /**
     * 生成CSF地址.
     * @param key
     * @return
     */
    public synchronized List<String> makeUrl(String key) {
        List<String> urls = new ArrayList<String>();
        for (Entry<String, Center> centerEnt : centers.entrySet()) {
            Center center = centerEnt.getValue();
            String centerName = center.getName();
            String[] names = centerName.split(";");
            for (int i = 0; i < names.length; i++) {
                // Each code is set as the center's name while center.makeUrl runs, then the joined
                // name is restored; synchronized keeps other synchronized calls from seeing the
                // temporary name.
                center.setName(names[i]);
                urls.addAll(center.makeUrl(key));
            }

            center.setName(centerName);
        }

        return urls;
    }

    /**
     * 生成Csf地址.
     */
    private synchronized void buildUrl() {
        Map<String, String> urls = new HashMap<String, String>();
        // Duplicate app names keep the last center's URL; the field receives the map only once it
        // is complete.
        for (Iterator<String> it = centers.keySet().iterator(); it.hasNext();) {
            String key = it.next();
            Center center = centers.get(key);
            if (center != null) {
                urls.putAll(center.build());
            }
        }
        registryUrls = urls;
    }

    public void addCenter(Center center) {
        String centerStr = center.getName();
        if (StringUtils.isNotEmpty(centerStr)) {
            String[] cts = centerStr.split(";");
            for (String ts : cts) {
                centerToMoreMap.put(ts, centerStr);
            }
        }

        centers.put(center.getName(), center);
    }
    
    public Center getCenter(String centerCode) {
        Center result = centers.get(centerCode);
        if (result != null) {
            return result;
        }

        // A single code falls back to the joined name it was registered under.
        String mapCenter = centerToMoreMap.get(centerCode);
        if (mapCenter != null) {
            return centers.get(mapCenter);
        }
        return centers.get(centerCode);
    }
    
    /**
	 * 获取全部注册服务区
	 * @return
	 */
	public List<Center> getAllRegistryCenter(){
		List<Center> allCenter = null;
		// Null, not an empty list, when no center was added.
		if(!centers.isEmpty()){
			allCenter = new ArrayList<Center>();
			for (Iterator<String> it = centers.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				Center center = centers.get(key);
				if(center != null){
					allCenter.add(center);
				}
			}	
		}
		return allCenter;
	}
}
