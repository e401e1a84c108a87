/*
 * Extension point for routing that supplies routing attributes and filters a list of candidate
 * URLs.
 */
package com.ai.aif.csf.servicerouter.client.router;

import com.ai.aif.csf.servicerouter.common.RouterInfo;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.List;

/**
 * 路由接口
 * 
 */
public interface IRouterExtend {
	/** 构建路由信息 */
	RouterInfo buildRouterInfo();
	
	List<URL> router(List<URL> urls);
}
