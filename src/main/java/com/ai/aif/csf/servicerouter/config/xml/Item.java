/*
 * Holds one Item of a parsed Category: its name, by which Category keys it, its value and
 * description, an optional registry and cluster mapping bean, and any number of Extention children
 * appended in order.
 */
package com.ai.aif.csf.servicerouter.config.xml;

import com.ai.aif.csf.servicerouter.config.xml.bean.ClusterMapping;
import com.ai.aif.csf.servicerouter.config.xml.bean.Registry;

import java.util.ArrayList;
import java.util.List;

/**
 * One Item of a Category: its value, its description and the beans built from its children.
 */
public class Item {
	private String name;
	private String value;
	private String desc;
	private Registry registry;
	private ClusterMapping cMapping;
	/**
	 * add appends and never replaces, so the list keeps the order the children were added in and
	 * may hold two extentions with the same name.
	 */
	private List<Extention> extentions = new ArrayList<Extention>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Registry getRegistry() {
		return registry;
	}

	public void setRegistry(Registry registry) {
		this.registry = registry;
	}

	public ClusterMapping getcMapping() {
		return cMapping;
	}

	public void setcMapping(ClusterMapping cMapping) {
		this.cMapping = cMapping;
	}

	public void addExtention(Extention extention) {
		extentions.add(extention);
	}

	@Override
	public String toString() {
		// Only the name and value are shown; the description and the beans are left out.
		return "Item[name=" + name + ", value=" + value + "]";
	}
}
