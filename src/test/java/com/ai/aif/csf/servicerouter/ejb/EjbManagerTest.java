/*
 * Tests EjbManager.getEJBObject. A home is bound under ejb/Hello through two naming providers, one
 * for each URL form, and each lookup must reach the provider that its URL's protocol, address and
 * nodes describe. Objects are kept per JNDI name and URL: a URL rebuilt from its full string gives
 * back the same object, and the other URL gives a different one. A URL without a naming factory
 * must fail.
 */
package com.ai.aif.csf.servicerouter.ejb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ai.aif.csf.zookeeper.client.URL;

import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Test;

/** An EJB object from a chosen host, through the naming service that the URL names. */
public class EjbManagerTest {

    private static final String FACTORY = "&java.naming.factory.initial=com.bes.jndi.CtxFactory";

    public interface HelloHome extends EJBHome {
        Object create();
    }

    /** The application's home, bound as a deployment would bind it. */
    static class Home implements HelloHome {
        public Object create() {
            return new Object();
        }

        public void remove(Handle handle) {
        }

        public void remove(Object primaryKey) {
        }

        public EJBMetaData getEJBMetaData() {
            return null;
        }

        public HomeHandle getHomeHandle() {
            return null;
        }
    }

    private static void deploy(String providerUrl) throws Exception {
        Properties env = new Properties();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.bes.jndi.CtxFactory");
        env.put(Context.PROVIDER_URL, providerUrl);
        new InitialContext(env).bind("ejb/Hello", new Home());
    }

    @Test
    public void objectOfTheHostKeptPerJndiAndUrl() throws Exception {
        deploy("iiop://127.0.0.1:3700/");
        deploy("sparkTCP://127.0.0.1:3701,127.0.0.1:3702");
        URL iiop = URL.valueOf("127.0.0.1:3700?protocol=iiop" + FACTORY);
        URL spark = URL.valueOf("127.0.0.1:3701?protocol=sparkTCP&nodes=127.0.0.1:3702" + FACTORY);

        Object bean = EjbManager.getInstance().getEJBObject(iiop, "ejb/Hello", HelloHome.class);
        assertNotNull(bean);
        // Rebuilding through toFullString gives a separate URL object with the same text; getting
        // the same bean back shows that the kept object is found by the URL's content and not by
        // the object.
        assertSame(bean, EjbManager.getInstance().getEJBObject(URL.valueOf(iiop.toFullString()), "ejb/Hello", HelloHome.class));
        assertNotSame(bean, EjbManager.getInstance().getEJBObject(spark, "ejb/Hello", HelloHome.class));
    }

    @Test
    public void urlWithoutNamingFactoryFails() throws Exception {
        try {
            EjbManager.getInstance().getEJBObject(URL.valueOf("127.0.0.1:3703?protocol=iiop"), "ejb/Hello", HelloHome.class);
            fail("no java.naming.factory.initial");
        } catch (NullPointerException expected) {
            // Properties takes no null value
        }
    }
}
