package com.dorviza.webcenter.src.xml;

/**
 * Layout information of a task type: the page writes it through the writeLayoutInfo that all
 * BaseObjectXml writers share.
 */
public class WCTaskTypeLayoutXml extends BaseObjectXml {
}
