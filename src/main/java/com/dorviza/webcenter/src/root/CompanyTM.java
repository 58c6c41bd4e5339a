/*
 * Declares the operations on a single company: saving, lookups by id, name or legal name,
 * deletion, loading its locations and templates, and merging companies into one. All methods
 * except findByIdLocal take the session id first.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Vector;

public interface CompanyTM {
	static final String JNDI_NAME = "webcenter/ejb/CompanyTM";

	public Company save(String sessionId, Company company) throws WebCenterRemoteException;

	public Company findById(String sessionId, String id) throws WebCenterRemoteException;

	public Company findByIdLocal(String id) throws WebCenterRemoteException;

	public Company findByName(String sessionId, String name) throws WebCenterRemoteException;

	public Company findByLegalName(String sessionId, String legalName) throws WebCenterRemoteException;

	/**
	 * Unlike every other method here, this one declares no throws clause.
	 */
	@SuppressWarnings("unchecked")
	public Vector<Company> findCompaniesByLegalName(String sessionId, String legalNameSearchString);

	public void markAsDeleted(String sessionId, String id) throws WebCenterRemoteException;

	@SuppressWarnings("unchecked")
	public Vector<Location> loadLocations(String sessionId, String companyId) throws WebCenterRemoteException;

	@SuppressWarnings("unchecked")
	public Vector<Location> loadLocations(String sessionId, String companyId, Vector<Criteria> filterList, boolean includeInactiveUsers) throws WebCenterRemoteException;

	@SuppressWarnings("unchecked")
	public Vector loadTemplates(String sessionId, String companyId) throws WebCenterRemoteException;

	/**
	 * mergeCompanies takes one target company id and a list of source company ids.
	 */
	public void mergeCompanies(String sessionId, String companyIdTo, List<String> fromCompanyList) throws WebCenterRemoteException;

}
