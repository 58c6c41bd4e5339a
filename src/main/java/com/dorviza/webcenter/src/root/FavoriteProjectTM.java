/*
 * Remote contract for single favorite-project records under the JNDI name below: save returns the
 * stored Project, removal only marks it deleted, and isProjectFavorite tests one project for one
 * user.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface FavoriteProjectTM {
	public static final String JNDI_NAME = "webcenter/ejb/FavoriteProjectTM";

	Project save(String userId, Project favProject) throws WebCenterRemoteException;
	
	Project findById(String userId, String id) throws WebCenterRemoteException;

	void markAsDeleted(String userId, String id) throws WebCenterRemoteException;
	
	boolean isProjectFavorite(String userId, String projectId) throws WebCenterRemoteException;


}
