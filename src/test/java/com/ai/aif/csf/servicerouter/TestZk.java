package com.ai.aif.csf.servicerouter;

import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.servicerouter.config.xml.RouterConfigParse;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.test.TestingServer;
import org.junit.rules.ExternalResource;

/**
 * Test helper, a class rule: a ZooKeeper of the test class's own, with the test's settings file
 * parsed and pointed at it.
 */
public final class TestZk extends ExternalResource {

    /** java.util.logging keeps its loggers weakly: these keep their handlers. */
    private static final List<Logger> WATCHED = new CopyOnWriteArrayList<Logger>();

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

    /** The messages of the exceptions that a class logs from now on. */
    public static List<String> loggedFailures(Class<?> logging) {
        final List<String> failures = new CopyOnWriteArrayList<String>();
        Logger logger = Logger.getLogger(logging.getName());
        WATCHED.add(logger);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getThrown() != null) {
                    failures.add(String.valueOf(record.getThrown().getMessage()));
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return failures;
    }

    /** Waits up to ten seconds for what a watcher or another thread does. */
    public static void eventually(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
