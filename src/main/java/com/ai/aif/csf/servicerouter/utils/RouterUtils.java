package com.ai.aif.csf.servicerouter.utils;

import java.util.Collection;

public class RouterUtils {

	private RouterUtils() {
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	/**
	 * Puts the prefix in front of the text unless the text already starts with it.
	 */
	public static String makesureStartWith(String text, String prefix) {
		return text.startsWith(prefix) ? text : prefix + text;
	}
}
