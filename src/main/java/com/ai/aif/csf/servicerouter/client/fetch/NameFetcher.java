/*
 * Resolves the cluster name a client should use for a center by trying sources in a fixed order
 * and stopping at the first non-empty one. Both methods share the same fallback chain: the
 * center's policies catalog, then the center's config catalog, then the registry's per-center
 * cluster, then the registry default. They differ only in the first lookup.
 */
package com.ai.aif.csf.servicerouter.client.fetch;

import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.catelog.centers.center.CenterCatalog;
import com.ai.aif.csf.servicerouter.catelog.centers.center.config.clients.ClientsOfConfigCatalog;
import com.ai.aif.csf.servicerouter.catelog.centers.center.policies.clients.ClientsOfPoliciesCatalog;
import com.ai.aif.csf.servicerouter.config.RouterRegistryConfig;

import org.apache.commons.lang.StringUtils;

/**
 * 名字获取器
 * 
 */
public class NameFetcher {

	/** 
	 * 获取集群名称 
	 * @param centerCode 中心编码 
	 * @return 集群名称
	 */
	public static String fetchClusterName(String centerCode) {
		CenterCatalog center = ServiceRouter.getCenter(centerCode);
		String clusterName = "";
		// An unknown center skips both catalogs and goes straight to the registry settings.
		if (null != center) {
			ClientsOfPoliciesCatalog policiesClients = center.getPoliciesCatalog().getClients();
			clusterName = policiesClients.getClusterName(centerCode);
			if (StringUtils.isEmpty(clusterName)) {
				ClientsOfConfigCatalog configClients = center.getConfigCatalog().getClients();
				clusterName = configClients.getClusterName(centerCode);
			}
		}
		// StringUtils.isEmpty treats both null and "" as empty, so a null from any source falls
		// through to the next one.
		if (StringUtils.isEmpty(clusterName)) {
			clusterName = RouterRegistryConfig.getClientCenterCluster(centerCode);
		}
		if (StringUtils.isEmpty(clusterName)) {
			// The default is returned as is, even if it is empty.
			clusterName = RouterRegistryConfig.getDefaultCluster();
		}
		return clusterName;
	}
	
	/**
	 * 获取备用集群名称
	 * @param centerCode 中心编码
	 * @return 集群名称
	 */
	public static String fetchBakClusterName(final String centerCode) {
		CenterCatalog center = ServiceRouter.getCenter(centerCode);
		String clusterName = "";
		if (null != center) {
			ClientsOfPoliciesCatalog policiesClients = center.getPoliciesCatalog().getClients();
			// Backup lookups try the policies catalog's backup name first; if that is empty, they
			// fall back to the regular cluster name from the config catalog.
			clusterName = policiesClients.getBakClusterName(centerCode);
			if (StringUtils.isEmpty(clusterName)) {
				//同中心的集群名称
				ClientsOfConfigCatalog configClients = center.getConfigCatalog().getClients();
				clusterName = configClients.getClusterName(centerCode);
			}
		}
		if (StringUtils.isEmpty(clusterName)) {
			clusterName = RouterRegistryConfig.getClientCenterCluster(centerCode);
		}
		if (StringUtils.isEmpty(clusterName)) {
			clusterName = RouterRegistryConfig.getDefaultCluster();
		}
		return clusterName;
	}

}
