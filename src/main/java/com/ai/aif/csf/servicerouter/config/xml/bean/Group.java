/*
 * Holds apps by name with a sorted name index, picks the one app that serves a service key, and
 * maps every app to its URL. makeUrl walks names from last to first in sort order and takes the
 * first that is a prefix of the key or whose regex is found in it, so a longer name shadows a
 * shorter one it starts with: for key "orderQuery.get", "orderQuery" is tried before "order".
 */
package com.ai.aif.csf.servicerouter.config.xml.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Group extends ConfigBase {
    public final static String S_PATH = "/Csf/Category/Item/ClusterMapping/center/cluster/group";
    private Map<String, App> apps = new HashMap<String,App>();
    private List<String> appsIndex = new ArrayList<String>();
    
    

    public void addApp(App app){
        apps.put(app.getName(), app);
        appsIndex.add(app.getName());
        // Re-sorted after every add; a name added twice appears twice in the index while the map
        // keeps the latest app.
        Collections.sort(appsIndex);
    }
    
    public App getApp(String appName){
        return apps.get(appName);
    }
    
    public List<String> makeUrl(String key, String path, boolean crossFlag) {
        List<String> urls = new ArrayList<String>();
        for (int i = appsIndex.size() - 1; i > -1; i--) {
            if (key.startsWith(appsIndex.get(i))) {
                App app = apps.get(appsIndex.get(i));
                urls.addAll(app.makeUrl(key, path, crossFlag));
                break;
            }
            else {
                Pattern p = Pattern.compile(appsIndex.get(i));
                Matcher m = p.matcher(key);
                if (m.find()) {
                    App app = apps.get(appsIndex.get(i));
                    urls.addAll(app.makeUrl(key, path, crossFlag));
                    break;
                }
            }
        }
        
        // Empty when no app matches.
        return urls;
    }
    
    public Map<String, String> build(String path, boolean crossFlag) {
        Map<String, String> rtn = new HashMap<String, String>();
        for (Iterator<String> it = apps.keySet().iterator(); it.hasNext();) {
            String key = it.next();
            App app = apps.get(key);
            String url = app.build(path, crossFlag);
            rtn.put(app.name, url);
        }
        return rtn;
    }
}
