/*
 * Collects every registered server instance under the ZooKeeper root as a list of URLs.
 * fetchAllCenterHosts walks the tree level by level: the centers under the root, each center's
 * cluster node path, then two further levels of children, down to instance nodes named like
 * ip:port?params. Each listing that fails is logged and skipped, so one bad branch does not stop
 * the walk. If the root listing itself fails, the method returns null. Each kept instance path is
 * turned into a URL that carries its center, cluster and group as extra query parameters.
 */
package com.ai.aif.csf.servicerouter.monitor.fetcher;

import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.ai.aif.csf.zookeeper.client.URL;
import com.ai.aif.csf.zookeeper.client.api.ZkClient;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServerNodeInfoFetcher
{
    private static transient Log LOGGER = LogFactory.getLog(ServerNodeInfoFetcher.class);
    
    private static final Pattern IP_PATTERN = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
    
    private static final String CENTER_CODE_KEY = "&busiCenterCode";
    
    private static final String CLUSTER_KEY = "&cluster";
    
    private static final String GROUP_KEY = "&group";
    
    private ServerNodeInfoFetcher(){}
    
    public static List<URL> fetchAllCenterHosts()
    {
        ZkClient client = ServiceRouter.getClient();
        
        String zkRootPath = RouterEnvConfig.getZkRootPath();
        
        String zkClusterNodePath = RouterEnvConfig.getZkClusterNodePath();
        
        //获取中心的目录列表,规定必须以/结尾，即‘/root/’
        List<String> routers = null;
        // The root path must end with '/', so its last character is cut off to list the root node
        // itself; for example, "/root/" is listed as "/root".
        try
        {
            //去掉‘/root/’的结尾的‘/’
            routers = client.getChildren(zkRootPath.substring(0,
                    zkRootPath.length() - 1));
        }
        catch (Exception e)
        {
            routers = null;
            LOGGER.error("获取中心失败", e);
        }
        
        //根据中心目录取clusters目录的列表
        List<String> clusterPaths = null;
        if (routers != null)
        {
            // One builder is reused for every center and reset with setLength(0) after each path
            // is taken.
            StringBuilder sb = new StringBuilder();
            clusterPaths = new ArrayList<String>();
            for (String router : routers)
            {
                sb.append(zkRootPath);
                sb.append(router);
                sb.append(zkClusterNodePath);
                clusterPaths.add(sb.toString());
                
                sb.setLength(0);
            }
        }
        
        //根据集群目录，取子目录    
        List<String> groupPaths = null;
        if (clusterPaths != null)
        {
            groupPaths = new ArrayList<String>();
            for (String path : clusterPaths)
            {
                try
                {
                    // routers is reused at every level. It is set to null on failure so that the
                    // children from the previous level are not appended under this path.
                    routers = client.getChildren(path);
                }
                catch (Exception e)
                {
                    routers = null;
                    LOGGER.error("获取集群失败", e);
                }
                if (routers != null)
                {
                    for (String router : routers)
                    {
                        groupPaths.add(path + "/" + router);
                    }
                }
            }
        }
        
        //继续向下，取到集群类型    
        List<String> centerTypePaths = null;
        if (groupPaths != null)
        {
            centerTypePaths = new ArrayList<String>();
            for (String path : groupPaths)
            {
                try
                {
                    routers = client.getChildren(path);
                }
                catch (Exception e)
                {
                    routers = null;
                    LOGGER.error("获取集群组失败", e);
                }
                if (routers != null)
                {
                    for (String router : routers)
                    {
                        centerTypePaths.add(path + "/" + router);
                    }
                }
            }
        }
        
        //向下取到实例    
        List<String> hostPaths = null;
        if (centerTypePaths != null)
        {
            hostPaths = new ArrayList<String>();
            for (String path : centerTypePaths)
            {
                try
                {
                    routers = client.getChildren(path);
                }
                catch (Exception e)
                {
                    routers = null;
                    LOGGER.error("获取集群主机失败", e);
                }
                if (routers != null)
                {
                    for (String router : routers)
                    {
                        // Only children that pass validPath become instances; other nodes at this
                        // depth are ignored.
                        if (validPath(router))
                        {
                            hostPaths.add(path + "/" + router);
                        }
                    }
                    
                }
            }
        }
        
        //路径转url    
        List<URL> urlList = null;
        if(hostPaths != null)
        {
            urlList = new ArrayList<URL>();
            for (String path : hostPaths)
            {
                String url = buildParams(zkRootPath, path);
                urlList.add(URL.valueOf(url));
            }
        }
        
        return urlList;
    }
    
    private static String buildParams(String zkRootPath, String path)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(path);
        
        String paramPath = path.replace(zkRootPath, "");
        String[] paramPaths = paramPath.split("/");
        sb.append(CENTER_CODE_KEY + '=' + paramPaths[0]);
        sb.append(CLUSTER_KEY + '=' + paramPaths[2]);
        sb.append(GROUP_KEY + '=' + paramPaths[3]);
        
        return sb.toString();
    }
    
    private static boolean validPath(String path)
    {
        if (path.contains("?"))
        {
            String[] paths = path.split("\\?");
            if (paths.length >= 2)
            {
                String[] ips = paths[0].split(":");
                if (ips.length >= 2)
                {
                    return IP_PATTERN.matcher(ips[0]).matches();
                }
            }
        }
        return false;
    }
    
}
