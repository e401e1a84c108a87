/*
 * Keeps an in-memory view of the hosts registered as child nodes under one group's ZooKeeper path,
 * and answers host lookups for routing. A ChildrenChangedEngine watches the path and passes every
 * change to refreshChildren. That method parses each child as a URL and rebuilds two views: a flat
 * host list, and a map of hosts keyed by their bigdistrict parameter. list serves either the flat
 * list or one district's hosts. It maps the caller's region to a district through
 * BigDistrictHolder, a lazily built singleton loaded from bigdistrict.properties on the classpath.
 */
package com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.group;

import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.catelog.AbsCatalog;
import com.ai.aif.csf.servicerouter.common.RouterInfo;
import com.ai.aif.csf.servicerouter.utils.RouterUtils;
import com.ai.aif.csf.zookeeper.client.URL;
import com.ai.aif.csf.zookeeper.client.changer.engine.ChildrenChangedEngine;
import com.alibaba.fastjson.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroupCatalog extends AbsCatalog {

    private static transient Log LOGGER = LogFactory.getLog(GroupCatalog.class);

    private final String groupName;

    private final ChildrenChangedEngine childrenChangedEngine;

    /**
     * 是否按照大区方式
     */
    private volatile boolean bigDistrictMode = false;

    /**
     * 按照大区缓存
     */
    private final AtomicReference<Map<String, List<URL>>> dataCenterCache = new AtomicReference<Map<String, List<URL>>>(
            new ConcurrentHashMap<String, List<URL>>());

    /**
     * 主机列表
     */
    private final AtomicReference<List<URL>> hostList = new AtomicReference<List<URL>>(
            new ArrayList<URL>());

    /**
     * The watched path is the parent path plus "/" plus the group name, e.g. parent "/root/c1/x"
     * and group "g1" give "/root/c1/x/g1"; the engine is only built here, and initOnce starts it.
     */
    public GroupCatalog(String centerCode, String parentPath, String groupName) {
        super(centerCode, parentPath + "/" + groupName);
        this.groupName = groupName;
        childrenChangedEngine = new ChildrenChangedEngine(path, ServiceRouter.getClient(),
                new ChildrenChangedEngine.IChildrenRefresher() {
                    @Override
                    public void refresh(String path, List<String> newChildrenList, boolean isInit) {
                        refreshChildren(newChildrenList);
                    }
                });
    }

    /**
     * The new map and list are filled off to the side and each is swapped in with a single set, so
     * a reader never sees a half-filled one; the two sets are separate, so a reader can briefly
     * pair a new list with an old map.
     */
    private void refreshChildren(List<String> newList) {
        Map<String, List<URL>> newMap = new ConcurrentHashMap<String, List<URL>>();
        List<URL> newHostList = new ArrayList<URL>();
        if (RouterUtils.isEmpty(newList)) {
            dataCenterCache.set(newMap);
            hostList.set(newHostList);
            return;
        }
        for (String one : newList) {
            URL appUrl = URL.valueOf(one);
            String district = appUrl.getParameter("bigdistrict");
            // Once any entry carries a bigdistrict parameter the flag turns on, and nothing in
            // this class turns it off again.
            if (!this.bigDistrictMode & StringUtils.isNotEmpty(district)) {
                this.bigDistrictMode = true;
            }
            // Entries without a district still join the flat list but no bucket, e.g.
            // A(bigdistrict=d1), B(d1), C(none) give map {d1:[A,B]} and list [A,B,C].
            if (this.bigDistrictMode && StringUtils.isNotEmpty(district)) {
                List<URL> districtList = newMap.get(district);
                if (districtList == null) {
                    districtList = new ArrayList<URL>();
                    newMap.put(district, districtList);
                }
                districtList.add(appUrl);
            }
            newHostList.add(appUrl);
        }
        dataCenterCache.set(newMap);
        hostList.set(newHostList);
    }

    @Override
    protected void initOnce() {
        childrenChangedEngine.start();
    }

    @Override
    protected void closeOnce() throws IOException {
        // Stops watching, then empties the current cache objects in place.
        childrenChangedEngine.close();
        dataCenterCache.get().clear();
        hostList.get().clear();
    }

    /**
     * Returns the cached list object itself, so callers share it with the cache.
     */
    public List<URL> list(RouterInfo routerInfo) {
        start();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("routerInfo : " + routerInfo);
        }
        // The group named "cross" always gets the full host list, whatever the region.
        if ("cross".equals(this.groupName)) {
            return hostList.get();
        }
        // District routing applies only when some host has advertised a district and the caller
        // gives a region id; otherwise the full list is returned.
        if (bigDistrictMode && routerInfo != null &&
                StringUtils.isNotEmpty(routerInfo.getRegionId())) {
            String regionId = routerInfo.getRegionId();
            String district = BigDistrictHolder.getInstance()
                    .getBigDistrictByRegionId(regionId);
            // A region missing from the properties file throws, while a known district with no
            // hosts yields null from the map lookup.
            if (StringUtils.isEmpty(district)) {
                throw new RuntimeException("根据区域" + regionId + "没有获取到大区");
            }
            return dataCenterCache.get().get(district);
        }
        return hostList.get();
    }

    public static class BigDistrictHolder {

        private Map<String, String> bigDistrictMapping = null;

        private volatile static BigDistrictHolder INSTANCE = null;

        private static Object LOCKER = new Object();

        private BigDistrictHolder() {

        }

        /**
         * The instance is fully loaded in a local before it is published to the volatile field; if
         * init throws, INSTANCE stays null and the next call tries again.
         */
        public static BigDistrictHolder getInstance() {
            if (INSTANCE == null) {
                synchronized (LOCKER) {
                    if (INSTANCE == null) {
                        BigDistrictHolder t = new BigDistrictHolder();
                        t.init();
                        INSTANCE = t;
                    }
                }
            }
            return INSTANCE;
        }

        /**
         * Each line like "R01 = D1 " maps R01 to D1, with keys and values trimmed; a missing
         * resource or load error is logged and rethrown with only its message, and the stream is
         * closed either way.
         */
        private void init() {
            Map<String, String> mapping = new HashMap<String, String>();
            InputStream bigdistrictIO = null;
            try {
                bigdistrictIO = Thread.currentThread().getContextClassLoader()
                        .getResourceAsStream("bigdistrict.properties");
                if (bigdistrictIO == null) {
                    throw new RuntimeException("获取bigdistrict.properties的流为空");
                }
                Properties p = new Properties();
                p.load(bigdistrictIO);
                Set set = p.keySet();
                Iterator iter = set.iterator();
                while (iter.hasNext()) {
                    String item = (String) iter.next();
                    mapping.put(item.trim(), p.getProperty(item).trim());
                }
            } catch (Exception e) {
                LOGGER.error("解析bigdistrict.properties失败", e);
                throw new RuntimeException(e.getMessage());
            } finally {
                IOUtils.close(bigdistrictIO);
            }
            this.bigDistrictMapping = mapping;
        }

        /**
         * Returns null for a region not listed in the file.
         */
        public String getBigDistrictByRegionId(String regionId) {
            return bigDistrictMapping.get(regionId);
        }
    }
}
