/*
 * Stands for a center's config node and owns the catalog of client-to-cluster entries below it.
 * The constructor starts the catalog itself, its own init does nothing, and closing it closes the
 * clients catalog.
 */
package com.ai.aif.csf.servicerouter.catelog.centers.center.config;

import com.ai.aif.csf.servicerouter.catelog.AbsCatalog;
import com.ai.aif.csf.servicerouter.catelog.centers.center.config.clients.ClientsOfConfigCatalog;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;

import java.io.IOException;

public class ConfigCatalog extends AbsCatalog {

    private final ClientsOfConfigCatalog clients;

    public ConfigCatalog(String centerCode) {
        // No separator is added after the configured root, so the root value must already end
        // where the center code begins.
        super(centerCode, RouterEnvConfig.getZkRootPath() + centerCode + "/config");
        clients = new ClientsOfConfigCatalog(centerCode);
        start();
    }

    @Override
    protected void initOnce() {
    }

    @Override
    protected void closeOnce() throws IOException {
        clients.close();
    }

    /**
     * 客户端列表
     *
     * @return 客户端
     */
    public ClientsOfConfigCatalog getClients() {
        return clients;
    }
}
