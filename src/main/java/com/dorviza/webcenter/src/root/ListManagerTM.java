/*
 * Remote contract for stored data lists, bound under the JNDI name below: lists are created,
 * deleted or emptied, found by criteria, ID or name, and their rows are read back as Properties,
 * either filtered or one at a time by index.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.list.data.ListSelection;
import com.dorviza.webcenter.list.data.web.ListLookupOptions;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Properties;
import java.util.Vector;

public interface ListManagerTM {
	
	public static final String JNDI_NAME = "webcenter/ejb/ListManagerTM";
	
	/**
	 * forceRefresh and createHeaders control creation, and projectId and docId are passed here as
	 * well as to both delete calls.
	 */
	public WcList createList(String userId, WcList list, boolean forceRefresh, boolean createHeaders, String projectId, String docId) throws WebCenterRemoteException;

	public boolean deleteList(String userId, WcList list, String projectId, String docId) throws WebCenterRemoteException;
	
	public boolean deleteDataInList(String userId, WcList list, String projectId, String docId) throws WebCenterRemoteException;

	public Vector<WcList> getLists(String userId, Vector<Criteria> filterCriteria) throws WebCenterRemoteException;
	
	public Vector<String> readInputDocProps(String userId, String docVersionID, String dataLocator) throws WebCenterRemoteException;

    public WcList getListByID(String userId, String listId) throws WebCenterRemoteException;

	public WcList getListByName(String userId, String listName) throws WebCenterRemoteException;

    /**
     * Returns a Pair of an Integer and the rows as Properties, filtered by the filter Properties
     * and an int filterType; the indexed form below returns one row at the given index instead.
     */
    public Pair<Integer, Vector<Properties>> getListData(String userId, String listId, Vector<String> columns, Vector<Properties> filters, int filterType)
	    throws WebCenterRemoteException;
    
	/**
	 * The rows of the named list that the options select: their columns, restrictions, order and
	 * maximum number of rows.
	 */
	public ListSelection getListData(String userId, String listName, ListLookupOptions options) throws WebCenterRemoteException;

	public boolean validateColumnExists(String sessionId, String listId, String columnName) throws WebCenterRemoteException;
	
	public Pair<Integer, Properties> getListDataIndexed(String userId, String listId, Vector<String> columns, Vector<Properties> filters, int filterType, int index)
	    throws WebCenterRemoteException;

}
