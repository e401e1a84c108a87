package com.ai.aif.csf.zookeeper.client.changer.engine;

import com.ai.aif.csf.zookeeper.client.api.ZkClient;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.KeeperException;

/**
 * Stand-in for the framework's ZooKeeper client module: watches a node's data, null while the node
 * does not exist.
 */
public class DataChangedEngine extends ChangedEngine {

	public interface IDataRefresher {
		void refresh(String path, byte[] data, boolean isInit);
	}

	private final IDataRefresher refresher;

	public DataChangedEngine(String path, ZkClient client, IDataRefresher refresher) {
		super(path, client);
		this.refresher = refresher;
	}

	@Override
	protected void read(CuratorFramework curator, boolean isInit) throws Exception {
		byte[] data = null;
		while (true) {
			try {
				data = curator.getData().usingWatcher(this).forPath(path);
				break;
			} catch (KeeperException.NoNodeException e) {
				if (curator.checkExists().usingWatcher(this).forPath(path) == null) {
					break;
				}
			}
		}
		refresher.refresh(path, data, isInit);
	}
}
