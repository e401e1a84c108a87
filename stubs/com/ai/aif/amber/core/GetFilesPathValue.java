package com.ai.aif.amber.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the configuration centre's client: opens the file from the local folder named by
 * the system property amber.config.dir (the working folder when unset).
 */
public class GetFilesPathValue {
	private static final GetFilesPathValue INSTANCE = new GetFilesPathValue();

	public static GetFilesPathValue getInstance() {
		return INSTANCE;
	}

	public InputStream getInputStreamConfig(String fileName) throws IOException {
		return new FileInputStream(new File(System.getProperty("amber.config.dir", "."), fileName));
	}
}
