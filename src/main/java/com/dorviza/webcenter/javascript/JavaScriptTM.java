/*
 * Script management contract keyed by session key, with failures reported as
 * WebCenterRemoteException: getJavaScriptAPIJson returns JSON for an APIContext, and the other
 * readers return XML for all scripts, one script or a named set.
 */
package com.dorviza.webcenter.javascript;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;

public interface JavaScriptTM
{
	public static final String JNDI_NAME = "webcenter/ejb/JavaScriptTM";
	
	public String getJavaScriptAPIJson(String sessionKey, APIContext context) throws WebCenterRemoteException;
	public String getAllScriptsOverviewXml(String sessionKey) throws WebCenterRemoteException;
	public String getScriptXml(String sessionKey, String scriptName) throws WebCenterRemoteException;
	/**
	 * Batch form of getScriptXml, giving back one string for the whole collection of names.
	 */
	public String getScriptsXml(String sessionKey, Collection<String> scriptNames) throws WebCenterRemoteException;
	/**
	 * Returns nothing, so a rejected save surfaces only as the exception.
	 */
	public void saveScript(String sessionKey, String name, String script, String checkDigest, String options) throws WebCenterRemoteException;
	public void deleteJsAction(String sessionKey, String name) throws WebCenterRemoteException;
}
