/*
 * Stands for a center's policies node and owns the catalog of client cluster assignments under
 * policies/clients, starting itself from the constructor.
 */
package com.ai.aif.csf.servicerouter.catelog.centers.center.policies;

import com.ai.aif.csf.servicerouter.catelog.AbsCatalog;
import com.ai.aif.csf.servicerouter.catelog.centers.center.policies.clients.ClientsOfPoliciesCatalog;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;

import java.io.IOException;

public class PoliciesCatalog extends AbsCatalog {

    private final ClientsOfPoliciesCatalog clients;

    public PoliciesCatalog(String centerCode) {
        // The center code and "/policies" are appended straight after the configured root, with no
        // separator added.
        super(centerCode, RouterEnvConfig.getZkRootPath() + centerCode + "/policies");
        clients = new ClientsOfPoliciesCatalog(centerCode);
        start();
    }

    @Override
    protected void initOnce() {
    }

    @Override
    protected void closeOnce() throws IOException {
        clients.close();
    }
    @Override
    public void close() throws IOException{
    	clients.close();
    }

    /**
     * 客户端列表
     *
     * @return 客户端
     */
    public ClientsOfPoliciesCatalog getClients() {
        return clients;
    }
}
