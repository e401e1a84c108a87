/*
 * Holds registry centers by name, which may join several codes with ";", and produces CSF
 * addresses from them. getUrlByAppName lazily merges every center's build() output into one
 * name-to-URL map, built once and not rebuilt, so centers must be added before the first lookup.
 * makeUrl collects each center's URLs once per code. Unlike ClusterMapping, getCenter finds a
 * center only by its full registered name.
 */
package com.ai.aif.csf.servicerouter.config.xml.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class Registry extends ConfigBase {
    public final static String S_PATH = "/Csf/Category/Item/Registry";

    private Map<String, RegistryCenter> centers = new HashMap<String, RegistryCenter>();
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
     * 生成CSF地址.
     * @param key
     * @return
     */
    public synchronized List<String> makeUrl(String key) {
        List<String> urls = new ArrayList<String>();
        for (Entry<String, RegistryCenter> centerEnt : centers.entrySet()) {
            RegistryCenter center = centerEnt.getValue();
            String centerName = center.getName();
            String[] names = centerName.split(";");
            for (int i = 0; i < names.length; i++) {
                // The center's name feeds its URL paths, so it is set to each code in turn, e.g.
                // "GZ" then "SZ" for "GZ;SZ", and restored afterwards; synchronized keeps other
                // synchronized calls from seeing the temporary name.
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
        // Later centers overwrite duplicate app names.
        for (Iterator<String> it = centers.keySet().iterator(); it.hasNext();) {
            String key = it.next();
            RegistryCenter center = centers.get(key);
            if (center != null) {
                urls.putAll(center.build());
            }
        }
        registryUrls = urls;
    }

    public void addCenter(RegistryCenter center) {
        centers.put(center.getName(), center);
    }
    
    public RegistryCenter getCenter(String centerCode) {
        return centers.get(centerCode);
    }
    
    
    /**
	 * 获取全部注册中心
	 * @return
	 */
	public List<RegistryCenter> getAllRegistryCenter(){
		List<RegistryCenter> allCenter = null;
		// Null, not an empty list, when no center was added.
		if(!centers.isEmpty()){
			allCenter = new ArrayList<RegistryCenter>();
			for (Iterator<String> it = centers.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				RegistryCenter center = centers.get(key);
				if(center != null){
					allCenter.add(center);
				}
			}	
		}
		return allCenter;
	}    
}
