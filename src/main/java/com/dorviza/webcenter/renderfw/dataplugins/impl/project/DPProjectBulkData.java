/*
 * Holds the project data loaded for one request, mostly in maps keyed by project id, and answers
 * permission questions from it. The view and edit checks read projectViews. The
 * noChangeInactiveProjectAttributes flag decides whether a project whose status is inactive or
 * missing counts as locked. The maps start empty, so a lookup for an id that was never loaded
 * returns null, and the checks turn that into false. projectViewList starts null, unlike the maps.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.project;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.AttributeCategoryInformation;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.renderfw.utils.ItemUidUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectCreationRolesSetup;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DPProjectBulkData extends DPBaseBulkData {
    

    Vector<String> creationIds = new Vector<String>();
    
    /**
     * take all project views corresponding to the items to load 
     */
    public Vector<ProjectView> projectViewList = null;
    /**
     * Looked up by plain project id. A forced read-only uid must be reduced to its id first, as
     * canViewProject does.
     */
    public Map<String, ProjectView> projectViews = new HashMap<String, ProjectView>();

    Map<String, Vector<Group>> manageableRoles = new HashMap<String, Vector<Group>>();
    
	/**
	 * records the value of setting 'noChangeInactiveProjectAttributes'
	 */
	public boolean noChangeInactiveProjectAttributes = true;
	Map<String, Boolean> roleToIsRestricted = new HashMap<String, Boolean>();
	boolean isSearchUserAdmin = false;
	Map<String, Boolean> isprojectStatusLockByProjectId = new HashMap<String, Boolean>();
    
    AttributeCategoryInformation attributeCategoriesInformation = new AttributeCategoryInformation();
    
    Map<String, Boolean> isAutoNamed = new HashMap<String, Boolean>();
    
    Map<String, List<Pair<String, String>>> projTasks = new HashMap<String, List<Pair<String, String>>>();    
    
    public Map<String, List<Pair<String, List<DocVersionPair>>>> projectDocsMap = new HashMap<String, List<Pair<String, List<DocVersionPair>>>>();
    
    
    /**
     *  List of folders associated with the project
     */
    public Map<String, List<Folder>> projectToFoldersMap = new HashMap<String, List<Folder>>(); 
    
	/**
	 * Tells whether the project may be viewed. A forced read-only project uid is
	 * first reduced to its plain project id.
	 */
	public boolean canViewProject(String projectid) {
	    // Without this reduction a forced read-only uid would miss in projectViews, and the method
	    // would deny viewing.
	    if (ItemUidUtils.isForcedReadOnlyProject(projectid)){
	        projectid = ItemUidUtils.extractId(projectid,"projectId");
	    }
	    ProjectView projectView = projectViews.get(projectid);
        // An unknown id has no view and yields false. Otherwise the VIEW position of the project
        // permission decides.
        return  projectView !=null && projectView.getProjectPermission().getValueByPosition(Permission.VIEW);
	}
	
	/**
	 * tells whether attributes of the project may be edited. 
	 * incorporated 'noChangeInactiveProjectAttributes'
	 */
	public boolean canEditProjectAttributes(String projectid){
		boolean result = false;
		// Only ids in the generated-id format are checked against a loaded view. Any other string
		// skips all checks and gets true.
		if ((IdGenerator.isIDFormat(projectid))){
			ProjectView projView = projectViews.get(projectid);
			if (projView!=null){
				Project project = projView.getProject();
				// Update permission is always required. With the flag at its default of true, the
				// status must also be present and active. For example, update=true with an
				// inactive status gives false, while the same project with the flag off gives
				// true.
				result = projView.getProjectPermission().isUpdate() && 
				(!noChangeInactiveProjectAttributes || (project.getProjectStatus()!=null && project.getProjectStatus().isIsActive()));
			}
		} else { // not an instance id: always editable
			result = true;
		}
		return result;
	}
	
	/**
	 * This is true only for an id-format id with a loaded view, while the flag is on and the
	 * status is null or inactive. Non-id strings and unloaded ids give false, so permission is not
	 * part of this answer.
	 */
	public boolean cannotEditProjectAttributesBecauseOfProjectStatus(String projectid){
		if ((IdGenerator.isIDFormat(projectid))){
			ProjectView projView = projectViews.get(projectid);
			if (projView!=null){
				Project project = projView.getProject();
				boolean result = noChangeInactiveProjectAttributes &&
				(project.getProjectStatus()==null || !project.getProjectStatus().isIsActive());	
				return result;
			}

		}
		return false;
	}
	
	public Map<String, Vector<ProjectCreationRolesSetup>> creationRolesSetupByProjectId = new HashMap<String, Vector<ProjectCreationRolesSetup>>();
	public Map<String, Map<String, String>> resolvedDefaultAssigneeGroupIdByProjectId = new HashMap<String, Map<String, String>>(); 
}
