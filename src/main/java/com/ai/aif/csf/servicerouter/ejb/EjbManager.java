/*
 * Looks up remote EJB business objects for a chosen service address and keeps them for reuse. A
 * lazily created single manager holds two caches: one InitialContext per address URL, and one
 * created bean per jndi-plus-address key. getEJBObject builds the key and gets or builds the
 * context for the address. It then looks up and narrows the home, calls the home's no-argument
 * create method through reflection, and caches the result, so later calls with the same key skip
 * the remote lookup.
 */
package com.ai.aif.csf.servicerouter.ejb;

import com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.group.GroupCatalog;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EJB对象管理工具类
 * 
 */
public class EjbManager
{
    
    private static transient Log LOGGER = LogFactory.getLog(GroupCatalog.class);
    
    private static volatile EjbManager INSTANCE = null;
    
    private static Object INSTANCE_LOCKER = new Object();
    
    /**
     * Created beans are keyed by jndi + "_" + the address string; nothing here removes an entry,
     * so a cached bean is reused for the life of the process.
     */
    private ConcurrentHashMap<String, Object> busiBeanCache = new ConcurrentHashMap<String, Object>();
    
    private ConcurrentHashMap<Object,Object> cacheObjects = new ConcurrentHashMap<Object,Object>();//按地址缓存InitialContext
    
    
    private EjbManager()
    {
    }
    
    /**
     * This is double-checked locking: because INSTANCE is volatile, threads that skip the
     * synchronized block still see a fully built manager.
     */
    public static EjbManager getInstance()
    {
        if (INSTANCE == null)
        {
            synchronized (INSTANCE_LOCKER)
            {
                if (INSTANCE == null)
                {
                    INSTANCE = new EjbManager();
                }
            }            
        }
        
        return INSTANCE;
    }

    
    /**
     * 
     * description: 按地址和jndi获取EJB对象，结果会被缓存
     */
    public Object getEJBObject(URL chose, String jndi, Class homeClass) throws Exception
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Use chose host: " + chose + " get EJBObject by " + jndi + " and homeClass:" +  homeClass.getName());
        }
        String key  = jndi + "_" + chose;
        if (!busiBeanCache.containsKey(key))
        {
            InitialContext context = getContext(chose);
            
            //返回bean实例
            EJBHome home = (EJBHome) PortableRemoteObject
                    .narrow(context.lookup(jndi), homeClass);
           
            // homeClass is only known at runtime, so the home's create() is invoked with no
            // arguments through reflection.
            Object obj = homeClass.getMethod("create").invoke(home, null);
            
            busiBeanCache.put(key, obj);
            
            
        }
        return busiBeanCache.get(key);
    }
    
    private InitialContext getContext(URL chose) throws Exception{
        InitialContext context = (InitialContext)cacheObjects.get(chose);
        
        if(context == null){
            
            //服务协议
            String protocol = chose.getParameter("protocol");
            //服务列表主机IP
            String hostIp = chose.getIp(); 
            //服务列表端口
            int port = chose.getPort(); 
            //服务地址
            String providerUrl = "";
            
            if("iiop".equals(protocol)){
                providerUrl = protocol + "://" + hostIp + ":" + port + "/";
            }else if("sparkTCP".equals(protocol)){
                providerUrl = protocol+"://"+hostIp+":"+port;
                if(chose.getParameter("nodes") != null)
                    providerUrl = providerUrl + "," +chose.getParameter("nodes");
            }
            // 客户端的JNDI环境
            Properties pt = new Properties();
            // The context factory class comes from a parameter on the address itself, so each
            // address can name its own JNDI provider.
            pt.put(Context.INITIAL_CONTEXT_FACTORY, chose.getParameter("java.naming.factory.initial"));
            pt.put(Context.PROVIDER_URL,providerUrl);
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("get EJBObject by->java.naming.factory.initial:" + chose.getParameter("java.naming.factory.initial"));
                LOGGER.debug("get EJBObject by->java.naming.provider.url:" + providerUrl);
            }
            cacheObjects.put(chose, new InitialContext(pt));
        }
        
        return (InitialContext)cacheObjects.get(chose);
    }
}
