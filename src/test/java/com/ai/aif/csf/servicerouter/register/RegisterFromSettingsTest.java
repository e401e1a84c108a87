/*
 * Checks registration from settings/single.xml. Each of the integrated centers c1 and c2 gets one
 * host node: c1's is in cluster k9, which the test sets as the app's cluster before start, and
 * c2's is in k1, marked non-cross. Killing the ZooKeeper session must lead to one new host per
 * center. Next, with the center list set to include c2/bad, another session loss makes
 * re-registration fail and leaves c1 empty. After the list is restored and the server restarted,
 * both hosts must return.
 */
package com.ai.aif.csf.servicerouter.register;

import static com.ai.aif.csf.servicerouter.TestZk.eventually;
import static com.ai.aif.csf.servicerouter.TestZk.zk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.servicerouter.TestZk;

import java.util.List;

import org.apache.curator.test.KillSession;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Registration from the single settings, one per center code, one of them in the cluster that
 * the operator set before the start; again after a lost session.
 */
public class RegisterFromSettingsTest {

    private static final String ROOT = "/busidomain/csf/centers/";

    @ClassRule
    public static final TestZk ZK = new TestZk("settings/single.xml");

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("server.ip", "127.0.0.1");
        System.setProperty("appframe.server.name", "billing");
    }

    @Test
    public void registersEachCenterAndAgainAfterALostSession() throws Exception {
        // Created before start() so that registration under c1 picks cluster k9; c2 has no such
        // node and lands in k1.
        zk().create().creatingParentsIfNeeded().forPath(ROOT + "c1/config/apps/billing/cluster/k9");
        RegisterManager.getInstance().start();
        final String c1 = ROOT + "c1/clusters/k9/normal";
        // Kept for comparison: the host node dies with the session, and its replacement gets a new
        // sequence number, so the list will differ.
        final List<String> before = zk().getChildren().forPath(c1);
        assertEquals(1, before.size());
        // Here the name carries ext=1 and no feature version.
        assertTrue(before.get(0), before.get(0).matches(
                "127\\.0\\.0\\.1:39999\\?serverName=billing&ext=1&monitorPort=37777&zzseq=csf\\d{10}"));
        assertEquals(1, zk().getChildren().forPath(ROOT + "c2/clusters/k1/normal").size());
        assertEquals("non-cross", new String(zk().getData().forPath(ROOT + "c2/clusters/k1")));

        // Ends the client's session on the server, deleting its host nodes; re-registration has to
        // follow the reconnect.
        KillSession.kill(zk().getZookeeperClient().getZooKeeper());
        eventually(() -> {
            List<String> now = zk().getChildren().forPath(c1);
            // A size of 1 alone could still be the old node; inequality with the saved list proves
            // a new registration.
            return now.size() == 1 && !now.equals(before);
        });
        eventually(() -> zk().getChildren().forPath(ROOT + "c2/clusters/k1/normal").size() == 1);

        // a re-registration that fails is tried again on the next reconnect
        final List<String> failures = TestZk.loggedFailures(RegisterManager.class);
        // With this center list the next re-registration fails.
        TestZk.set("common", "csf.integrated.centers", "c1;c2/bad");
        KillSession.kill(zk().getZookeeperClient().getZooKeeper());
        eventually(() -> !failures.isEmpty());
        // The c1 host died with the session and was not replaced, because the re-registration
        // failed.
        eventually(() -> zk().getChildren().forPath(c1).isEmpty());
        TestZk.set("common", "csf.integrated.centers", "c1;c2");
        // Restoring the list alone changes nothing; the restart forces the next reconnect, on
        // which the failed re-registration is tried again.
        ZK.restart();
        eventually(() -> zk().getChildren().forPath(c1).size() == 1);
        eventually(() -> zk().getChildren().forPath(ROOT + "c2/clusters/k1/normal").size() == 1);
    }
}
