package com.ai.aif.csf.zookeeper.client.changer.engine;

import com.ai.aif.csf.zookeeper.client.api.ZkClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.KeeperException;

/**
 * Stand-in for the framework's ZooKeeper client module: watches a node's children, an empty list
 * while the node does not exist.
 */
public class ChildrenChangedEngine extends ChangedEngine {

	public interface IChildrenRefresher {
		void refresh(String path, List<String> newChildrenList, boolean isInit);
	}

	private final IChildrenRefresher refresher;

	public ChildrenChangedEngine(String path, ZkClient client, IChildrenRefresher refresher) {
		super(path, client);
		this.refresher = refresher;
	}

	@Override
	protected void read(CuratorFramework curator, boolean isInit) throws Exception {
		List<String> children = null;
		while (children == null) {
			try {
				children = curator.getChildren().usingWatcher(this).forPath(path);
			} catch (KeeperException.NoNodeException e) {
				if (curator.checkExists().usingWatcher(this).forPath(path) == null) {
					children = new ArrayList<String>();
				}
			}
		}
		refresher.refresh(path, children, isInit);
	}
}
