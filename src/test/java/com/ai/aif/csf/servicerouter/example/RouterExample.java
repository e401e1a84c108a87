package com.ai.aif.csf.servicerouter.example;

import com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.group.GroupCatalog;
import com.ai.aif.csf.servicerouter.client.fetch.NameFetcher;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.ai.aif.csf.servicerouter.config.RouterRegistryConfig;
import com.ai.aif.csf.servicerouter.monitor.fetcher.ServerNodeInfoFetcher;
import com.ai.aif.csf.servicerouter.register.RegisterManager;

/**
 * The library's example, with the shipped csf/csf.xml and a ZooKeeper on 127.0.0.1:2181: registers
 * this server, finds it again as a host, the cluster of its center and the hosts of its group, and
 * stops.
 */
public class RouterExample {

    public static void main(String[] args) throws Exception {
        RegisterManager.getInstance().start();
        System.out.println("registered hosts: " + ServerNodeInfoFetcher.fetchAllCenterHosts());

        String center = RouterRegistryConfig.getCsfCenterCode().split(";")[0];
        String cluster = NameFetcher.fetchClusterName(center);
        System.out.println("cluster for center " + center + ": " + cluster);

        String group = RouterRegistryConfig.getCsfDataCenterType();
        String clusterPath = RouterEnvConfig.getZkRootPath() + center + RouterEnvConfig.getZkClusterNodePath() + "/" + cluster;
        System.out.println("hosts of group " + group + ": " + new GroupCatalog(center, clusterPath, group).list(null));

        RegisterManager.getInstance().stop();
        System.out.println("stopped");
    }
}
