/*
 * Tests ServiceCodeRule.getCenterByServiceCode: "." and "_" both count as separators and the text
 * before the first one is the center, so "crm_query.x" gives "crm"; a code with no separator, a
 * leading separator, or null gives "".
 */
package com.ai.aif.csf.servicerouter.naming;

import static org.junit.Assert.assertEquals;

import com.ai.aif.csf.servicerouter.naming.rule.ServiceCodeRule;

import org.junit.Test;

/** The center of a service code is the part before its first separator. */
public class ServiceCodeRuleTest {

    @Test
    public void centerBeforeTheFirstSeparator() {
        assertEquals("crm", ServiceCodeRule.getCenterByServiceCode("crm.query"));
        assertEquals("crm", ServiceCodeRule.getCenterByServiceCode("crm_query.x"));
        assertEquals("", ServiceCodeRule.getCenterByServiceCode("crmquery"));
        assertEquals("", ServiceCodeRule.getCenterByServiceCode(".query"));
        assertEquals("", ServiceCodeRule.getCenterByServiceCode(null));
    }
}
