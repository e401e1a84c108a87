package com.ai.aif.csf.servicerouter.event;

/**
 * 路由数据事件
 */
public class RouteDataEvent {
}
