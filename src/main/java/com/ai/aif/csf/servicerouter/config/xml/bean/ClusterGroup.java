/*
 * Holds the apps of a Registry group and picks one for a service key. Apps are kept by name, with
 * a sorted name index for matching. makeUrl returns the URL of the first app found by a descending
 * prefix or regex match. build returns URLs for all apps.
 */
package com.ai.aif.csf.servicerouter.config.xml.bean;

import com.ai.aif.csf.servicerouter.constants.RouterConstants.CrossConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClusterGroup extends ConfigBase {
	public static final String S_PATH = "/Csf/Category/Item/Registry/center/cluster/group";
	
	private Map<String,GroupApp> apps = new HashMap<String,GroupApp>();
	private List<String> appsIndex = new ArrayList<String>();
	
	public void addApp(GroupApp app) {
		apps.put(app.getName(), app);
		appsIndex.add(app.getName());
		// The index is re-sorted on each add, so makeUrl can rely on ascending order. A repeated
		// name is indexed twice, but both entries resolve to the last app stored.
		Collections.sort(appsIndex);
	}
	
	public GroupApp getApp(String appName) {
		return apps.get(appName);
	}
	
	public List<String> makeUrl(String key,String path) {
		List<String> urls = new ArrayList<String>();
		// Names are scanned from highest to lowest, so a longer name that extends a shorter one is
		// tried first. With ["order", "order.query"] and key "order.query.x", index 1 matches. At
		// each index the prefix test and then the regex test run before moving down, so a regex
		// match at a higher index beats a prefix match lower down. When nothing matches, the list
		// is empty.
		for (int i=appsIndex.size()-1; i>-1; i--) {
			//从后往前依次匹配配置的APP，找到匹配的APP即结束
			if (key.startsWith(appsIndex.get(i))) {
				GroupApp app =  apps.get(appsIndex.get(i));
				urls.addAll(app.makeUrl(key, path));
				break;
			} else {
				//如果是正则表达式被匹配，则成立
				Pattern p = Pattern.compile(appsIndex.get(i));
				Matcher m = p.matcher(key);
				if (m.find()) {
					GroupApp app =  apps.get(appsIndex.get(i));
					urls.addAll(app.makeUrl(key, path));
					break;
				}
			}
		}
		return urls;
	}
	
	public Map<String,String> build(String path,boolean crossFlag) {
		Map<String,String> rtn = new HashMap<String,String>();
		Iterator<String> it = apps.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			GroupApp app = apps.get(key);
			String url = app.build(path);
			if (crossFlag) {
				// The cross parameter comes from CrossConstant and is added after the app's own
				// query parameters.
				url = url + CrossConstant.CROSS_ATTR+"="+CrossConstant.CROSS_FLAG+"&";
			}
			rtn.put(app.getName(), url);
		}
		
		return rtn;
	}
}
