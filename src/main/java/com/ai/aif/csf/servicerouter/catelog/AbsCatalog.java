package com.ai.aif.csf.servicerouter.catelog;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the catalogs: one ZooKeeper node of a center. initOnce runs on the first start(), and
 * the callers that come meanwhile wait for it; closeOnce runs on the first close().
 */
public abstract class AbsCatalog implements Closeable {

	protected final String centerCode;

	protected final String path;

	protected final String logPrefix;

	private volatile boolean started = false;

	private final AtomicBoolean closed = new AtomicBoolean(false);

	protected AbsCatalog(String centerCode, String path) {
		this.centerCode = centerCode;
		this.path = path;
		this.logPrefix = "[" + centerCode + ":" + path + "]";
	}

	public void start() {
		if (!started) {
			synchronized (this) {
				if (!started) {
					initOnce();
					started = true;
				}
			}
		}
	}

	@Override
	public void close() throws IOException {
		if (closed.compareAndSet(false, true)) {
			closeOnce();
		}
	}

	protected abstract void initOnce();

	protected abstract void closeOnce() throws IOException;
}
