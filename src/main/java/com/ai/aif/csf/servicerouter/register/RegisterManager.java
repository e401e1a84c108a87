/*
 * Registers this server's addresses in ZooKeeper through one shared manager and keeps them
 * registered across session loss. start moves the manager from LATENT to STARTED, waits for the
 * client to connect, installs the connection listener and calls innerRegister. innerRegister
 * builds the URL list in constructUrl, clears earlier registrations and registers each URL as a
 * Register held in registers. The listener waits on startedSignal until start has finished, then
 * re-registers when a LOST event is followed by CONNECTED or RECONNECTED. stop moves STARTED to
 * CLOSED and unregisters everything; a failed start also ends in CLOSED.
 */
package com.ai.aif.csf.servicerouter.register;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.ServerNameUtils;
import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.config.HostUtils;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.ai.aif.csf.servicerouter.config.RouterRegistryConfig;
import com.ai.aif.csf.servicerouter.constants.RouterConstants;
import com.ai.aif.csf.servicerouter.utils.RouterUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 需要对于反复注册以及反复销毁做限制
 *
 */
public class RegisterManager {

    private final static Logger LOGGER = LoggerFactory.getLogger(RegisterManager.class);

    private static volatile RegisterManager INSTANCE = null;
    private static Object INSTANCE_LOCKER = new Object();

    /**
     * The key is the URL as built by constructUrl, without the monitor port; the value is the
     * Register built with the port appended. Only URLs whose register call returned normally are
     * kept.
     */
    private final ConcurrentHashMap<String, Register> registers = new ConcurrentHashMap<String, Register>();

    /**
     * Counted down once in start's finally block, on success or failure, so listener callbacks
     * that arrive while start is running wait until the outcome is settled.
     */
    private final CountDownLatch startedSignal = new CountDownLatch(1);

    /**
     * Moves only from LATENT to STARTED in start, then to CLOSED in stop or on a failed start;
     * nothing sets it back to LATENT.
     */
    private final AtomicReference<State> state = new AtomicReference<State>(RegisterManager.State.LATENT);

    protected enum State{
        LATENT, // 刚刚创建对象进入这个状态,初始状态
        STARTED, // 刚刚启动之后进入这个状态
        CLOSED // 中途可能出现异常，也可能是启动完毕，然后直接关闭状态
    }

    /* 监听连接状态的变化,如果连接变为lost,然后又连上 */
    protected ConnectionStateListener connectionStateListener = new ConnectionStateListener() {
        // Set by LOST and consumed by compareAndSet on the next CONNECTED or RECONNECTED, so a
        // connect or reconnect without an earlier session loss does not re-register.
        private AtomicBoolean sessionExpired = new AtomicBoolean(false);
        @Override
        public void stateChanged(CuratorFramework client,
                                 ConnectionState newState) {
            try {
                // Blocks the callback until start releases the latch; if interrupted, it restores
                // the interrupt flag and still goes on to check the state.
                startedSignal.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                LOGGER.error("线程中断异常", e);
            }

            // LATENT here would mean the latch was released without start having set STARTED.
            if (state.get() == State.LATENT) {
                LOGGER.error("进入这个状态，代表代码逻辑出现问题");
                return;
            }

            if (state.get() == State.CLOSED) {
                LOGGER.error("注册管理器已经关闭");
                return;
            }

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Server:zookeeper进入新的状态：" + newState);
            }

            switch (newState) {
                case CONNECTED:
                case RECONNECTED:
                {
                    // 会话丢失后重新连上，需要重新注册
                    if (sessionExpired.compareAndSet(true, false)) {
                        boolean reRegistered = false;
                        try {
                            // innerRegister first unregisters whatever is still in registers, so
                            // re-registering after a session loss replaces the old entries instead
                            // of adding to them.
                            reRegistered = innerRegister();
                        } catch (Exception e) {
                            LOGGER.error("重新注册失败", e);
                        }
                        // A failed re-registration is tried again on the next CONNECTED or
                        // RECONNECTED event.
                        if (!reRegistered) {
                            sessionExpired.set(true);
                        }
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

    public void start() throws Exception {

        // A second call fails here even when the first one failed, because a failed start leaves
        // the state CLOSED, not LATENT.
        if (!this.state.compareAndSet(RegisterManager.State.LATENT, RegisterManager.State.STARTED)){
            throw new RuntimeException("注册接口只能够调用一次");
        }

        boolean connected = ServiceRouter.getClient().blockUntilConnected(RouterConstants.WaitConstants.CONNECTION_WAIT_TIMEOUT, TimeUnit.MILLISECONDS);

//         这个位置是阻塞一定时间，而不是无限等待，所以没有连上直接就退出了
        if (!connected) {
            LOGGER.error("等待" + RouterConstants.WaitConstants.CONNECTION_WAIT_TIMEOUT
                    + "毫秒后仍无法连接zookeeper，本次注册失败");
            throw new RuntimeException("等待"
                    + RouterConstants.WaitConstants.CONNECTION_WAIT_TIMEOUT
                    + "毫秒后仍无法连接zookeeper，本次注册失败");
        }

        boolean success = false;
        try {
            // The listener is added before the first registration; events raised during
            // registration block in the listener until the latch below is released.
            ServiceRouter.getClient().addStateListener(
                    this.connectionStateListener);
            success = this.innerRegister();
        } catch (Throwable t) {
            LOGGER.error("启动过程抛出不可恢复异常", t);
            success = false;
        } finally {
            // On failure the state becomes CLOSED and the listener is removed before the latch
            // opens, so waiting callbacks return at the CLOSED check.
            if (!success) {
                this.startFail();
            }
            startedSignal.countDown();
        }

        if (!success) { // 启动失败，直接抛出异常
            throw new RuntimeException("注册管理器启动失败，程序不应该继续执行");
        }
    }

    private void startFail() {
        this.state.set(RegisterManager.State.CLOSED);
        ServiceRouter.getClient().revomveStateListener(connectionStateListener);
    }

    // 用于把监控用的端口注入到注册的才URL中
    private String appendMonitorPort(String url) {
        // Example: "/r/c1/n/k/t/h:80?serverName=s" becomes
        // "/r/c1/n/k/t/h:80?serverName=s&monitorPort=" plus the monitor port, then a
        // feture_version pair when a feature version is configured. The pairs are joined with "&",
        // matching the query part that URLs from the default branch of constructUrl already carry.
        StringBuilder sb = new StringBuilder();
        sb.append(url).append("&").append("monitorPort")
                .append("=").append(HostUtils.getMonitorPort());
        if (StringUtils.isNotEmpty(RouterRegistryConfig.getFeatureVersion())) {
            sb.append("&").append("feture_version").append("=").append(RouterRegistryConfig.getFeatureVersion());
        }
        return sb.toString();
    }

    private boolean innerRegister() throws Exception {
        List<String> urls = constructUrl();
        if (RouterUtils.isEmpty(urls)) {
            throw new CsfException(CsfError.EMPTY_REGISTER_URL);
        }
        // Clearing first means a repeated call, as from the listener, never leaves old and new
        // registrations together in registers.
        innerUnregister();

        boolean regAllSuccess = true;

        for (String url : urls) {
            Register reg = null;
            try {
                // 注册地址上添加监视器端口
                reg = new Register(appendMonitorPort(url));
                reg.register();
                // 注册成功后才put到registers中
                registers.put(url, reg);
            } catch (Throwable t) {
                LOGGER.error("注册地址:" + url + "失败,本次注册失败,将清除已经注册成功的url", t);
                // reg is non-null only if the constructor returned, so a node whose register call
                // failed is still withdrawn even though it was never put in registers.
                if (reg != null) {
                    try {
                        reg.unregister();
                    } catch (Throwable e) {
                        LOGGER.error("下线注册地址:" + reg.getRegistedPath() + "失败", e);
                    }
                    // 注册失败，直接不put到registers中
                }
                regAllSuccess = false;
                // Stops at the first failure; the innerUnregister below then withdraws every URL
                // that had succeeded. Example: with three URLs and the second failing, the first
                // is unregistered, the third is never tried and registers ends empty.
                break;
            }

        }

        if (!regAllSuccess) {
            innerUnregister();
        }

        return regAllSuccess;
    }

    public void stop() {
        // Only a started manager can be stopped; a second stop, or a stop after a failed start,
        // logs and returns without unregistering.
        if (!this.state.compareAndSet(RegisterManager.State.STARTED, RegisterManager.State.CLOSED)) {
            LOGGER.error("注册管理器已经停止,或者是启动失败");
            return;
        }

        innerUnregister();
    }

    private void innerUnregister() {
        // Each unregister failure is logged and skipped so the remaining nodes are still
        // withdrawn, and the map is cleared in every case.
        Collection<Register> values = registers.values();
        for (Register one : values) {
            try {
                one.unregister();
            } catch (Throwable t) {
                LOGGER.error("下线注册地址:" + one.getRegistedPath() + "失败", t);
            }
        }
        registers.clear();
    }

    /**
     * Takes the first non-empty source in order: a single app registry URL, then the app's mapping
     * URLs, then, unless uniform config is on, one URL per center code built from environment and
     * host settings.
     */
    private List<String> constructUrl() throws CsfException {
        List<String> urlList = new ArrayList<String>();
        String serverName = ServerNameUtils.getServerName();

        String url = RouterRegistryConfig.getAppRegistryUrl(serverName);
        if (StringUtils.isNotBlank(url)) {
            urlList.add(url);
            return urlList;
        }

        List<String> urls = RouterRegistryConfig.getAppMappingUrls(serverName);
        if (RouterUtils.isNotEmpty(urls)) {
            urlList.addAll(urls);
            return urlList;
        }

        // Under uniform config, a server with neither kind of configured URL is an error rather
        // than a fallback to built URLs.
        if (RouterRegistryConfig.isUniformConfig()) {
            throw new CsfException(CsfError.UNIFORM_CONFIG_EMPTY_URL, new Object[] { serverName });
        }

        String rootPath = RouterEnvConfig.getZkRootPath();
        String centerCode = RouterRegistryConfig.getCsfCenterCode();
        String hostIp = HostUtils.getCsfHostIp();
        String port = HostUtils.getCsfHostPort();
        String clusters = RouterEnvConfig.getZkClusterNodePath();
        String cluster = RouterRegistryConfig.getCsfCluster();
        String dataCenterType = RouterRegistryConfig.getCsfDataCenterType();
        String containerExtArgs = RouterRegistryConfig.getCsfContainerExtArgs();

        // containerExtArgs is the only setting allowed to be empty; if any other part is missing,
        // registration fails.
        if (StringUtils.isEmpty(rootPath)
                || StringUtils.isEmpty(centerCode)
                || StringUtils.isEmpty(hostIp) || StringUtils.isEmpty(port)
                || StringUtils.isEmpty(clusters)
                || StringUtils.isEmpty(cluster)
                || StringUtils.isEmpty(dataCenterType)) {
            throw new CsfException(CsfError.SERVER_REGISTRER_WITHOUT_URL_ERROR);
        }
        // Example: centerCode "c1;c2", rootPath "/r/", clusters "/n", cluster "k", dataCenterType
        // "t", host "h", port "80" and serverName "s" give "/r/c1/n/k/t/h:80?serverName=s" and the
        // same URL with c2.
        String[] centerCodes = centerCode.split(";");
        for (int i = 0; i < centerCodes.length; i++) {
            String registryStr = rootPath + centerCodes[i] + clusters + "/" + cluster + "/" + dataCenterType + "/" + hostIp + ":" + port;
            StringBuilder sb = new StringBuilder();
            sb.append(registryStr).append("?serverName=").append(serverName);
            if (StringUtils.isNotBlank(containerExtArgs)) {
                sb.append("&").append(containerExtArgs);
            }
            urlList.add(sb.toString());
        }
        return urlList;
    }

    /**
     * Double-checked lazy creation; because INSTANCE is volatile, a thread that sees it non-null
     * also sees a fully constructed object. It only creates the manager; start must still be
     * called.
     */
    public static RegisterManager getInstance() {
        if (INSTANCE == null) {
            synchronized (INSTANCE_LOCKER) {
                if (INSTANCE == null) {
                    INSTANCE = new RegisterManager();
                }
            }
        }
        return INSTANCE;
    }

}
