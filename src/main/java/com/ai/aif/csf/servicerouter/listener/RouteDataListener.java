package com.ai.aif.csf.servicerouter.listener;

import com.ai.aif.csf.servicerouter.event.RouteDataEvent;

/**
 * 
 * 路由数据监听器
 *
 */
public interface RouteDataListener
{
    /**
     * 
     * description: route事件回调
     * @param event
     * @throws Exception 
     */
    void notify(RouteDataEvent event) throws Exception;
}
