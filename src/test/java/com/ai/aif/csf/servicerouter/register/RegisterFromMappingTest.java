/*
 * Checks that RegisterManager, set up from settings/mapping.xml, registers this JVM as one host
 * node under center c1, cluster k1, group g1, marks k1 non-cross and writes two client nodes. When
 * an app cluster node for k2 appears, the host moves to k2/g1 and the client nodes are removed.
 * stop() then deletes the host. The system properties set before start reappear in the expected
 * host node name.
 */
package com.ai.aif.csf.servicerouter.register;

import static com.ai.aif.csf.servicerouter.TestZk.eventually;
import static com.ai.aif.csf.servicerouter.TestZk.zk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.servicerouter.TestZk;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Registration from app.mapping, with the clients of the cluster; a switch of cluster. */
public class RegisterFromMappingTest {

    /**
     * Every node the test reads lies under this center.
     */
    private static final String CENTER = "/busidomain/csf/centers/c1";

    @ClassRule
    public static final TestZk ZK = new TestZk("settings/mapping.xml");

    /**
     * The address, serverName and feture_version in the host node name asserted below carry these
     * values.
     */
    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("server.ip", "127.0.0.1");
        System.setProperty("appframe.server.name", "order-svc");
        System.setProperty("csf.feture.version", "v2");
    }

    /**
     * Gives null instead of throwing when the node is missing, so the wait for k2 can poll before
     * that group exists.
     */
    private static List<String> children(String path) throws Exception {
        return zk().checkExists().forPath(path) == null ? null : zk().getChildren().forPath(path);
    }

    @Test
    public void registersFromTheMappingAndMovesWithTheCluster() throws Exception {
        // The checks right after this read ZooKeeper with no wait, so start() must have written
        // its nodes before it returns.
        RegisterManager.getInstance().start();
        List<String> hosts = children(CENTER + "/clusters/k1/g1");
        assertEquals(1, hosts.size());
        // The message argument shows the node name on a mismatch; the ten digits after zzseq=csf
        // are the sequence ZooKeeper appends to a sequential node.
        assertTrue(hosts.get(0), hosts.get(0).matches(
                "127\\.0\\.0\\.1:39999\\?serverName=order-svc&monitorPort=37777&feture_version=v2&zzseq=csf\\d{10}"));
        assertEquals("non-cross", new String(zk().getData().forPath(CENTER + "/clusters/k1")));
        // One of the two client nodes names the app's cluster k1 and its name.
        assertEquals(2, children(CENTER + "/config/clients").size());
        assertTrue(children(CENTER + "/config/clients").contains("crm?appcluster=k1&appName=order-svc"));

        // the operator moves the app to cluster k2
        zk().create().creatingParentsIfNeeded().forPath(CENTER + "/config/apps/order-svc/cluster/k2");
        // The move is applied from a watch, so the test polls until exactly one host sits under
        // k2/g1.
        eventually(() -> children(CENTER + "/clusters/k2/g1") != null && children(CENTER + "/clusters/k2/g1").size() == 1);
        // The old host is gone but the k1/g1 node stays, so the count is 0 rather than null.
        assertEquals(0, children(CENTER + "/clusters/k1/g1").size());
        // The client nodes written for k1 are removed and none are written for k2.
        assertEquals(0, children(CENTER + "/config/clients").size());

        RegisterManager.getInstance().stop();
        // stop() removes the host but keeps the group node.
        assertEquals(0, children(CENTER + "/clusters/k2/g1").size());
    }
}
