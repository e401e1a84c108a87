package com.ai.aif.csf.servicerouter.config.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * The Items of one Category, keyed by their name.
 */
public class Category {
	private Map<String, Item> items = new HashMap<String, Item>();

	public void addItem(Item item) {
		items.put(item.getName(), item);
	}

	public Item getItem(String name) {
		return items.get(name);
	}

	public Map<String, Item> getItems() {
		return items;
	}
}
