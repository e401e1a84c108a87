/*
 * Registers this process as a client by creating an ephemeral node whose name encodes host, port,
 * server name and monitor port. clientRegister moves STATE from LATENT to STARTED once and adds a
 * connection listener. It then starts a background thread that, when monitoring is on, starts the
 * HTTP monitor and calls register every 60 seconds until one call succeeds and sets SUCCESSED.
 * After a LOST session, the listener deletes the old node and registers again on the next connect.
 */
package com.ai.aif.csf.servicerouter.client.register;

import com.ai.aif.csf.common.config.CommonConfig;
import com.ai.aif.csf.common.utils.ServerNameUtils;
import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.protocol.http.server.starter.HttpServerStarter;
import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.config.HostUtils;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.ai.aif.csf.servicerouter.config.RouterRegistryConfig;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;

/**
 * 客户端注册
 * 
 */
public class ClientRegister {

	private static final transient Log LOGGER = LogFactory.getLog(ClientRegister.class);

	/**
	 * Holds the path returned by the last successful createEphemeral; it is empty until then.
	 */
	private static String registedPath = "";

	/**
	 * LATENT before clientRegister runs, STARTED while the thread is retrying, SUCCESSED once a
	 * node has been created.
	 */
	private static enum State {
		LATENT, STARTED, SUCCESSED;
	}

	private static final AtomicReference<State> STATE = new AtomicReference<State>(State.LATENT);

	private ClientRegister() {
	}

	private static final ConnectionStateListener CONN_STATE_LISTENER = new ConnectionStateListener() {

		// Set on LOST and cleared by compareAndSet on the next CONNECTED or RECONNECTED, so
		// re-registration runs once per lost session.
		private AtomicBoolean sessionExpired = new AtomicBoolean(false);

		@Override
		public void stateChanged(CuratorFramework client, ConnectionState newState) {
			if (STATE.get() == State.LATENT) {
				LOGGER.error("进入这个状态，代表代码逻辑出现问题");
				return;
			}
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Client:zookeeper进入新的状态：" + newState);
			}
			switch (newState) {
			case CONNECTED:
			case RECONNECTED:
				if (sessionExpired.compareAndSet(true, false)) {
					try {
						// Deletes the node at the previously returned path before creating a new
						// one; a failed delete is only logged, and registration still proceeds.
						unregister();
						register();
					}
					catch (Exception e) {
						LOGGER.error("重新注册失败", e);
					}
				}
				break;
			case LOST:
				sessionExpired.set(true);
				break;
			default:
				break;
			}

		}

	};

	public static void clientRegister() {
		if (STATE.get() != State.LATENT) {
			return;
		}
		// compareAndSet ensures that only one of several concurrent callers adds the listener and
		// starts the thread.
		if (STATE.compareAndSet(State.LATENT, State.STARTED)) {
			ServiceRouter.getClient().addStateListener(CONN_STATE_LISTENER);
			startRegister();
		}
	}

	private static class ClientRegisterThread extends Thread {

		public ClientRegisterThread(Runnable r) {
			super(r, "ClientRegisterThread");
		}

	}

	private static void startRegister() {
		new ClientRegisterThread(new Runnable() {
			public void run() {
				try {
					// Registration only happens on this thread when monitoring is turned on.
					if (CommonConfig.getInstance().isMonitorTurnedOn()) {
						HttpServerStarter.getServer().startMonitor(HostUtils.getMonitorListenPort());
						// The loop ends once register sets SUCCESSED; while it keeps failing, it
						// retries every 60000 ms.
						while (STATE.get() == State.STARTED) {
							register();
							try {
								Thread.sleep(60000L);
							}
							catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
						}
					}
				}
				catch (Throwable e) {
					LOGGER.error("启动监听服务器失败", e);
				}
			}
		}).start();
	}

	private static void unregister() {
		try {
			ServiceRouter.getClient().delete(registedPath);
		}
		catch (Exception e) {
			LOGGER.error("客户端取消注册失败", e);
		}
	}

	private static void register() {
		try {
			registedPath = ServiceRouter.getClient().createEphemeral(originalPath(), true);
			STATE.set(State.SUCCESSED);
		}
		catch (Throwable e) {
			LOGGER.error("客户端注册失败", e);
		}
	}

	public static String originalPath() {
		String rootPath = getClientRootPath(RouterEnvConfig.getZkRootPath());
		String channel = StringUtils.replace(RouterRegistryConfig.getCsfCenterCode(), ";", "_");
		String hostIp = HostUtils.getCsfHostIp();
		String port = HostUtils.getCsfHostPort();
		String monitorPort = HostUtils.getMonitorPort();
		StringBuilder node = new StringBuilder();
		node.append(hostIp).
			append(":").append(port).
			append("?serverName=").append(ServerNameUtils.getServerName()).
			append("&").append("monitorPort").
			append("=").append(monitorPort);
		String seq = "&zzseq=csf";
		
		StringBuilder sb = new StringBuilder();
		sb.append(rootPath).append("channels/").
			append(channel).append("/").
			append(node.toString()).append(seq);
		return sb.toString();
	}

	/**
	 * Tracks the positions of the last two "/" characters and keeps the text before the
	 * second-to-last one. For "/csf/root/", the slashes are at 0, 4 and 9, so firstIndex is 4 and
	 * the result is "/csf/clients/". With fewer than two slashes, firstIndex stays 0 and the
	 * result is "/clients/".
	 */
	private static String getClientRootPath(String rootPath) {
		char[] chs = rootPath.toCharArray();
		int firstIndex = 0;
		int lastIndex = 0;
		for (int i = 0; i < chs.length; i++) {
			if (chs[i] == '/') {
				firstIndex = lastIndex;
				lastIndex = i;
			}
		}
		return rootPath.substring(0, firstIndex) + "/clients/";
	}

}
