/*
 * Creates or updates one project per iteration value by posting form fields to a CreateProject.jsp
 * endpoint, on either the current server (through its loopback URL and the workflow login) or a
 * remote server with its own credentials. It can then copy or move documents into the resulting
 * project, and it submits a project-created event for it. Execute reads the iterate setting once;
 * in each pass it sets the "iterator" smart name and reads the node parameters. It then resolves
 * the project manager and attribute list, calls updateProject, and hands the returned project ID
 * to the document helpers and logProjectCreationInProjectHistory. The menu, default-value and type
 * methods describe the node's parameter editor, and their arrays are matched by position per menu.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_EIncompatibleTypeException;
import com.barco.bg.core.server.templatenames.T_ENoSuchKeyException;
import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.AdvancedConnectLicenseCache;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByWFEvent;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectGroupMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectUserMemberMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.MultiPartFormOutputStream;
import com.dorviza.webcenter.src.xml.DocumentReferenceAttributeViewXml;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineCustomSmartnameWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.webcenter.wfe.util.WFEngineHTTPUtl;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import org.jboss.security.Base64Encoder;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Task executer of type "createProject". All of its own fields are static constants, so per-run
 * data lives in local variables and in the T_TName shared with the base class.
 */
public class WFEngineCreateProject extends WFEngineAbstractTaskExecuter {

    /**
     * Fallback cap on projects created by one execution, used when the profile option
     * WF_MAX_PROJECTS_CREATED is not set; with it, an iteration over 150 values fails before the
     * first project is made.
     */
    private static final int WF_MAX_PROJECTS_CREATED_DEFAULT = 100;
    /**
     * These keys serve both as getParameter lookup names and as editor labels. The *MENU keys name
     * menus. Pairs such as ITERATE/ITERATENOT are radio option values that Execute compares with
     * equals.
     */
    private static final String PROJECTMENU = "createProject.menuProject";
    private static final String PROJECTNAME = "createProject.projectName";
    private static final String PROJECTUPDATE = "createProject.projectUpdate";
    private static final String PROJECTISCHILD = "createProject.projectIsChild";
    private static final String PROJECTNAMESUFFIX = "createProject.projectNameSuffix";
    private static final String TEMPLATE = "createProject.template";
    private static final String PROJECTMANAGER = "createProject.projectManager";
    private static final String PROJECTDUEDATE = "createProject.projectDueDate";
    private static final String PROJECTDESCRIPTION = "createProject.projectDescription";
    private static final String PROJECTSTATUS = "createProject.projectStatus";
    private static final String CUSTOMER = "createProject.customer";
    private static final String LOCATION = "createProject.location";
    /**
     * COPYDOCUMENTSORNOT holds one of COPYDOCUMENTS, COPYDOCUMENTSMOVE or COPYDOCUMENTSNOT; any
     * other value makes Execute skip both document branches.
     */
    private static final String COPYDOCUMENTSMENU = "createProject.menuDocuments";
    private static final String COPYDOCUMENTSORNOT = "createProject.copyDocumentsOrNot";
    private static final String COPYDOCUMENTS = "createProject.copyDocuments";
    private static final String COPYDOCUMENTSMOVE = "createProject.copyDocumentsMove";
    private static final String COPYDOCUMENTSNOT = "createProject.copyDocumentsNot";
    private static final String COPYDOCUMENTSASLINK = "createProject.copyDocumentsAsLink";
    private static final String COPYDOCUMENTSASNEWVERSIONIFEXISTS = "createProject.copyDocumentsAsNewVersionIfExists";
    private static final String COPYDOCUMENTSASNEWREVISIONIFEXISTS = "createProject.copyDocumentsAsNewRevisionIfExists";
    private static final String COPYANNOTATIONS = "createProject.copyAnnotations";
    private static final String COPYDOCUMENTSFOLDER = "createProject.copyDocumentsfolder";
    private static final String COPYDOCUMENTSMOVEFOLDER = "createProject.copyDocumentsMovefolder";
    /**
     * ITERATEORNOT is ITERATE or ITERATENOT; only ITERATE makes Execute read ITERATEATTRIBUTE.
     */
    private static final String ITERATEMENU = "createProject.menuIterate";
    private static final String ITERATEORNOT = "createProject.iterateOrNot";
    private static final String ITERATE = "createProject.iterate";
    private static final String ITERATENOT = "createProject.iterateNot";
    private static final String ITERATEATTRIBUTE = "createProject.iterateAttribute";
    private static final String SETPROJECTATTRIBUTEMENU = "createProject.menuSetProjectAttributes";
    private static final String MULTIPROJECTATTRIBUTES = "createProject.multiProjectAttributes";
    private static final String WEBCENTERMENU = "createProject.menuWebCenter";
    /**
     * Execute treats any value other than WEBCENTERCURRENT as the remote case, which then needs
     * the URL, user name and password keys below.
     */
    private static final String WEBCENTERCURRENTORNOT = "createProject.webcenterCurrentOrNot";
    private static final String WEBCENTERCURRENT = "createProject.webcenterCurrent";
    private static final String WEBCENTEROTHER = "createProject.webcenterOther";
    private static final String WEBCENTERURL = "createProject.webcenterURL";
    private static final String WEBCENTERUSERNAME = "createProject.webcenterUserName";
    /**
     * During parameter checking, checkParameterStringValue stores an empty string for this key
     * instead of the entered value.
     */
    private static final String WEBCENTERPASSWORD = "createProject.webcenterPassword";

    /**
     * Validates the iteration size, then loops once per iterator value; each pass resolves
     * parameters, creates or updates one project, handles its documents and submits one event. A
     * failure in any pass throws, and projects made in earlier passes are left in place.
     */
    @Override
    public void Execute(WF_TTaskExecution oTaskExecution) throws Exception {

        // Shared smart-name table; the "iterator" value set here is what later parameter reads in
        // the same pass resolve against.
        T_TName oTName = getTName();

        // Check if we need to iterate
        String iterate = (String) getParameter(oTaskExecution, ITERATEORNOT);
        // Both stay null unless iteration is chosen. A null attValueDocMap is passed on unchanged
        // to the document helpers.
        String[] aIterator = null;
        Map<String, Set<String>> attValueDocMap = null;
        if (iterate.equals(ITERATE)) {
            Pair<String[], Map<String, Set<String>>> result = getIterateAttributeValues(oTaskExecution, ITERATEATTRIBUTE);
            aIterator = result.getLeft();
            attValueDocMap = result.getRight();
        }
        // Also covers getIterateAttributeValues giving no array. The single empty string runs the
        // loop once with the iterator smart name set to "".
        if (aIterator == null) {
            // if iterator is null, we need to have at least one element for the loop to be executed
            aIterator = new String[1];
            aIterator[0] = "";
        }

        int maxNumberOfProjectsCreated = getMaxNumberOfProjectsCreated();
        // Checked before the loop so an oversized iteration creates no project at all; with the
        // default cap, 101 values throw and 100 pass.
        if (aIterator.length > maxNumberOfProjectsCreated) {
            sLogger.log(Level.WARNING, "Workflow prevented to create " + aIterator.length + " projects at once because it exceeded the limit of " + maxNumberOfProjectsCreated);
            throw new WFEngineNodeExecutionException("wferror.maxProjectsCreatedExceeded");
        }

        // Defined once before the loop because SetValue inside the loop only assigns a value.
        if (!oTName.IsDefined("iterator"))
            oTName.Define("iterator", T_TName.sName, T_TName.sTable);

        // The current project is loaded once as the parent view; it is later read for the
        // "<compname/>" customer and for manager tokens, whether or not the new project is made a
        // child.
        ProjectDB projectDB = new ProjectDB();
        ProjectView parentProject = new ProjectView();
        projectDB.loadProjectView(getWebCenterContext(), getCurrentProjectID(), parentProject, true, true);

        for (String iterator : aIterator) {
            // Trimming makes " A " and "A" yield the same smart-name value.
            iterator = iterator.trim();

            // Define iterator
            oTName.SetValue("iterator", iterator);
            String webcenterURL = null;
            String webcenterUserName = null;
            String webcenterPassword = null;

            // WebCenter
            String webcenterCurrent = (String) getParameter(oTaskExecution, WEBCENTERCURRENTORNOT);
            if (webcenterCurrent.equals(WEBCENTERCURRENT)) {
                // Current-server mode posts to the local loopback URL with the workflow's own
                // login, so no credentials come from node parameters.
                Pair<String, String> workflowWebCenterLogin = getWorkflowWebCenterLogin();
                webcenterURL = JBossDBConnectionWorkaround.getLoopbackURL();
                webcenterUserName = workflowWebCenterLogin.getLeft();
                webcenterPassword = workflowWebCenterLogin.getRight();
            } else {
                // Checked inside the loop, so it runs in every pass; if the license is missing,
                // the first pass throws before any project is created.
                if (!AdvancedConnectLicenseCache.isLicensed())
                    throw new WFEngineNodeExecutionException("wferror.noLicenseRemoteConnection");

                // The URL may contain smart names, which resolveWebCenterURL resolves against the
                // internal web URL.
                webcenterURL = resolveWebCenterURL((String) getParameter(oTaskExecution, WEBCENTERURL));
                webcenterUserName = (String) getParameter(oTaskExecution, WEBCENTERUSERNAME);
                webcenterPassword = (String) getParameter(oTaskExecution, WEBCENTERPASSWORD);
            }

            // Project Name
            String projectName = (String) getParameter(oTaskExecution, PROJECTNAME);

            // Project update
            boolean updateProject = Boolean.parseBoolean((String) getParameter(oTaskExecution, PROJECTUPDATE));

            // Is Child Project
            boolean isChildProject = Boolean.parseBoolean((String) getParameter(oTaskExecution, PROJECTISCHILD));

            // Project name suffix
            String projectNameSuffix = (String) getParameter(oTaskExecution, PROJECTNAMESUFFIX);

            // Template
            String template = (String) getParameter(oTaskExecution, TEMPLATE);

            // Due date of the project
            String projectDueDate = (String) getParameter(oTaskExecution, PROJECTDUEDATE);

            // Description of the project
            String projectDescription = (String) getParameter(oTaskExecution, PROJECTDESCRIPTION);

            // Status of the project
            String projectStatusID = (String) getParameter(oTaskExecution, PROJECTSTATUS);

            // Customer of the project
            String customerRaw = getRawParameter(oTaskExecution, CUSTOMER);
            String customer = null;
            // Compared on the raw, unresolved text so the exact "<compname/>" token can be
            // detected. It takes the parent company's legal name, and when the parent has no
            // company, customer stays null and updateProject sends no customer field.
            if (customerRaw.equals("<compname/>")) {
                if (parentProject.getCompany() != null) {
                    customer = parentProject.getCompany().getLegalName();
                }
            } else {
                customer = (String) getParameter(oTaskExecution, CUSTOMER);
            }

            // Location of the project
            String location = (String) getParameter(oTaskExecution, LOCATION);

            // Project manager
            Pair<String, Boolean> projectManager = resolveProjectManager(oTaskExecution, parentProject);

            // MultiProjectAttributes
            List<String> attributes = getNewAttributes(oTaskExecution);

            // Create project
            String newProjectID = updateProject(updateProject, webcenterURL, webcenterUserName, webcenterPassword, projectName, projectNameSuffix, template, projectDueDate, projectDescription, projectStatusID, customer, location, projectManager, isChildProject, attributes);


            // Copy documents
            String copyDocuments = (String) getParameter(oTaskExecution, COPYDOCUMENTSORNOT);
            if (copyDocuments.equals(COPYDOCUMENTS)) {
                String folderName = (String) getParameter(oTaskExecution, COPYDOCUMENTSFOLDER);
                String copyAsLinkString = (String) getParameter(oTaskExecution, COPYDOCUMENTSASLINK);
                boolean copyAsLink = Boolean.parseBoolean(copyAsLinkString);
                String copyAsNewVersionString = (String) getParameter(oTaskExecution, COPYDOCUMENTSASNEWVERSIONIFEXISTS);
                boolean copyAsNewVersion = Boolean.parseBoolean(copyAsNewVersionString);
                String copyAsNewRevisionString = (String) getParameter(oTaskExecution, COPYDOCUMENTSASNEWREVISIONIFEXISTS);
                boolean copyAsNewRevision = Boolean.parseBoolean(copyAsNewRevisionString);
                // A revision can only be raised when the feature is enabled, and raising one
                // implies a new version. For example, version false and revision true with the
                // feature on yields both true; with it off, the version flag stays as configured.
                if (!isRaiseRevisionEnabled()) {
                    copyAsNewRevision = false;
                }

                if (copyAsNewRevision) {
                    copyAsNewVersion = true;
                }
                String copyAnnotationsString = (String) getParameter(oTaskExecution, COPYANNOTATIONS);
                boolean copyAnnotations = Boolean.parseBoolean(copyAnnotationsString);

                // Linking overrides all three options, so a link copy never creates a version or
                // revision, nor copies annotations.
                if (copyAsLink) {
                    copyAsNewRevision = false;
                    copyAsNewVersion = false;
                    copyAnnotations = false;
                }

                // Local mode copies through the database helpers. Remote mode uploads each file
                // over HTTP and ignores copyAsLink and copyAnnotations.
                if (webcenterCurrent.equals(WEBCENTERCURRENT)) {
                    copyOrMoveDocumentsLocal(true, folderName, copyAsLink, copyAsNewVersion, copyAsNewRevision, copyAnnotations, newProjectID, attValueDocMap);
                } else {
                    copyDocumentsRemote(webcenterURL, webcenterUserName, webcenterPassword, copyAsNewVersion, copyAsNewRevision, folderName, newProjectID, attValueDocMap);
                }
            } else if (copyDocuments.equals(COPYDOCUMENTSMOVE)) {
                // Moving only works on the current server. This check comes after updateProject,
                // so in remote mode the project already exists when the exception is thrown.
                if (!webcenterCurrent.equals(WEBCENTERCURRENT)) {
                    throw new WFEngineNodeExecutionException("wferror.remoteMoveDocFailed");
                }
                String folderName = (String) getParameter(oTaskExecution, COPYDOCUMENTSMOVEFOLDER);
                copyOrMoveDocumentsLocal(false, folderName, false, false, false, false, newProjectID, attValueDocMap);
            }

            // A null URL tells logProjectCreationInProjectHistory to read the project name from
            // the local database, not from the remote server.
            logProjectCreationInProjectHistory(webcenterCurrent.equals(WEBCENTERCURRENT) ? null : webcenterURL, webcenterUserName, webcenterPassword, newProjectID);
        }
    }

    /**
     * Returns the parameter as is when it has no unresolved smart names. Otherwise it defines and
     * sets "tname.webcenterurl" to the internal web URL so the parameter can refer to it, then
     * resolves the whole string.
     */
    private String resolveWebCenterURL(String param) throws SQLException {
        String resolved = param;
        if (T_TName.IsFullyResolved(param)) {
            return param;
        }

        T_TName oTName = getTName();

        if (!oTName.IsDefined("tname.webcenterurl"))
            oTName.Define("tname.webcenterurl", T_TName.sName, T_TName.sTable);

        // If setting the value throws either template-name exception, the exception is ignored and
        // resolution still runs with whatever the name holds.
        try {
            oTName.SetValue("tname.webcenterurl", getWebURLForInternalUse());
        } catch (T_ENoSuchKeyException e) {
        } catch (T_EIncompatibleTypeException e) {
        }
        resolved = oTName.Resolve(param);
        return resolved;
    }

    /**
     * Builds one ProjectCreatedByWFEvent whose operator is a fixed system ID, whose source is the
     * current project and whose subject is the new project's name. For remote creation, the server
     * URL is added to the event.
     */
    private void logProjectCreationInProjectHistory(String webcenterURL, String username,
                                                    String password, String newProjectID) throws Exception {
        ProjectCreatedByWFEvent event = null;
        if (webcenterURL == null) {
            ProjectDB projectDB = new ProjectDB();
            Project newProject = new Project();
            // A locally created project that cannot be loaded aborts the node, and no event is
            // submitted.
            if (!projectDB.load(getWebCenterContext(), newProjectID, newProject))
                throw new WFEngineNodeExecutionException("wferror.projectnotfound");
            event = new ProjectCreatedByWFEvent(getWebCenterContext(), new Operator("SYSTEM_000000001"), getCurrentProjectID(), newProject.getName());
        } else {
            String projectName = getRemoteProjectName(webcenterURL, username, password, newProjectID);
            event = new ProjectCreatedByWFEvent(getWebCenterContext(), new Operator("SYSTEM_000000001"), getCurrentProjectID(), projectName);
            event.setWebCenterURL(webcenterURL);
        }
        if (event != null) {
            LocalBeanFinder.find(EventBusBean.class).submitEvent(event);
        }
    }

    /**
     * Issues a GET to GetProjects.jsp with type "6" and the project ID, and returns the text of
     * the name element of the first project in the reply. It expects the chain get_project_list,
     * project_list, project, name, and any missing link throws projectnotfound.
     */
    private String getRemoteProjectName(String webcenterURL, String username, String password, String projectID) throws Exception {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("username", username);
        // The password is sent Base64-encoded, the same way as in the upload and create requests.
        parameters.put("password", Base64Encoder.encode(password));
        parameters.put("type", "6");
        parameters.put("projectid", projectID);
        URL httpServletURL = WFEngineHTTPUtl.getURL(webcenterURL, "GetProjects.jsp", parameters);
        Document createProjectResult = WFEngineHTTPUtl.doGet(httpServletURL);
        if (createProjectResult.getRootElement().getName().equalsIgnoreCase("get_project_list")) {
            Element projectList = createProjectResult.getRootElement().getChild("project_list");
            if (projectList != null) {
                Element child = projectList.getChild("project");
                if (child != null) {
                    Element childName = child.getChild("name");
                    if (childName != null) {
                        return childName.getValue();
                    }
                    throw new WFEngineNodeExecutionException("wferror.projectnotfound");
                }
                throw new WFEngineNodeExecutionException("wferror.projectnotfound");
            }
            throw new WFEngineNodeExecutionException("wferror.projectnotfound");
        }
        throw new WFEngineNodeExecutionException("wferror.projectnotfound");
    }

    /**
     * Works on the raw parameter so that tokens can be recognised before smart-name resolution. An
     * empty raw value returns (null, false), so no manager field is posted. "<projmanager" copies
     * the parent's manager, "<role." looks up the single holder of a role on the parent, and
     * "<grp." and "<usr." load a group or user by ID. Any other text must resolve fully to a name,
     * whose kind is left as null.
     */
    private Pair<String, Boolean> resolveProjectManager(WF_TTaskExecution oTaskExecution, ProjectView parentProject) throws Exception {
        String rawProjectManager = getRawParameter(oTaskExecution, PROJECTMANAGER);
        String projectManager = null;
        Boolean isGroupPM = false;
        if (StringUtils.checkForValue(rawProjectManager)) {
            if (rawProjectManager.startsWith("<projmanager")) {// Same project manager as parent project manager
                isGroupPM = parentProject.isPMGroup();
                if (parentProject.isPMGroup()) {
                    projectManager = parentProject.getProjectGroupManager().getName();
                } else {
                    projectManager = parentProject.getProjectUserManager().getName();
                }
            } else if (rawProjectManager.startsWith("<role.")) {
                // The role ID is the part after "role." once the smart-name tokens are stripped.
                String roleID = stripTokensFromSmartName(rawProjectManager).substring("role.".length());

                ProjectGroupMemberMgrDB projectGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
                Vector<String> groupIDsWithUAIdsList = new Vector<>();
                projectGroupMemberMgrDB.getProjectGroupIDsAssignedToRole(getWebCenterContext(), parentProject.getProject().getObjectID(), roleID, groupIDsWithUAIdsList);

                ProjectUserMemberMgrDB projectUserMemberMgrDB = new ProjectUserMemberMgrDB();
                Vector<String> userIDsAssignedToRole = new Vector<>();
                projectUserMemberMgrDB.getProjectUserIDsAssignedToRole(getWebCenterContext(), parentProject.getProject().getObjectID(), roleID, userIDsAssignedToRole, false);

                // Groups and users are counted together, so the role must have exactly one holder.
                // One group plus one user throws notUniqueRole, and none throws
                // roleAssignmentNotFound.
                if (groupIDsWithUAIdsList.size() + userIDsAssignedToRole.size() == 0) {
                    throw new WFEngineNodeExecutionException("wferror.roleAssignmentNotFound");
                } else if (groupIDsWithUAIdsList.size() + userIDsAssignedToRole.size() != 1) {
                    throw new WFEngineNodeExecutionException("wferror.notUniqueRole");
                } else {
                    if (groupIDsWithUAIdsList.size() == 1) { // Use the Group of that Role
                        String groupID = groupIDsWithUAIdsList.elementAt(0);
                        GroupDB groupDB = new GroupDB();
                        Group group = new Group();
                        if (!groupDB.load(getWebCenterContext(), groupID, group))
                            throw new WFEngineNodeExecutionException("wferror.projectManagerNotFound");
                        projectManager = group.getName();
                        isGroupPM = true;
                    } else {// Use the User of that Role
                        String userID = userIDsAssignedToRole.elementAt(0);
                        UserDB userDB = new UserDB();
                        User user = new User();
                        if (!userDB.load(getWebCenterContext(), userID, user))
                            throw new WFEngineNodeExecutionException("wferror.projectManagerNotFound");
                        projectManager = user.getName();
                        isGroupPM = false;
                    }
                }
            } else if (rawProjectManager.startsWith("<grp.")) { // Use specified Group as Project Manager
                String groupID = stripTokensFromSmartName(rawProjectManager).substring("grp.".length());
                GroupDB groupDB = new GroupDB();
                Group group = new Group();
                if (!groupDB.load(getWebCenterContext(), groupID, group))
                    throw new WFEngineNodeExecutionException("wferror.projectManagerNotFound");
                projectManager = group.getName();
                isGroupPM = true;
            } else if (rawProjectManager.startsWith("<usr.")) { // Use specified User as Project Manager
                String userID = stripTokensFromSmartName(rawProjectManager).substring("usr.".length());
                UserDB userDB = new UserDB();
                User user = new User();
                if (!userDB.load(getWebCenterContext(), userID, user))
                    throw new WFEngineNodeExecutionException("wferror.projectManagerNotFound");
                projectManager = user.getName();
                isGroupPM = false;
            } else { // Use the specified Name or Smartname as Project Manager
                // Only the resolved value is used here, and it must have no smart names left;
                // otherwise the node fails with projectManagerNotFound.
                String projectManagerName = (String) getParameter(oTaskExecution, PROJECTMANAGER);
                if (!StringUtils.checkForValue(projectManagerName))
                    throw new WFEngineNodeExecutionException("wferror.projectManagerNotFound");
                if (!T_TName.IsFullyResolved(projectManagerName))
                    throw new WFEngineNodeExecutionException("wferror.projectManagerNotFound");
                projectManager = projectManagerName;
                // Null signals that the target decides whether the name is a user or a group, and
                // updateProject then omits ismanagergroup.
                isGroupPM = null; // Don't know yet
            }
        }
        return new Pair<>(projectManager, isGroupPM);
    }

    /**
     * Sends one multipart POST per document version to UploadDocument.jsp on the target server,
     * with createproject set to false so the upload goes into newProjectID. The file content is
     * read from the local copy of each version. An upload whose reply root is not docversionid
     * throws, which stops the loop; files already uploaded stay there.
     */
    private void copyDocumentsRemote(String webcenterURL, String webcenterUserName, String webcenterPassword, boolean copyAsNewVersion,
                                     boolean copyAsNewRevision, String folderName, String newProjectID, Map<String, Set<String>> attValueDocMap) throws Exception {
        DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
        // The URL is built once, while preparePost opens a separate connection for each document.
        URL httpServletURL = WFEngineHTTPUtl.getURL(webcenterURL, "UploadDocument.jsp", null);
        Vector<String> docVersionIDsToAdd = getDocVersionIDsToAddFromIteration(attValueDocMap);
        if (!docVersionIDsToAdd.isEmpty()) {
            Vector<DocVersionView> docVersionViews = new Vector<>();
            docVersionMgrDB.loadDocVersionViewListByIds(getWebCenterContext(), docVersionIDsToAdd, docVersionViews);
            for (DocVersionView docVersionView : docVersionViews) {
                DocVersion docVersion = docVersionView.getDocVersion();
                MultiPartFormOutputStream out = null;
                try {
                    Pair<MultiPartFormOutputStream, URLConnection> post = WFEngineHTTPUtl.preparePost(httpServletURL);
                    out = post.getLeft();
                    out.writeField("username", webcenterUserName);
                    out.writeField("password", Base64Encoder.encode(webcenterPassword));
                    out.writeField("projectid", newProjectID);
                    out.writeField("createproject", false);
                    // Without a folder name, no folder field is sent.
                    if (StringUtils.checkForValue(folderName)) {
                        out.writeField("folder", folderName);
                    }
                    out.writeField("createnewdocversion", copyAsNewVersion);
                    out.writeField("raiserevision", copyAsNewRevision);
                    out.writeField("documentname", docVersionView.getDoc().getName());
                    out.writeFile("datafile", null, getWebCenterContext().getDocVersionFile(docVersion));
                    // The form stream is closed before doPost sends the request and parses the
                    // reply.
                    out.close();
                    Document uploadDocResult = WFEngineHTTPUtl.doPost(post.getRight());
                    if (!uploadDocResult.getRootElement().getName().equalsIgnoreCase("docversionid"))
                        throw new WFEngineNodeExecutionException("wferror.uploadDocumentFailed");

                } catch (Exception e) {
                    //Even though the method closes out in all cases after it's done, better be safe than sorry
                    if (out != null) {
                        // A second close is only logged if it fails, so the original exception is
                        // the one rethrown.
                        try {
                            out.close();
                        } catch (Exception ex) {
                            sLogger.log(Level.WARNING, "Error while closing outputstream", ex);
                        }
                    }
                    throw e;
                }
            }
        }
    }

    /**
     * When copy is false, documents are moved and all link, version, revision and annotation flags
     * are passed as false. A non-empty folder name must match a folder in the new project, or the
     * node throws before any document is handled; an empty name gives a null folder ID. Each
     * version comes from the current project and is added to newProjectID with its document name
     * and description and an empty attribute container. A null result throws copyDocFailed.
     */
    private void copyOrMoveDocumentsLocal(boolean copy, String folderName, boolean copyAsLink, boolean copyAsNewVersion,
                                          boolean copyAsNewRevision, boolean copyAnnotations, String newProjectID, Map<String, Set<String>> attValueDocMap) throws Exception {
        DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
        FolderDB folderDB = new FolderDB();
        String folderID = null;

        if (StringUtils.checkForValue(folderName)) {
            Folder folder = folderDB.loadByFolderNameAndProject(getWebCenterContext(), folderName, newProjectID).orElse(null);
            if (folder != null) {
                folderID = folder.getObjectID();
            } else {
                throw new WFEngineNodeExecutionException("wferror.folderNotFound");
            }
        }
        Vector<String> docVersionIDsToAdd = getDocVersionIDsToAddFromIteration(attValueDocMap);
        if (!docVersionIDsToAdd.isEmpty()) {
            Vector<DocVersionView> docVersionViews = new Vector<>();
            docVersionMgrDB.loadDocVersionViewListByIds(getWebCenterContext(), docVersionIDsToAdd, docVersionViews);
            for (DocVersionView docVersionView : docVersionViews) {
                DocVersionPair newDoc = copyOrMoveDocumentToProject(copy, copyAsLink, getCurrentProjectID(), newProjectID, docVersionView.getDoc().getObjectID(), docVersionView.getDocVersion().getObjectID(), folderID, docVersionView.getDoc().getName(), docVersionView.getDoc().getDescription(), new AttrValuesContainer(), copyAsNewVersion, copyAsNewRevision, copyAnnotations, null);
                if (newDoc == null) {
                    throw new WFEngineNodeExecutionException("wferror.copyDocFailed");
                }
            }
        }
    }

    /**
     * Returns "name:value" strings for the create request, escaping every ":" as "::" in both
     * parts. For example, name "A:B" and value "x:y" give "A::B:x::y". The map keys are attribute
     * IDs, loaded in one batch. A missing or non-Map parameter gives an empty list.
     */
    private List<String> getNewAttributes(WF_TTaskExecution oTaskExecution) throws Exception {
        AttributeDB attributesDB = new AttributeDB();
        List<String> projectAttributes = new ArrayList<>();
        Object obj = getParameter(oTaskExecution, MULTIPROJECTATTRIBUTES);
        if ((obj != null) && (obj instanceof Map)) {
            @SuppressWarnings("unchecked")
            Map<String, String> attributes = (Map<String, String>) obj;

            if (!attributes.isEmpty()) {

                Map<String, Attribute> attributeMapping = new HashMap<>();
                attributesDB.loadByIds(getWebCenterContext(), attributes.keySet(), attributeMapping);
                DocumentReferenceAttributeViewXml xmlGenerator = new DocumentReferenceAttributeViewXml();
                for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                    Attribute attr = attributeMapping.get(attribute.getKey());
                    if (attr != null) {
                        String attributeName = attr.getName();
                        // Document-reference values are rebuilt from the raw parameter into XML,
                        // which is why updateProject also sends attrxmlformat.
                        if (attr.isDocReferenceType()) {
                            String rawValue = getRawParameter(oTaskExecution, attribute.getKey());
                            Vector<DocumentReferenceAttributeView> docRefs = getDocumentReferenceAttributeValueCopyFromRawParameter(rawValue);
                            String docRefXML = xmlGenerator.getInXml(docRefs, true, true);
                            String escapedAttributeName = attributeName.replaceAll(":", "::");
                            String escapedAttributeValue = docRefXML.replaceAll(":", "::");
                            projectAttributes.add(escapedAttributeName + ":" + escapedAttributeValue);
                        } else if ("00001_0000000021".equals(attr.getUnitTypeID())
                                || (T_TName.IsFullyResolved(attribute.getValue()))) { // Add a new Attribute to the created Project
                            String attributeValue = attribute.getValue();
                            String escapedAttributeName = attributeName.replaceAll(":", "::");
                            String escapedAttributeValue = attributeValue.replaceAll(":", "::");
                            projectAttributes.add(escapedAttributeName + ":" + escapedAttributeValue);
                        } else {// Don't add the Attribute and print a warning
                            sLogger.log(Level.WARNING, "Attribute \"" + attributeName + "\" could not be resolved. It is not added to the child project.");
                        }
                    } else {
                        sLogger.log(Level.WARNING, "Attribute \"" + attribute.getKey() + "\" could not be found in the result map. It is not added to the child project.");
                    }
                }
            }
        }
        return projectAttributes;
    }

    /**
     * Creates or updates a project by posting the parameters to CreateProject.jsp
     * and returns the ID of the resulting project.
     */
    private String updateProject(boolean update, String webcenterURL, String webcenterUserName, String webcenterPassword, String projectName, String projectNameSuffix,
                                 String template, String projectDueDate, String projectDescription, String projectStatusIdOrName, String customer, String location,
                                 Pair<String, Boolean> projectManager, boolean createAsChildOfCurrent, List<String> attributes) throws Exception {
        // The same endpoint serves both creation and update; only the "action" field differs.
        URL httpServletURL = WFEngineHTTPUtl.getURL(webcenterURL, "CreateProject.jsp", null);
        MultiPartFormOutputStream out = null;
        try {
            Pair<MultiPartFormOutputStream, URLConnection> post = WFEngineHTTPUtl.preparePost(httpServletURL);
            out = post.getLeft();
            out.writeField("username", webcenterUserName);
            out.writeField("password", Base64Encoder.encode(webcenterPassword));

            // For updates the action field is left out entirely.
            if (!update) {
                out.writeField("action", "create");
            }

            // Empty optional values are never posted, so the target keeps its own defaults for
            // them.
            if (StringUtils.checkForValue(projectName)) {
                out.writeField("projectname", projectName);
            }

            if (StringUtils.checkForValue(projectNameSuffix)) {
                out.writeField("projectnamesuffix", projectNameSuffix);
            }

            if (StringUtils.checkForValue(template)) {
                out.writeField("projecttemplatename", template);
            }

            if (StringUtils.checkForValue(projectDueDate)) {
                out.writeField("duedate", projectDueDate);
            }

            if (StringUtils.checkForValue(projectDescription)) {
                out.writeField("projectdescription", projectDescription);
            }

            if (StringUtils.checkForValue(projectStatusIdOrName)) {
                // A value in ID format is looked up locally, and the status name is sent, not the
                // ID; any other value is sent as the name itself.
                if (IdGenerator.isIDFormat(projectStatusIdOrName)) {
                    ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();
                    CustomProjectStatus projectStatus = new CustomProjectStatus();
                    projectStatusesDB.load(getWebCenterContext(), projectStatusIdOrName, projectStatus);
                    out.writeField("newprojectstatus", projectStatus.getStatusName());
                } else {
                    out.writeField("newprojectstatus", projectStatusIdOrName);
                }
            }

            if (StringUtils.checkForValue(customer)) {
                out.writeField("customercompanyname", customer);
            }

            if (StringUtils.checkForValue(location)) {
                out.writeField("customerlocationname", location);
            } else {
                out.writeField("allowemptylocation", "1");
            }

            if (StringUtils.checkForValue(projectManager.getLeft())) {
                out.writeField("managername", projectManager.getLeft());
                if (projectManager.getRight() != null) {
                    // Sent as "1" for a group and "0" for a user; the flag is only present when
                    // the manager name is.
                    out.writeField("ismanagergroup", projectManager.getRight() ? "1" : "0");
                }
            }

            if (createAsChildOfCurrent) {
                out.writeField("parentprojectid", getCurrentProjectID());
            }

            if ((attributes != null) && (attributes.size() > 0)) {
                // Each attribute is sent as a repeated "attribute" field in list order.
                for (String attribute : attributes) {
                    out.writeField("attribute", attribute);
                }
                out.writeField("attrxmlformat", "1");
            }
            out.close();
            Document createProjectResult = WFEngineHTTPUtl.doPost(post.getRight());
            // The root name is compared ignoring case, and its text is the project ID; any other
            // reply throws createProjectFailed.
            if (createProjectResult.getRootElement().getName().equalsIgnoreCase("projectID")) {// project created
                String newProjectID = createProjectResult.getRootElement().getValue();
                return newProjectID;
            }
            throw new WFEngineNodeExecutionException("wferror.createProjectFailed");
        } catch (Exception e) {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                    sLogger.log(Level.WARNING, "Error while closing outputstream", ex);
                }
            }
            throw e;
        }
    }

    @Override
    public String getType() {
        return "createProject";
    }

    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-Create-Project.png";
    }

    /**
     * Lists the five menu keys that getParameterKeys, getParameterClasses and getParameterTypes
     * each switch on.
     */
    @Override
    public String[] getMenus() {
        return new String[]{PROJECTMENU, COPYDOCUMENTSMENU, ITERATEMENU, SETPROJECTATTRIBUTEMENU, WEBCENTERMENU};
    }

    /**
     * Radio menus return only their selector key; their sub-parameters are carried inside the Pair
     * defaults from getParameterClasses. An unknown menu yields an empty array.
     */
    @Override
    public String[] getParameterKeys(String menu) {
        switch (menu) {
            case PROJECTMENU:
                return new String[]{PROJECTNAME, PROJECTUPDATE, PROJECTISCHILD, PROJECTNAMESUFFIX, TEMPLATE, PROJECTDESCRIPTION, PROJECTMANAGER, PROJECTSTATUS, PROJECTDUEDATE, CUSTOMER, LOCATION};
            case COPYDOCUMENTSMENU:
                return new String[]{COPYDOCUMENTSORNOT};
            case SETPROJECTATTRIBUTEMENU:
                return new String[]{MULTIPROJECTATTRIBUTES};
            case ITERATEMENU:
                return new String[]{ITERATEORNOT};
            case WEBCENTERMENU:
                return new String[]{WEBCENTERCURRENTORNOT};
        }
        return new String[0];
    }

    /**
     * Returns the default values of the parameters of the given menu.
     */
    @Override
    public Object[] getParameterClasses(String menu) {
        switch (menu) {
            case PROJECTMENU:
                return new Object[]{"", false, false, "", "", "", "<projmanager/>", "00001_0000000001", "<projduedate/>", "<compLegalName/>", "<comploc/>"};
            case COPYDOCUMENTSMENU: {
                // Each radio default is a Pair of a map from option value to its sub-parameters
                // and the initially selected option.
                Hashtable<String, WFEngineParameterWrapper[]> copyOrNot = new Hashtable<>();
                WFEngineParameterWrapper folder = new WFEngineParameterWrapper(COPYDOCUMENTSFOLDER, "String", "");
                WFEngineParameterWrapper copyAsNewVersion = new WFEngineParameterWrapper(COPYDOCUMENTSASNEWVERSIONIFEXISTS, "Boolean", false);
                WFEngineParameterWrapper copyAnnotations = new WFEngineParameterWrapper(COPYANNOTATIONS, "Boolean", false);
                Hashtable<String, WFEngineParameterWrapper[]> subComponentsLink = new Hashtable<>();
                // The revision option is offered only when raising revisions is enabled, which
                // matches Execute forcing it off otherwise.
                if (isRaiseRevisionEnabled()) {
                    WFEngineParameterWrapper copyAsNewRevision = new WFEngineParameterWrapper(COPYDOCUMENTSASNEWREVISIONIFEXISTS, "Boolean", false);
                    subComponentsLink.put("invisible", new WFEngineParameterWrapper[]{copyAsNewVersion, copyAsNewRevision, copyAnnotations});
                } else {
                    subComponentsLink.put("invisible", new WFEngineParameterWrapper[]{copyAsNewVersion, copyAnnotations});
                }
                // The link checkbox carries its own Pair. Its "invisible" entry lists the version,
                // revision and annotation options, which Execute ignores when linking is chosen.
                Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean> linkCheckBox = new Pair<>(subComponentsLink, false);
                WFEngineParameterWrapper linkCheckBoxWrapper = new WFEngineParameterWrapper(COPYDOCUMENTSASLINK, "Boolean", linkCheckBox);
                copyOrNot.put(COPYDOCUMENTS, new WFEngineParameterWrapper[]{folder, linkCheckBoxWrapper});
                WFEngineParameterWrapper moveFolder = new WFEngineParameterWrapper(COPYDOCUMENTSMOVEFOLDER, "String", "");
                copyOrNot.put(COPYDOCUMENTSMOVE, new WFEngineParameterWrapper[]{moveFolder});
                copyOrNot.put(COPYDOCUMENTSNOT, new WFEngineParameterWrapper[]{});
                return new Object[]{new Pair<>(copyOrNot, COPYDOCUMENTS)};
            }
            // Iteration is off by default, so ITERATEATTRIBUTE is only read once ITERATE is
            // picked.
            case ITERATEMENU: {
                Hashtable<String, WFEngineParameterWrapper[]> iterateOrNot = new Hashtable<>();
                WFEngineParameterWrapper iterateAttribute = new WFEngineParameterWrapper(ITERATEATTRIBUTE, "Attribute", "");
                iterateOrNot.put(ITERATE, new WFEngineParameterWrapper[]{iterateAttribute});
                iterateOrNot.put(ITERATENOT, new WFEngineParameterWrapper[]{});
                return new Object[]{new Pair<>(iterateOrNot, ITERATENOT)};
            }
            case SETPROJECTATTRIBUTEMENU:
                return new Object[]{"", ""};
            // The current server is the default, so a new node needs no URL or credentials.
            case WEBCENTERMENU: {
                Hashtable<String, WFEngineParameterWrapper[]> currentWebcenterOrNot = new Hashtable<>();
                WFEngineParameterWrapper webcenterURL = new WFEngineParameterWrapper(WEBCENTERURL, "url", "");
                WFEngineParameterWrapper webcenterUsername = new WFEngineParameterWrapper(WEBCENTERUSERNAME, "String", "");
                WFEngineParameterWrapper webcenterPassword = new WFEngineParameterWrapper(WEBCENTERPASSWORD, "secret", "");
                currentWebcenterOrNot.put(WEBCENTERCURRENT, new WFEngineParameterWrapper[]{});
                currentWebcenterOrNot.put(WEBCENTEROTHER, new WFEngineParameterWrapper[]{webcenterURL, webcenterUsername, webcenterPassword});
                return new Object[]{new Pair<>(currentWebcenterOrNot, WEBCENTERCURRENT)};
            }
        }
        return new Object[0];
    }

    /**
     * Returns the editor types of the parameters of the given menu.
     */
    @Override
    public String[] getParameterTypes(String menu) {
        switch (menu) {
            case PROJECTMENU:
                return new String[]{"String", "Boolean", "Boolean", "String", "String", "String", "PM", "ProjectStatus", "Data", "String", "String"};
            case COPYDOCUMENTSMENU:
                return new String[]{"radio"};
            case ITERATEMENU:
                return new String[]{"radio"};
            case WEBCENTERMENU:
                return new String[]{"radio"};
            case SETPROJECTATTRIBUTEMENU:
                return new String[]{"MultiAttribute"};
        }
        return new String[0];
    }

    /**
     * Exposes the "iterator" smart name that Execute defines and sets in each pass.
     */
    @Override
    public Collection<WFEngineCustomSmartnameWrapper> getNodeCustomSmartnames() {
        Collection<WFEngineCustomSmartnameWrapper> customSmartNames = new ArrayList<WFEngineCustomSmartnameWrapper>();
        customSmartNames.add(new WFEngineCustomSmartnameWrapper("iterator", "itercat"));
        return customSmartNames;
    }

    /**
     * Marks the project status parameter with allowEmpty set to "1"; with no status, updateProject
     * sends no newprojectstatus field.
     */
    @Override
    public Map<String, org.w3c.dom.Element> getParameterCustomData(org.w3c.dom.Element root) {
        Map<String, org.w3c.dom.Element> customData = new HashMap<String, org.w3c.dom.Element>();
        org.w3c.dom.Element allowEmptyProjectStatus = root.getOwnerDocument().createElement("allowEmpty");
        allowEmptyProjectStatus.setTextContent("1");
        customData.put(PROJECTSTATUS, allowEmptyProjectStatus);
        return customData;
    }

    @Override
    protected boolean resolveSmartNamesOverAllFiles() {
        return true;
    }

    /**
     * Every read in this class passes through getParameterReresolved, so values are resolved again
     * after the iterator value has been set.
     */
    @Override
    protected Object getParameter(WF_TTaskExecution oTaskExecution, String pname) {
        Object param = super.getParameter(oTaskExecution, pname);
        return getParameterReresolved(param);
    }

    /**
     * For the attribute map, each entry's value is resolved for smart names only and its name is
     * resolved with the "att." prefix into an insertion-ordered map, which replaces the original.
     * A non-Map value leaves nodeParameters untouched for that key; every other key goes to the
     * base check.
     */
    @Override
    protected void checkParameter(Map<String, Object> nodeParameters, String name, Object value, WF_TIteratorLogger oIteratorLog) {

        if (name.equals(MULTIPROJECTATTRIBUTES)) {
            if (value instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, String> params = (Map<String, String>) value;
                Map<String, Object> resolvedParams = new LinkedHashMap<String, Object>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String subName = entry.getKey();
                    String subValue = entry.getValue();
                    resolveAndSetParameterValueOnlyWithSmartnames(resolvedParams, subName, subValue, oIteratorLog);
                    resolveAndSetParameterNameOnly(resolvedParams, subName, "att.", oIteratorLog);
                }
                nodeParameters.put(name, resolvedParams);
            }
        } else {
            super.checkParameter(nodeParameters, name, value, oIteratorLog);
        }
    }

    /**
     * A status with smart names is resolved as such; otherwise it is resolved with the
     * "projectstatus." prefix. The password is stored as an empty string, and all other keys use
     * the base check.
     */
    @Override
    protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger oIteratorLog) {

        if (name.equals(PROJECTSTATUS)) {
            if (getSmartNameResolver().containsSmartName(value)) {
                resolveAndSetParameterValueOnlyWithSmartnames(nodeParameters, name, value, oIteratorLog);
            } else {
                resolveAndSetParameterValueOnly(nodeParameters, name, value, "projectstatus.", oIteratorLog);
            }
        } else if (name.equals(WEBCENTERPASSWORD)) {
            nodeParameters.put(name, "");
        } else {
            super.checkParameterStringValue(nodeParameters, name, value, oIteratorLog);
        }
    }

    /**
     * Reads the optional local profile value WF_MAX_PROJECTS_CREATED, falling back to 100 when it
     * is not set.
     */
    private int getMaxNumberOfProjectsCreated() {
        return getProfileDefaultTMBean().loadOptionalLocal("WF_MAX_PROJECTS_CREATED", WF_MAX_PROJECTS_CREATED_DEFAULT);
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_CreateProjectNode";
    }
}
