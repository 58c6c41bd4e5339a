package com.dorviza.webcenter.search;

import com.dorviza.webcenter.src.root.view.ProjectView;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Project search results. The project view list starts empty, and the setter keeps the given
 * reference.
 */
public class ProjectSearchResultData extends BaseSearchResultData implements Serializable {
	
	/** serialVersionUID for this class. */
	private static final long serialVersionUID = -1484752441134757352L;
	
	/** Vector of project view. */
	Vector<ProjectView> projectViewList = new Vector<ProjectView>();
	
	/**
	 * setProjectViewList method sets the project view list.
	 * 
	 * @param projectViewList
	 */
	public void setProjectViewList(Vector<ProjectView> projectViewList) {
		this.projectViewList = projectViewList;
	}
	
	/**
	 * getProjectViewList method fetches it.
	 * 
	 * @return Vector
	 */
	public Vector<ProjectView> getProjectViewList() {
		return projectViewList ;
	}
	
	/**
	 * getProjectViewTable method, fetches project views keyed by project object ID.
	 * 
	 * @return Hashtable
	 */
	public Hashtable<String,ProjectView> getProjectViewTable() {
		
		// Keyed by project object ID, with the last view winning on duplicates. Each view needs a
		// project with a non-null object ID, since Hashtable rejects null keys.
		Hashtable<String,ProjectView> projectViewTable = new Hashtable<String,ProjectView>(projectViewList.size()); 
		
		for (ProjectView projectView: projectViewList) {
			projectViewTable.put(projectView.getProject().getObjectID(), projectView);
		}
		return projectViewTable;
	}

}
