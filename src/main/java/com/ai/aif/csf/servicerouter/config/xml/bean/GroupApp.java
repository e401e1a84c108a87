/*
 * Builds a one-element URL list for this app from a path, the local CSF host and port, and its
 * properties as query parameters.
 */
package com.ai.aif.csf.servicerouter.config.xml.bean;

import com.ai.aif.csf.servicerouter.config.HostUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupApp extends ConfigBase {
    public final static String S_PATH = "/Csf/Category/Item/Registry/center/cluster/group/app";
    
    public void addProperty(Map<String, String> property) {
        properties.putAll(property);
    }
    
    public List<String> makeUrl(String key, String path) {
        List<String> urls = new ArrayList<String>();
        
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
        // ip and port properties are skipped because the address comes from HostUtils; each other
        // property adds "key=value&", so {timeout=3} gives path + ip + ":" + port + "?timeout=3&",
        // and no properties leaves a trailing "?".
        String url = path + getIp() + ":" + getPort() + "?";

        while (it.hasNext()) {
            String key = it.next();
            if ("ip".equals(key) || "port".equals(key))
                continue;
            
            String value = properties.get(key);
            url += key + "=" + value + "&";
        }
        
        return url;
    }
}
