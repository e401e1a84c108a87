package com.ai.aif.csf.servicerouter;

import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.servicerouter.config.xml.RouterConfigParse;

import java.util.concurrent.Callable;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.test.TestingServer;

/** Test helper: a ZooKeeper of the test's own, with the test's settings file pointed at it. */
public final class TestZk {

    private TestZk() {
    }

    public static TestingServer start(String settings) throws Exception {
        RouterConfigParse.parse(settings);
        TestingServer server = new TestingServer();
        set("common", "zk.server.list", server.getConnectString());
        return server;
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
