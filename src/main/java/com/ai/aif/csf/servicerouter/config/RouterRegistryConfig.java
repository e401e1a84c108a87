/*
 * Answers registry and cluster questions from the parsed configuration: plain properties with
 * defaults, registry URLs for an application name, and the cluster a client should call in a given
 * center. The URL methods fetch the "app.registry" item from the registry section or the
 * "app.mapping" item from the common section. They delegate to Registry or ClusterMapping and
 * append a serverName query parameter. When the registry gives no URL, createUrl derives a
 * ZooKeeper-style path from the hyphen-separated server name, the router root path and this host's
 * IP and port. The static isUniformConfig flag is set as a side effect of lookups that find their
 * item.
 */
package com.ai.aif.csf.servicerouter.config;

import com.ai.aif.csf.common.utils.ServerNameUtils;
import com.ai.aif.csf.servicerouter.config.xml.Item;
import com.ai.aif.csf.servicerouter.config.xml.RouterConfigParse;
import com.ai.aif.csf.servicerouter.config.xml.bean.Center;
import com.ai.aif.csf.servicerouter.config.xml.bean.CenterCluster;
import com.ai.aif.csf.servicerouter.config.xml.bean.Cluster;
import com.ai.aif.csf.servicerouter.config.xml.bean.ClusterMapping;
import com.ai.aif.csf.servicerouter.config.xml.bean.Registry;
import com.ai.aif.csf.servicerouter.config.xml.bean.RegistryCenter;
import com.ai.aif.csf.servicerouter.constants.RouterConstants.CrossConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

public class RouterRegistryConfig {
	/**
	 * Shared by all callers; used to pick one of several back-quote-separated clusters.
	 */
	private static Random random=new Random();
	/**
	 * Set to true by getAppRegistryUrl or getAppMappingUrls when they find their item; nothing
	 * here sets it back to false.
	 */
	private static boolean isUniformConfig = false;
	public static boolean isUniformConfig() {
		return isUniformConfig;
	}

	public static String getCsfCenterCode() {
		return RouterConfigParse.getCommonProperty("csf.integrated.centers");
	}

	public static String getCsfCluster() {
		// Looks in the registry section first, then the common section's csf.cluster, and finally
		// "defaultCluster".
		String value = getProperty("csf.cluster");
		if(StringUtils.isEmpty(value)){
			value = getDefaultCluster();
		}
		return value;
	}
	
	public static String getDefaultCluster() {
		String value = RouterConfigParse.getCommonProperty("csf.cluster");
		if(StringUtils.isEmpty(value)){
			value = "defaultCluster";
		}
		return value;
	}
	
	public static String getCsfDataCenterType() {
		String value = getProperty("csf.data.center.type");
		if(StringUtils.isEmpty(value)){
			return "normal";
		}
		return value;
	}
	
	public static String getAppCommonArgs() {
		return getProperty("csf.app.common.args");
	}

	public static String getAppServerPath() {
		return getProperty("app.server.path");
	}	
	
	
	/**
	 * The JVM property comes first, then the registry configuration; the method never returns null
	 * and returns "" when neither is set.
	 */
	public static String getCsfContainerExtArgs() {
		//优先jvm环境
		String value = System.getProperty("csf.app.common.args");
		
		if(StringUtils.isNotEmpty(value))
			return value;
		
		//咨询配置文件
		value= RouterConfigParse.getRegistryProperty("csf.app.common.args");
				
		if(StringUtils.isEmpty(value))
		{
			value="";
		}
		return value;
	}	
	
	/**
	 * 读取注册配置项
	 */
	public static String getProperty(String name) {
		return RouterConfigParse.getRegistryProperty(name);
	}
	
	/**
	 * 读取注册配置项，为空时返回默认值
	 */
	public static String getProperty(String name, String defaultValue) {
		String value = RouterConfigParse.getRegistryProperty(name);
		if(StringUtils.isEmpty(value)){
			value = defaultValue;
		}
		return value;
	}
	
	/**
	 * Returns null only when the app.registry item is missing. The URL from the registry, or from
	 * createUrl, must end with "?" or "&" because "serverName=" is appended directly.
	 */
	public static String getAppRegistryUrl(String serverName) {
		Item item = RouterConfigParse.getRegistryItem("app.registry");
		String rtn = null;
		if (item == null) {
			return null;
		}
		isUniformConfig = true;
		Registry registry = item.getRegistry();
		if (registry != null) {
			rtn = registry.getUrlByAppName(serverName);
		}
		if (rtn == null) {
			// Reached with registry null as well; createUrl then uses its defaults and skips
			// cluster lookup.
			rtn = createUrl(registry, serverName);
		}
		
		//加上serverName
		return rtn + "serverName=" + serverName;
	}

	/**
	 * Returns null when the item or registry is missing or makeUrl returns nothing. All URLs from
	 * one call share the same startTime. Unlike getAppRegistryUrl, this does not set
	 * isUniformConfig.
	 */
	public static List<String> getAppRegistryUrls(String serverName) {
		Item item = RouterConfigParse.getRegistryItem("app.registry");
		List<String> rtn = null;
		if (item == null) {
			return null;
		}
		Registry registry = item.getRegistry();
		if (registry != null) {
			List<String> ret = registry.makeUrl(serverName);
			if (ret != null && ret.size() > 0) {
				rtn = new ArrayList<String>();
				String end = "serverName=" + serverName + "&startTime=" + System.currentTimeMillis();
				for (int i = 0; ret != null && i < ret.size(); i++) {
					rtn.add(ret.get(i) + end);
				}
			}
		}
		return rtn;
	}
	
	
	public static List<String> getAppMappingUrls(String serverName) {
		Item item = RouterConfigParse.getCommonItem("app.mapping");
		List<String> rtn = null;
		if (item == null) {
			return null;
		}
		isUniformConfig = true;
		ClusterMapping clusterMapping = item.getcMapping();
		
		if (clusterMapping != null) {
			List<String> ret = clusterMapping.makeUrl(serverName);
			if (ret != null && ret.size() > 0) {
				rtn = new ArrayList<String>();
				String end = "serverName=" + serverName;
				for (int i = 0; ret != null && i < ret.size(); i++) {
					rtn.add(ret.get(i) + end);
				}
			}
		}
		return rtn;
	}

	public static String getClientCenterCluster(String centerCode) {
		Item item = RouterConfigParse.getCommonItem("app.mapping");
		if (item == null) {
			return null;
		}
		ClusterMapping clusterMapping = item.getcMapping();
		if (clusterMapping != null) {
			// The cluster is looked up for this process's own server name. A value such as "c1`c2"
			// returns c1 or c2 at random.
			String clusterStr=clusterMapping.getCluster(ServerNameUtils.getServerName(), centerCode);
			// 多个集群以`分隔时随机选取一个
			if(clusterStr!=null&&clusterStr.indexOf("`")>-1){
				String[] clusters=clusterStr.split("`");
				return clusters[random.nextInt(clusters.length)];
			}else{
				return clusterStr;
			}
			
		}
		return null;

	}

	public static Cluster getClusterConfig(String centerCode, String clusterName) {
		Item item = RouterConfigParse.getCommonItem("app.mapping");
		if (item == null) {
			return null;
		}
		ClusterMapping clusterMapping = item.getcMapping();
		if (clusterMapping != null) {
			Center center = clusterMapping.getCenter(centerCode);
			if (center != null) {
				return center.getCluster(clusterName);
			}
		}

		return null;
	}

	/**
	 * Example: "app-web-crm-c0b5-01" gives group "app-web-crm" (all segments up to the third from
	 * last) and cb "c0b5". With no matching cluster the center is "crm", centerType "0" selects
	 * cross/, and the result is root +
	 * "crm/clusters/app-web-crm/cross/ip:port?center=0&bigdistrict=5&protocol=...&java.naming.factory.initial=...&".
	 * The server name needs at least three segments and a second-to-last segment containing "b"
	 * after its first character; otherwise the indexing or substring calls throw.
	 */
	private static String createUrl(Registry registry, String serverName) {
		String zkRootPath = RouterEnvConfig.getZkRootPath();
		StringBuilder buf = new StringBuilder(zkRootPath);
		String[] serverNames = serverName.split("-");
		int length = serverNames.length;
		String groupName = "";
		for (int i = 0; i < length; i++) {
			if (i < length - 3) {
				groupName = groupName + serverNames[i] + "-";
			} else {
				if (i == length - 3) {
					groupName = groupName + serverNames[i];
				} else {
					break;
				}
			}
		}
		CenterCluster cluster = registry == null ? null : getClusterOfGroup(registry, groupName);
		String clusterName = "";
		if (cluster != null) {
			clusterName = cluster.getName();
		} else {
			// Without a matching cluster the group name itself serves as the cluster name, so it
			// must have at least three hyphen segments for getCenterName.
			clusterName = groupName;
		}
		String centerName = getCenterName(clusterName);
		buf.append(centerName + "/clusters/");
		buf.append(clusterName + "/");
		String cb = serverNames[length - 2];
		int bdIndex = cb.indexOf("b");
		String centerType = cb.substring(1, bdIndex);
		if ("0".equals(centerType)) {
			buf.append("cross/");
		} else {
			buf.append("normal/");
		}
		buf.append(HostUtils.getCsfHostIp()  + ":" + HostUtils.getCsfHostPort() + "?");
		buf.append("center=");
		buf.append(cb.substring(1, bdIndex));
		buf.append("&bigdistrict=");
		buf.append(cb.substring(bdIndex + 1));
		
		//协议
		String protocol = "protocol";
		String initial = "com.bes.jndi.CtxFactory";
		
		// 注册中心的相关属性
		RegistryCenter center = registry == null ? null : registry.getCenter(centerName);
		// The defaults apply when the item has no registry or no registry center matches centerName.
		if (center != null) {
			// A matching registry center replaces both defaults with its own properties.
			protocol = center.getProperty("protocol");
			initial = center.getProperty("java.naming.factory.initial");
		}
		
		buf.append("&protocol=" + protocol);
		buf.append("&java.naming.factory.initial=" + initial);
		
		// The trailing "&" lets getAppRegistryUrl append "serverName=" directly.
		buf.append("&");
		// The cross attribute is added only for a matched cluster whose flag is set.
		if (cluster != null && cluster.getFlag()) {
			buf.append(CrossConstant.CROSS_ATTR).append("=").append(CrossConstant.CROSS_FLAG).append("&");
		}
		
		
		return buf.toString();
	}

	private static String getCenterName(String clusterName) {
		// 集群名以-分隔，第三段为中心名
		String[] strs = clusterName.split("-");
		return strs[2];
	}
	
	/**
	 * Returns the first cluster, in registry-center then cluster order, that has a group for
	 * groupName; returns null when none matches or the lists are null.
	 */
	private static CenterCluster getClusterOfGroup(Registry registry, String groupName) {
		List<RegistryCenter> centers = registry.getAllRegistryCenter();
		if (centers != null) {
			for (RegistryCenter center : centers) {
				List<CenterCluster> clusters = center.getAllClusters();
				if (clusters != null) {
					for (CenterCluster cluster : clusters) {
						if (cluster.getGroup(groupName) != null) {
							return cluster;
						}
					}
				}
			}
		}
		return null;
	}
	
	public static String getFeatureVersion() {
		//优先jvm环境
		String value = System.getProperty("csf.feture.version");
		
		if (StringUtils.isNotEmpty(value))
			return value;
		
		//咨询配置文件
		value = RouterConfigParse.getRegistryProperty("csf.feture.version");
				
		if (StringUtils.isEmpty(value))
		{
			value="";
		}
		return value;
	}
}
