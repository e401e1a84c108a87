/*
 * Checks registration driven by settings/registry.xml: RegisterManager starts once for the class,
 * and the host node must sit under center r, cluster p-q-r-k1, group normal, names that echo parts
 * of the server name p-q-r-s-c1b2-t. The tests share that one registration and run in name order.
 * The first checks the node, the cross mark and that a second start throws without adding a host.
 * The second adds a stray child and lists hosts through ServerNodeInfoFetcher. The third stops and
 * expects only the stray child to remain.
 */
package com.ai.aif.csf.servicerouter.register;

import static com.ai.aif.csf.servicerouter.TestZk.zk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.aif.csf.servicerouter.TestZk;
import com.ai.aif.csf.servicerouter.monitor.fetcher.ServerNodeInfoFetcher;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Registration from app.registry, with the URL made from the server's name; every registered host. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegisterFromRegistryTest {

    /**
     * The group the single host registers under; the stray child is created here too.
     */
    private static final String GROUP = "/busidomain/csf/centers/r/clusters/p-q-r-k1/normal";

    @ClassRule
    public static final TestZk ZK = new TestZk("settings/registry.xml");

    /**
     * Registration happens once here, not per test, so the later tests see the node checked by the
     * first.
     */
    @BeforeClass
    public static void register() throws Exception {
        System.setProperty("server.ip", "127.0.0.1");
        System.setProperty("appframe.server.name", "p-q-r-s-c1b2-t");
        RegisterManager.getInstance().start();
    }

    @Test
    public void a_registersTheUrlMadeFromTheServerName() throws Exception {
        List<String> hosts = zk().getChildren().forPath(GROUP);
        assertEquals(1, hosts.size());
        // After the address, the parameters appear in a fixed order, ending with serverName,
        // monitorPort and the ten-digit ZooKeeper sequence after zzseq=csf.
        assertTrue(hosts.get(0), hosts.get(0).matches("127\\.0\\.0\\.1:39999\\?center=1&bigdistrict=2&protocol=iiop"
                + "&java\\.naming\\.factory\\.initial=com\\.bes\\.jndi\\.CtxFactory&cross=Y"
                + "&serverName=p-q-r-s-c1b2-t&monitorPort=37777&zzseq=csf\\d{10}"));
        // This cluster is marked cross, in line with cross=Y in the host node name.
        assertEquals("cross", new String(zk().getData().forPath("/busidomain/csf/centers/r/clusters/p-q-r-k1")));
        // A second start() must throw a RuntimeException and leave the group with its single host.
        try {
            RegisterManager.getInstance().start();
            fail("a second start is refused");
        } catch (RuntimeException expected) {
            assertEquals(1, zk().getChildren().forPath(GROUP).size());
        }
    }

    @Test
    public void b_listsEveryRegisteredHost() throws Exception {
        // A persistent child that is not a registration; the fetch must leave it out, so the count
        // stays 1.
        zk().create().forPath(GROUP + "/not-a-host");
        List<URL> hosts = ServerNodeInfoFetcher.fetchAllCenterHosts();
        assertEquals(1, hosts.size());
        URL host = hosts.get(0);
        // The fetched URL carries the center code, cluster and group of the path it was found
        // under, as well as the serverName from the node name.
        assertEquals("r", host.getParameter("busiCenterCode"));
        assertEquals("p-q-r-k1", host.getParameter("cluster"));
        assertEquals("normal", host.getParameter("group"));
        assertEquals("p-q-r-s-c1b2-t", host.getParameter("serverName"));
    }

    @Test
    public void c_stopRemovesTheRegistration() throws Exception {
        RegisterManager.getInstance().stop();
        // Only the host node is deleted; the stray child survives, and "[not-a-host]" is how the
        // children list prints.
        assertEquals("[not-a-host]", zk().getChildren().forPath(GROUP).toString());
    }
}
