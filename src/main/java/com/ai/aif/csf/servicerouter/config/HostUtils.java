/*
 * Works out the IP address and ports this process reports about itself. Each value is looked up,
 * in turn, from JVM system properties, the environment, the registry configuration and fixed
 * defaults. The public getters only read fields of a nested holder class. The JVM runs that
 * class's static initializer once, on the first getter call, so all five values are computed
 * together then and never change afterwards.
 */
package com.ai.aif.csf.servicerouter.config;

import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.servicerouter.config.constants.RouterConstants.Registry;
import com.ai.aif.csf.zookeeper.client.utils.NetUtils;

/**
 * 宿主机器信息
 *
 */
public class HostUtils {
	
	/**
	 * Only static access is offered; no instances are created.
	 */
	private HostUtils() {

	}
	
	public static String getCsfHostIp() {
		return HostHolder.HOST_IP;
	}

	public static String getCsfHostPort() {
		return HostHolder.HOST_PORT;
	}
	
	public static String getHostListenPort() {
		return HostHolder.HOST_LISTEN_PORT;
	}

	public static String getMonitorPort() {
		return HostHolder.MONITOR_PORT;
	}
	
	public static String getMonitorListenPort() {
		return HostHolder.MONITOR_LISTEN_PORT;
	}
	
	
	/**
	 * If reading the configuration throws during this class's static initializer, the first getter
	 * fails with ExceptionInInitializerError and every later getter call fails with
	 * NoClassDefFoundError.
	 */
	private static class HostHolder {

		private static String HOST_IP = "";
		private static String HOST_PORT = "";

		// 未配置docker端口时，与HOST_PORT取值相同
		private static String HOST_LISTEN_PORT = "";

		private static String MONITOR_PORT = "";

		// 未配置csf.monitor.docker.port时，与MONITOR_PORT相同
		private static String MONITOR_LISTEN_PORT = "";
		static {
			// These unqualified calls resolve to this holder's own private methods, not to the
			// outer getters of the same name.
			HOST_IP = getCsfHostIp();
			HOST_PORT = getCsfHostPort();
			
			HOST_LISTEN_PORT = getHostListenPort();
			
			MONITOR_PORT = getCsfMonitorPort();
			MONITOR_LISTEN_PORT = getCsfMonitorListenPort();
		}

		/**
		 * ip配置的优先级：1,server.ip jvm配置 2,CSF_APP_SERVER_IP环境变量 3,配置文件
		 * 4,本机ip
		 */
		private static String getCsfHostIp() {
			String tmpStr = System.getProperty("server.ip"); //jvm配置

			if (StringUtils.isNotEmpty(tmpStr)) {
				return tmpStr;
			}
			String vmIp = System.getenv("CSF_APP_SERVER_IP"); //环境变量
			if (StringUtils.isNotEmpty(vmIp)) {
				return vmIp;
			}
			// xml中配置
			String value = RouterRegistryConfig.getProperty("csf.host.ip");
			// An empty value from the registry configuration is treated like an absent one, and
			// the local host address is used instead.
			if (StringUtils.isEmpty(value)) {
				//取本机ip
				value = NetUtils.getLocalHost();
			}
			return value;
		}

		/**
		 * 监听端口配置的优先级：1,docker端口jvm配置（键名可由server.port.key指定） 2,server.port jvm配置
		 * 3,SPARK_PORT jvm配置 4,配置文件 5,默认39999
		 */
		private static String getHostListenPort() {
			// The registry property server.port.key names the system property that holds the
			// docker port. For example, server.port.key=myPort makes -DmyPort=8081 win; without
			// it, csf.app.server.docker.port is read.
			String portKey = RouterRegistryConfig.getProperty("server.port.key");
			String tmpStr = System.getProperty(StringUtils.isNotEmpty(portKey) ?
					portKey : "csf.app.server.docker.port"); //jvm配置

			//jvm配置 dockers下端口
			if (StringUtils.isNotEmpty(tmpStr)) {
				return tmpStr;
			}

			// The remaining steps repeat getCsfHostPort, so without a docker port the listen port
			// equals the host port.
			tmpStr = System.getProperty("server.port"); //jvm配置
			if (StringUtils.isNotEmpty(tmpStr)) {
				return tmpStr;
			}
			tmpStr = System.getProperty("SPARK_PORT"); //jvm配置
			if (StringUtils.isNotEmpty(tmpStr)) {
				return tmpStr;
			}
			
			String value = RouterRegistryConfig.getProperty("csf.host.port");
			if (StringUtils.isEmpty(value)) {
				value = Registry.csfHostPort_default;
			}
			
			return value;
		}

		/**
		 * 端口配置的优先级：1,server.port jvm配置 2,SPARK_PORT jvm配置 3,配置文件 4,默认39999
		 */
		private static String getCsfHostPort() {
			String tmpStr = System.getProperty("server.port"); //jvm配置
			if (StringUtils.isNotEmpty(tmpStr)) {
				return tmpStr;
			}
			tmpStr = System.getProperty("SPARK_PORT"); //jvm配置
			if (StringUtils.isNotEmpty(tmpStr)) {
				return tmpStr;
			}
			
			String value = RouterRegistryConfig.getProperty("csf.host.port");
			if (StringUtils.isEmpty(value)) {
				value = Registry.csfHostPort_default;
			}
			return value;
		}

		private static String getCsfMonitorPort() {
			String tmpStr = System.getProperty("csf.monitor.port"); //jvm配置
			if (StringUtils.isNotEmpty(tmpStr)) {
				return tmpStr;
			}
			// Fixed fallback when csf.monitor.port is not set or is empty.
			return "37777";
		}

		private static String getCsfMonitorListenPort() {
			String tmpStr = System.getProperty("csf.monitor.docker.port"); //jvm配置
			if (StringUtils.isNotEmpty(tmpStr)) {
				return tmpStr;
			}
			// Without a docker monitor port, the monitor listen port equals the monitor port.
			return getCsfMonitorPort();
		}
	}

}
