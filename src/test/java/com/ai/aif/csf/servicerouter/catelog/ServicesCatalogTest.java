/*
 * Tests that ServicesCatalog reads the services node's children and reloads them only when the
 * node's data changes. A child added while the data stays the same must stay unseen, and writing
 * new data must make it appear. Before the tests, the node gets one child and its data is set to
 * "1".
 */
package com.ai.aif.csf.servicerouter.catelog;

import static com.ai.aif.csf.servicerouter.TestZk.eventually;
import static com.ai.aif.csf.servicerouter.TestZk.zk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ai.aif.csf.servicerouter.TestZk;
import com.ai.aif.csf.servicerouter.catelog.centers.center.services.ServicesCatalog;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** The services of a center, reloaded when the services node's version changes. */
public class ServicesCatalogTest {

    private static final String SERVICES = "/busidomain/csf/centers/c1/services";

    @ClassRule
    public static final TestZk ZK = new TestZk("settings/client.xml");

    @BeforeClass
    public static void start() throws Exception {
        zk().create().creatingParentsIfNeeded().forPath(SERVICES + "/crm.query?timeout=3", "1".getBytes());
        zk().setData().forPath(SERVICES, "1".getBytes());
    }

    @Test
    public void findsServicesOfTheCurrentVersion() throws Exception {
        final ServicesCatalog services = new ServicesCatalog("c1");
        assertEquals("crm.query", services.getServiceInfo("crm.query").getServiceCode());
        zk().create().forPath(SERVICES + "/crm.save");
        // The pause leaves room for any watcher to run; crm.save must still be missing because the
        // services node's data is still "1".
        Thread.sleep(300);
        assertNull(services.getServiceInfo("crm.save"));
        zk().setData().forPath(SERVICES, "2".getBytes());
        eventually(() -> services.getServiceInfo("crm.save") != null);
    }
}
