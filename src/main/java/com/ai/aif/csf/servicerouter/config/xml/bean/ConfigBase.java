package com.ai.aif.csf.servicerouter.config.xml.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the configuration beans: a name and the properties read from the element's attributes
 * or property children.
 */
public class ConfigBase {
	protected String name;

	protected Map<String, String> properties = new HashMap<String, String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addProperty(String name, String value) {
		properties.put(name, value);
	}

	public String getProperty(String name) {
		return properties.get(name);
	}
}
