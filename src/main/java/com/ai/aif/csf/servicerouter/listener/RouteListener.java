package com.ai.aif.csf.servicerouter.listener;

import com.ai.aif.csf.servicerouter.event.RouteEvent;

/**
 * 
 * 路由器事件监听器
 *
 */
public interface RouteListener
{
    /**
     * 
     * description: route事件回调
     * @param event
     * @throws Exception 
     */
    void notify(RouteEvent event) throws Exception;
}
