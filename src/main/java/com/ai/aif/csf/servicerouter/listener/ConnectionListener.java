package com.ai.aif.csf.servicerouter.listener;

/**
 * Connection state callbacks. Each may throw, so the notifying code must catch or propagate the
 * failure.
 */
public interface ConnectionListener
{
    /**
    * 
    * description: 建立连接
    * @throws Exception 
    */
    void connected() throws Exception;
    
    /**
    * 
    * description: 重建连接
    * @throws Exception 
    */
    void reConnected() throws Exception;
    
    /**
    * 
    * description: 失去连接
    * @throws Exception 
    */
    void connectionLost() throws Exception;
}
