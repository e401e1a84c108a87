/*
 * Builds an in-memory configuration tree from the CSF XML file as a SAX handler. startElement
 * keeps a stack of slash-joined element paths and makes two passes. The first pass matches full
 * paths to build the Registry and ClusterMapping bean trees. The second pass matches bare tag
 * names to fill Category, Item and Extention. Text inside value and discription elements goes into
 * the current Item. Categories go into the static config map, which every handler instance shares,
 * so repeated parses add to and merge with earlier ones.
 */
package com.ai.aif.csf.servicerouter.config.xml;

import com.ai.aif.csf.servicerouter.config.xml.bean.App;
import com.ai.aif.csf.servicerouter.config.xml.bean.Center;
import com.ai.aif.csf.servicerouter.config.xml.bean.CenterCluster;
import com.ai.aif.csf.servicerouter.config.xml.bean.Client;
import com.ai.aif.csf.servicerouter.config.xml.bean.Cluster;
import com.ai.aif.csf.servicerouter.config.xml.bean.ClusterGroup;
import com.ai.aif.csf.servicerouter.config.xml.bean.ClusterMapping;
import com.ai.aif.csf.servicerouter.config.xml.bean.Group;
import com.ai.aif.csf.servicerouter.config.xml.bean.GroupApp;
import com.ai.aif.csf.servicerouter.config.xml.bean.Registry;
import com.ai.aif.csf.servicerouter.config.xml.bean.RegistryCenter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RouterConfigHandler extends DefaultHandler {
	private static transient Log LOG = LogFactory.getLog(RouterConfigHandler.class);
    private String preTag=null;
    private Item item=null;
    private Extention extention = null;
    private Category category=null;
    /**
     * Holds the full path of each open element. The empty string pushed by startDocument makes the
     * root path "/Csf", not "Csf".
     */
    private Stack<String> pathStack = new Stack<String>();
    private String curPath=null;
    private Registry registry;
    private RegistryCenter registryCenter;
    private CenterCluster centerCluster;
    private ClusterGroup clusterGroup;
    private GroupApp groupApp;
    private ClusterMapping cMapping;
    private Center center;
    private Cluster cluster;
    private Group group;
    private App app;
    private Client client;
    //定义key-value
    public static Map<String,Category> config = new HashMap<String,Category>();

    @Override
    public void startDocument() {
    	pathStack.push("");
    }
    
    @Override
    public void startElement(String uri,String localName,String qName, Attributes attributes) throws SAXException {
	    Map<String,String> attrs = buildAttr(attributes);
	    String parent = pathStack.peek();
	    // For example, a center element under ClusterMapping whose parent path is
	    // "/Csf/Category/Item/ClusterMapping" gets "/Csf/Category/Item/ClusterMapping/center".
	    curPath = parent + "/" +qName;
	    pathStack.push(curPath);
	    
	    // Each nested branch below uses the parent object created most recently by an enclosing
	    // branch. This is why the exact-path match matters: a child element is only handled when
	    // its parent element was opened just above it.
	    if ("/Csf/Category/Item/Registry".equals(curPath)) {
	    	//构建registry
	    	registry = new Registry();
	    	if(item != null){
	    		item.setRegistry(this.registry);
	    	}
	    } else if ("/Csf/Category/Item/Registry/center".equals(curPath)) {
	    	registryCenter = new RegistryCenter();
	    	registryCenter.setName(attrs.get("name"));
	    	registry.addCenter(registryCenter);
	    } else if ("/Csf/Category/Item/Registry/center/property".equals(curPath)) {
	    	registryCenter.addProperty(attrs.get("name"), attrs.get("value"));
	    } else if (CenterCluster.S_PATH.equals(curPath)) {
	    	centerCluster = new CenterCluster();
	    	centerCluster.setName(attrs.get("name"));
	    	centerCluster.setFlag(attrs.get("cross"));
	    	registryCenter.addCluster(centerCluster);
	    } else if (ClusterGroup.S_PATH.equals(curPath)) {
	    	clusterGroup = new ClusterGroup();
	    	clusterGroup.setName(attrs.get("name"));
	    	centerCluster.addGroup(clusterGroup);
	    } else if ("/Csf/Category/Item/Registry/center/cluster/group/app".equals(curPath)) {
	    	 groupApp = new GroupApp();
	    	 groupApp.setName(attrs.get("name"));
	    	 // The name attribute is removed, so every remaining attribute becomes an app
	    	 // property.
	    	 attrs.remove("name");
	    	 groupApp.addProperty(attrs);
	    	 clusterGroup.addApp(groupApp);
	    } else if ("/Csf/Category/Item/ClusterMapping".equals(curPath)) {
	    	cMapping = new ClusterMapping();
	    	if(item != null){
	    		item.setcMapping(this.cMapping);
	    	}
	    } else if (Center.S_PATH.equals(curPath)) {
	    	center = new Center();
	    	center.setName(attrs.get("name"));
	    	cMapping.addCenter(center);
	    } else if (Center.S_PROPERTY_PATH.equals(curPath)) {
	    	center.addProperty(attrs.get("name"), attrs.get("value"));
	    } else if (Cluster.S_PATH.equals(curPath)) {
	    	 cluster = new Cluster();
	    	 cluster.setName(attrs.get("name"));
	    	 cluster.setFlag(attrs.get(Cluster.CROSS_ATTR));
	    	 center.addCluster(cluster);
	    } else if (Client.S_PATH.equals(curPath)) {
	    	  client = new Client();
	    	  client.setName(attrs.get("name"));
	    	  cluster.addClient(client);    	 
	    } else if ("/Csf/Category/Item/ClusterMapping/center/cluster/group".equals(curPath)) {
     		 group = new Group();
     		 group.setName(attrs.get("name"));
     		 cluster.addGroup(group);    	 
	    } else if (App.S_PATH.equals(curPath)) {
	    	 app = new App();
	    	 app.setName(attrs.get("name"));
	    	 attrs.remove("name");
	    	 app.addProperty(attrs);
	    	 group.addApp(app);
	    }
	    
		// This second dispatch is by bare tag name at any depth. So a "property" element anywhere
		// inside an Extention goes to that Extention.
		this.preTag = qName;
        // A Category is only looked up or created when its name attribute is non-empty. Otherwise
        // the previous category stays current.
        if ("Category".equals(qName)) { //和常量相同
            String cataName = attrs.get("name");
            if (StringUtils.isNotEmpty(cataName)) {
                category = config.get(cataName);
                if(category==null){
                    category=new Category();
                    config.put(cataName,category);
                }
            }
        }else if("Item".equals(qName)){
             // Every Item element gets a fresh object. Registry, ClusterMapping and text content
             // attach to this latest item.
             item =new Item();
             item.setName(attrs.get("name"));
             if(category != null){
                 category.addItem(item);
             }
        }else if("Extention".equals(qName)){
        	extention = new Extention();
        	extention.setName(attrs.get("name"));
        	if(item != null) {
        		item.addExtention(extention);
        	}
        }else if("property".equals(qName)){
        	if(extention != null) {
        		extention.addProperty(attrs.get("name"),attrs.get("value"));
        	}
        }
    }

    /**
     * Trims attribute names and values and skips names that are empty or null. A null value is
     * stored as null. If a name repeats after trimming, the last value wins.
     */
    private Map<String,String> buildAttr(Attributes attributes){
        Map<String,String> attr = new HashMap<String,String>();
        if(attributes !=null){
            for(int i = 0,len = attributes.getLength();i<len;i++){
                String attrName =attributes.getQName(i);
                String attrValue = attributes.getValue(i);
                if (StringUtils.isNotEmpty(attrName)) {
                    attr.put(attrName.trim(),attrValue==null?null:attrValue.trim());
                }
            }

        }
        return attr;
    }
    
    @Override
    public void characters(char[] ch, int start,int length) throws SAXException {
       // SAX may deliver one text node in several chunks. The chunks are concatenated, and
       // endElement trims the whole text.
       if(preTag!=null){
            // Text is only captured while preTag is set. Any end tag clears it, so whitespace
            // between elements is dropped.
            String content =new String(ch,start,length);
            if("value".equals(preTag)){
                String existValue = item.getValue();
                if(StringUtils.isNotEmpty(existValue)){
                	item.setValue(existValue+content);
                } else {
                	item.setValue(content);
                }
            }else if("discription".equals(preTag)){
            	// defaultString turns a null description into "", so the first chunk is not
            	// prefixed with "null".
            	item.setDesc(StringUtils.defaultString(item.getDesc()) + content);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException{
       // This tests the tag stored by startElement, not qName. So the trim runs when a value or
       // discription element closes with no child element opened inside it.
       if("value".equals(preTag)){
           item.setValue(StringUtils.trim(item.getValue()));
       }else if("discription".equals(preTag)){
           item.setDesc(StringUtils.trim(item.getDesc()));
       }else if("Extention".equals(qName)){
           extention = null;
       }
       // Cleared so that text after this end tag is not added to any field.
       this.preTag=null;
       // Keeps pathStack in step with startElement. Each start push is matched by exactly one pop
       // here.
       pathStack.pop();
    }
    @Override
    public void endDocument() throws SAXException{
        if(LOG.isDebugEnabled()){
        	LOG.debug("the serviceRouter's config is:#################");
            //只是打印key-value
            Category ct = config.get("server");
            if(ct != null){
            	Map<String,Item> items = ct.getItems();
            	Iterator<String> it = items.keySet().iterator();
            	while(it.hasNext()){
            		String key = it.next();
            		LOG.debug(items.get(key));
            	}
            }
        }
    }

	
}
