/*
 * Tests the settings readers after parsing settings/config.xml, with server.ip and the docker port
 * set as system properties first. It checks RouterEnvConfig values and defaults, the
 * RouterRegistryConfig codes, the registry and mapping URLs, the client cluster of each center,
 * and the host values HostUtils returns. One test parses another file and parses config.xml again
 * in a finally block, so the shared parsed state is restored for the other tests.
 */
package com.ai.aif.csf.servicerouter.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.servicerouter.config.xml.RouterConfigParse;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The settings, read from the test's own file. */
public class SettingsTest {

    @BeforeClass
    public static void parse() throws Exception {
        // Set before parsing; the host test expects these values to be the ones returned.
        System.setProperty("server.ip", "127.0.0.2");
        System.setProperty("csf.app.server.docker.port", "41000");
        RouterConfigParse.parse("settings/config.xml");
    }

    @Test
    public void envSettingsAndTheirDefaults() {
        List<URL> servers = RouterEnvConfig.getZkServerList();
        assertEquals(2, servers.size());
        assertEquals("localhost", servers.get(1).getIp());
        assertEquals(2182, servers.get(1).getPort());
        assertEquals("30000", servers.get(0).getParameter("zk.session.timeout"));
        assertEquals("4000", servers.get(0).getParameter("zk.timeout"));
        assertEquals("5", servers.get(0).getParameter("zk.retry.times"));
        assertEquals("/test/centers/", RouterEnvConfig.getZkRootPath());
        assertEquals("/clusters", RouterEnvConfig.getZkClusterNodePath());
        assertEquals("/services", RouterEnvConfig.getZkServicePathPrefex());
        assertEquals("/changes/", RouterEnvConfig.getZkServiceChangePath());
        // The int zk timeout, 50000, differs from the "4000" zk.timeout parameter on the server
        // URL, so the two are separate settings.
        assertEquals(50000, RouterEnvConfig.getZkTimeout());
        assertEquals("true", RouterEnvConfig.getZkEnable());
    }

    @Test
    public void registrySettings() {
        assertEquals("c1;c2", RouterRegistryConfig.getCsfCenterCode());
        assertEquals("k1", RouterRegistryConfig.getCsfCluster());
        assertEquals("commonCluster", RouterRegistryConfig.getDefaultCluster());
        assertEquals("normal", RouterRegistryConfig.getCsfDataCenterType());
        assertEquals("a=1", RouterRegistryConfig.getCsfContainerExtArgs());
        // "" is returned while no csf.feture.version property is set, and once the property is set
        // the next call reads it, so the value is not kept from the first call.
        assertEquals("", RouterRegistryConfig.getFeatureVersion());
        System.setProperty("csf.feture.version", "v2");
        assertEquals("v2", RouterRegistryConfig.getFeatureVersion());
    }

    @Test
    public void registryAndMappingUrls() {
        assertEquals("/test/centers/c1/clusters/k1/g1/127.0.0.2:40000?cross=Y&protocol=iiop&serverName=order",
                RouterRegistryConfig.getAppRegistryUrl("order"));
        assertTrue(RouterRegistryConfig.isUniformConfig());
        // The startTime value changes from run to run, so only the text before it is compared.
        assertTrue(RouterRegistryConfig.getAppRegistryUrls("order-1").get(0).startsWith(
                "/test/centers/c1/clusters/k1/g1/127.0.0.2:40000?protocol=iiop&serverName=order-1&startTime="));

        // One mapping URL is expected for each center in "c1;c2", with the same path and
        // parameters otherwise; a server with no mapping gives null rather than an empty list.
        List<String> mapped = RouterRegistryConfig.getAppMappingUrls("order-1");
        assertEquals(Arrays.asList(
                "/test/centers/c1/clusters/k1/g1/127.0.0.2:40000?t=3&cross=Y&zone=z1&serverName=order-1",
                "/test/centers/c2/clusters/k1/g1/127.0.0.2:40000?t=3&cross=Y&zone=z1&serverName=order-1"), mapped);
        assertNull(RouterRegistryConfig.getAppMappingUrls("billing"));
    }

    @Test
    public void registryUrlOfAnItemWithoutItsRegistry() throws Exception {
        // The item in this file has no registry, and the expected URL takes its center r, its
        // cluster p-q-r-s and the center and bigdistrict parameters from the server name itself.
        RouterConfigParse.parse("settings/bare-registry.xml");
        try {
            assertEquals("/test/centers/r/clusters/p-q-r-s/normal/127.0.0.2:40000?center=1&bigdistrict=2&protocol=protocol"
                    + "&java.naming.factory.initial=com.bes.jndi.CtxFactory&serverName=p-q-r-s-c1b2-t",
                    RouterRegistryConfig.getAppRegistryUrl("p-q-r-s-c1b2-t"));
        } finally {
            // Parsing config.xml again restores the shared settings even when the assertion fails,
            // since the other tests of the class read them.
            RouterConfigParse.parse("settings/config.xml");
        }
    }

    @Test
    public void clientClusterOfACenter() {
        System.setProperty("appframe.server.name", "crm");
        // With server name crm, c2 is expected to give k1 and c9 to give null.
        assertEquals("k1", RouterRegistryConfig.getClientCenterCluster("c2"));
        // a center that maps no client gives one of its clusters
        assertTrue(Arrays.asList("k3", "k4").contains(RouterRegistryConfig.getClientCenterCluster("c3")));
        assertNull(RouterRegistryConfig.getClientCenterCluster("c9"));
        assertTrue(RouterRegistryConfig.getClusterConfig("c1", "k1").isFlag());
        assertFalse(RouterRegistryConfig.getClusterConfig("c3", "k3").isFlag());
    }

    @Test
    public void hostFromSystemPropertiesBeforeSettings() {
        // The ip and the listen port match the two system properties set before parsing; the host
        // port 40000 matches the port in the registry URLs above.
        assertEquals("127.0.0.2", HostUtils.getCsfHostIp());
        assertEquals("40000", HostUtils.getCsfHostPort());
        assertEquals("41000", HostUtils.getHostListenPort());
        assertEquals("37777", HostUtils.getMonitorPort());
        assertEquals("37777", HostUtils.getMonitorListenPort());
    }
}
