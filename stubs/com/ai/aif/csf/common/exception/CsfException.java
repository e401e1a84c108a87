package com.ai.aif.csf.common.exception;

import java.text.MessageFormat;

/**
 * Stand-in for the framework's common module: a checked exception that names its CsfError.
 */
public class CsfException extends Exception {

	public CsfException(CsfError error) {
		this(error, new Object[0]);
	}

	public CsfException(CsfError error, Object[] args) {
		super(error.name() + ": " + MessageFormat.format(error.getMessage(), args));
	}
}
