/*
 * Keeps an in-memory map from service code to ServiceInfo for one center and rebuilds it whenever
 * the watched node under the center's services path changes. The DataChangedEngine passes the
 * node's data to refreshVersion as a version string. That method lists the node's children, parses
 * each one into a ServiceInfo, and swaps in the whole new map at once, so readers never see a
 * half-built map. getServiceInfo calls the inherited start() before each read, and closeOnce stops
 * the engine and empties the current map.
 */
package com.ai.aif.csf.servicerouter.catelog.centers.center.services;

import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.catelog.AbsCatalog;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.ai.aif.csf.servicerouter.utils.RouterUtils;
import com.ai.aif.csf.servicerouter.utils.ServiceInfo;
import com.ai.aif.csf.zookeeper.client.changer.engine.DataChangedEngine;
import com.ai.aif.csf.zookeeper.client.utils.CommonUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务目录
 * 
 */
public class ServicesCatalog extends AbsCatalog {

	private static final Logger LOGGER = LoggerFactory.getLogger(ServicesCatalog.class);

	private final DataChangedEngine dataChangedEngine;

	/**
	 * Starts at "-1" until the first refresh arrives; in the shown code it is only written to the
	 * log.
	 */
	private final AtomicReference<String> version = new AtomicReference<String>("-1");

	/**
	 * Held in an AtomicReference so a refresh can replace the whole map in one step; readers use
	 * whichever map is current at the time.
	 */
	private final AtomicReference<Map<String, ServiceInfo>> serviceInfoCache =
		new AtomicReference<Map<String, ServiceInfo>>(new ConcurrentHashMap<String, ServiceInfo>());

	
	public ServicesCatalog(String centerCode) {
		// No separator is added between the root path and the center code, so the root must end
		// with "/"; for example "/csf/" plus "crm" gives "/csf/crm/services".
		super(centerCode,RouterEnvConfig.getZkRootPath() + centerCode + "/services");
		dataChangedEngine = new DataChangedEngine(path, ServiceRouter.getClient(),
			new DataChangedEngine.IDataRefresher() {
				@Override
				public void refresh(String path, byte[] data, boolean isInit) {
					// The node's bytes become the new version string; path and isInit are ignored,
					// so every notification triggers a full reload.
					refreshVersion(CommonUtils.constructStrFromByte(data));
				}
			});
	}

	private void refreshVersion(String newVersion) {
		String oldVersion = version.get();
		// The version is set before the reload, so if the reload fails the version still moves on
		// while the cache keeps the previous map.
		version.set(newVersion);
		try {
			LOGGER.info(logPrefix + "开始更新版本：" + version.get() + "的服务版本信息，上个版本：" + oldVersion);
			Map<String, ServiceInfo> newMap = new ConcurrentHashMap<String, ServiceInfo>();
			List<String> serviceList = ServiceRouter.getClient().getChildren(path);
			if (RouterUtils.isEmpty(serviceList)) {
				// An empty child list installs an empty map, so every lookup then returns null.
				serviceInfoCache.set(newMap);
				return;
			}
			for (String service : serviceList) {
				// A leading "/" is added to each child name if missing before parsing; if two
				// children share a service code, the later one wins.
				ServiceInfo info = ServiceInfo.valueOf(RouterUtils.makesureStartWith(service, "/"));
				newMap.put(info.getServiceCode(), info);
			}
			serviceInfoCache.set(newMap);
		}
		catch (Exception e) {
			// On any failure the previous map stays in place.
			LOGGER.error(logPrefix + "本次更新中心" + centerCode + "的服务信息失败", e);
		}
	}

	@Override
	protected void initOnce() {
		dataChangedEngine.start();
	}

	@Override
	protected void closeOnce() {
		dataChangedEngine.close();
		// Empties the current map in place, so lookups return null until a later refresh installs
		// a new map.
		serviceInfoCache.get().clear();
	}

	public ServiceInfo getServiceInfo(String serviceCode) {
		start();
		return serviceInfoCache.get().get(serviceCode);
	}

}
