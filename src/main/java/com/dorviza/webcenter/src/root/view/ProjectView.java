/*
 * Gathers a project and what the lists show beside it into one object filled through setters.
 * Besides plain getters and setters it offers three helpers. setProjectRelationShip copies the
 * child and parent lists, retrieveRoleAssignmentsFromMembersList rebuilds the role assignments for
 * this view's own project from mixed member lists, and a static helper pulls the projects out of a
 * list of views. The project must be set before role assignments are built, because its ID decides
 * which members count.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.bom.DeliverablesSummaryView;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.FolderUserPermission;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A project as the project lists show it: the project with its company, the current user's
 * permission, its manager (a user or a group) and the manager's location, salesperson, creator,
 * template, role assignments, folder permissions, related projects, deliverables and thumbnail.
 */
public class ProjectView extends BaseObject
{
	/**
	 * Starts as a new empty project rather than null; retrieveRoleAssignmentsFromMembersList reads
	 * its object ID.
	 */
	private Project _project = new Project();
	private Company _company = null;
	private Permission _projectPermission = null;
	private User _projectUserManager = null;
	private Group _projectGroupManager = null;
	/**
	 * Read through isPMGroup; nothing here keeps it in step with which of the user or group
	 * manager fields is set.
	 */
	private boolean _projectManagerIsGroup = false;
	private LocationView _projectUserManagerLocation = null;
	private User _projectSalesperson = null;
	private User _projectCreator = null;
	private User _projectCreatorDelegate = null;
	private Project _projectTemplate = null;
	/**
	 * Null until set or built by retrieveRoleAssignmentsFromMembersList; the parent and child
	 * project lists instead start as empty Vectors.
	 */
	private Vector<RoleAssignmentDataView> _roleAssignments = null;
	private Vector<FolderUserPermission> _folderPermissionList = null;
	private Vector<Project> _parentProjectList = new Vector<Project>();
	private Vector<Project> _childProjectList = new Vector<Project>();
	private Vector<DeliverablesSummaryView> _deliverablesSummaryViewList = null;
	private String _thumbnail_Url = "";

	public Project getProject()
	{
		return _project;
	}

	public void setProject(Project project)
	{
		_project = project;
	}

	public Company getCompany()
	{
		return _company;
	}

	public void setCompany(Company company)
	{
		_company = company;
	}

	public Permission getProjectPermission()
	{
		return _projectPermission;
	}

	public void setProjectPermission(Permission projectPermission)
	{
		_projectPermission = projectPermission;
	}

	public User getProjectUserManager()
	{
		return _projectUserManager;
	}

	public void setProjectUserManager(User projectUserManager)
	{
		_projectUserManager = projectUserManager;
	}

	public Group getProjectGroupManager()
	{
		return _projectGroupManager;
	}

	public void setProjectGroupManager(Group projectGroupManager)
	{
		_projectGroupManager = projectGroupManager;
	}

	public boolean isPMGroup()
	{
		return _projectManagerIsGroup;
	}

	public void setProjectManagerIsGroup(boolean projectManagerIsGroup)
	{
		_projectManagerIsGroup = projectManagerIsGroup;
	}

	public LocationView getProjectUserManagerLocation()
	{
		return _projectUserManagerLocation;
	}

	public void setProjectUserManagerLocation(LocationView projectUserManagerLocation)
	{
		_projectUserManagerLocation = projectUserManagerLocation;
	}

	public User getProjectSalesperson()
	{
		return _projectSalesperson;
	}

	public void setProjectSalesperson(User projectSalesperson)
	{
		_projectSalesperson = projectSalesperson;
	}

	public User getProjectCreator()
	{
		return _projectCreator;
	}

	public void setProjectCreator(User projectCreator)
	{
		_projectCreator = projectCreator;
	}

	public User getProjectCreatorDelegate()
	{
		return _projectCreatorDelegate;
	}

	public void setProjectCreatorDelegate(User projectCreatorDelegate)
	{
		_projectCreatorDelegate = projectCreatorDelegate;
	}

	public Project getProjectTemplate()
	{
		return _projectTemplate;
	}

	public void setProjectTemplate(Project projectTemplate)
	{
		_projectTemplate = projectTemplate;
	}

	public Vector<RoleAssignmentDataView> getRoleAssignments()
	{
		return _roleAssignments;
	}

	public void setRoleAssignments(Vector<RoleAssignmentDataView> roleAssignments)
	{
		_roleAssignments = roleAssignments;
	}

	public Vector<FolderUserPermission> getFolderPermissionList()
	{
		return _folderPermissionList;
	}

	public void setFolderPermissionList(Vector<FolderUserPermission> folderPermissionList)
	{
		_folderPermissionList = folderPermissionList;
	}

	public Vector<Project> getParentProjectList()
	{
		return _parentProjectList;
	}

	public void setParentProjectList(Vector<Project> parentProjectList)
	{
		_parentProjectList = parentProjectList;
	}

	public Vector<Project> getChildProjectList()
	{
		return _childProjectList;
	}

	public void setChildProjectList(Vector<Project> childProjectList)
	{
		_childProjectList = childProjectList;
	}

	public Vector<DeliverablesSummaryView> getDeliverablesSummaryViewList()
	{
		return _deliverablesSummaryViewList;
	}

	public void setDeliverablesSummaryViewList(Vector<DeliverablesSummaryView> deliverablesSummaryViewList)
	{
		_deliverablesSummaryViewList = deliverablesSummaryViewList;
	}

	public String getThumbnail_Url()
	{
		return _thumbnail_Url;
	}

	public void setThumbnail_Url(String thumbnail_Url)
	{
		_thumbnail_Url = thumbnail_Url;
	}

	/**
	 * Sets the child and parent projects; a null list leaves that side as it is.
	 */
	public void setProjectRelationShip(List<Project> childProjects, List<Project> parentProjects)
	{
		// Each non-null list is copied into a new Vector, so later changes to the caller's list
		// don't show here.
		if (childProjects != null)
			_childProjectList = new Vector<Project>(childProjects);
		if (parentProjects != null)
			_parentProjectList = new Vector<Project>(parentProjects);
	}

	/**
	 * Builds the role assignments of this view's project from role members of any projects: one
	 * per role, in the order the roles first appear, with the users and the groups (and their
	 * assignees) that hold it.
	 */
	public void retrieveRoleAssignmentsFromMembersList(Vector<ProjectUserMemberView> userMembers,
			Vector<ProjectGroupMemberView> groupMembers)
	{
		// If this ID is null, the first member with a role group makes equals throw
		// NullPointerException.
		String projectID = _project.getObjectID();
		// Keyed by role group object ID with insertion order kept, so each role appears once, at
		// the place it was first met, with roles first met among user members ahead of roles first
		// met among group members.
		Map<String, RoleAssignmentDataView> assignments = new LinkedHashMap<String, RoleAssignmentDataView>();
		if (userMembers != null) {
			for (ProjectUserMemberView member : userMembers) {
				// Members without a role, or belonging to another project, are skipped; for each
				// member that is kept, getUserView must be non-null.
				if (member.getRoleGroup() != null && projectID.equals(member.getProjectUserMember().getProjectID()))
					assignments.computeIfAbsent(member.getRoleGroup().getObjectID(),
							k -> new RoleAssignmentDataView(member.getRoleGroup(), _project))
							.addAssignedUser(member.getUserView().getUser());
			}
		}
		if (groupMembers != null) {
			for (ProjectGroupMemberView member : groupMembers) {
				// Example: user members (R1, u1), (R2, u2), (R1, u3) and group members (R2, g1
				// with assignee a1), (R3, g2) give the R1 entry u1 and u3, then the R2 entry u2
				// and g1 with a1, then the R3 entry g2. A role's first member supplies the Group
				// object used for that role.
				if (member.getRoleGroup() != null && projectID.equals(member.getProjectGroupMember().getProjectID()))
					assignments.computeIfAbsent(member.getRoleGroup().getObjectID(),
							k -> new RoleAssignmentDataView(member.getRoleGroup(), _project))
							.addAssignedGroup(member.getGroup(), member.getAssigneeUser());
			}
		}
		// Replaces any earlier assignments; with no qualifying members, or with both lists null,
		// the result is an empty Vector rather than null.
		_roleAssignments = new Vector<RoleAssignmentDataView>(assignments.values());
	}

	/**
	 * The projects of the views of list, in list order.
	 */
	public static Vector<Project> getProjectList(Vector<ProjectView> list)
	{
		Vector<Project> projects = new Vector<Project>();
		// list must be non-null; views whose project was set to null add null entries.
		for (ProjectView view : list)
			projects.add(view.getProject());
		return projects;
	}
}
