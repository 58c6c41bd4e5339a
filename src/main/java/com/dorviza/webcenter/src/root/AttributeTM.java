package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.Vector;

/**
 * Interface to handle access to PrjAttribute and PrjLookup objects
 */

public interface AttributeTM {

    public static final String JNDI_NAME = "webcenter/ejb/AttributeTM";

    public Attribute save(String sessionID, Attribute prjAttribute) throws WebCenterRemoteException;

    /**
     * Saves a new attribute, or the changed fields of the stored one that a place holder (an
     * attribute with only its ID and the fields of the edit form) carries. A non-null makeTaskSpec
     * makes the attribute a task specification too, or no longer one.
     */
    public Attribute save(String sessionID, Attribute prjAttribute, HistoryVersionComment comment, Boolean makeTaskSpec) throws WebCenterRemoteException;

    public Attribute findById(String sessionID, String prjAttributeId) throws WebCenterRemoteException;

    /**
     * Takes a Vector of ids, whereas findByNames accepts any Collection.
     */
    public Vector<Attribute> findByIds (String sessionID, Vector<String> ids) throws WebCenterRemoteException;

    /**
     * Takes a userId besides the session, unlike findById.
     */
    public Attribute findByName(String sessionID, String userId, String prjAttributeName)throws WebCenterRemoteException;

    public Vector<Attribute> findByNames(String sessionID, Collection<String> attributeNames) throws WebCenterRemoteException;

    public void markAsDeleted(String sessionID, String prjAttributeIdToDel) throws WebCenterRemoteException;

    /**
     * Takes the same id as both delete methods, so callers can test it before choosing between
     * markAsDeleted and markAsDeletedForce.
     */
    public boolean isInUseAsTaskSpecification(String sessionID, String prjAttributeIdToDel) throws WebCenterRemoteException;

    public void markAsDeletedForce(String sessionID, String prjAttributeIdToDel) throws WebCenterRemoteException;

    Attribute findByIdLocal(String objectId) throws WebCenterRemoteException;
}
