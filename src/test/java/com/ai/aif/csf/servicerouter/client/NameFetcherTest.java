/*
 * Tests the order in which NameFetcher finds a center's cluster for the server "crm": the policies
 * node first, then the config node, then the settings file, then a default. Nodes are created for
 * c1 under both policies and config, for c2 and c3 under config only, and for c4 and c5 not at
 * all.
 */
package com.ai.aif.csf.servicerouter.client;

import static com.ai.aif.csf.servicerouter.TestZk.zk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.servicerouter.TestZk;
import com.ai.aif.csf.servicerouter.client.fetch.NameFetcher;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** The cluster of a center, through each step of the chain. */
public class NameFetcherTest {

    private static final String ROOT = "/busidomain/csf/centers/";

    @ClassRule
    public static final TestZk ZK = new TestZk("settings/client.xml");

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("appframe.server.name", "crm");
        zk().create().creatingParentsIfNeeded().forPath(ROOT + "c1/policies/clients/crm?appcluster=p1&bakcluster=b1");
        zk().create().creatingParentsIfNeeded().forPath(ROOT + "c1/config/clients/crm?appcluster=x1");
        zk().create().creatingParentsIfNeeded().forPath(ROOT + "c2/config/clients/crm?appcluster=x2");
        zk().create().creatingParentsIfNeeded().forPath(ROOT + "c3/config/clients/c.m?appcluster=x3&bakcluster=y3");
    }

    @Test
    public void policiesThenConfigThenSettingsThenDefault() {
        // c1 has both a policies node and a config node, and the policies values p1 and b1 win
        // over config's x1.
        assertEquals("p1", NameFetcher.fetchClusterName("c1"));
        assertEquals("b1", NameFetcher.fetchBakClusterName("c1"));
        assertEquals("x2", NameFetcher.fetchClusterName("c2"));
        // c2's config node sets no bakcluster, and the backup is expected to fall back to its
        // appcluster x2.
        assertEquals("x2", NameFetcher.fetchBakClusterName("c2"));
        assertEquals("x3", NameFetcher.fetchClusterName("c3"));
        // c4 has no node, so the answer comes from the settings, which give two clusters, either
        // of which may be returned.
        assertTrue(Arrays.asList("m1", "m2").contains(NameFetcher.fetchClusterName("c4")));
        assertEquals("defaultCluster", NameFetcher.fetchClusterName("c5"));
    }

    @Test
    public void settingsAloneWhenZooKeeperIsOff() {
        // With zk.enable false, ServiceRouter.getCenter returns null, so c2's config node is
        // skipped; the value is set back afterwards because the parsed settings are shared with
        // the other test.
        TestZk.set("common", "zk.enable", "false");
        assertEquals("defaultCluster", NameFetcher.fetchClusterName("c2"));
        TestZk.set("common", "zk.enable", "true");
    }
}
