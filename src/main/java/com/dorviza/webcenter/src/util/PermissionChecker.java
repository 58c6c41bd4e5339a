/*
 * Decides for each request whether an authenticated identity may act on projects, folders,
 * documents, document versions, groups, users, saved searches, download formats and licensed
 * features. Denial is a thrown WebCenterRemoteException, usually tagged PERMISSION_DENIED. Most
 * checks turn the identity into an AccessControlObject through AccessControlMgr, and that object
 * also caches the project, folder, document and document-version permissions computed here. Many
 * checks come in pairs: a blocking form that creates a FetchHandler and calls loadAllAndGet, and a
 * deferred form that chains FetchResult values through consume and errorsBubbleTo, so callers can
 * put many checks under one handler. Project and folder permissions are built by
 * getEffectiveProjectFolderPermission and applyProjectPermissions from ownership, per-user
 * permission tables, template rules and status rules. A document's permission ORs together the
 * permissions of every project and folder that holds it, plus any forwarding grant.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.cache.SignedWorkflowCache;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.component.ComponentMgrBean;
import com.dorviza.webcenter.downloadformats.DownloadFormat;
import com.dorviza.webcenter.downloadformats.DownloadFormatMgrDB;
import com.dorviza.webcenter.downloadformats.DownloadUserPermissionMgrDB;
import com.dorviza.webcenter.ejb.util.VisibilityUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.GroupErrorTags;
import com.dorviza.webcenter.exceptions.LicenseErrorTags;
import com.dorviza.webcenter.exceptions.TaskErrorTags;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.oauth.PermissionElevator;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.search.SearchErrorTags;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.dam.DAMProviderTMBean;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocTaskMgrDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.FolderUserPermissionMgrDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectUserPermissionMgrDB;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchDB;
import com.dorviza.webcenter.src.root.TemplateDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserInGroupDB;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchErrorHandler;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.PreDestroy;
import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Inject;
import jakarta.validation.constraints.NotNull;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;
import java.util.function.UnaryOperator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Request scoped, so _projectStatusMap lives on one instance per request and is dropped in
 * preDestroy; the computed permissions are cached in the AccessControlObject, not on this class.
 */
@RequestScoped
public class PermissionChecker
{
    private static final Logger log = LogMgr.getLogger(PermissionChecker.class);
    /**
     * Retry count and wait time passed to LocalBeanFinder.find when looking up the beans that
     * decide whether a forwarded document is viewable; the call sites multiply the wait by 1000L,
     * giving 10 * 1000 = 10000.
     */
    private static final int MAX_RETRIES = 10;
    private static final int RETRY_TIME_SECONDS = 10;
    /**
     * Request context passed to every DB call; validateProjectMgrAndGetProject and the cleanup
     * methods also take their own AppContext parameter, and there the parameter is used for the
     * calls that name it.
     */
    @Inject
    private AppContext ctx;
    @Inject
    private UserDB userDB;

    @Inject
    private DocVersionMgrDB docVersionDB;

    @Inject
    private ProjectDB projectDB;

    @Inject
    private UserInGroupDB userInGroupDB;

    @Inject
    private GroupDB groupDB;

    @Inject
    private FolderUserPermissionMgrDB folderUserPermDB;

    @Inject
    private ProjectUserPermissionMgrDB projectUserPermDB;

    @Inject
    private ProjectMgrDB projectMgrDB;

    @Inject
    private FolderDB folderDB;

    @Inject
    private ProjectStatusesDB projectStatusDB;

    /**
     * Custom project statuses keyed by status ID, read by isProjectStatusActive and
     * isProjectStatusArchived. Null until first needed, reloaded by
     * updateCustomProjStatusesMapForProject when it is null, empty or missing the project's
     * status, emptied by clearProjectStatusCache.
     */
    private Map<String, CustomProjectStatus> _projectStatusMap = null;

    /**
     * Wraps EjbSetup. The callers of this helper (validateUser, validateAdministrator,
     * validateProjectAdministrator, validateGroupMgr) use the result with no null check, so what
     * happens for an unknown identity is up to EjbSetup.
     */
    private AccessControlObject getAccessControlObject(String userIdentity)
    {
        return EjbSetup.getAccessControlObject(userIdentity);
    }

    /**
     * Authenticates first, so an unknown identity gets InvalidIdentityRemoteException and not
     * PERMISSION_DENIED. How several rights combine is up to AccessControlObject.isAdminForRights.
     */
    public void validateAdminForRights(String userIdentity, FlexibleAdminRight... flexibleAdminRights)
    {
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (null == aco)
        {
            throw new InvalidIdentityRemoteException("Identity tag not valid");
        }
        if (!aco.isAdminForRights(flexibleAdminRights))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
        }
    }

    /**
     * Chooses the right from the kind of group: ROLES when isRole is true, GROUPS otherwise. The
     * check itself is validateAdminForRights.
     */
    public void validateUserIsAdminForGroupOrRole(String userIdentity, boolean isRole)
    {
        if (isRole)
        {
            validateAdminForRights(userIdentity, FlexibleAdminRight.ROLES);
        }
        else
        {
            validateAdminForRights(userIdentity, FlexibleAdminRight.GROUPS);
        }
    }

    /**
     * An admin holding ROLES (for a role) or GROUPS (for a group) may always modify it. Without
     * that right, the only change allowed is one where onlyGroupEmailIsChanged is true, and then
     * only if validateGroupMgr accepts the caller as manager of this group. Every other case is
     * denied.
     */
    public void validateUserCanModifyGroupOrRole(String userIdentity,
            boolean onlyGroupEmailIsChanged, Group group)
    {
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (null == aco)
        {
            throw new InvalidIdentityRemoteException("Identity tag not valid");
        }
        if (aco.isAdminForRights(group.isRole() ? FlexibleAdminRight.ROLES : FlexibleAdminRight.GROUPS))
        {
            return;
        }

        if (onlyGroupEmailIsChanged)
        {
            try
            {
                // validateGroupMgr is called with no admin rights, so only the admin check already
                // done above can short-circuit the group-manager test.
                validateGroupMgr(userIdentity, group.getObjectID());
                return;
            }
            catch (SQLException e)
            {
                // The SQLException from the group-manager lookup is wrapped because this method
                // declares no checked exceptions.
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            }

        }
        throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED);
    }

    /**
     * A caller may create users when flagged as a user creator or when holding the USERS admin
     * right; either one is enough.
     */
    public void validateUserCreator(String userIdentity) throws WebCenterRemoteException
    {
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (null == aco)
        {
            throw new InvalidIdentityRemoteException("Identity tag not valid");
        }
        if (!aco.isUserCreator() && !aco.isAdminForRights(FlexibleAdminRight.USERS))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
        }
    }

    /**
     * Validate a user Identity string or throw exception if user is not already logged in, ejb version
     *
     * @param userIdentity
     * @throws InvalidIdentityRemoteException
     */
    public void validateUser(String userIdentity) throws WebCenterRemoteException
    {
        // Only the lookup matters here; the returned object is thrown away, so whether an identity
        // is valid is decided entirely by getAccessControlObject.
        getAccessControlObject(userIdentity);
    }

    /**
     * Validate if user has a specific permission for a project
     *
     * @param userIdentity
     * @param projectID
     * @param permission
     * @throws WebCenterRemoteException
     */
    public void validateProject(String userIdentity, String projectID, short permission)
            throws WebCenterRemoteException, SQLException, Exception
    {
        // When the normal project check says no, VIEW on a project template is still allowed for
        // managers and project creators. Every other denial, including non-VIEW requests on
        // templates, ends in PERMISSION_DENIED.
        if (!analyzeProjectPermission(userIdentity, projectID, permission))
        {
            //Special Case where User is Manager or ProjectCreator Member in a Project Template
            TemplateDB templateDB = new TemplateDB();
            // The permission test runs first, so the template lookup in the database only happens
            // for VIEW requests.
            if (permission == Permission.VIEW && templateDB.isProjectTemplate(ctx, projectID))
            {
                final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                if (aco == null)
                {
                    // This fallback reports an unknown identity with ILLEGALARGUMENTEXCEPTION_TAG,
                    // not the InvalidIdentityRemoteException the other checks throw.
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Provided user Identity is not a valid logged in user.");
                }
                else if (aco.isMgr() || aco.isProjectCreator())
                {
                    return;
                }
            }
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
        }
    }

    /**
     * Deferred counterpart of validateProject without the template fallback. Denial is signalled
     * by throwing PERMISSION_DENIED inside the consumer, success by resolving returnValue with
     * null.
     */
    public FetchResult<Void> validateProject(FetchHandler fh, String userIdentity, String projectID, short permission)
    {
        FetchResult<Void> returnValue = new FetchResult<Void>();
        FetchResult<Boolean> analyzeProjectPermission =
                analyzeProjectPermission(fh, userIdentity, projectID, permission)
                        .errorsBubbleTo(returnValue);

        analyzeProjectPermission.consume(new FetchConsumer<Boolean>()
        {

            @Override
            public void withResult(Boolean analyzeProjectPermission) throws Exception
            {
                if (!analyzeProjectPermission)
                {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
                }
                returnValue.resolve((Void) null);
            }
        });
        return returnValue;
    }

    /**
     * Check if user has a specific permission for a project and return boolean
     *
     * @param userIdentity
     * @param projectID
     * @param permission
     * @return
     * @throws WebCenterRemoteException
     */
    public boolean isValidProject(String userIdentity, String projectID, short permission)
            throws WebCenterRemoteException, SQLException, Exception
    {
        // No template fallback here, so a manager asking for VIEW on a template can get false even
        // where validateProject would let the call through.
        return analyzeProjectPermission(userIdentity, projectID, permission);
    }

    public FetchResult<Boolean> isValidProject(FetchHandler fh, String userIdentity, String projectID, short permission)
    {
        return analyzeProjectPermission(fh, userIdentity, projectID, permission);
    }

    /**
     * Check if user has a specific permission for a folder and return boolean
     *
     * @param userIdentity
     * @param projectID
     * @param permission
     * @return
     * @throws WebCenterRemoteException
     */
    public boolean isValidFolder(String userIdentity, String projectID, String folderID, short permission)
            throws WebCenterRemoteException, SQLException, Exception
    {
        // Folder scope: the decision comes from the aco's entry for folderID, as filled by
        // getFolderPermission.
        return analyzeFolderPermission(userIdentity, projectID, folderID, permission);
    }

    public FetchResult<Boolean> isValidFolder(FetchHandler fh, String userIdentity, String projectID, String folderID, short permission)
    {
        return analyzeFolderPermission(fh, userIdentity, projectID, folderID, permission);
    }

    /**
     * Validate user permissions for a list of projects
     *
     * @param userIdentity
     * @param projectList
     * @param permission
     * @throws WebCenterRemoteException
     */
    public List<Project> validateProjectList(String userIdentity, List<Project> projectList, short permission)
            throws WebCenterRemoteException, SQLException, Exception
    {
        // Blocking wrapper. Every project check queued by the deferred overload is collected under
        // this one local handler and awaited by loadAllAndGet.
        FetchHandler fh = new FetchHandler();
        return fh.loadAllAndGet(validateProjectList(fh, userIdentity, projectList, permission));
    }

    /**
     * Keeps only the projects for which analyzeProjectPermission returns true, preserving input
     * order. For [A, B, C] with B denied, the result is [A, C].
     */
    public FetchResult<List<Project>> validateProjectList(FetchHandler fh, String userIdentity, List<Project> projectList, short permission)
            throws WebCenterRemoteException, SQLException, Exception
    {
        FetchResult<List<Project>> returnValue = new FetchResult<List<Project>>();
        FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
        List<Project> finalList = new ArrayList<Project>();
        List<FetchResult<Boolean>> listFetchingDone = new ArrayList<FetchResult<Boolean>>();
        for (int i = 0; i < projectList.size(); ++i)
        {
            final Project project = projectList.get(i);
            String projectID = project.getObjectID();
            // here we by proactively create the _here_ position in the final list right away,
            // so we can later file the actual data after the fetch has happened
            final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
            // errorsBubbleTo(returnValue) ties each per-project check to the list result, so an
            // error in any one check becomes an error of the whole list rather than a silent
            // omission of that project.
            FetchResult<Boolean> analyzeProjectPermission = analyzeProjectPermission(fh, userIdentity, projectID, permission).errorsBubbleTo(returnValue);
            listFetchingDone.add(analyzeProjectPermission);
            analyzeProjectPermission.consume(new FetchConsumer<Boolean>()
            {
                @Override
                public void withResult(Boolean analyzeProjectPermission) throws Exception
                {
                    if (analyzeProjectPermission)
                    {
                        inOrder.add(finalList, project, returnValue);
                    }
                    // markUsed is called for denied projects too, so every slot reserved by
                    // loopOrder.next is settled. A denial leaves a gap that later entries close
                    // up, and the order of completion does not change the order of finalList.
                    inOrder.markUsed();
                }
            });
        }
        // finalList is resolved only once fh.all has every per-project Boolean. The Boolean values
        // are ignored here because the consumers above have already filed the allowed projects.
        fh.all(listFetchingDone)
                .errorsBubbleTo(returnValue)
                .consume(new FetchConsumer<List<Boolean>>()
                {
                    @Override
                    public void withResult(List<Boolean> item) throws Exception
                    {
                        returnValue.resolve(finalList);
                    }
                });
        return returnValue;
    }

    /**
     * Validates user visibility of templates in list
     *
     * @param userIdentity
     * @param projectList
     * @throws WebCenterRemoteException
     */

    public <T extends Project> Vector<T> validateTemplateListVisibility(String userIdentity, Vector<T> projectList)
            throws WebCenterRemoteException, SQLException, Exception
    {
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (null == aco)
        {
            throw new InvalidIdentityRemoteException("Identity tag not valid");
        }
        // if an admin then privilege to view all
        if (aco.isAdmin())
        {
            // For an admin the caller's own Vector is returned; otherwise the result is a new
            // Vector that holds only the visible entries.
            return projectList;
        }
        Vector<T> finalList = new Vector<T>();
        for (int i = 0; i < projectList.size(); ++i)
        {
            T project = projectList.elementAt(i);
            // Visibility, not a stored project permission, decides membership. VisibilityUtils
            // compares the project with the user's visible companies and groups, and is also told
            // whether the user is an admin.
            if (analyzeProjectVisibility(aco, project))
            {
                finalList.addElement(project);
            }
        }
        return finalList;
    }

    /**
     * Like validateTemplateListVisibility, but the shortcut is the TEMPLATES flexible right and
     * not isAdmin; without it, each view is kept only if its Project passes
     * analyzeProjectVisibility.
     */
    public Vector<ProjectView> validateProjectViewListVisibility(String userIdentity, Vector<ProjectView> projectViewList)
            throws WebCenterRemoteException, SQLException, Exception
    {
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (null == aco)
        {
            throw new InvalidIdentityRemoteException("Identity tag not valid");
        }
        // we privilege to view all
        if (aco.hasFlexibleAdminRight(FlexibleAdminRight.TEMPLATES))
        {
            return projectViewList;
        }
        Vector<ProjectView> finalList = new Vector<ProjectView>();
        for (ProjectView pv : projectViewList)
        {
            if (analyzeProjectVisibility(aco, pv.getProject()))
            {
                finalList.add(pv);
            }
        }
        return finalList;
    }


    /**
     * Validate user permissions for a list of projects
     *
     * @param userIdentity
     * @param projectList
     * @param permission
     * @throws WebCenterRemoteException
     */

    public Vector<ProjectView> validateProjectViewList(String userIdentity, Vector<ProjectView> projectList, short permission)
            throws WebCenterRemoteException, SQLException, Exception
    {
        // The nop FetchResult serves only as the shared error sink for every check in the loop.
        // Its value is thrown away after loadAllAndGet, and finalList, filled by the consumers, is
        // what is returned.
        FetchResult<Void> fetchResult = FetchResult.nop();

        FetchHandler fh = new FetchHandler();
        FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
        Vector<ProjectView> finalList = new Vector<ProjectView>();
        for (int i = 0; i < projectList.size(); ++i)
        {
            final ProjectView project = projectList.elementAt(i);
            // here we by proactively create the _here_ position in the final list right away,
            // so we can later file the actual data after the fetch has happened
            final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
            // Goes through the ProjectView overload of getProjectPermission, which uses the view's
            // loaded Project instead of loading it by ID.
            analyzeProjectViewPermission(fh, userIdentity, project, permission).errorsBubbleTo(fetchResult).consume(new FetchConsumer<Boolean>()
            {
                @Override
                public void withResult(Boolean analyzeProjectViewPermission) throws Exception
                {
                    if (analyzeProjectViewPermission)
                    {
                        inOrder.add(finalList, project, fetchResult);
                    }
                    inOrder.markUsed();
                }

            });
        }
        fh.loadAllAndGet(fetchResult);
        return finalList;
    }


    // ============================================   project methods   ================================================================

    /**
     * Check the visibility of a project object for a user and return boolean
     *
     * @param aco
     * @param project
     * @return
     * @throws WebCenterRemoteException
     */
    private boolean analyzeProjectVisibility(AccessControlObject aco, Project project) throws WebCenterRemoteException, SQLException, Exception
    {
        // Passes the aco's visible companies, visible groups and admin flag, so the answer depends
        // only on the user's memberships and the project, not on stored permissions.
        return VisibilityUtils.analyzeProjectVisibility(ctx, project, aco.getVisibleCompanies(), aco.getVisibleGroups(), aco.isAdmin());
    }

    /**
     * Check a user permission for a project and return boolean
     *
     * @param userIdentity
     * @param projectID
     * @param permission
     * @return
     * @throws WebCenterRemoteException
     */
    protected boolean analyzeProjectPermission(String userIdentity, String projectID, short permission)
            throws WebCenterRemoteException, SQLException, Exception
    {
        FetchHandler fh = new FetchHandler();
        // Blocking wrapper; exceptions, including InvalidIdentityRemoteException for an unknown
        // identity, come out of loadAllAndGet.
        return fh.loadAllAndGet(analyzeProjectPermission(fh, userIdentity, projectID, permission));
    }

    /**
     * Authentication runs inside a nop consumer, so an invalid identity is thrown within the
     * deferred chain that bubbles to returnValue rather than straight from this call.
     */
    public FetchResult<Boolean> analyzeProjectPermission(FetchHandler fh, final String userIdentity, final String projectID, final short permission)
    {
        FetchResult<Boolean> returnValue = new FetchResult<Boolean>();
        FetchResult.nop()
                .errorsBubbleTo(returnValue)
                .consume(new FetchConsumer<Void>()
                {

                    @Override
                    public void withResult(Void item) throws Exception
                    {
                        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                        if (null == aco)
                        {
                            throw new InvalidIdentityRemoteException("Identity tag not valid");
                        }
                        getProjectPermission(fh, aco, projectID)
                                .errorsBubbleTo(returnValue)
                                .consume(new FetchConsumer<Permission>()
                                {

                                    @Override
                                    public void withResult(Permission item) throws Exception
                                    {
                                        // The resolved Permission is not used directly. The
                                        // decision is read back from the aco by authorizeProject,
                                        // which relies on getProjectPermission having found or
                                        // stored the project's entry there. A null effective
                                        // permission is never stored.
                                        returnValue.resolve(aco.authorizeProject(projectID, permission));
                                    }

                                });

                    }
                });
        return returnValue;
    }

    /**
     * Checks run in order: the identity, then whether the template object is loaded, then whether
     * it really is a template. Only then does visibility decide, so a non-template is an
     * INVALIDPARAMETER error and not false.
     */
    public boolean analyzeTemplateVisibility(String userIdentity, Project template) throws WebCenterRemoteException, SQLException, Exception
    {
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (null == aco)
        {
            throw new InvalidIdentityRemoteException("Identity tag not valid");
        }
        if (!template.isLoaded())
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Cannot load template");
        }
        if (!template.isTemplate())
        {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Project with ID " + template.getObjectID() + " is not a template");
        }
        return analyzeProjectVisibility(aco, template);
    }

    /**
     * Check a user permission for a project and return boolean
     *
     * @param userIdentity
     * @param projectView
     * @param permission
     * @return
     * @throws WebCenterRemoteException
     */
    protected boolean analyzeProjectViewPermission(String userIdentity, final ProjectView projectView, final short permission)
            throws WebCenterRemoteException, SQLException, Exception
    {
        FetchHandler fh = new FetchHandler();
        return fh.loadAllAndGet(analyzeProjectViewPermission(fh, userIdentity, projectView, permission));
    }

    /**
     * Same flow as analyzeProjectPermission, but the permission is computed from the view's
     * Project object, and authorizeProject is keyed by that project's ID.
     */
    protected FetchResult<Boolean> analyzeProjectViewPermission(FetchHandler fh, final String userIdentity, final ProjectView projectView, final short permission)
    {

        FetchResult<Boolean> returnValue = new FetchResult<Boolean>();
        FetchResult.nop()
                .errorsBubbleTo(returnValue)
                .consume(new FetchConsumer<Void>()
                {
                    @Override
                    public void withResult(Void item) throws Exception
                    {
                        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                        if (null == aco)
                        {
                            throw new InvalidIdentityRemoteException("Identity tag not valid");
                        }
                        getProjectPermission(fh, aco, projectView)
                                .errorsBubbleTo(returnValue)
                                .consume(new FetchConsumer<Permission>()
                                {

                                    @Override
                                    public void withResult(Permission item) throws Exception
                                    {
                                        returnValue.resolve(aco.authorizeProject(projectView.getProject().getObjectID(), permission));
                                    }
                                });
                    }
                });
        return returnValue;
    }

    /**
     * Get the user permissions for a project, by project ID
     *
     * @param aco
     * @param projectID
     * @return
     * @throws WebCenterRemoteException
     */
    public Permission getProjectPermission(AccessControlObject aco, String projectID)
            throws WebCenterRemoteException, SQLException, Exception
    {
        FetchHandler fh = new FetchHandler();
        return fh.loadAllAndGet(getProjectPermission(fh, aco, projectID));
    }

    /**
     * A project-level lookup is the folder lookup with a null folder ID, which
     * loadProjectFolderPermission treats as project scope.
     */
    public FetchResult<Permission> getProjectPermission(FetchHandler fh, final AccessControlObject aco, final String projectID)
    {
        return loadProjectFolderPermission(fh, aco, projectID, null);
    }

    /**
     * Get the user permissions for a project, by project view object
     *
     * @param aco
     * @param projectView
     * @return
     * @throws WebCenterRemoteException
     */
    public Permission getProjectPermission(AccessControlObject aco, ProjectView projectView)
            throws WebCenterRemoteException, SQLException, Exception
    {
        FetchHandler fh = new FetchHandler();
        return fh.loadAllAndGet(getProjectPermission(fh, aco, projectView));
    }

    /**
     * Looks in the aco cache by the view's project ID. On a miss it computes the permission from
     * the view's Project without reloading it, and stores only a non-null result under that
     * project ID.
     */
    public FetchResult<Permission> getProjectPermission(FetchHandler fh, final AccessControlObject aco, ProjectView projectView) throws SQLException, Exception
    {
        FetchResult<Permission> returnValue = new FetchResult<Permission>();
        Permission perm = aco.getProjectPermissions(projectView.getProject().getObjectID());
        if (perm == null)
        {
            final Project project = projectView.getProject();
            FetchResult<Permission> effectivePermFR = getEffectiveProjectFolderPermission(fh, aco, ctx, project, Optional.empty())
                    .errorsBubbleTo(returnValue);
            effectivePermFR.consume(new FetchConsumer<Permission>()
            {
                @Override
                public void withResult(Permission effectivePerm) throws Exception
                {
                    if (effectivePerm != null)
                    {
                        aco.addProjectPermission(project.getObjectID(), effectivePerm);
                    }
                    returnValue.resolve(effectivePerm);
                }
            });
        }
        else
        {
            returnValue.resolve(perm);
        }
        return returnValue;
    }

    /**
     * Get the user permissions for a Folder in a project, by project ID and folder ID
     *
     * @param aco
     * @param projectID
     * @param folderID
     * @return
     * @throws WebCenterRemoteException
     */
    public Permission getFolderPermission(AccessControlObject aco, String projectID, String folderID)
            throws WebCenterRemoteException, SQLException, Exception
    {
        FetchHandler fh = new FetchHandler();
        return fh.loadAllAndGet(getFolderPermission(fh, aco, projectID, folderID));
    }

    /**
     * Folder scope needs folderID in ID format; otherwise loadProjectFolderPermission falls back
     * to project scope for projectID.
     */
    public FetchResult<Permission> getFolderPermission(FetchHandler fh, final AccessControlObject aco,
            final String projectID, final String folderID)
    {
        return loadProjectFolderPermission(fh, aco, projectID, folderID);
    }

    /**
     * See if the current user is a Manager for the passed Project
     *
     * @param aco
     * @param projectID
     * @return
     */
    private FetchResult<Boolean> isMgrOfProject(FetchHandler fh, final AccessControlObject aco, final String projectID)
    {
        // The cases resolve as follows. A plain user is false. An admin, manager or project
        // creator whose project is under construction is true. A project creator who is neither
        // admin nor manager is false. An admin or manager is true if they own the project
        // directly, otherwise true only if one of their groups owns it.
        final FetchResult<Boolean> isMgr = new FetchResult<Boolean>();
        // if we are just a regular user then we are not the MGR
        if (!aco.isAdmin() && !aco.isMgr() && !aco.isProjectCreator())
        {
            isMgr.resolve(false);
        }
        // during project creation we have a special case
        // this is the case when we create a new project and we are the Manager
        else if (aco.hasProjectUnderContruction(projectID))
        {
            isMgr.resolve(true);
        }
        // if we are neither an admin nor a manager we are not the MGR,
        // otherwise check if we or one of our groups own the project
        else if (!aco.isAdmin() && !aco.isMgr())
        {
            isMgr.resolve(false);
        }
        else
        {
            // Direct ownership is asked first; the group-ownership query is queued only when that
            // answer is false, and it is given the aco's full group list.
            FetchResult<Boolean> directOwnerRes = userDB.isUserDirectOwnerOfProject(fh, ctx, aco, projectID)
                    .errorsBubbleTo(isMgr);
            directOwnerRes.consume(new FetchConsumer<Boolean>()
            {
                @Override
                public void withResult(Boolean directOwner) throws Exception
                {
                    if (directOwner)
                    {
                        isMgr.resolve(true);
                        return;
                    }
                    else
                    {
                        FetchResult<Boolean> groupOwnerRes =
                                userDB.isGroupOwnerOfProject(fh, ctx, aco.getGroupList(), projectID)
                                        .errorsBubbleTo(isMgr);
                        groupOwnerRes.consume(new FetchConsumer<Boolean>()
                        {
                            @Override
                            public void withResult(Boolean groupOwnerRes) throws Exception
                            {
                                isMgr.resolve(groupOwnerRes);
                            }
                        });
                    }
                }
            });

        }
        return isMgr;
    }

    // ============================================   folder methods   ================================================================
    /**
     * Check a user permission for a folder and return boolean
     *
     * @param userIdentity
     * @param folderID
     * @param permission
     * @return
     * @throws WebCenterRemoteException
     */
    public boolean analyzeFolderPermission(final String userIdentity, final String projectID, final String folderID, final short permission)
            throws WebCenterRemoteException, SQLException, Exception
    {
        FetchHandler fh = new FetchHandler();
        return fh.loadAllAndGet(analyzeFolderPermission(fh, userIdentity, projectID, folderID, permission));
    }

    /**
     * Same shape as analyzeProjectPermission, with getFolderPermission filling the aco's folder
     * entry and aco.authorizeFolder making the decision from it.
     */
    protected FetchResult<Boolean> analyzeFolderPermission(FetchHandler fh, final String userIdentity, final String projectID, final String folderID, final short permission)
    {
        FetchResult<Boolean> returnValue = new FetchResult<Boolean>();
        FetchResult.nop()
                .errorsBubbleTo(returnValue)
                .consume(new FetchConsumer<Void>()
                {
                    @Override
                    public void withResult(Void item) throws Exception
                    {
                        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                        if (null == aco)
                        {
                            throw new InvalidIdentityRemoteException("Identity tag not valid");
                        }
                        getFolderPermission(fh, aco, projectID, folderID)
                                .errorsBubbleTo(returnValue)
                                .consume(new FetchConsumer<Permission>()
                                {
                                    @Override
                                    public void withResult(Permission item) throws Exception
                                    {
                                        // The Permission item is ignored; authorizeFolder reads
                                        // the entry cached for folderID.
                                        returnValue.resolve(aco.authorizeFolder(folderID, permission));
                                    }
                                });
                    }

                });
        return returnValue;
    }

    /**
     * Validate a user permission for a folder
     *
     * @param userIdentity
     * @param folderID
     * @param permission
     * @throws WebCenterRemoteException
     */
    public void validateFolder(String userIdentity, String projectID, String folderID, short permission)
            throws WebCenterRemoteException, SQLException, Exception
    {
        // get the user permission for the folder and check the correct permission on that (not recursively any upper projects)
        if (!analyzeFolderPermission(userIdentity, projectID, folderID, permission))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to this folder.");
        }
    }

    /**
     * The extra nop layer means even the call to analyzeFolderPermission happens inside the
     * deferred chain, so anything it throws reaches returnValue. A false result becomes
     * PERMISSION_DENIED.
     */
    public FetchResult<Void> validateFolder(final FetchHandler fh, final String userIdentity, final String projectID,
            final String folderID, final short permission)
    {
        final FetchResult<Void> returnValue = new FetchResult<Void>();
        FetchResult.nop().errorsBubbleTo(returnValue).consume(new FetchConsumer<Void>()
        {
            @Override
            public void withResult(Void item) throws Exception
            {
                FetchResult<Boolean> analyzeFolderPermission = analyzeFolderPermission(fh, userIdentity, projectID, folderID, permission);
                analyzeFolderPermission.errorsBubbleTo(returnValue).consume(new FetchConsumer<Boolean>()
                {
                    @Override
                    public void withResult(Boolean permissionResult) throws Exception
                    {
                        if (!permissionResult)
                        {
                            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to this folder.");
                        }
                        else
                        {
                            returnValue.resolve((Void) null);
                        }
                    }
                });
            }
        });
        return returnValue;
    }

    // ============================================   docVersion methods   ============================================================

    /**
     * Validate a user DocVersion permission, first if user have doc permission then if user have docVersion permission.
     *
     * @param userIdentity
     * @param docVersionID
     * @param permission
     * @throws WebCenterRemoteException
     */
    public void validateDocVersionCombined(String userIdentity, String docVersionID, short permission)
            throws WebCenterRemoteException
    {
        FetchHandler fh = new FetchHandler();
        // The lambda lets the checked exceptions of loadAllAndGet reach wrapNoReturn, since this
        // method declares only WebCenterRemoteException.
        WebCenterRemoteException.wrapNoReturn(() -> {
            fh.loadAllAndGet(
                    validateDocVersionCombined(fh, userIdentity, docVersionID, permission)
            );
        });
    }

    /**
     * Looks up the document-version permission, elevates it, stores the elevated value, then asks
     * the aco whether the requested permission is granted.
     */
    public FetchResult<Void> validateDocVersionCombined(FetchHandler fh, final String userIdentity,
            final String docVersionID, final short permission)
    {
        FetchResult<Void> returnValue = new FetchResult<Void>();
        FetchResult.nop()
                .errorsBubbleTo(returnValue)
                .consume(item -> {
                    final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                    if (null == aco)
                    {
                        throw new InvalidIdentityRemoteException("Identity tag not valid");
                    }
                    getDocVersionPermission(fh, aco, docVersionID)
                            .errorsBubbleTo(returnValue)
                            .consume(perm -> {

                                if (aco != null)
                                {

                                    // PermissionElevator may raise the permission for this aco.
                                    // The elevated value overwrites the entry
                                    // getDocVersionPermission cached, so
                                    // authorizeDocVersionCombined below decides on the elevated
                                    // permission.
                                    perm = PermissionElevator.elevatePermission(aco, perm);

                                    aco.addDocVersionCombinedPermission(docVersionID, perm);

                                }

                                if (!aco.authorizeDocVersionCombined(docVersionID, permission))
                                {
                                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to load this document.");
                                }

                                returnValue.resolve((Void) null);
                            })
                            ;
                });
        return returnValue;
    }

    /**
     * Keeps WebCenterRemoteException and SQLException as they are and wraps anything else as
     * UNKNOWN_EXCEPTION. The specific catches must come before the generic Exception catch, or
     * they could never be reached.
     */
    public Permission getDocVersionPermission(AccessControlObject aco, String docVersionID)
            throws WebCenterRemoteException, SQLException
    {
        FetchHandler fh = new FetchHandler();
        try
        {
            return fh.loadAllAndGet(getDocVersionPermission(fh, aco, docVersionID));
        }
        catch (WebCenterRemoteException wcre)
        {
            throw wcre;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * The result comes from the cache if present; otherwise an admin gets full permission with no
     * DB access. Anyone else is judged by the version's document through getDocPermission. A
     * version that does not load resolves null, which the consumer at the end turns into
     * PERMISSION_DENIED.
     */
    public FetchResult<Permission> getDocVersionPermission(FetchHandler fh, final AccessControlObject aco,
            final String docVersionID)
    {
        FetchResult<Permission> returnValue = new FetchResult<Permission>();
        Permission cachedPerm = aco.getDocVersionCombinedPermissions(docVersionID);
        if (cachedPerm == null)
        {
            if (aco.isAdmin())
            {
                Permission perm = new Permission();
                perm.setAdminPerm();
                returnValue.resolve(perm);
            }
            else
            {
                // per doc version
                docVersionDB.load(fh, ctx, docVersionID)
                        .errorsBubbleTo(returnValue)
                        .consume(version -> {
                            // An unknown version ID is not an error in itself; the null travels on
                            // to the final consumer and becomes a denial there.
                            if (version == null)
                            {
                                returnValue.resolve((Permission) null);
                                return;
                            }

                            // per doc
                            String docID = version.getDocumentID();
                            returnValue.resolve(getDocPermission(fh, aco, docID)
                                    .errorsHandle(new FetchErrorHandler()
                                    {
                                        @Override
                                        public void handleError(final Exception e)
                                        {
                                            // Errors from the document lookup are re-raised inside
                                            // a fresh nop chain that bubbles to returnValue, using
                                            // the same type split as the blocking overload's catch
                                            // blocks.
                                            FetchResult.nop()
                                                    .errorsBubbleTo(returnValue)
                                                    .consume(item -> {
                                                        // this translation is a bit awkward but basically
                                                        // the point is here to re-throw the original exception
                                                        // and based on its type to wrap it in the required way
                                                        // for the return value
                                                        try
                                                        {
                                                            throw e;
                                                        }
                                                        catch (SQLException sqlEx)
                                                        {
                                                            throw sqlEx;
                                                        }
                                                        catch (WebCenterRemoteException wcre)
                                                        {
                                                            throw wcre;
                                                        }
                                                        catch (Exception ex)
                                                        {
                                                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                                                        }
                                                    });
                                        }
                                    }));
                        });
            }
            // Registered on both the admin path and the loaded path. A non-null result is cached
            // in the aco, and a null one becomes PERMISSION_DENIED.
            returnValue.consume(perm -> {
                if (perm != null)
                {
                    aco.addDocVersionCombinedPermission(docVersionID, perm);
                }
                else
                {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to load this document version.");
                }
            });
        }
        else
        {
            // The cached path skips the consumer above, so a cached value is neither stored again
            // nor checked for null.
            returnValue.resolve(cachedPerm);
        }
        return returnValue;
    }

    // ============================================   doc methods   ====================================================================

    /**
     * Check a user combined permission (user, doc and project) for a document and throw exception if does not have permission.
     *
     * @param userIdentity
     * @param docID
     * @param permission
     * @throws WebCenterRemoteException
     */
    public void validateDocCombined(String userIdentity, String docID, short permission)
            throws WebCenterRemoteException, Exception
    {

        FetchHandler fh = new FetchHandler();
        // Blocking wrapper; a denial is the PERMISSION_DENIED thrown in the deferred chain.
        fh.loadAllAndGet(validateDocCombined(fh, userIdentity, docID, permission));
    }

    public FetchResult<Void> validateDocCombined(FetchHandler fh, final String userIdentity, final String docID, final short permission)
    {
        FetchResult<Void> returnValue = new FetchResult<Void>();
        FetchResult.nop().errorsBubbleTo(returnValue).consume(item -> {
            final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (null == aco)
            {
                throw new InvalidIdentityRemoteException("Identity tag not valid");
            }
            getDocPermission(fh, aco, docID)
                    .errorsBubbleTo(returnValue)
                    .consume(perm -> {
                        // The resolved perm is not used; authorizeDocCombined reads the combined
                        // entry that getDocPermission stores in the aco for a non-null result.
                        if (!aco.authorizeDocCombined(docID, permission))
                        {
                            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
                        }
                        returnValue.resolve((Void) null);
                    });
        });
        return returnValue;
    }

    /**
     * Works from a raw user ID, not an identity, so no aco and no cache are involved. The
     * permission argument is the bit position passed to getValueByPosition, for example
     * Permission.VIEW.
     */
    public void validateDocCombinedByUser(String userID, String docID, short permission)
            throws WebCenterRemoteException, SQLException, Exception
    {

        Permission perm = getDocPermission(userID, docID);
        if (!perm.getValueByPosition(permission))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
        }
    }

    /**
     * Get combined user, doc and project permission for a doc (aco).
     *
     * @param aco
     * @param docID
     * @return
     * @throws WebCenterRemoteException
     */
    public Permission getDocPermission(AccessControlObject aco, String docID)
            throws WebCenterRemoteException, SQLException, Exception
    {
        FetchHandler fh = new FetchHandler();
        return fh.loadAllAndGet(getDocPermission(fh, aco, docID));
    }

    /**
     * Returns an empty Permission for a document not forwarded to this user and a view-only one
     * for a forwarded document. getDocPermission reads only its VIEW bit.
     */
    private Permission getForwardedViewPermission(AccessControlObject aco, String docID)
    {
        boolean forwardedDoc = aco.hasForwardedDocumentID(docID);
        Permission permission = new Permission();
        if (forwardedDoc)
        {
            permission.setView(true);
        }
        return permission;
    }

    /**
     * Get combined user, doc and project permission for a doc (aco).
     *
     * @param aco
     * @param docID
     * @return
     * @throws WebCenterRemoteException
     */

    public FetchResult<Permission> getDocPermission(FetchHandler fh, final AccessControlObject aco,
            final String docID)
    {
        // The cache comes first, then the admin shortcut. Otherwise two parts are combined: a
        // forwarding grant, and the permissions from every project and folder that holds the
        // document.
        FetchResult<Permission> returnValue = new FetchResult<Permission>();
        Permission cachedPerm = aco.getDocCombinedPermissions(docID);
        if (cachedPerm == null)
        {
            if (aco.isAdmin())
            {
                Permission perm = new Permission();
                perm.setAdminPerm();
                returnValue.resolve(perm);
            }
            else
            {
                final FetchResult<Permission> forwardPermission = new FetchResult<Permission>();
                // For a forwarded document VIEW is always granted, and DOWNLOAD only when the
                // document turns out not to be viewable. For example, isPotentialViewable false,
                // no viewable component and not a video gives VIEW plus DOWNLOAD;
                // isPotentialViewable true gives VIEW only.
                if (getForwardedViewPermission(aco, docID).getValueByPosition(Permission.VIEW))
                {
                    DocTaskMgrDB docTaskDB = new DocTaskMgrDB();
                    FetchResult<Boolean> viewableDoc = docTaskDB.isPotentialViewable(fh, ctx, docID);
                    viewableDoc.errorsBubbleTo(returnValue)
                            .consume(bViewable -> {
                                Permission forwardPerm = new Permission();
                                forwardPerm.setView(true);
                                boolean viewable = bViewable;
                                DocVersion dv = null;
                                if (!viewable)
                                {
                                    // Each fallback runs only while the document still counts as
                                    // not viewable: first the latest version is loaded, then it is
                                    // asked whether it is a viewable component, then whether it is
                                    // a video.
                                    try
                                    {
                                        DocumentMgrTMBean documentMgr = LocalBeanFinder.find(DocumentMgrTMBean.class, MAX_RETRIES, RETRY_TIME_SECONDS * 1000L, false);
                                        dv = documentMgr.loadLatestVersionLocal(docID);
                                        // With no latest version, viewable stays false and
                                        // download is granted.
                                        if (dv != null)
                                        {
                                            ComponentMgrBean componentMgr = LocalBeanFinder.find(ComponentMgrBean.class, MAX_RETRIES, RETRY_TIME_SECONDS * 1000L, false);
                                            viewable = componentMgr.isViewableComponent(dv.getObjectID());
                                            if (!viewable)
                                            {
                                                DAMProviderTMBean damProvider = LocalBeanFinder.find(DAMProviderTMBean.class, MAX_RETRIES, RETRY_TIME_SECONDS * 1000L, false);
                                                viewable = damProvider.isVideoDocument(dv.getObjectID());
                                            }
                                        }
                                    }
                                    catch (Exception x)
                                    {
                                        // Any failure in the bean lookups is logged and leaves
                                        // viewable as it was, so the forwarded document falls back
                                        // to DOWNLOAD.
                                        log.logp(Level.WARNING, "EjbSetup", "getDocPermission", "Failed to load info on Document Viewability", x);
                                    }
                                }
                                forwardPerm.setDownload(!viewable);
                                forwardPermission.resolve(forwardPerm);
                            });
                }
                else
                {
                    // Not forwarded: start from an empty permission, so only project and folder
                    // permissions count.
                    forwardPermission.resolve(new Permission());
                }

                // get table ProjectUserPermission
                ProjectDocMgrDB projDocDB = new ProjectDocMgrDB();
                projDocDB.loadByDocumentId(fh, ctx, docID).errorsBubbleTo(returnValue).consume(projDocList -> {

                    // A document in no project gets the forwarding permission alone, which is
                    // empty when it was not forwarded.
                    if (projDocList == null || projDocList.isEmpty())
                    {
                        returnValue.resolve(forwardPermission);
                        return;
                    }

                    // Each project or folder permission is ORed into the forwarding one. For
                    // example, VIEW from one project, DOWNLOAD from another and a forwarded VIEW
                    // give VIEW and DOWNLOAD.
                    FetchResult<List<Permission>> projectPermissions = _getProjectsPermissionsList(fh, aco, projDocList);
                    projectPermissions.errorsBubbleTo(returnValue).consume(projPerms -> {
                        forwardPermission.errorsBubbleTo(returnValue).consume(perm -> {
                            for (Permission projPerm : projPerms)
                            {
                                perm = Permission.ORPermissions(projPerm, perm);
                            }
                            returnValue.resolve(perm);
                        });
                    });

                });
            }
            // Registered for both the admin and the computed path. A non-null combined permission
            // is cached in the aco under docID, and a null one becomes PERMISSION_DENIED.
            returnValue.consume(perm -> {
                if (perm != null)
                {
                    aco.addDocCombinedPermission(docID, perm);
                }
                else
                {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
                }
            });
        }
        else
        {
            returnValue.resolve(cachedPerm);
        }
        return returnValue;
    }

    /**
     * Get the user permissions for a doc in each of the projects containing it (aco).
     *
     * @param aco
     * @param docID
     * @return
     * @throws WebCenterRemoteException
     */
    public HashMap<String, Permission> getDocPermissionsInProjects(final AccessControlObject aco, String docID)
            throws WebCenterRemoteException, SQLException, Exception
    {
        FetchHandler fh = new FetchHandler();
        FetchResult<HashMap<String, Permission>> fetchedValue = new FetchResult<HashMap<String, Permission>>();
        // A docID not in ID format gives an empty map without queueing any lookup on the handler.
        if (!IdGenerator.isIDFormat(docID))
            return new HashMap<String, Permission>();

        // get table ProjectUserPermission
        ProjectDocMgrDB projDocDB = new ProjectDocMgrDB();
        projDocDB.loadByDocumentId(fh, ctx, docID).errorsBubbleTo(fetchedValue).consume(new FetchConsumer<Vector<ProjectDoc>>()
        {
            @Override
            public void withResult(final Vector<ProjectDoc> projDocList) throws Exception
            {
                if (projDocList == null || projDocList.size() == 0)
                {
                    fetchedValue.resolve(new HashMap<String, Permission>());
                    return;
                }

                // if we are an admin then just get the id's of the projects and do not query DB
                if (aco.isAdmin())
                {
                    HashMap<String, Permission> projPermsMap = new HashMap<String, Permission>();
                    for (ProjectDoc projDoc : projDocList)
                    {
                        // The admin branch skips ProjectDocs whose project ID is not in ID format
                        // and grants full permission to the rest without any DB query.
                        if (IdGenerator.isIDFormat(projDoc.getProjectID()))
                        {
                            Permission perm = new Permission();
                            perm.setAdminPerm();
                            projPermsMap.put(projDoc.getProjectID(), perm);
                        }
                    }
                    fetchedValue.resolve(projPermsMap);
                }
                else
                {
                    _getProjectsPermissionsList(fh, aco, projDocList)
                            .errorsBubbleTo(fetchedValue)
                            .consume(new FetchConsumer<List<Permission>>()
                            {
                                @Override
                                public void withResult(List<Permission> projPerms) throws Exception
                                {
                                    HashMap<String, Permission> projPermsMap = new HashMap<String, Permission>();
                                    // Index i pairs each permission with the ProjectDoc it came
                                    // from, which relies on _getProjectsPermissionsList keeping
                                    // input order. If one project holds the document in two
                                    // folders, the map keeps one entry for it: the later folder's
                                    // permission.
                                    for (int i = 0; i < projPerms.size(); i++)
                                    {
                                        projPermsMap.put(projDocList.get(i).getProjectID(), projPerms.get(i));
                                    }
                                    fetchedValue.resolve(projPermsMap);
                                }
                            });
                }
            }
        });

        // Everything above is only queued; this call awaits the handler and returns the resolved
        // map.
        return fh.loadAllAndGet(fetchedValue);
    }

    /**
     * Returns the Folder permission from user/project/folder context in a specific Project or the Project level if folderID = null
     *
     * @param fh
     * @param aco
     * @param projectID
     * @param folderID
     * @return
     */
    private FetchResult<Permission> loadProjectFolderPermission(FetchHandler fh, final AccessControlObject aco,
            final String projectID, final String folderID)
    {
        // Returns the aco's cached entry for the scope if there is one; otherwise loads the
        // project, computes its effective permission and caches a non-null result under the same
        // scope.
        FetchResult<Permission> returnValue = new FetchResult<Permission>();
        Permission permissionInAco = null;
        // A folderID in ID format selects folder scope for both the cache lookup and the later
        // store. Null or malformed means project scope, keyed by projectID.
        if (IdGenerator.isIDFormat(folderID))
        {
            permissionInAco = aco.getFolderPermissions(folderID);
        }
        else
        {
            permissionInAco = aco.getProjectPermissions(projectID);
        }
        if (permissionInAco != null)
        {
            returnValue.resolve(permissionInAco);
            return returnValue;
        }

        // On a cache miss the project is loaded so that its template flag, name and status can
        // feed getEffectiveProjectFolderPermission.
        FetchResult<Project> projectRes = projectDB.load(fh, ctx, projectID)
                .errorsBubbleTo(returnValue);
        projectRes.consume(project -> {
            FetchResult<Permission> effectivePermFR =
                    getEffectiveProjectFolderPermission(fh, aco, ctx, project, Optional.ofNullable(folderID))
                            .errorsBubbleTo(returnValue);
            effectivePermFR.consume(effectivePerm -> {
                // Only a non-null result is cached, so a null is computed again on the next call
                // for the same scope.
                if (effectivePerm != null)
                {
                    if (IdGenerator.isIDFormat(folderID))
                    {
                        aco.addFolderPermission(folderID, effectivePerm);
                    }
                    else
                    {
                        aco.addProjectPermission(projectID, effectivePerm);
                    }
                }
                returnValue.resolve(effectivePerm);
            });
        });
        return returnValue;
    }

    private FetchResult<List<Permission>> _getProjectsPermissionsList(FetchHandler fh, final AccessControlObject aco, Vector<ProjectDoc> projDocList)
    {
        // Builds one deferred permission per ProjectDoc and resolves with the list once fh.all has
        // them all. Errors from any entry go to the list result.
        FetchResult<List<Permission>> returnValue = new FetchResult<List<Permission>>();

        List<FetchResult<Permission>> projectPermissions = new ArrayList<FetchResult<Permission>>();
        for (ProjectDoc projDoc : projDocList)
        {
            final String projectID = projDoc.getProjectID();

            FetchResult<Permission> thisProjectPermission = new FetchResult<Permission>().errorsBubbleTo(returnValue);
            projectPermissions.add(thisProjectPermission);

            // The ProjectDoc's own folder ID decides the scope, so a document filed in a folder is
            // judged by that folder's permission, and one without a folder by the project's.
            thisProjectPermission.resolve(loadProjectFolderPermission(fh, aco, projectID, projDoc.getFolderID()).errorsBubbleTo(returnValue));
        }
        fh.all(projectPermissions).errorsBubbleTo(returnValue).consume(returnValue::resolve);
        return returnValue;
    }

    /**
     * Get combined user, doc and project permission for a doc
     *
     * @param userID
     * @param docID
     * @return
     * @throws WebCenterRemoteException
     */
    public Permission getDocPermission(String userID, String docID)
            throws WebCenterRemoteException, SQLException, Exception
    {
        Permission perm = new Permission();
        UserDB userDB = new UserDB();
        // The admin check is by user ID through a new UserDB. There is no identity, no aco and no
        // caching in this path.
        boolean isAdmin = userDB.isAdmin(ctx, userID);
        //If user is admin return all permissions
        if (isAdmin)
        {
            perm.setAdminPerm();
        }
        else
        {
            // per doc version
            perm = docVersionDB.loadDocUserPermission(ctx, docID, userID);
            if (perm == null)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
            }
        }
        return perm;
    }

    /**
     * Same lookup as getDocPermission with a user ID, followed by a VIEW test. Both a missing
     * permission and one without VIEW give PERMISSION_DENIED.
     */
    public void validateDocView(String userId, String docID)
            throws WebCenterRemoteException, SQLException, Exception
    {
        Permission perm = new Permission();
        UserDB userDB = new UserDB();
        boolean isAdmin = userDB.isAdmin(ctx, userId);
        if (isAdmin)
        {
            perm.setAdminPerm();
        }
        else
        {
            // per doc version
            perm = docVersionDB.loadDocUserPermission(ctx, docID, userId);
            if (perm == null)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
            }
        }
        if (!perm.getValueByPosition(Permission.VIEW))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
        }
    }

    /**
     * Group version with no admin shortcut: the group's stored permission for the document must
     * exist and include VIEW.
     */
    public void validateDocViewForGroup(String groupId, String docID)
            throws WebCenterRemoteException, SQLException, Exception
    {
        Permission perm = new Permission();
        // per doc version
        perm = docVersionDB.loadDocGroupPermission(ctx, docID, groupId);
        if (perm == null)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
        }
        if (!perm.getValueByPosition(Permission.VIEW))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
        }
    }

    // ============================================   Manager methods   ================================================================

    /**
     * Validate that a user is a manager of a specific project  (during the creation of the project we have a special case For the ProjectID)
     *
     * @param userIdentity
     * @param permission
     * @throws WebCenterRemoteException
     */
    public Project validateProjectMgrAndGetProject(AppContext ctx, String userIdentity, @NotNull String projectID, short permission)
            throws WebCenterRemoteException, SQLException, Exception
    {
        // IdGenerator.isIDFormat rejects null as well as malformed IDs, which the error message
        // reflects.
        if (!IdGenerator.isIDFormat(projectID))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Project ID cannot be null and must be a valid ID");
        }
        Project project = new Project();
        // The project is loaded with the ctx argument through a new ProjectDB; validateProjectMgr
        // then works on the loaded object, and the same object is returned to the caller.
        if (!new ProjectDB().load(ctx, projectID, project))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, String.format("Could not load a Project with ID = %s", projectID));
        }
        validateProjectMgr(userIdentity, permission, project);
        return project;
    }

    /**
     * Validate that a user is a manager of a specific project  (during the creation of the project we have a special case For the ProjectID)
     *
     * @param userIdentity
     * @param permission
     * @throws WebCenterRemoteException
     */
    public void validateProjectMgr(String userIdentity, short permission, @NotNull Project object)
            throws WebCenterRemoteException, SQLException, Exception
    {
        FetchHandler fh = new FetchHandler();
        fh.loadAllAndGet(validateProjectMgr(fh, userIdentity, permission, object));
    }

    /**
     * The required role depends on the permission asked for. The aco is fetched when the method is
     * called, but its null check runs inside the deferred consumer, so an invalid identity is
     * thrown within the chain that bubbles to returnValue.
     */
    public FetchResult<Void> validateProjectMgr(final FetchHandler fh, final String userIdentity, final short permission, @NotNull final Project project)
    {
        final FetchResult<Void> returnValue = new FetchResult<Void>();
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        FetchResult.nop()
                .errorsBubbleTo(returnValue)
                .consume(new FetchConsumer<Void>()
                {
                    @Override
                    public void withResult(Void item) throws Exception
                    {
                        if (null == aco)
                        {
                            throw new InvalidIdentityRemoteException("Identity tag not valid");
                        }
                        // For Permission.ADD only the role matters: admins for the project,
                        // managers and project creators pass with no ownership check.
                        if (permission == Permission.ADD)
                        {
                            if (!isAdminForProject(aco, project) && !aco.isMgr() && !aco.isProjectCreator())
                            {
                                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
                            }
                            returnValue.resolve((Void) null);
                        }
                        else
                        {
                            final FetchResult<Boolean> isMgr = new FetchResult<Boolean>()
                                    .errorsBubbleTo(returnValue);
                            // Any other permission needs project administration, the project under
                            // construction by this user, or ownership through isMgrOfProject. The
                            // first two resolve at once without a query.
                            if (isAdminForProject(aco, project))
                            {
                                isMgr.resolve(true);
                            }
                            else if (aco.hasProjectUnderContruction(project.getObjectID()))
                            {
                                isMgr.resolve(true);
                            }
                            else
                            {
                                isMgr.resolve(
                                        isMgrOfProject(fh, aco, project.getObjectID()).errorsBubbleTo(returnValue));
                            }
                            isMgr.consume(new FetchConsumer<Boolean>()
                            {
                                @Override
                                public void withResult(Boolean isMgr) throws Exception
                                {
                                    if (!isMgr)
                                    {
                                        throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
                                    }
                                    returnValue.resolve((Void) null);
                                }
                            });
                        }
                    }
                });

        return returnValue;
    }

    /**
     * Validate that a user is a MGR/Admin
     *
     * @param userIdentity
     * @throws WebCenterRemoteException
     */
    public void validateProjectMgr(String userIdentity)
            throws WebCenterRemoteException, SQLException, Exception
    {
        // Role-only check with no project: admins and managers pass, and project creators do not.
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (null == aco)
        {
            throw new InvalidIdentityRemoteException("Identity tag not valid");
        }
        if (!aco.isAdmin() && !aco.isMgr())
        {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
        }
    }

    /**
     * Managers, project creators and TEMPLATES admins pass; plain admins pass only if
     * isAdminForRights accepts them for TEMPLATES.
     */
    public void validateProjectCreatorRights(String userIdentity) throws WebCenterRemoteException
    {
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (null == aco)
        {
            throw new InvalidIdentityRemoteException("Identity tag not valid");
        }
        if (!aco.isMgr() && !aco.isProjectCreator()
                && !aco.isAdminForRights(FlexibleAdminRight.TEMPLATES))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
        }
    }

    /**
     * Like validateProjectCreatorRights, but TEMPLATES and SEARCH are both passed to
     * isAdminForRights, which decides how the two combine.
     */
    public void validateTemplateRights(String userIdentity) throws WebCenterRemoteException
    {
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (null == aco)
        {
            throw new InvalidIdentityRemoteException("Identity tag not valid");
        }
        if (!aco.isMgr() && !aco.isProjectCreator()
                && !aco.isAdminForRights(FlexibleAdminRight.TEMPLATES, FlexibleAdminRight.SEARCH))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
        }
    }

    /**
     * specialized method for checking if a project is a template and if the user has Admin, Manager or Creator roles
     *
     * @param userIdentity
     * @param projectID
     * @return True if Project is a Template and the User is a MGR or Admin or Creator
     * @throws SQLException
     */
    public boolean hasTemplateViewPermission(String userIdentity, String projectID) throws SQLException
    {
        Project project = new Project();
        // The identity is checked only for a loaded template. For any other project ID, false is
        // returned without looking at the identity.
        if (projectDB.load(ctx, projectID, project) && project.isTemplate())
        {
            final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (null == aco)
            {
                throw new InvalidIdentityRemoteException("Identity tag not valid");
            }
            return aco.isAdmin() || aco.isMgr() || aco.isProjectCreator();
        }
        return false;
    }

    /**
     * No project involved: true for admins and managers, false for project creators.
     */
    public boolean isProjectMgr(String userIdentity) throws WebCenterRemoteException
    {
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (null == aco)
        {
            throw new InvalidIdentityRemoteException("Identity tag not valid");
        }
        return aco.isAdmin() || aco.isMgr();
    }

    public boolean isProjectMgr(String userIdentity, String projectID) throws WebCenterRemoteException, SQLException, Exception
    {
        FetchHandler fh = new FetchHandler();
        return fh.loadAllAndGet(isProjectMgr(fh, userIdentity, projectID));
    }

    /**
     * Shortcuts run in order: admin, then project under construction, then a TEMPLATES admin
     * asking about a template. Only after those does isMgrOfProject decide by ownership.
     */
    public FetchResult<Boolean> isProjectMgr(final FetchHandler fh, final String userIdentity, final String projectID)
    {
        final FetchResult<Boolean> returnValue = new FetchResult<Boolean>();
        FetchResult.nop()
                .errorsBubbleTo(returnValue)
                .consume(new FetchConsumer<Void>()
                {
                    @Override
                    public void withResult(Void item) throws Exception
                    {
                        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                        if (null == aco)
                        {
                            throw new InvalidIdentityRemoteException("Identity tag not valid");
                        }
                        if (aco.isAdmin())
                        {
                            returnValue.resolve(true);
                            return;
                        }
                        if (aco.hasProjectUnderContruction(projectID))
                        {
                            returnValue.resolve(true);
                            return;
                        }
                        else
                        {
                            final FetchResult<Boolean> isFlexAdminContext = new FetchResult<Boolean>();
                            // The isTemplateBulk query is queued only for holders of TEMPLATES, so
                            // other users pay no template lookup.
                            if (aco.isAdminForRights(FlexibleAdminRight.TEMPLATES))
                            {
                                isFlexAdminContext.resolve(
                                        projectDB.isTemplateBulk(fh, ctx, projectID).errorsBubbleTo(returnValue)
                                );
                            }
                            else
                            {
                                isFlexAdminContext.resolve(false);
                            }
                            isFlexAdminContext.consume(flexAdminContextValue -> {
                                if (flexAdminContextValue)
                                {
                                    returnValue.resolve(true);
                                }
                                else
                                {
                                    // Resolving with another FetchResult chains the ownership
                                    // answer straight into returnValue.
                                    returnValue.resolve(
                                            isMgrOfProject(fh, aco, projectID).errorsBubbleTo(returnValue)
                                    );
                                }
                            });
                        }
                    }
                });

        return returnValue;
    }


    // ============================================   GroupManager methods   ================================================================

    /**
     * Validate that a user is an admin
     *
     * @param userIdentity
     * @throws WebCenterRemoteException
     */
    public void validateAdministrator(String userIdentity) throws WebCenterRemoteException
    {
        // Full admins only; flexible admin rights do not count here.
        final AccessControlObject aco = getAccessControlObject(userIdentity);
        if (!aco.isAdmin())
        {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
        }
    }

    public void validateAdministrator(String userIdentity, FlexibleAdminRight[] flexibleAdminRights) throws WebCenterRemoteException
    {
        // A full admin always passes. Otherwise one matching right out of the array is enough, and
        // an empty array always ends in denial for a non-admin.
        final AccessControlObject aco = getAccessControlObject(userIdentity);
        // If the user is an Administrator, regardless of the rights specified, they are allowed to perform this action:
        if (aco.isAdmin())
        {
            return;
        }
        // ... else at least one of their flexible admin rights must match one of the rights specified here:
        for (FlexibleAdminRight flexibleAdminRight : flexibleAdminRights)
        {
            if (aco.hasFlexibleAdminRight(flexibleAdminRight))
            {
                return;
            }
        }
        // ...finally, send an 'access denied' response if it does not match one of them:
        log.log(Level.WARNING, "User does not have one of the {0} rights to perform this action",
                Arrays.stream(flexibleAdminRights).map(FlexibleAdminRight::name).collect(Collectors.joining(","))
        );
        throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
    }

    public void validateProjectAdministrator(AppContext ctx, String userIdentity, String projectID) throws WebCenterRemoteException, SQLException
    {
        // The template test is deferred into the predicate, so TemplateDB's database query only
        // runs if the private overload reaches it.
        validateProjectAdministrator(userIdentity, projectID, () -> new TemplateDB().isTemplate(ctx, projectID));
    }

    public void validateProjectAdministrator(String userIdentity, Project project) throws WebCenterRemoteException, SQLException
    {
        // Uses the in-memory Project; a project that is not loaded never counts as a template.
        validateProjectAdministrator(userIdentity, project.getObjectID(), () -> project.isLoaded() && project.isTemplate());
    }

    private void validateProjectAdministrator(String userIdentity, String projectID, TemplatePredicate templatePredicate) throws WebCenterRemoteException, SQLException
    {
        final AccessControlObject aco = getAccessControlObject(userIdentity);
        if (aco.isAdmin())
        {
            return;
        }
        // Because of &&, the predicate and any database query behind it run only for non-admins
        // who hold TEMPLATES.
        if (aco.hasFlexibleAdminRight(FlexibleAdminRight.TEMPLATES) && templatePredicate.isTemplate())
        {
            return;
        }
        // The supplier form builds the message only when WARNING is loggable.
        log.log(Level.WARNING, () -> String.format("User does not have the %s right to perform this action, or the Project with ID %s is not a template", FlexibleAdminRight.TEMPLATES, projectID));
        throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
    }

    public void validateTaskLicense(boolean basicLicense) throws WebCenterRemoteException
    {
        // basicLicense true requires the basic task-management license, and false requires the
        // advanced one. The error tag names whichever license was required, so a missing advanced
        // license with basicLicense false reports NO_ADVANCED_TASK_MGMNT_LICENSE.
        if ((basicLicense && !TaskManagementLicense.hasTaskManagementLicense()) || (!basicLicense && !TaskManagementLicense.hasAdvancedTaskManagementLicense()))
        {
            ErrorTag errTag = basicLicense ? TaskErrorTags.NO_BASIC_TASK_MGMNT_LICENSE : TaskErrorTags.NO_ADVANCED_TASK_MGMNT_LICENSE;
            throw new WebCenterRemoteException(errTag);
        }
    }

    // ============================================   Admin methods   ================================================================

    /**
     * Validate that a user is an admin or a user creator and created the specific user
     *
     * @param userIdentity
     * @throws InvalidIdentityRemoteException
     */
    public void validateUserDetailsAndCreator(String userIdentity, String userID)
            throws SQLException, WebCenterRemoteException
    {
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (null == aco)
        {
            throw new InvalidIdentityRemoteException("Identity tag not valid");
        }

        User user = new User();
        // The owner ID for the check below comes from this loaded User.
        userDB.load(ctx, userID, user);

        // Both conditions must hold: aco.authorizeUser must accept the target user with its owner
        // ID, and the caller must hold USERS or be a user creator.
        if (!aco.authorizeUser(userID, user.getOwnerID())
                || !(aco.isAdminForRights(FlexibleAdminRight.USERS) || aco.isUserCreator()))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
        }
    }

    public void validateTaskTypeCreator(String userIdentity) throws WebCenterRemoteException
    {
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (null == aco)
        {
            throw new InvalidIdentityRemoteException("Identity tag not valid");
        }
        // Full admins and task-type creators pass; flexible admin rights are not considered.
        if (!aco.isAdmin() && !aco.isTaskTypeCreator())
        {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
        }
    }

    /**
     * Validate that a user has administrator rights or manage users rights for at least one group and also modifies his own data
     *
     * @param userIdentity
     * @param userID
     * @throws WebCenterRemoteException
     */
    public void validateUserDetails(String userIdentity, String userID)
            throws WebCenterRemoteException
    {
        // A null owner ID is passed on; what Validator does with it decides the outcome.
        validateUserDetails(userIdentity, userID, null);
    }

    /**
     * Validate that a user has administrator rights or manage users rights for at least one group and also modifies his own data
     *
     * @param userIdentity
     * @param userID
     * @param ownerID
     * @throws WebCenterRemoteException
     */
    public void validateUserDetails(String userIdentity, String userID, String ownerID)
            throws WebCenterRemoteException
    {
        // A new Validator is built with this request's context for each call.
        new Validator(ctx).validateUserDetails(userIdentity, userID, ownerID);
    }

    /**
     * Validate that a user is a Group Manager of the given group
     *
     * @param userIdentity
     * @throws Exception
     */
    public void validateUserIsGroupManager(String userIdentity, String groupId) throws Exception
    {
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (null == aco)
        {
            throw new InvalidIdentityRemoteException("Identity tag not valid");
        }
        // check if the user is a manager for the group
        if (!userInGroupDB.isUserManagerForGroup(ctx, aco.getUserId(), groupId, true))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
        }
    }

    public void isUserGroupMember(String userIdentity, String groupId) throws SQLException, WebCenterRemoteException, Exception
    {
        // The identity string goes straight to GroupDB without authentication. A non-member gets
        // USER_NOT_GROUPMEMBER, not PERMISSION_DENIED.
        if (groupDB.isUserGroupMember(ctx, groupId, userIdentity))
        {
            return;
        }

        throw new WebCenterRemoteException(GroupErrorTags.USER_NOT_GROUPMEMBER, "User is not a group member");
    }

    public void updateDownloadPermissionAllUsers(String docTypeID) throws WebCenterRemoteException, SQLException, Exception
    {
        // Both download-permission updates hand this request's context to the AccessControlMgr
        // singleton, which does the work.
        AccessControlMgr.getInstance().updateDownloadPermissionAllUsers(ctx, docTypeID);
    }

    public void updateDownloadFormatPermission(String userID, String docTypeID) throws WebCenterRemoteException, SQLException, Exception
    {
        AccessControlMgr.getInstance().updateDownloadFormatPermission(ctx, userID, docTypeID);
    }


    /**
     * Returns null, not an empty Vector, when the document type has no download perspectives.
     * Otherwise the aco's stored list for the type is used, given the caller's orderList; on a
     * miss the user's formats are loaded from the DB and stored in the aco for later calls.
     */
    public Vector<DownloadFormat> getDownloadPermission(String userIdentity, String docTypeID, Vector<DownloadFormat> orderList) throws WebCenterRemoteException, SQLException, Exception
    {
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (null == aco)
        {
            throw new InvalidIdentityRemoteException("Identity tag not valid");
        }
        Vector<DownloadFormat> downloadFormatsList = null;
        if (DownloadFormatMgrDB.isFormatWithDownloadPerspectives(docTypeID))
        {
            DownloadUserPermissionMgrDB downloadPermMgrDB = new DownloadUserPermissionMgrDB();
            downloadFormatsList = aco.getDownloadFormatPermission(orderList, docTypeID);
            if (downloadFormatsList == null)
            { //not loaded previously then load now
                downloadFormatsList = new Vector<DownloadFormat>();
                downloadPermMgrDB.loadUserAvailableFormatsByDocType(ctx, aco.getUserId(), docTypeID, downloadFormatsList);
                aco.setAvailableDownloadFormats(downloadFormatsList, docTypeID);
            }
        }
        return downloadFormatsList;
    }

    /**
     * Validate the user permission to view a specific savedSearch object
     *
     * @param userIdentity
     * @param savedSearchID
     * @throws WebCenterRemoteException
     * @throws SQLException
     */
    public void validateSavedSearchView(String userIdentity, String savedSearchID) throws WebCenterRemoteException, SQLException, Exception
    {
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (null == aco)
        {
            throw new InvalidIdentityRemoteException("Identity tag not valid");
        }
        SavedSearchDB savedSearchDB = new SavedSearchDB();
        SavedSearch savedSearch = new SavedSearch();
        savedSearchDB.load(ctx, savedSearchID, savedSearch);
        // Only isLoaded decides whether the saved search exists; an unknown ID ends in
        // SAVED_SEARCH_NOT_FOUND, parameterized with that ID.
        if (savedSearch != null && savedSearch.isLoaded())
        {
            //If(savedSearch.getScopeType() == 0) means the savedSearch is of type AdminDefined
            if (savedSearch.getScopeType() == 0)
                return;
            else
            {
                //ScopeType = 1 or ScopeType = 2 (group/personal saved search)
                if (!aco.getUserId().equalsIgnoreCase(savedSearch.getUserID()))
                {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
                }
                else
                    return;
            }
        }
        else
            throw new WebCenterRemoteException(SearchErrorTags.SAVED_SEARCH_NOT_FOUND.parameterize(savedSearchID),
                    "Saved Search (with ID: " + savedSearchID + ")cannot be loaded from the DB.");
    }

    /**
     * Validate the user permission to edit a specific savedSearch object
     *
     * @param userIdentity
     * @param savedSearchID
     * @throws WebCenterRemoteException
     * @throws SQLException
     */
    public void validateSavedSearchEdit(String userIdentity, String savedSearchID) throws WebCenterRemoteException, SQLException, Exception
    {
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (null == aco)
        {
            throw new InvalidIdentityRemoteException("Identity tag not valid");
        }
        SavedSearchDB savedSearchDB = new SavedSearchDB();
        SavedSearch savedSearch = new SavedSearch();
        savedSearchDB.load(ctx, savedSearchID, savedSearch);
        if (savedSearch != null && savedSearch.isLoaded())
        {
            //If(savedSearch.getScopeType() == 0) means the savedSearch is of type AdminDefined
            if (savedSearch.getScopeType() == 0)
            {
                // Editing an admin-defined search needs the SEARCH admin right, while viewing one
                // needs only a valid identity; group and personal searches need ownership for
                // both.
                if (!aco.isAdminForRights(FlexibleAdminRight.SEARCH))
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
            }
            else
            {
                //ScopeType = 1 or ScopeType = 2 (group/personal saved search)
                if (!aco.getUserId().equalsIgnoreCase(savedSearch.getUserID()))
                {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
                }
            }
            return;
        }
        else
            throw new WebCenterRemoteException(SearchErrorTags.SAVED_SEARCH_NOT_FOUND.parameterize(savedSearchID),
                    "Saved Search (with ID: " + savedSearchID + ")cannot be loaded from the DB.");
    }

    public void validateTaskManagementLicense() throws WebCenterRemoteException
    {
        // The three single-license checks each throw their own license error tag and need no
        // identity.
        boolean hasLicense = TaskManagementLicense.hasTaskManagementLicense();
        if (!hasLicense)
        {
            throw new WebCenterRemoteException(TaskErrorTags.NO_BASIC_TASK_MGMNT_LICENSE);
        }
    }

    public boolean hasTaskManagementLicense()
    {
        return TaskManagementLicense.hasTaskManagementLicense();
    }

    public void validateAdvancedTaskManagementLicense() throws WebCenterRemoteException, Exception
    {
        boolean hasLicense = TaskManagementLicense.hasAdvancedTaskManagementLicense();
        if (!hasLicense)
        {
            throw new WebCenterRemoteException(TaskErrorTags.NO_ADVANCED_TASK_MGMNT_LICENSE);
        }
    }

    public void validateAdvancedTaskManagementLicenseOrHasSignedWorkflows() throws WebCenterRemoteException, Exception
    {
        boolean hasLicense = TaskManagementLicense.hasAdvancedTaskManagementLicense();
        // Either the advanced license or the presence of signed workflows is enough; without both,
        // the advanced-license error is thrown.
        boolean hasSignedWorkflows = SignedWorkflowCache.hasSignedWorkflows();
        if (!hasLicense && !hasSignedWorkflows)
        {
            throw new WebCenterRemoteException(TaskErrorTags.NO_ADVANCED_TASK_MGMNT_LICENSE);
        }
    }

    public void validatePCMLicense() throws WebCenterRemoteException
    {
        boolean hasLicense = PCMLicense.hasLicense();
        if (!hasLicense)
        {
            throw new WebCenterRemoteException(LicenseErrorTags.NO_PCM_LICENSE);
        }
    }

    public boolean isAllowDuplicateDocName(String userIdentity) throws WebCenterRemoteException, SQLException, Exception
    {
        // Reads the setting from the request context; the identity is not consulted.
        return ctx.isAllowDuplicateDocName();
    }

    /**
     * Returns the effective permission for a project or one of its folders given the combined user/project/folder context
     *
     * @param fh
     * @param aco
     * @param ctx
     * @param project
     * @param folderID
     * @return
     */
    private FetchResult<Permission> getEffectiveProjectFolderPermission(FetchHandler fh, final AccessControlObject aco,
            final AppContext ctx, final Project project, final Optional<String> folderID)
            throws SQLException, Exception
    {
        // The rules are checked in order, and the first one that applies returns. Project
        // administrators get full permission before any template or status rule can narrow it.
        FetchResult<Permission> returnValue = new FetchResult<Permission>();
        if (isAdminForProject(aco, project))
        {
            // first see if we can get the full admin permissions
            Permission permission = new Permission();
            permission.setAdminPerm();
            returnValue.resolve(permission);
            return returnValue;
        }

        // Refreshed before the status checks below read _projectStatusMap. This happens before the
        // template status override, so the refresh is driven by the project's stored status ID.
        updateCustomProjStatusesMapForProject(ctx, project);
        // Special permission for list admins on the ListManager project
        if (Objects.equals(project.getName(), "ListManager") && aco.hasFlexibleAdminRight(FlexibleAdminRight.LISTS))
        {
            applyProjectPermissions(fh, aco, ctx, project, folderID.orElse(null), returnValue,
                    permission -> Permission.ORPermissions(Permission.permissionForListAdminOnListManagerProject(), permission));
            return returnValue;
        }

        // For templates a special treatment is needed: normal users see it as if not being there
        if (project.isTemplate())
        {
            if (aco.isMgr() || aco.isProjectCreator()) // in case of mgr/projectCreator they can have a special (read-only) permission
            {
                final Permission permission = new Permission();
                permission.setView(true);
                returnValue.resolve(permission);
                return returnValue;
            }
            // Other users see a template as inactive. The status ID on the passed Project object
            // itself is overwritten, a change the caller's reference also sees, and the status
            // checks below work from that ID.
            project.setStatusID(ProjectStatusesDB.StandardStatusesID.NONACTIVE);
        }

        // if the default profile for hiding archived Projects is active, ensure archived Projects
        // are treated like they are hidden
        if (ProfileDefaultDB.areArchivedProjectsHidden(aco.isAdmin()) && project.isProjectStatusArchived(_projectStatusMap))
        {
            // Empty rather than null: loadProjectFolderPermission and the ProjectView overload of
            // getProjectPermission cache it, so the hidden archived project is not evaluated again
            // for this aco.
            final Permission permission = new Permission();
            // we simply return an empty permission here
            returnValue.resolve(permission);
            return returnValue;
        }

        applyProjectPermissions(fh, aco, ctx, project, folderID.orElse(null), returnValue, p -> p);
        return returnValue;
    }

    private void applyProjectPermissions(FetchHandler fh, AccessControlObject aco, AppContext ctx, Project project, String folderID, FetchResult<Permission> returnValue,
            UnaryOperator<Permission> extraPerm)
    {

        // Ownership is computed first because both permission tables take isProjectMgr as an
        // input, along with project administration.
        FetchResult<Boolean> isMgr = isMgrOfProject(fh, aco, project.getObjectID())
                .errorsBubbleTo(returnValue);
        isMgr.consume(isProjectMgr -> {
            FetchResult<Permission> permRes;
            // A folder ID in ID format reads the effective folder permission; anything else reads
            // the effective project-level permission.
            if (IdGenerator.isIDFormat(folderID))
            {
                permRes = folderUserPermDB.analyzeEffectiveUserFolderPermission(fh, ctx,
                        project.getObjectID(), folderID, aco.getUserId(), isAdminForProject(aco, project), isProjectMgr)
                        .errorsBubbleTo(returnValue);
            }
            else
            {
                permRes = projectUserPermDB.analyzeEffectiveUserPermission(fh, ctx,
                        project.getObjectID(), aco.getUserId(), isAdminForProject(aco, project), isProjectMgr)
                        .errorsBubbleTo(returnValue);
            }
            permRes.consume(permission -> {
                if (permission != null)
                {
                    // For non-managers on a project that is not active, everything except VIEW and
                    // DOWNLOAD is cleared. For example, VIEW+ADD+DOWNLOAD becomes VIEW+DOWNLOAD,
                    // and ADD alone becomes empty.
                    if (!isProjectMgr && !project.isProjectStatusActive(_projectStatusMap))
                    {
                        boolean hasViewPermission = permission.getValueByPosition(Permission.VIEW);
                        boolean hasDownloadPermission = permission.getValueByPosition(Permission.DOWNLOAD);
                        permission.clear();
                        permission.setView(hasViewPermission);
                        permission.setDownload(hasDownloadPermission);
                    }
                }

                // Elevation comes after the status narrowing and before extraPerm, so the
                // ListManager OR is applied last. A null from the tables is passed to
                // elevatePermission as it is.
                returnValue.resolve(extraPerm.apply(
                        PermissionElevator.elevatePermission(aco, permission)));
            });
        });
    }

    /**
     * Either a full admin, or a TEMPLATES admin looking at a template. A TEMPLATES admin on an
     * ordinary project is not an administrator for it.
     */
    private boolean isAdminForProject(final AccessControlObject aco, final Project project)
    {
        return aco.isAdmin()
                || (project.isTemplate()
                && aco.hasFlexibleAdminRight(FlexibleAdminRight.TEMPLATES));
    }

    private void updateCustomProjStatusesMapForProject(AppContext ctx, Project project) throws SQLException, Exception
    {
        // Reloads when the map is null, empty, or lacks this project's status ID. For example, a
        // map holding statuses A and B and a project in status C triggers a reload. A null project
        // reloads only when the map is null or empty.
        if (_projectStatusMap == null || _projectStatusMap.isEmpty() ||
                (project != null && !_projectStatusMap.containsKey(project.getStatusID())))
        {
            _projectStatusMap = projectStatusDB.getCustomProjectStatuses(ctx);
        }
    }

    public void clearProjectStatusCache()
    {
        // Empties the map rather than dropping it; the empty map makes the next update call reload
        // it.
        if (_projectStatusMap != null)
        {
            _projectStatusMap.clear();
        }
    }

    /**
     * Validate if current user can access the given group ID.
     * <p>
     * User must be an admin for one of the given rights or a Group Manager to access.
     *
     * @param userIdentity client's Identity
     * @param groupID unique group ID
     * @throws WebCenterRemoteException
     * @throws SQLException
     */
    public void validateGroupMgr(String userIdentity, String groupID, FlexibleAdminRight... flexibleAdminRights)
            throws WebCenterRemoteException, SQLException
    {
        AccessControlObject aco = getAccessControlObject(userIdentity);

        // Any accepted admin right skips the DB query; otherwise the caller must manage groupID.
        if (aco.isAdminForRights(flexibleAdminRights))
        {
            return;
        }

        if (!userInGroupDB.isUserManagerForGroup(ctx, aco.getUserId(), groupID, true))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "The Current User is not allowed to manage the specified Group.");
        }
    }

    public void cleanupAllProjectPermissions(AppContext ctx, String projectID) throws SQLException, Exception
    {
        // Evicts the cached permissions that AccessControlMgr holds for the project, then for each
        // folder that loadFolders returns for it.
        AccessControlMgr.getInstance().cleanupProjectPermissions(projectID);
        Vector<Folder> list = new Vector<Folder>();
        projectDB.loadFolders(ctx, projectID, list, null);

        for (int fi = 0; fi < list.size(); fi++)
        {
            Folder folder = list.get(fi);
            AccessControlMgr.getInstance().cleanupFolderPermissions(folder.getObjectID());
        }
    }

    public void cleanupAllArchivedProjectPermissions(AppContext ctx) throws Exception
    {
        // Project evictions happen directly in the loop. Folder evictions sit in consumers of the
        // deferred folder-ID loads, which loadAllAndGet on the shared fetchResult awaits at the
        // end.
        List<String> archivedProjIDs = projectMgrDB.loadAllArchivedProjectIDs(ctx);
        FetchHandler fh = new FetchHandler();
        FetchResult<Void> fetchResult = FetchResult.<Void>nop();
        for (String archivedProjID : archivedProjIDs)
        {
            AccessControlMgr.getInstance().cleanupProjectPermissions(archivedProjID);
            folderDB.loadFolderIDsByProjectID(fh, ctx, archivedProjID).errorsBubbleTo(fetchResult).consume(folderIDs -> {
                for (String folderID : folderIDs)
                {
                    AccessControlMgr.getInstance().cleanupFolderPermissions(folderID);
                }
            });
        }
        fh.loadAllAndGet(fetchResult);
    }

    @PreDestroy
    void preDestroy()
    {
        // The supplier form builds the message only when FINE is loggable. Nulling the map lets
        // the status data go along with the request.
        log.log(Level.FINE, () -> "PermissionChecker teardown " + System.identityHashCode(this));
        _projectStatusMap = null;
    }

    /**
     * Exists so the template test may throw SQLException, which a
     * java.util.function.BooleanSupplier could not declare.
     */
    @FunctionalInterface
    private interface TemplatePredicate
    {
        boolean isTemplate() throws SQLException;
    }

}
