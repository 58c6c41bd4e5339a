/*
 * Declares tree-shaped reads and edits of characteristics: whole trees, a node, one level, the
 * root level, a branch, parents and linked projects, plus add, update and delete. Many reads take
 * a raw Vector filter list. Several results are raw Vectors, so callers cast the elements
 * themselves. addCharacteristic places the new node under a parent id, while update and delete act
 * on an existing node. Each method takes the session id first and can throw
 * WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface CharacteristicMgrTM {

	static final String JNDI_NAME = "webcenter/ejb/CharacteristicMgrTM";

	@SuppressWarnings("unchecked")
	public Vector<Characteristic> loadTree(String sessionId, Vector filterList) throws WebCenterRemoteException;

	public Vector<Characteristic> loadTreeModifiedSince(String sessionID, long millis)
			throws WebCenterRemoteException;

	/**
	 * This method takes a Vector of characteristics and returns one, so callers should use the
	 * returned Vector rather than assume the argument was changed in place.
	 */
	public Vector<Characteristic> resolveAndSetCharacteristicFullPath(String sessionID, Vector<Characteristic> vect)
			throws WebCenterRemoteException;

	public Characteristic findById(String sessionId, String characteristicId) throws WebCenterRemoteException;

	@SuppressWarnings("unchecked")
	public Characteristic loadNode(String sessionId, String characteristicId, Vector filterList)
			throws WebCenterRemoteException;

	@SuppressWarnings("unchecked")
	public Vector loadLevel(String sessionId, String characteristicId, Vector filterList) throws WebCenterRemoteException;

	@SuppressWarnings("unchecked")
	public Vector loadRootLevel(String sessionId, Vector filterList)
			throws WebCenterRemoteException;

	@SuppressWarnings("unchecked")
	public Vector loadBranch(String sessionId, String characteristicId, Vector filterList) throws WebCenterRemoteException;

	@SuppressWarnings("unchecked")
	public Vector loadParents(String sessionId, String characteristicId, Vector filterList) throws WebCenterRemoteException;

	public Vector loadProjects(String sessionId, String characteristicId) throws WebCenterRemoteException;

	/**
	 * loadProjects has a two-argument form and this form, which adds a filter list and a template
	 * flag.
	 */
	@SuppressWarnings("unchecked")
	public Vector loadProjects(String sessionId, String characteristicId, Vector filterList, boolean templateFlag)
			throws WebCenterRemoteException;

	public Characteristic addCharacteristic(String sessionId, String parentCharacteristicId, Characteristic characteristic) throws WebCenterRemoteException;

	public Characteristic updateCharacteristic(String sessionId, Characteristic characteristic) throws WebCenterRemoteException;

	public void deleteCharacteristic(String sessionId, String characteristicId) throws WebCenterRemoteException;

	/** The characteristic with its readable full path URL-encoded, or null when there is none. */
	public Characteristic loadWithEncodedReadablePathById(String sessionId, String characteristicId) throws WebCenterRemoteException;
}
