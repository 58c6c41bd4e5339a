/*
 * Declares the remote operations on a single category: saving it, finding it by id or name,
 * reading its modified timestamp, marking it deleted, and managing which attributes it links to.
 * Every method except the two Local ones takes a session id first. All of them declare
 * WebCenterRemoteException, so callers must handle that checked failure on each call. Attribute
 * lists come back either as a Vector or as a Hashtable keyed by String. AttributeCategory links
 * are saved through their own save overload.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

public interface CategoryTM {
	
	static final String JNDI_NAME = "webcenter/ejb/CategoryTM";
	
	public Category save(String sessionId, Category category) throws WebCenterRemoteException;
	
	public Category findById(String sessionId, String categoryId) throws WebCenterRemoteException;
	
	public Timestamp getModifiedTimeStamp(String sessionID, String categoryId) throws WebCenterRemoteException;
	
	public Category findByName(String sessionId, String name) throws WebCenterRemoteException;
	
	public void markAsDeleted(String sessionId, String categoryId) throws WebCenterRemoteException;
	
	public void markAsDeletedForce(String sessionId, String categoryId) throws WebCenterRemoteException; 
	
	/**
	 * addAttribute links one attribute at a time, while updateAttributes applies both an added and
	 * a removed id list in one call.
	 */
	public void addAttribute(String sessionId, String categoryId, String attributeId) throws WebCenterRemoteException;

	public void updateAttributes(String sessionId, String categoryId, Vector<String> addedAttributeIds, Vector<String> removedAttributeIds) throws WebCenterRemoteException;
	
	public Vector<Attribute> loadAttributeList(String sessionId, String categoryId) throws WebCenterRemoteException;
	
	public Category findByIdWithAttributes(String sessionId, String categoryId) throws WebCenterRemoteException;
	
	public Category findByIdWithAttributes(String sessionId, String categoryId, boolean includeInactive) throws WebCenterRemoteException;
	
	public Hashtable<String, Attribute> loadAttributeTable(String sessionId, String categoryId) throws WebCenterRemoteException;
	
	@SuppressWarnings("unchecked")
	public Vector<Attribute> loadAttributeList(String sessionId, String categoryId, Vector filterList) throws WebCenterRemoteException;
	
	public AttributeCategory save(String sessionId, AttributeCategory attributeCategory) throws WebCenterRemoteException;
	
	public Vector<Category> findByAttributeId(String sessionId,String attributeId) throws WebCenterRemoteException;

	/**
	 * findByIdLocal and loadAttributeListLocal take only an id and no session id, unlike every
	 * other method here.
	 */
	Category findByIdLocal(String id) throws WebCenterRemoteException;

	Vector<Attribute> loadAttributeListLocal(String id) throws WebCenterRemoteException;
}
