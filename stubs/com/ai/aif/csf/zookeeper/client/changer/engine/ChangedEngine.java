package com.ai.aif.csf.zookeeper.client.changer.engine;

import com.ai.aif.csf.zookeeper.client.api.ZkClient;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.CuratorWatcher;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the framework's ZooKeeper client module: watches one node. start() reads it once
 * and hands it on before it returns; every change, and every reconnect (a new session has lost
 * the watches), reads it again, until close().
 */
public abstract class ChangedEngine implements CuratorWatcher, ConnectionStateListener {
	private static final Logger LOGGER = LoggerFactory.getLogger(ChangedEngine.class);

	protected final String path;

	private final ZkClient client;

	private volatile boolean closed = false;

	protected ChangedEngine(String path, ZkClient client) {
		this.path = path;
		this.client = client;
	}

	public void start() {
		client.addStateListener(this);
		refresh(true);
	}

	public void close() {
		closed = true;
		client.revomveStateListener(this);
	}

	@Override
	public void process(WatchedEvent event) {
		if (event.getType() != Watcher.Event.EventType.None) {
			refresh(false);
		}
	}

	@Override
	public void stateChanged(CuratorFramework curator, ConnectionState newState) {
		if (newState == ConnectionState.RECONNECTED) {
			refresh(false);
		}
	}

	private synchronized void refresh(boolean isInit) {
		if (closed) {
			return;
		}
		try {
			read(client.getCurator(), isInit);
		} catch (Exception e) {
			LOGGER.error("读取节点失败:" + path, e);
		}
	}

	/**
	 * Reads the node with this engine as its watcher and hands the result on; a node that does not
	 * exist is watched for its creation.
	 */
	protected abstract void read(CuratorFramework curator, boolean isInit) throws Exception;
}
