/*
 * Remote contract for a user's favorite projects, bound under the JNDI name below: project IDs are
 * added or removed in bulk, and favorites are listed a page at a time, with a count over the same
 * user and criteria for paging.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface FavoriteProjectMgrTM {
	
	public static final String JNDI_NAME = "webcenter/ejb/FavoriteProjectMgrTM";
	
	void addProjectsToFavorites(String userId, Vector<String> newFavoriteProject) throws WebCenterRemoteException;
	
	void remProjectsFromFavorites(String userId, Vector<String> favoriteProjectsToBeRemoved) throws WebCenterRemoteException;

	Vector<ProjectView> loadFavoriteViewListByPage(String userId, Vector<Criteria> criteria, int pageSize, int sortDir,	int sort) throws WebCenterRemoteException;

	long getTotalFavoriteProjects(String userId, Vector<Criteria> criteria)	throws WebCenterRemoteException;
}
