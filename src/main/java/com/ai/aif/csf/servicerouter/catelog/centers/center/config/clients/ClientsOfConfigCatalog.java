/*
 * Variant of the policies client catalog that watches config/clients and keeps only entries that
 * apply to the running server. Each child's URL path is a client name, compared with the current
 * server name either exactly or as a regular expression. Matches are stored under this server's
 * own key, and any bakcluster goes under the same key with "_BAK" added, so the inherited lookups
 * find them.
 */
package com.ai.aif.csf.servicerouter.catelog.centers.center.config.clients;

import com.ai.aif.csf.common.utils.ServerNameUtils;
import com.ai.aif.csf.servicerouter.catelog.centers.center.policies.clients.ClientsOfPoliciesCatalog;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.ai.aif.csf.servicerouter.utils.RouterUtils;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ClientsOfConfigCatalog extends ClientsOfPoliciesCatalog {

    public ClientsOfConfigCatalog(String centerCode) {
        super(centerCode, RouterEnvConfig.getZkRootPath() + centerCode + "/config/clients");
    }

    @Override
    protected void refreshChildren(List<String> newList) {
        Map<String, List<String>> newMap = new ConcurrentHashMap<String, List<String>>();
        if (RouterUtils.isEmpty(newList)) {
            clientClusterCache.set(newMap);
            return;
        }
        String curClientName = ServerNameUtils.getServerName();
        // Every matching entry lands under this one key, e.g. server "order" in center "c1" gives
        // "order_c1".
        String currentKey = curClientName + "_" + centerCode;
        for (String one : newList) {
            URL url = URL.valueOf(RouterUtils.makesureStartWith(one, "/"));
            String clientName = url.getPath();
            String clusterName = url.getParameter("appcluster");
            // Regex matching uses find, so a partial match counts: entries "ord.*" and "der" both
            // match server "order"; a name that is not a valid pattern makes Pattern.compile throw
            // PatternSyntaxException.
            if (StringUtils.equals(clientName, curClientName)) {
                appendMapping(newMap, currentKey, clusterName);
            } else {
                // 客户端名称也可作为正则匹配当前服务名
                Pattern p = Pattern.compile(clientName);
                Matcher m = p.matcher(curClientName);
                if (m.find()) {
                    appendMapping(newMap, currentKey, clusterName);
                }
            }
            // The backup cluster goes through the same name test separately, so one entry can
            // supply both a primary and a backup cluster.
            String bakCluster = url.getParameter("bakcluster");
            if (StringUtils.isNotEmpty(bakCluster)) {
                String bKey = curClientName + "_" + centerCode + "_" + "BAK";
                if (StringUtils.equals(clientName, curClientName)) {
                    appendMapping(newMap, bKey, bakCluster);
                } else {
                    Pattern p = Pattern.compile(clientName);
                    Matcher m = p.matcher(curClientName);
                    if (m.find()) {
                        appendMapping(newMap, bKey, bakCluster);
                    }
                }
            }
        }
        clientClusterCache.set(newMap);
    }

}
