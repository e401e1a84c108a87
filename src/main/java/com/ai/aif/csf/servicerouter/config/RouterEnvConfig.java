/*
 * Reads router-level settings, such as ZooKeeper connection parameters and node paths, from the
 * router configuration through RouterConfigParse.getRouterProperty, using a fixed default wherever
 * a value is null or empty. getZkServerList turns the comma-separated zk.server.list into URL
 * objects and caches them in a static list. Each of those URLs carries a query string of timeout
 * and retry settings built by buildZkParams.
 */
package com.ai.aif.csf.servicerouter.config;

import com.ai.aif.csf.servicerouter.config.constants.RouterConstants.Router;
import com.ai.aif.csf.servicerouter.config.xml.RouterConfigParse;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 路由资源配置，如zookeeper连接参数、路径等，从路由配置文件读取
 * 
 */
public class RouterEnvConfig {
    /**
     * Filled by the first getZkServerList call that finds zk.server.list set, and never cleared,
     * so later calls return the same list even if the configuration changes.
     */
    private static List<URL> serverList = new ArrayList<URL>();
    
    //当前应用名
    private static String SERVER_NAME = null;
    
    /**
     * zk.enable未配置时默认为true
     */
    public static String getZkEnable() {
        String value = getProperty("zk.enable");
        if (StringUtils.isEmpty(value)) {
            return "true";
        }
        return value;
    }

    public static List<URL> getZkServerList() {
        String hosts = getProperty("zk.server.list");
        // When zk.server.list is absent, the list stays empty. For example, "h1:2181,h2:2181" with
        // no zk.* overrides yields two URLs of the form
        // "h1:2181?zk.timeout=4000&zk.session.timeout=40000&zk.retry.times=5&zk.retry.sleep.ms=1000".
        if (serverList.size() < 1 && hosts != null) {
            String[] list = hosts.split(",");
            for (int i = 0; list != null && i < list.length; i++) {
                URL url = URL.valueOf(list[i]+buildZkParams());
                serverList.add(url);
            }
        }
        return serverList;
    }
    /**
     * 构建zookeeper参数
     */
    private static String buildZkParams(){
        // Rebuilt for every server entry, reading the four settings each time.
        StringBuffer param = new StringBuffer();
        param.append("?").append("zk.timeout").
             append("=").append(getProperty("zk.timeout", "4000"));
        
        param.append("&").append("zk.session.timeout").
            append("=").append(getProperty("zk.session.timeout", "40000"));
        
        param.append("&").append("zk.retry.times").
            append("=").append(getProperty("zk.retry.times", "5"));
        
        param.append("&").append("zk.retry.sleep.ms").
            append("=").append(getProperty("zk.retry.sleep.ms", "1000"));
        
        return param.toString();
                
    }
    public static String getZkRootPath() {
        String value = getProperty("zk.root.path");
        if (StringUtils.isEmpty(value)) {
            return "/busidomain/csf/centers/";
        }
        return value;
    }

    public static String getZkServicePathPrefex() {
        String value = getProperty("zk.service.path.prefex");
        if (StringUtils.isEmpty(value)) {
            return "/services";
        }
        return value;
    }
    
    public static String getZkServiceChangePath() {
    	String value = getProperty("zk.service.change.path");
        if (StringUtils.isEmpty(value)) {
            return "/changes/";
        }
        return value;

    }
    
    public static String getZkClusterNodePath() {
    	String value = getProperty("zk.clusterNode.path");
        if (StringUtils.isEmpty(value)) {
            return "/clusters";
        }
        return value;
    }
    
    public static int getZkTimeout() {
    	String value = getProperty("zk.timeout");
        if (StringUtils.isEmpty(value)) {
            value = Router.zkTimeout_default;
        }
        // A value that is not an integer makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(value);
    }
    public static String getProperty(String name) {
        return RouterConfigParse.getRouterProperty(name);
    }
    /**
     * An empty string is treated the same as a missing value.
     */
    public static String getProperty(String name,String defaultValue) {
        String value = RouterConfigParse.getRouterProperty(name);
        if(StringUtils.isEmpty(value)){
            value = defaultValue;
        }
        return value;
    }

}
