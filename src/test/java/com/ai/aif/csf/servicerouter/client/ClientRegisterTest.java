/*
 * Tests ClientRegister.clientRegister against the class's own ZooKeeper. It must create exactly
 * one child under the channel node c1_c2 that carries the server name and the monitor port chosen
 * before the test, and the monitor must answer HTTP 200 on that port. After the session is killed,
 * a child with a new name must replace the old one.
 */
package com.ai.aif.csf.servicerouter.client;

import static com.ai.aif.csf.servicerouter.TestZk.eventually;
import static com.ai.aif.csf.servicerouter.TestZk.zk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.servicerouter.TestZk;
import com.ai.aif.csf.servicerouter.client.register.ClientRegister;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;

import org.apache.curator.test.KillSession;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** This client registered with its monitor listener, and again after a lost session. */
public class ClientRegisterTest {

    private static final String CHANNEL = "/busidomain/csf/clients/channels/c1_c2";

    @ClassRule
    public static final TestZk ZK = new TestZk("settings/client.xml");

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("server.ip", "127.0.0.1");
        System.setProperty("appframe.server.name", "crm");
        // Binding port 0 lets the system pick a free port; the socket closes at the end of the
        // try, so the monitor listener can bind that port later.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("csf.monitor.port", String.valueOf(free.getLocalPort()));
        }
    }

    @Test
    public void registersWithItsMonitorAndAgainAfterALostSession() throws Exception {
        ClientRegister.clientRegister();
        eventually(() -> zk().checkExists().forPath(CHANNEL) != null && zk().getChildren().forPath(CHANNEL).size() == 1);
        final List<String> before = zk().getChildren().forPath(CHANNEL);
        String port = System.getProperty("csf.monitor.port");
        // The trailing ten-digit sequence makes each registration's node name different, which the
        // check after the lost session relies on.
        assertTrue(before.get(0), before.get(0).matches(
                "127\\.0\\.0\\.1:39999\\?serverName=crm&monitorPort=" + port + "&zzseq=csf\\d{10}"));
        HttpURLConnection monitor = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        assertEquals(200, monitor.getResponseCode());

        // Killing the session expires it; the wait then needs exactly one child whose name differs
        // from before, so it must be a new registration and not the old node.
        KillSession.kill(zk().getZookeeperClient().getZooKeeper());
        eventually(() -> {
            List<String> now = zk().getChildren().forPath(CHANNEL);
            return now.size() == 1 && !now.equals(before);
        });
    }
}
