/*
 * Caches, for one center, which clusters each client is assigned to, as read from child nodes
 * under a ZooKeeper clients path. A ChildrenChangedEngine feeds every change to refreshChildren.
 * It parses each child as a URL and builds a map from path plus "_" plus center code to primary
 * clusters, and the same key with "_BAK" added to backup clusters, then swaps that map in whole.
 * getClusterName and getBakClusterName look up the running server's key and pick one cluster
 * through a shared RandomLBS. The protected constructor and overridable refreshChildren let a
 * subclass watch another path and filter entries.
 */
package com.ai.aif.csf.servicerouter.catelog.centers.center.policies.clients;

import com.ai.aif.csf.common.utils.ServerNameUtils;
import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.catelog.AbsCatalog;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.ai.aif.csf.servicerouter.lbs.RandomLBS;
import com.ai.aif.csf.servicerouter.utils.RouterUtils;
import com.ai.aif.csf.zookeeper.client.URL;
import com.ai.aif.csf.zookeeper.client.changer.engine.ChildrenChangedEngine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;

public class ClientsOfPoliciesCatalog extends AbsCatalog {

    private final ChildrenChangedEngine childrenChangedEngine;

    /**
     * Static, so one balancer is shared by every instance of this class and its subclasses.
     */
    private static final RandomLBS<String> RANDOM_LBS = new RandomLBS<String>();

    /**
     * 客户端节点缓存
     */
    protected final AtomicReference<Map<String, List<String>>> clientClusterCache =
            new AtomicReference<Map<String, List<String>>>(new ConcurrentHashMap<String, List<String>>());

    public ClientsOfPoliciesCatalog(String centerCode) {
        this(centerCode, RouterEnvConfig.getZkRootPath() + centerCode + "/policies/clients");
    }

    /**
     * Only builds the watcher; initOnce starts it.
     */
    protected ClientsOfPoliciesCatalog(String centerCode, String path) {
        super(centerCode, path);
        childrenChangedEngine = new ChildrenChangedEngine(this.path, ServiceRouter.getClient(),
                new ChildrenChangedEngine.IChildrenRefresher() {
                    @Override
                    public void refresh(String path, List<String> newChildrenList, boolean isInit) {
                        refreshChildren(newChildrenList);
                    }
                });
    }

    /**
     * The new map is filled before being set, so lookups never see a partly built map; two entries
     * with the same path and appcluster A and C give that key the list [A, C].
     */
    protected void refreshChildren(List<String> newList) {
        Map<String, List<String>> newMap = new ConcurrentHashMap<String, List<String>>();
        if (RouterUtils.isEmpty(newList)) {
            clientClusterCache.set(newMap);
            return;
        }
        for (String one : newList) {
            URL info = URL.valueOf(RouterUtils.makesureStartWith(one, "/"));
            String appCluster = info.getParameter("appcluster");
            String key = info.getPath() + "_" + centerCode;
            appendMapping(newMap, key, appCluster);
            String bakCluster = info.getParameter("bakcluster");
            // A backup key is added only when bakcluster is non-empty.
            if (StringUtils.isNotEmpty(bakCluster)) {
                String bKey = info.getPath() + "_" + centerCode + "_" + "BAK";
                appendMapping(newMap, bKey, bakCluster);
            }
        }
        clientClusterCache.set(newMap);
    }

    /**
     * Duplicates are kept, and list order follows the order of the child entries.
     */
    protected void appendMapping(Map<String, List<String>> newMap, String key, String cluster) {
        if (newMap.containsKey(key)) {
            newMap.get(key).add(cluster);
        } else {
            List<String> list = new ArrayList<String>();
            list.add(cluster);
            newMap.put(key, list);
        }
    }

    @Override
    protected void initOnce() {
        childrenChangedEngine.start();
    }

    @Override
    protected void closeOnce() throws IOException {
        // Stops watching, then empties the current map in place.
        childrenChangedEngine.close();
        clientClusterCache.get().clear();
    }

    /**
     * The key uses the centerCode argument, not the field; a server with no entry hands null to
     * the load balancer.
     */
    public String getClusterName(String centerCode) {
        start();
        String keyFix = ServerNameUtils.getServerName() + "_" + centerCode;
        return RANDOM_LBS.loadBalance(clientClusterCache.get().get(keyFix));
    }

    public String getBakClusterName(String centerCode) {
        start();
        // Reads the "_BAK" key filled from bakcluster parameters, otherwise the same as
        // getClusterName.
        String keyFix = ServerNameUtils.getServerName() + "_" + centerCode + "_" + "BAK";
        return RANDOM_LBS.loadBalance(clientClusterCache.get().get(keyFix));
    }
}
