/*
 * Tests RegisterManager's failed starts with settings/errors.xml and the server name billing. Each
 * failure must throw and log an exception whose message the test reads from the class's logger. A
 * manager whose start failed refuses a second start, and a bad center in csf.integrated.centers
 * must leave nothing registered under c1. Uniform settings without billing's address fail with
 * their own message.
 */
package com.ai.aif.csf.servicerouter.register;

import static com.ai.aif.csf.servicerouter.TestZk.zk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ai.aif.csf.servicerouter.TestZk;
import com.ai.aif.csf.servicerouter.config.xml.RouterConfigParse;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Registration's error paths: each start fails, says why in its log and leaves nothing registered. */
public class RegisterErrorsTest {

    /**
     * Runs during static initialization, before the class rule and any start, so the handler is
     * already in place when the first start fails.
     */
    private static final List<String> FAILURES = TestZk.loggedFailures(RegisterManager.class);

    @ClassRule
    public static final TestZk ZK = new TestZk("settings/errors.xml");

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("appframe.server.name", "billing");
    }

    private static String failedStart(RegisterManager manager) throws Exception {
        // Cleared first, so that get(0) below is this start's failure and not an earlier one.
        FAILURES.clear();
        try {
            manager.start();
            fail("the start should fail");
        } catch (RuntimeException expected) {
            // the cause is logged
        }
        return FAILURES.get(0);
    }

    @Test
    public void failedStartsUndoWhatTheyRegistered() throws Exception {
        assertEquals("SERVER_REGISTRER_WITHOUT_URL_ERROR: 服务端注册缺少配置，无法构造注册地址",
                failedStart(RegisterManager.getInstance()));
        try {
            RegisterManager.getInstance().start();
            fail("a failed manager cannot start again");
        } catch (RuntimeException expected) {
            // refused
        }

        TestZk.set("common", "csf.integrated.centers", "c1;c2/bad");
        failedStart(new RegisterManager());
        // c1 is valid and "c2/bad" is not; an empty normal group under c1's default cluster shows
        // that whatever the start registered for c1 was removed again.
        assertEquals(0, zk().getChildren().forPath("/busidomain/csf/centers/c1/clusters/defaultCluster/normal").size());

        RouterConfigParse.parse("settings/uniform.xml");
        assertEquals("UNIFORM_CONFIG_EMPTY_URL: 统一配置中没有应用billing的注册地址", failedStart(new RegisterManager()));
    }
}
