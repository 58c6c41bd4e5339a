/*
 * Contract for loading, checking, saving, updating, deleting and blocking users held as
 * JMSBaseObject. Session-keyed methods sit beside overloads without a session key: loadJMSUsers()
 * and loadJMSUser(String).
 */
package com.dorviza.webcenter.jms;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface JMSUserManager {
	public static final String JNDI_NAME = "webcenter/ejb/JMSUserManager";

	Vector<JMSBaseObject> loadJMSUsers(String sessionkey, String filter)throws WebCenterRemoteException;
	JMSBaseObject loadJMSUser(String sessionKey, String folderKey, String currentUserName) throws WebCenterRemoteException;
	/**
	 * Takes only the object, with no session key, unlike save and Update.
	 */
	boolean CheckJMSUser(JMSBaseObject obj)throws WebCenterRemoteException;
	JMSBaseObject save(String sessionKey,JMSBaseObject obj) throws WebCenterRemoteException;
	JMSBaseObject Update(String sessionKey, JMSBaseObject obj) throws WebCenterRemoteException;
	void DeleteJMSUser(String sessionkey, String name)throws WebCenterRemoteException;
	/**
	 * Takes no argument and answers with a boolean.
	 */
	boolean isOutOfLANAllowed()throws WebCenterRemoteException;
	Vector<JMSBaseObject> loadJMSUsers() throws WebCenterRemoteException;
	JMSBaseObject loadJMSUser(String JMSUser) throws WebCenterRemoteException;
	void blockUser(String JMSUser) throws WebCenterRemoteException;
	
}
