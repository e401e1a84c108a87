package com.ai.aif.csf.servicerouter.event;

/**
 * 路由器事件
 */
public class RouteEvent {
}
