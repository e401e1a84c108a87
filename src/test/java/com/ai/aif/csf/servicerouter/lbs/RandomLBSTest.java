/*
 * Tests RandomLBS. loadBalance returns a member of the list, or null for a null or empty list.
 * loadBalanceWithExclude never returns the excluded host, leaves the caller's list unchanged, and
 * returns null when no other host remains.
 */
package com.ai.aif.csf.servicerouter.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** A random host, or one other than the excluded host. */
public class RandomLBSTest {

    private final RandomLBS<String> lbs = new RandomLBS<String>();

    @Test
    public void picksAHostOfTheList() {
        List<String> hosts = Arrays.asList("a", "b", "c");
        // Twenty draws make a wrong pick likely to show up, here or in the exclude test below;
        // they say nothing about how evenly the picks are spread.
        for (int i = 0; i < 20; i++) {
            assertTrue(hosts.contains(lbs.loadBalance(hosts)));
        }
        assertNull(lbs.loadBalance(null));
        assertNull(lbs.loadBalance(Collections.<String>emptyList()));
    }

    @Test
    public void excludedHostIsNotPicked() {
        List<String> hosts = new ArrayList<String>(Arrays.asList("a", "b"));
        for (int i = 0; i < 20; i++) {
            assertEquals("b", lbs.loadBalanceWithExclude(hosts, "a"));
        }
        assertEquals(Arrays.asList("a", "b"), hosts);
        assertNull(lbs.loadBalanceWithExclude(Collections.singletonList("a"), "a"));
        assertNull(lbs.loadBalanceWithExclude(Collections.<String>emptyList(), "a"));
    }
}
