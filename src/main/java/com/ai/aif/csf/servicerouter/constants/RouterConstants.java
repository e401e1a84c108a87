/*
 * Shared router constants: the ZooKeeper connection wait is read once from the env config key
 * zk.timeout, with 4000 as the fallback. The rest are the characters that end a center code and
 * the names and values used for cluster and cross-center markers.
 */
package com.ai.aif.csf.servicerouter.constants;

import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;

public interface RouterConstants
{
    interface WaitConstants
    {
        /**
         * 
         * description: 等待连接的时长，默认4000
         */
        int CONNECTION_WAIT_TIMEOUT = Integer.parseInt(RouterEnvConfig.getProperty("zk.timeout",
                "4000"));
    }
    
    interface CenterCodeSeperator
    {
        char DOT = '.';
        
        char UNDERLINE = '_';
    }
    
    interface GroupName
    {
        String GROUP_CROSS_CENTER = "cross";
    }
    
    interface ClusterNameSpace
    {
        String URL_KEY = "appcluster";
        String URL_BAKKEY = "bakcluster";
    }
    
    interface CrossConstant
    {
        String CROSS_ATTR = "cross";
        
        String CROSS_FLAG = "Y";
        
        String NON_CROSS_ATTR = "non-cross";
    }
}
