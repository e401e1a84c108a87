/*
 * Groups the catalogs of one center under the root path plus the center code. Building it creates
 * the policies and config catalogs for the same code and starts it at once. Closing it closes both
 * child catalogs, policies first.
 */
package com.ai.aif.csf.servicerouter.catelog.centers.center;

import com.ai.aif.csf.servicerouter.catelog.AbsCatalog;
import com.ai.aif.csf.servicerouter.catelog.centers.center.config.ConfigCatalog;
import com.ai.aif.csf.servicerouter.catelog.centers.center.policies.PoliciesCatalog;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;

import java.io.IOException;

/**
 * Catalog for one center, root + centerCode; it holds the policies and config catalogs beneath it.
 */
public class CenterCatalog extends AbsCatalog {

    private final PoliciesCatalog policiesCatalog;

    private final ConfigCatalog configCatalog;

    public CenterCatalog(String centerCode) {
        // No separator is added between the two parts, so a root of "/test/centers/" and code "c1"
        // give "/test/centers/c1".
        super(centerCode, RouterEnvConfig.getZkRootPath() + centerCode);
        policiesCatalog = new PoliciesCatalog(centerCode);
        configCatalog = new ConfigCatalog(centerCode);
        // initOnce is empty, so start only marks the catalog as started.
        start();
    }

    @Override
    protected void initOnce() {
    }

    @Override
    protected void closeOnce() throws IOException {
        policiesCatalog.close();
        configCatalog.close();
    }

    public PoliciesCatalog getPoliciesCatalog() {
        return policiesCatalog;
    }

    public ConfigCatalog getConfigCatalog() {
        return configCatalog;
    }
}
