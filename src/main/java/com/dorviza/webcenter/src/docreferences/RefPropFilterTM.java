/*
 * Declares calculation of reference property filters, each a map from a key to a pair of a string
 * and a string list, computed by project and document version. Session-based variants sit beside
 * Local variants that take no session id.
 */
package com.dorviza.webcenter.src.docreferences;

import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Map;

public interface RefPropFilterTM {

	public final static String JNDI_NAME = "RefPropFilterTM";

	public Map<String, Pair<String, List<String>>>  calcRefPropFilter(String sessionId, String projectID, String docVersionID) throws WebCenterRemoteException;

	public Map<String, Pair<String, List<String>>> calcRefPropFiltersWithProj(String pSessionId,
			String pDocVersionId) throws WebCenterRemoteException;

	public Map<String, Pair<String, List<String>>> calcRefPropFiltersWithProjLocal(String projectID) throws WebCenterRemoteException;

	public Map<String, Pair<String, List<String>>> calcRefPropFilterLocal(String projectID, String docVersionID) throws WebCenterRemoteException;

}
