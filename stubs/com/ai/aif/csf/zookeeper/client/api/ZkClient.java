package com.ai.aif.csf.zookeeper.client.api;

import com.ai.aif.csf.zookeeper.client.URL;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.apache.curator.retry.RetryNTimes;
import org.apache.zookeeper.CreateMode;

/**
 * Stand-in for the framework's ZooKeeper client module: the calls the router makes, handed on to
 * Curator. Built from the zk.server.list URLs, whose parameters give the timeouts and retries.
 */
public class ZkClient {
	private final CuratorFramework curator;

	public ZkClient(List<URL> servers) {
		StringBuilder connectString = new StringBuilder();
		for (URL server : servers) {
			if (connectString.length() > 0) {
				connectString.append(",");
			}
			connectString.append(server.getIp()).append(":").append(server.getPort());
		}
		URL first = servers.get(0);
		curator = CuratorFrameworkFactory.builder()
				.connectString(connectString.toString())
				.connectionTimeoutMs(Integer.parseInt(first.getParameter("zk.timeout")))
				.sessionTimeoutMs(Integer.parseInt(first.getParameter("zk.session.timeout")))
				.retryPolicy(new RetryNTimes(Integer.parseInt(first.getParameter("zk.retry.times")),
						Integer.parseInt(first.getParameter("zk.retry.sleep.ms"))))
				.build();
		curator.start();
	}

	public CuratorFramework getCurator() {
		return curator;
	}

	/**
	 * Makes the missing parents as persistent nodes; returns the path created, which ends with
	 * ZooKeeper's sequence number when sequential.
	 */
	public String createEphemeral(String path, boolean sequential) throws Exception {
		return curator.create().creatingParentsIfNeeded()
				.withMode(sequential ? CreateMode.EPHEMERAL_SEQUENTIAL : CreateMode.EPHEMERAL)
				.forPath(path);
	}

	public void delete(String path) throws Exception {
		curator.delete().forPath(path);
	}

	public byte[] getData(String path) throws Exception {
		return curator.getData().forPath(path);
	}

	public void setData(String path, byte[] data) throws Exception {
		curator.setData().forPath(path, data);
	}

	public boolean isPathExist(String path) throws Exception {
		return curator.checkExists().forPath(path) != null;
	}

	public List<String> getChildren(String path) throws Exception {
		return curator.getChildren().forPath(path);
	}

	public boolean blockUntilConnected(int maxWaitTime, TimeUnit unit) throws InterruptedException {
		return curator.blockUntilConnected(maxWaitTime, unit);
	}

	public void addStateListener(ConnectionStateListener listener) {
		curator.getConnectionStateListenable().addListener(listener);
	}

	public void revomveStateListener(ConnectionStateListener listener) {
		curator.getConnectionStateListenable().removeListener(listener);
	}
}
