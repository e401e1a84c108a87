package com.ai.aif.csf.common.utils;

/**
 * Stand-in for the framework's common module: its string helpers are those of commons-lang.
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {
}
