package com.ai.aif.csf.servicerouter;

import com.ai.aif.csf.servicerouter.catelog.centers.center.CenterCatalog;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.ai.aif.csf.zookeeper.client.api.ZkClient;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The router's one way to ZooKeeper: the client, and one catalog per center code.
 */
public class ServiceRouter {

	private static volatile ZkClient client = null;

	private static final Object LOCKER = new Object();

	private static final ConcurrentHashMap<String, CenterCatalog> CENTERS = new ConcurrentHashMap<String, CenterCatalog>();

	private ServiceRouter() {
	}

	/**
	 * Built from zk.server.list and started on first use.
	 */
	public static ZkClient getClient() {
		if (client == null) {
			synchronized (LOCKER) {
				if (client == null) {
					client = new ZkClient(RouterEnvConfig.getZkServerList());
				}
			}
		}
		return client;
	}

	/**
	 * Null when zk.enable is not "true": the callers then use the settings file alone.
	 */
	public static CenterCatalog getCenter(String centerCode) {
		if (!"true".equals(RouterEnvConfig.getZkEnable())) {
			return null;
		}
		CenterCatalog center = CENTERS.get(centerCode);
		if (center == null) {
			synchronized (CENTERS) {
				center = CENTERS.get(centerCode);
				if (center == null) {
					center = new CenterCatalog(centerCode);
					CENTERS.put(centerCode, center);
				}
			}
		}
		return center;
	}
}
