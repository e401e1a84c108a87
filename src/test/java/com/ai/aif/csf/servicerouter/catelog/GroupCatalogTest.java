/*
 * Tests GroupCatalog against a ZooKeeper of the class's own. Before the tests, groups g1 and cross
 * each get two ephemeral hosts, tagged with big districts 1 and 2. One test shows an empty group
 * filling and emptying again as a host node is created and deleted. The other shows that a route's
 * region narrows g1 to one host, leaves cross with both, and makes an unknown region throw.
 */
package com.ai.aif.csf.servicerouter.catelog;

import static com.ai.aif.csf.servicerouter.TestZk.eventually;
import static com.ai.aif.csf.servicerouter.TestZk.zk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ai.aif.csf.servicerouter.TestZk;
import com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.group.GroupCatalog;
import com.ai.aif.csf.servicerouter.common.RouterInfo;

import org.apache.zookeeper.CreateMode;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** The hosts of a group, by big district of the route's region. */
public class GroupCatalogTest {

    private static final String CLUSTER = "/busidomain/csf/centers/c1/clusters/k1";

    @ClassRule
    public static final TestZk ZK = new TestZk("settings/client.xml");

    @BeforeClass
    public static void start() throws Exception {
        // Ephemeral nodes last only as long as the test client's session, so they go away when the
        // class's ZooKeeper is closed.
        for (String group : new String[] { "/g1/", "/cross/" }) {
            host(CLUSTER + group + "127.0.0.1:1001?bigdistrict=1");
            host(CLUSTER + group + "127.0.0.1:1002?bigdistrict=2");
        }
    }

    private static void host(String path) throws Exception {
        zk().create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL).forPath(path);
    }

    private static RouterInfo region(String regionId) {
        return RouterInfo.buildRouterInfo(RouterInfo.REGION_ID, regionId);
    }

    @Test
    public void listsTheHostsAndFollowsThem() throws Exception {
        final GroupCatalog group = new GroupCatalog("c1", CLUSTER, "g2");
        // g2 has no node yet, so the list starts empty; null is passed where no route is known.
        assertEquals(0, group.list(null).size());
        host(CLUSTER + "/g2/127.0.0.1:1003");
        eventually(() -> group.list(null).size() == 1);
        zk().delete().forPath(CLUSTER + "/g2/127.0.0.1:1003");
        eventually(() -> group.list(null).isEmpty());
    }

    @Test
    public void hostsOfTheRegionsBigDistrict() {
        GroupCatalog group = new GroupCatalog("c1", CLUSTER, "g1");
        // The test expects region 571 to fall in big district 1, so only the port 1001 host of g1
        // is left, while the cross group is expected to keep both hosts.
        assertEquals(1001, group.list(region("571")).get(0).getPort());
        assertEquals(1, group.list(region("571")).size());
        assertEquals(2, new GroupCatalog("c1", CLUSTER, "cross").list(region("571")).size());
        try {
            group.list(region("999"));
            fail("a region with no big district");
        } catch (RuntimeException expected) {
            // 根据区域999没有获取到大区
        }
    }
}
