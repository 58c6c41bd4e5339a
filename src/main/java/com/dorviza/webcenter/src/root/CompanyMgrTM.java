/*
 * Declares list queries over companies and their users: totals, filtered lists with or without
 * locations, lookups by menu id or by a given set of company ids, and changes since a time.
 * Filters arrive as Vectors of Criteria, and several list methods take a flag for whether inactive
 * users are included. replaceCompanyMenuIDValues swaps an old menu id for a new one. Every method
 * takes the session id first and can throw WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface CompanyMgrTM {

	static final String JNDI_NAME = "webcenter/ejb/CompanyMgrTM";

	public int getTotalCompanies(String sessionId) throws WebCenterRemoteException;

	@SuppressWarnings("unchecked")
	public Vector<Company> getCompanies(String sessionId, Vector<Criteria> filterList, boolean includeInactiveUsers) throws WebCenterRemoteException;

	@SuppressWarnings("unchecked")
	public Vector<Company> getCompanyListWithLocations(String sessionId, Vector<Criteria> filterList) throws WebCenterRemoteException;

	/**
	 * getCompanyListWithLocationsByLegalName has three overloads, each adding one argument: first
	 * the inactive-user flag, then an int batch size.
	 */
	@SuppressWarnings("unchecked")
	public Vector<Company> getCompanyListWithLocationsByLegalName(String sessionId, Vector<Criteria> filterList) throws WebCenterRemoteException;

	@SuppressWarnings("unchecked")
	public Vector<Company> getCompanyListWithLocationsByLegalName(String sessionId, Vector<Criteria> filterList, boolean includeInactiveUsers) throws WebCenterRemoteException;

	@SuppressWarnings("unchecked")
	public Vector<Company> getCompanyListWithLocationsByLegalName(String sessionId, Vector<Criteria> filterList, boolean includeInactiveUsers, int batchSize) throws WebCenterRemoteException;

	@SuppressWarnings("unchecked")
	public Vector<User> getAssociatedUsersList(String sessionId, String companyId, Vector<Criteria> filterList, boolean includeInactiveUsers) throws WebCenterRemoteException;

	@SuppressWarnings("unchecked")
	public Vector<User> getUserCompanyAssociatedUsersList(String sessionId, Vector<Criteria> filterList, boolean includeInactiveUsers, boolean onlyOtherComp)
			throws WebCenterRemoteException;

	/**
	 * This method takes only the session id, so the company comes from the session rather than
	 * from an argument.
	 */
	public Company getUserCompanyWithLocations(String sessionId) throws WebCenterRemoteException;

	public Vector<String> findCompanyByMenuID(String sessionId, String menuID) throws WebCenterRemoteException;

	@SuppressWarnings("unchecked")
	public Vector<Company> loadSpecifiedCompanyList(String sessionId, Vector<String> vecCompanyIds) throws WebCenterRemoteException;

	public void replaceCompanyMenuIDValues(String sessionID, String oldID, String newID) throws WebCenterRemoteException;
	
	public Vector<Company> getCompanyListModifiedSince(String sessionID, long millis) throws WebCenterRemoteException;

}
