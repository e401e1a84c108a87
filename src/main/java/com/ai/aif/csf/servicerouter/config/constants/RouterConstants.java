/*
 * Defines the configuration key names, their default values and the category names used to look
 * them up in the parsed XML configuration. Each nested interface groups the keys read through one
 * RouterConfigParse accessor. Router and Common both use category "common", so both look in the
 * same Category. Registry uses "server".
 */
package com.ai.aif.csf.servicerouter.config.constants;

public interface RouterConstants {
	static interface Router {
		/**
		 * Same value as Common.categoryName, so getRouterProperty and getCommonProperty read from
		 * one Category.
		 */
		String categoryName = "common";

		// ZK 路由服务是否开启
		String zkEnable = "zk.enable";
		String zkEnable_default = "true";

		// zk server连接列表
		String zkServerList = "zk.server.list";
		// 获取或者更新service相关只节点的根路径。
		String zkRootPath = "zk.root.path";
		// 获取或者更新service相关只节点的根路径默认值
		String zkRootPath_default = "/busidomain/csf/centers/";

		// 获取或者更新service相关只节点的根路径的前缀
		String zkServicePathPrefex = "zk.service.path.prefex";
		// 获取或者更新service相关只节点的根路径的前缀默认值
		String zkServicePathPrefex_default = "/services";

		// 服务变更的地址
		String zkServiceChangePath = "zk.service.change.path";
		String zkServiceChangePath_default = "/changes/";
		
		String zkClusterNodePath = "zk.clusterNode.path";
		String zkClusterNodePath_default = "/clusters";
		
		//ZK超时时间
		String zkTimeout = "zk.timeout";
		String zkTimeout_default = "50000";
	}
	
	static interface Registry {
		/**
		 * "server" is also the only category that RouterConfigHandler dumps to the debug log when
		 * a document ends.
		 */
		String categoryName = "server";
		//数据中心编码
		String csfCenterCode = "csf.center.code";
		//全局变量中配置的IP
		String csfHostIp = "csf.host.ip";
		//全局变量中配置的PORT
		String csfHostPort = "csf.host.port";
		//全局变量中配置的PORT的默认值
		String csfHostPort_default = "39999";
		//全局变量中配置的CSF配置使用的cluster组
		String csfCluster = "csf.cluster";
		//全局变量中配置的CSF配置使用的cluster组的默认值
		String csfCluster_default = "defaultCluster";
		//全局变量中配置的CSF配置使用的cluster组的数据中心类型
		String csfDataCenterType = "csf.data.center.type";
		//全局变量中配置的CSF配置使用的cluster组的数据中心类型的默认值
		String csfDataCenterType_default = "normal";
		
		//全局变量中配置的APP启动时需要读取的参数集合
		String _APP_COMMOM_ARGS = "csf.app.common.args";
		//APP服务路径
		String _APP_SERVER_PATH = "app.server.path";
		//CSF的版本特性
		String CSF_FETURE_VERSION = "csf.feture.version";
		//服务PORT的系统属性名
		String  JVM_SERVER_PORT = "server.port";
		//docker映射的PORT的系统属性名
		String  JVM_DOCKER_PORT = "csf.app.server.docker.port";
		//服务IP的系统属性名
		String  JVM_SERVER_IP = "server.ip";
		
		
		String csfAppRegistry = "app.registry";
		String csfAppMapping = "app.mapping";

		//ENV全局变量中配置的APP的IP
		String ENV_SERVER_IP = "CSF_APP_SERVER_IP";
		//ENV全局变量中配置的APP的PORT
		String ENV_SERVER_PORT = "CSF_APP_SERVER_PORT";
		
		String JVM_SPARK_PORT = "SPARK_PORT";		
	}

	// 公共参数
	static interface Common {
		String categoryName = "common";
		String centerInfo = "csf.integrated.centers";
		String csfCluster_custom_default = "csf.cluster.custom.default";

	}
}
