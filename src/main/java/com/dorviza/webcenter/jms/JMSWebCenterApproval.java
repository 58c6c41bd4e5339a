/*
 * Sends an XML document string to a destination and host and returns an int; the second overload
 * adds a type string.
 */
package com.dorviza.webcenter.jms;

public interface JMSWebCenterApproval 
{
	public static final String JNDI_NAME = "webcenter/ejb/JMSWebCenterApproval";
	
	//send a message
	public int sendMessage(String destination, String hostname, String xmlDoc);
	public int sendMessage(String destination, String hostname, String xmlDoc, String type);
}
