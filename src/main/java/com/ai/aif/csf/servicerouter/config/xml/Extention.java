package com.ai.aif.csf.servicerouter.config.xml;

import com.ai.aif.csf.servicerouter.config.xml.bean.ConfigBase;

/**
 * An Extention element of an Item: its name and its property children.
 */
public class Extention extends ConfigBase {
}
