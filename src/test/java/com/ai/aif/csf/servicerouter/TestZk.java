package com.ai.aif.csf.servicerouter;

import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.servicerouter.config.xml.RouterConfigParse;

import java.util.concurrent.Callable;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.test.TestingServer;
import org.junit.rules.ExternalResource;

/**
 * Test helper, a class rule: a ZooKeeper of the test class's own, with the test's settings file
 * parsed and pointed at it.
 */
public final class TestZk extends ExternalResource {

    private final String settings;

    private TestingServer server;

    public TestZk(String settings) {
        this.settings = settings;
    }

    @Override
    protected void before() throws Throwable {
        RouterConfigParse.parse(settings);
        server = new TestingServer();
        set("common", "zk.server.list", server.getConnectString());
    }

    @Override
    protected void after() {
        try {
            server.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Restarts the ZooKeeper: the clients keep their sessions and reconnect. */
    public void restart() throws Exception {
        server.restart();
    }

    /** Sets an item of the parsed settings, as a settings file would. */
    public static void set(String category, String name, String value) {
        RouterConfigParse.getCategory(category).getItem(name).setValue(value);
    }

    public static CuratorFramework zk() {
        return ServiceRouter.getClient().getCurator();
    }

    /** Waits up to ten seconds for what a watcher or another thread does. */
    public static void eventually(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
