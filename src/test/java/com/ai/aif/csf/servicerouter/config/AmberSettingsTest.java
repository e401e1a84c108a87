package com.ai.aif.csf.servicerouter.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The settings with -Dcsf.use.amber=true: csf/csf.xml comes through the configuration centre. */
public class AmberSettingsTest {

    @Test
    public void settingsFromTheConfigurationCentre() {
        System.setProperty("csf.use.amber", "true");
        System.setProperty("amber.config.dir", "target/test-classes/amber");
        assertEquals("/amber/centers/", RouterEnvConfig.getZkRootPath());
    }
}
