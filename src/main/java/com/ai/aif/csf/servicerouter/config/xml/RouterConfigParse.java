/*
 * Loads the CSF XML configuration once and gives lookups by category and item name. parse runs a
 * RouterConfigHandler over the file, with external entities disabled. The getters trigger a lazy
 * default parse on first use and then read RouterConfigHandler's static config map.
 */
package com.ai.aif.csf.servicerouter.config.xml;

import com.ai.aif.amber.core.GetFilesPathValue;
import com.ai.aif.csf.servicerouter.config.constants.RouterConstants.Common;
import com.ai.aif.csf.servicerouter.config.constants.RouterConstants.Registry;
import com.ai.aif.csf.servicerouter.config.constants.RouterConstants.Router;
import com.alibaba.fastjson.util.IOUtils;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringUtils;

public class RouterConfigParse {
	private static volatile RouterConfigHandler routerConfigHandler;
	private static Object LOCKER = new Object();
	/**
	 * Read once when the class loads. When true, the file comes from the GetFilesPathValue config
	 * source; otherwise it comes from the classpath.
	 */
	private static  final boolean USE_AMBER = Boolean.valueOf(System.getProperty("csf.use.amber","false"));
	public static void parse(String fileName) throws Exception {
		if(StringUtils.isEmpty(fileName)){
             // A null or empty name falls back to this classpath-relative default.
             fileName ="csf/csf.xml";
		}
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// 不解析外部实体
		parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = parserFactory.newSAXParser();
		
		RouterConfigHandler handler =new RouterConfigHandler();  
		InputStream input = null;
		
		if(USE_AMBER) {
			input = GetFilesPathValue.getInstance().getInputStreamConfig(fileName);
		}else {
			// Loads through the context class loader, so the file is resolved against the calling
			// thread's classpath.
			input = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
		}
		 
		try {
			parser.parse(input, handler);
		} finally {
			IOUtils.close(input);
		}
		// Set only after a successful parse. If parsing throws, the field stays null and the next
		// getCategory call tries again.
		routerConfigHandler = handler;
	}
	
	public static Category getCategory(String name) {
		if (routerConfigHandler == null) {
			// Double-checked locking on the volatile field, so concurrent first callers parse the
			// default file only once. A parse failure surfaces to the caller as a
			// RuntimeException.
			synchronized(LOCKER) {
				if (routerConfigHandler == null){
					try {
						parse(null);
					} catch (Exception e) {
						e.printStackTrace();
						throw new RuntimeException(e);
					}
				}
			}
		}		
		// Reads the static map, not the stored handler. Categories from every earlier parse call
		// are visible here.
		return RouterConfigHandler.config.get(name);
	}
	
	public static String getRouterProperty(String name) {
		// Returns null when either the category or the item is absent. The three property getters
		// differ only in the category they read.
		Category ct = getCategory(Router.categoryName);
		if (ct != null) {
			Item it = ct.getItem(name);
			return it == null ? null : it.getValue();
		}
		return null;
	}
	
	public static String getCommonProperty(String name) {
		Category ct = getCategory(Common.categoryName);
		if (ct != null) {
			Item it = ct.getItem(name);
			return it == null ? null : it.getValue();
		}
		return null;
	}
	
	public static String getRegistryProperty(String name) {
		Category ct = getCategory(Registry.categoryName);
		if (ct != null) {
			Item it = ct.getItem(name);
			return it == null ? null : it.getValue();
		}		
		return null;
	}
	
	public static Item getRegistryItem(String name) {
		Category ct = getCategory(Registry.categoryName);
		if (ct != null) {
			return ct.getItem(name);
		}		
		return null;
	}
	
	public static Item getCommonItem(String name){
		Category ct = getCategory(Common.categoryName);
		if (ct != null) {
			return ct.getItem(name);
		}		
		return null;
	}
}
