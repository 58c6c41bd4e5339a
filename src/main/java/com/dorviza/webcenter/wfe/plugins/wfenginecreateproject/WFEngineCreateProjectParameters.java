/*
 * Gathers the settings for creating or updating a project from a workflow task and resolves two of
 * them against the loaded project. The constructor reads each parameter once and substitutes the
 * company's legal name when the customer is the company placeholder. It then calls
 * resolveProjectManager, which turns the raw manager parameter into a ProjectManager according to
 * its placeholder type: the loaded project's manager, the sole holder of a project role, a group
 * or user by ID, or a fully resolved plain name. Failures surface as
 * WFEngineNodeExecutionException with an error key.
 */
package com.dorviza.webcenter.wfe.plugins.wfenginecreateproject;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.ProjectGroupMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectUserMemberMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.Vector;

class WFEngineCreateProjectParameters {
    public boolean updateProject;
    public String projectName;
    public String projectNameSuffix;
    public String templateName;
    public String projectDueDate;
    public String projectDescription;
    public String projectStatusIDOrName;
    public String customerName;
    public String location;
    public ProjectManager projectManager;
    boolean isChildProject;

    public WFEngineCreateProjectParameters(final WF_TTaskExecution task, final WFEngineCreateProject wfEngineCreateProject,
                                           final ProjectView loadedProjectView) throws Exception {

        this.projectName = (String) wfEngineCreateProject.getParameter(task, WFEngineCreateProjectConstants.PROJECTNAME);
        // Both flags use Boolean.parseBoolean, so only a case-insensitive "true" sets them, and
        // null or empty gives false.
        this.updateProject = Boolean.parseBoolean((String) wfEngineCreateProject.getParameter(task, WFEngineCreateProjectConstants.PROJECTUPDATE));
        this.isChildProject = Boolean.parseBoolean((String) wfEngineCreateProject.getParameter(task, WFEngineCreateProjectConstants.PROJECTISCHILD));

        this.projectNameSuffix = (String) wfEngineCreateProject.getParameter(task, WFEngineCreateProjectConstants.PROJECTNAMESUFFIX);
        this.templateName = (String) wfEngineCreateProject.getParameter(task, WFEngineCreateProjectConstants.TEMPLATE);
        this.projectDueDate = (String) wfEngineCreateProject.getParameter(task, WFEngineCreateProjectConstants.PROJECTDUEDATE);
        this.projectDescription = (String) wfEngineCreateProject.getParameter(task, WFEngineCreateProjectConstants.PROJECTDESCRIPTION);
        this.projectStatusIDOrName = (String) wfEngineCreateProject.getParameter(task, WFEngineCreateProjectConstants.PROJECTSTATUS);

        // The raw value is checked before resolution because the "<compname/>" placeholder must be
        // recognised as written; equals is called on it, so it must be non-null.
        String customerRaw = wfEngineCreateProject.getRawParameter(task, WFEngineCreateProjectConstants.CUSTOMER);
        this.customerName = null;
        // For the placeholder, the customer becomes the loaded project's company legal name, or
        // stays null when the project has no company; loadedProjectView must be non-null on this
        // path.
        if (customerRaw.equals("<compname/>")) {
            if (loadedProjectView.getCompany() != null) {
                this.customerName = loadedProjectView.getCompany().getLegalName();
            }
        } else {
            this.customerName = (String) wfEngineCreateProject.getParameter(task, WFEngineCreateProjectConstants.CUSTOMER);
        }

        this.location = (String) wfEngineCreateProject.getParameter(task, WFEngineCreateProjectConstants.LOCATION);
        this.projectManager = resolveProjectManager(task, loadedProjectView, wfEngineCreateProject);

    }

    /**
     * Returns null when StringUtils.checkForValue rejects the raw parameter, which leaves the
     * project without a manager. Otherwise the first matching prefix decides the source, and any
     * lookup that finds nothing throws rather than returning a partly filled ProjectManager.
     */
    private ProjectManager resolveProjectManager(final WF_TTaskExecution task, final ProjectView project,
                                                 final WFEngineCreateProject wfEngineCreateProject) throws Exception {
        String rawProjectManager = wfEngineCreateProject.getRawParameter(task, WFEngineCreateProjectConstants.PROJECTMANAGER);
        ProjectManager projectManager = null;
        final AppContext webcenterContext = wfEngineCreateProject.getWebCenterContext();

        if (StringUtils.checkForValue(rawProjectManager)) {
            projectManager = new ProjectManager();

            // Copies the manager of the loaded project and keeps its kind: a group manager stays a
            // group, and otherwise the user manager is used.
            if (rawProjectManager.startsWith("<projmanager")) {
                if (project.isPMGroup()) {
                    projectManager.setGroup(project.getProjectGroupManager());
                }
                else {
                    projectManager.setUser(project.getProjectUserManager());
                }
            }
            else if (rawProjectManager.startsWith("<role.")) {
                // The role ID is the stripped smart name minus its "role." prefix; for instance,
                // if stripping gives "role.42", roleID is "42".
                String roleID = wfEngineCreateProject.stripTokensFromSmartName(rawProjectManager).substring("role.".length());
                ProjectGroupMemberMgrDB projectGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
                Vector<String> groupIDsWithUAIdsList = new Vector<String>();
                projectGroupMemberMgrDB.getProjectGroupIDsAssignedToRole(webcenterContext, project.getProject().getObjectID(),
                        roleID, groupIDsWithUAIdsList);

                ProjectUserMemberMgrDB projectUserMemberMgrDB = new ProjectUserMemberMgrDB();
                Vector<String> userIDsAssignedToRole = new Vector<String>();
                projectUserMemberMgrDB.getProjectUserIDsAssignedToRole(webcenterContext, project.getProject().getObjectID(),
                        roleID, userIDsAssignedToRole, false);

                // Groups and users holding the role are counted together, and exactly one holder
                // is required: zero gives roleAssignmentNotFound, and two or more (say one group
                // plus one user) gives notUniqueRole.
                if (groupIDsWithUAIdsList.size() + userIDsAssignedToRole.size() == 0) {
                    throw new WFEngineNodeExecutionException("wferror.roleAssignmentNotFound"); // throw an exception if not found
                } else if (groupIDsWithUAIdsList.size() + userIDsAssignedToRole.size() == 1) {
                    // With a total of one, a single group ID means the holder is a group;
                    // otherwise the user list holds the one ID.
                    if (groupIDsWithUAIdsList.size() == 1) {
                        String groupID = groupIDsWithUAIdsList.elementAt(0);
                        GroupDB groupDB = new GroupDB();
                        Group group = new Group();
                        // load reports success through its boolean and fills the Group it is
                        // passed; false means no group with that ID was found.
                        if (!groupDB.load(webcenterContext, groupID, group)) {
                            throw new WFEngineNodeExecutionException("wferror.projectManagerNotFound");
                        }
                        projectManager.setGroup(group);
                    } else {
                        String userID = userIDsAssignedToRole.elementAt(0);
                        UserDB userDB = new UserDB();
                        User user = new User();
                        if (!userDB.load(webcenterContext, userID, user)) {
                            throw new WFEngineNodeExecutionException("wferror.projectManagerNotFound");
                        }
                        projectManager.setUser(user);
                    }

                } else
                    throw new WFEngineNodeExecutionException("wferror.notUniqueRole"); // throw an exception if more than one group or user has the role
            }
            else if (rawProjectManager.startsWith("<grp.")) {
                // The prefix is stripped the same way as in the role case, so "grp.7" gives group
                // ID "7".
                String groupID = wfEngineCreateProject.stripTokensFromSmartName(rawProjectManager).substring("grp.".length());
                GroupDB groupDB = new GroupDB();
                Group group = new Group();
                if (!groupDB.load(webcenterContext, groupID, group)) {
                    throw new WFEngineNodeExecutionException("wferror.projectManagerNotFound");
                }
                projectManager.setGroup(group);
            }
            else if (rawProjectManager.startsWith("<usr.")) {
                String userID = wfEngineCreateProject.stripTokensFromSmartName(rawProjectManager).substring("usr.".length());
                UserDB userDB = new UserDB();
                User user = new User();
                if (!userDB.load(webcenterContext, userID, user)) {
                    throw new WFEngineNodeExecutionException("wferror.projectManagerNotFound");
                }
                projectManager.setUser(user);
            }
            else {
                // Any other value is taken as a name: the resolved parameter must be non-empty and
                // have no unresolved template names left. It is then stored as a name only, so
                // getId later returns null.
                String projectManagerName = (String) wfEngineCreateProject.getParameter(task, WFEngineCreateProjectConstants.PROJECTMANAGER);
                if (!StringUtils.checkForValue(projectManagerName))
                    throw new WFEngineNodeExecutionException("wferror.projectManagerNotFound");
                if (!T_TName.IsFullyResolved(projectManagerName))
                    throw new WFEngineNodeExecutionException("wferror.projectManagerNotFound");

                projectManager.setName(projectManagerName);
            }
        }

        return projectManager;
    }
}
