/*
 * Publishes this server as an ephemeral ZooKeeper node and withdraws it again. The constructor
 * splits a registration URL into center code, clusters directory, cluster name, group and an
 * ip:port tail. register may start watching the app's configured cluster; it then creates the node
 * from those parts, records the cluster's cross-center flag and reports client-to-cluster
 * mappings. unregister deletes what register created, and is refused until a register call has
 * finished. When the configured cluster changes, clusterName is rewritten and unregister then
 * register run, so every path built afterwards uses the new cluster.
 */
package com.ai.aif.csf.servicerouter.register;

import com.ai.aif.csf.common.utils.ServerNameUtils;
import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.ai.aif.csf.servicerouter.config.RouterRegistryConfig;
import com.ai.aif.csf.servicerouter.config.xml.bean.Client;
import com.ai.aif.csf.servicerouter.config.xml.bean.Cluster;
import com.ai.aif.csf.servicerouter.constants.RouterConstants;
import com.ai.aif.csf.servicerouter.constants.RouterConstants.CrossConstant;
import com.ai.aif.csf.zookeeper.client.URL;
import com.ai.aif.csf.zookeeper.client.api.ZkClient;
import com.ai.aif.csf.zookeeper.client.changer.engine.ChildrenChangedEngine;
import com.ai.aif.csf.zookeeper.client.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 服务端注册器，用于管理服务端服务的上下线操作 <br>
 * 没有register之前就调用unregister，操作无效 <br>
 */
public class Register
{
    private static transient Log LOGGER = LogFactory.getLog(Register.class);
    
    private String centerCode;
    
    private String clustersDir;
    
    private String clusterName;
    
    private String groupName;
    
    private String ipPortParams;
    
    private String crossFlag;
    
    private String configPath;
    
    /**
     * Holds the path returned by createEphemeral in register, which unregister deletes; it stays
     * empty until a node creation succeeds.
     */
    private String registedPath = "";
    
    //已上报的客户端与集群映射路径
    private List<String> clientClusterMappings = new ArrayList<String>();
    
    //本应用监听配置中心，集群归属发生变化触发下线上线
    private ChildrenChangedEngine childrenChangedEngine;
    
    //注册完成标记，使用volatile保证其他线程可见
    private volatile boolean regFinishedSignal = false;
    
    /**
     * The cross parameter is kept as the cross-center flag. The URL, minus the root path, must
     * split on '/' into exactly five parts as in the example below, otherwise
     * IllegalStateException is thrown.
     */
    public Register(String urlStr)
    {
        URL url = URL.valueOf(urlStr);
        
        this.crossFlag = url.getParameter(CrossConstant.CROSS_ATTR);
        
        //url="/root/galaxy.default/clusters/cluster1/srv/10.1.234.21:12345?param1=xx&param2=yy"
        //转化成relativeUrl="/galaxy.default/clusters/cluster1/srv/10.1.234.21:12345?param1=xx&param2=yy"
        String relativeUrl = StringUtils.replace(url.toFullString(),
                RouterEnvConfig.getZkRootPath(), "");
        
        //将relativeUrl拆分成各个部分用，
        //注意，路径规定死了，只能配到机器上去，绑定IP操作另外提供
        String[] dirs = StringUtils.split(relativeUrl, "/");
        
        if (dirs == null || dirs.length != 5)
        {
            throw new IllegalStateException("非法的url格式:" + url.toFullString());
        }
        
        this.centerCode = dirs[0];
        this.clustersDir = dirs[1];
        this.clusterName = dirs[2];
        this.groupName = dirs[3];
        this.ipPortParams = dirs[4];
    }
    
    /**
     * 
     * description: 重构url
     * @return 
     */
    private URL getURL()
    {
        // The URL is rebuilt from the stored parts rather than the constructor's URL, so a
        // clusterName changed by refreshAttachCluster is used; the query in ipPortParams is
        // carried over unchanged.
        StringBuilder sb = new StringBuilder();
        
        sb.append(RouterEnvConfig.getZkRootPath()).append(centerCode)
                .append("/")
                .append(clustersDir)
                .append("/")
                .append(clusterName)
                .append("/")
                .append(groupName)
                .append("/")
                .append(ipPortParams);
        
        return URL.valueOf(sb.toString());
    }
    
    /**
     * 
     * description: 从配置中心获取配置的集群并上线到该集群
     */
    private void changeAttachedClusterFromZk()
    {
        String appName = ServerNameUtils.getServerName();
        // Only a named server takes part, since the watched config path is keyed by the app name.
        // A blank name, or one starting with DEFAULT_APPFRAME_SERVER_NAME, leaves clusterName as
        // constructed.
        if (StringUtils.isNotBlank(appName) && !appName.startsWith("DEFAULT_APPFRAME_SERVER_NAME"))
        {
            configPath = RouterEnvConfig.getZkRootPath() + centerCode
                    + "/config/apps/" + appName + "/cluster";
            
            // Each register call builds a new engine here. unregister closes the previous one
            // first, so a cluster switch replaces the watcher rather than adding a second one.
            childrenChangedEngine = new ChildrenChangedEngine(configPath,
                    ServiceRouter.getClient(),
                    new ChildrenChangedEngine.IChildrenRefresher()
                    {
                        @Override
                        public void refresh(String path,
                                List<String> newChildrenList,
                                boolean isInit)
                        {
                            refreshAttachCluster(newChildrenList, isInit);
                        }
                    });
            childrenChangedEngine.start();
        }
        
    }
    
    /**
     * The first child under the config path names the cluster; a null or empty list changes
     * nothing.
     */
    private void refreshAttachCluster(List<String> configCluster, boolean isInit)
    {
        if (configCluster == null || configCluster.isEmpty())
        {
            return;
        }
        
        //集群名为结点名
        String newClusterName = configCluster.get(0);
        // The initial listing only adopts the name, without re-registering. When the configured
        // name equals the current one, the config child node is deleted first, and a failure is
        // only logged as a missing path.
        if(isInit)
        {
            if(StringUtils.equals(clusterName, newClusterName))
            {
                try
                {
                    ServiceRouter.getClient().delete(configPath+"/"+newClusterName);  
                }
                catch (Exception e)
                {
                    LOGGER.error("路径不存在");
                }
            }
            
            clusterName = newClusterName;
            return;
        }
        
        //非初始化回调
        if (!StringUtils.equals(clusterName, newClusterName))
        {
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("本应用归属集群发生变化，正在进行集群切换，当前归属集群："
                        + clusterName + ",新归属集群:" + newClusterName);
            }
            
            //服务端注册上去的集群名
            clusterName = newClusterName;
            
            //先下线
            unregister();
            // Order matters here. unregister runs while regFinishedSignal is still true and
            // deletes the old node and mappings. register then builds new paths from the updated
            // clusterName. A failed re-register is only logged.
            try
            {
                //后上线
                register();
            }
            catch (Exception e)
            {
                LOGGER.error("集群切换失败", e);
            }
        }
    }
    
    /**
     * 
     * description: 将当前集群是否为跨中心集群信息写入zk<br>
     * cross参数不为“Y”的都将作为非跨中心集群处理
     */
    private void uploadClusterCrossFlag()
    {
        // The flag is "cross" only when the URL's cross parameter is exactly "Y"; any other or
        // missing value gives "non-cross".
        String toSetData = CrossConstant.NON_CROSS_ATTR;
        if (CrossConstant.CROSS_FLAG.equals(crossFlag))
        {
            toSetData = CrossConstant.CROSS_ATTR;
        }
        // The node is found under a fixed "/clusters/" segment, not under clustersDir from the
        // URL.
        String centerPath = RouterEnvConfig.getZkRootPath() + centerCode
                + "/clusters/" + clusterName;
        
        try
        {
            //先读取，数据为空则直接设置，数据不为空则比较
            byte[] data = ServiceRouter.getClient().getData(centerPath);
            String settedData = CommonUtils.constructStrFromByte(data);
            // The stored value decides the write. An empty value is set and an equal value is left
            // alone. The opposite marker, compared ignoring case, is kept and reported as fatal.
            // Any other value is overwritten. For example, a stored "cross" with this JVM's
            // "non-cross" keeps "cross".
            if (StringUtils.isEmpty(settedData))
            {
                ServiceRouter.getClient().setData(centerPath,
                                CommonUtils.getBytesFromStr(toSetData));
            }
            else
            {
                if (StringUtils.equals(toSetData, settedData))
                {
                    return;
                }
                else if ((StringUtils.equalsIgnoreCase(CrossConstant.NON_CROSS_ATTR,
                        toSetData) && StringUtils.equalsIgnoreCase(CrossConstant.CROSS_ATTR,
                        settedData))
                        || (StringUtils.equalsIgnoreCase(CrossConstant.CROSS_ATTR,
                                toSetData) && StringUtils.equalsIgnoreCase(CrossConstant.NON_CROSS_ATTR,
                                settedData)))
                {
                    LOGGER.fatal("本jvm上报的集群是否跨中心标识:" + toSetData + ""
                            + ",已设置的标识:" + settedData + ",路径:" + centerPath);
                }
                else
                {
                    ServiceRouter.getClient().setData(centerPath,
                            CommonUtils.getBytesFromStr(toSetData));
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.error("设置集群的跨中心标记失败,路径:" + centerPath, e);
        }
    }
    
    /**
     * 
     * description: 将本集群归属客户端上报到具体配置目录下
     */
    private void uploadClientsAttachCluster()
    {
        //1、找出配置了当前集群的客户端列表
        Cluster clusterConf = RouterRegistryConfig.getClusterConfig(centerCode,
                clusterName);
        if (clusterConf == null || clusterConf.getClients() == null)
        {
            return;
        }
        
        //2、往配置中心的归属当前集群的客户端目录下写数据
        String clientCnfPath = RouterEnvConfig.getZkRootPath() + centerCode + "/config/clients";
        ZkClient zk = ServiceRouter.getClient();
        
        Map<String, Client> clientMap = clusterConf.getClients();
        String clientPath;
        for (String name : clientMap.keySet())
        {
            // Each client named in the cluster's config gets a node such as
            // <root>center/config/clients/client1?appcluster=cluster1&appName=app, so the cluster
            // and app travel in the node name itself.
            clientPath = new StringBuilder().append(clientCnfPath)
                    .append("/")
                    .append(name)
                    .append("?")
                    .append(RouterConstants.ClusterNameSpace.URL_KEY)
                    .append("=")
                    .append(clusterName)
                    .append("&appName=")
                    .append(ServerNameUtils.getServerName())
                    .toString();
            try
            {
                //已经存在则不创建，避免多注册器情况，否则unregister时就会清理掉
                if (!zk.isPathExist(clientPath))
                {
                    zk.createEphemeral(clientPath, false);
                    clientClusterMappings.add(clientPath);
                }
            }
            catch (Exception e)
            {
                LOGGER.error("上报客户端和集群映射关系失败,路径:" + clientPath, e);
            }
        }
    }
    
    /**
     * Drops a trailing '?' and appends the zzseq marker; for example, "…:12345?a=b" becomes
     * "…:12345?a=b&zzseq=csf".
     */
    private String constructRegPathFromUrl(URL url)
    {
        String urlStr = url.toFullString();
        return StringUtils.removeEnd(urlStr, "?") + "&zzseq=csf";
    }
    
    /**
     * 
     * description: 注册服务端到zk
     * @throws Exception 
     */
    public void register() throws Exception
    {
        // Step 1 runs first so that a cluster adopted from the config center can shape the path
        // built in step 2.
        try
        {
            //1、将集群切换到配置中心的配置
            changeAttachedClusterFromZk();
            
            //2、构造结点存放位置(注册地址)，并执行注册
            registedPath = ServiceRouter.getClient().createEphemeral(constructRegPathFromUrl(getURL()),
                    true);
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("注册地址:" + registedPath);
            }
            
            //3、向ZK中设置当前集群是否为跨中心集群的标记
            uploadClusterCrossFlag();
            
            //4、将本应用归属集群上报到具体配置目录下
            uploadClientsAttachCluster();
        }
        finally
        {
            // The flag is set even when a step throws, so a later unregister is not refused. It is
            // never reset, so unregister may run more than once, and deleting nodes that no longer
            // exist is only logged.
            regFinishedSignal = true;
        }
    }
    
    /**
     * 
     * description: 从zk中注销服务端
     */
    public void unregister()
    {
        //利用volatile的可见性检查有没有完成注册
        if (!regFinishedSignal)
        {
            LOGGER.error("没用调用上线接口或者上线还没有完成就调用了下线接口，通常这不应该发生；本次调用无效");
            return;
        }
        
        // The config watcher is closed before the nodes are deleted; it is null when the server
        // had no usable name.
        if (childrenChangedEngine != null)
        {
            childrenChangedEngine.close();
        }
        
        try
        {
            ServiceRouter.getClient().delete(registedPath);
        }
        catch (Exception e)
        {
            LOGGER.info("删除临时节点失败，可能是已经不存在:" + registedPath);
            //轻量级的日志
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("删除临时节点失败，可能是已经不存在:" + registedPath, e);
            }
        }
        
        // Each mapping is deleted on its own, so one failure does not stop the rest. The list is
        // cleared afterwards so that a later register starts fresh.
        for (String mapping : clientClusterMappings)
        {
            try
            {
                ServiceRouter.getClient().delete(mapping);
            }
            catch (Exception e)
            {
                LOGGER.info("删除临时节点失败，可能是已经不存在:" + mapping);
                //轻量级的日志
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("删除临时节点失败，可能是已经不存在:" + mapping, e);
                }
            }
        }
        clientClusterMappings.clear();
        
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("下线已经注册的url" + registedPath + " 成功");
        }
    }
    
    public String getRegistedPath()
    {
        return registedPath;
    }
    
}
