package com.dorviza.webcenter.bom;

import static com.dorviza.util.StringUtils.checkForValue;
import static com.dorviza.webcenter.ejb.util.sql.TransactionUtil.withTransaction;

import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.BOMAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.BOMChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.BOMDeletedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.mail.NotificationTypes;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.ApprovalBean;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderTMBean;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTMBean;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.TemplateDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.naming.NamingException;

/**
 * This is the Stateless version of the Project Bill of Materials facility. This facility
 * implements the web methods to get, add, update and remove Projects/Documents from a
 * project's BOM (Bill of Materials).
 */
@Stateless(mappedName = "webcenter/ejb/ProjectBOM")
@LocalBean
@Remote(value = ProjectBOM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectBOMBean implements ProjectBOM {

    private static final Logger log = LogMgr.getLogger(ProjectBOMBean.class);
    private final EjbSetup setupUtil = new EjbSetup();
    private final ProjectDocBOMDB projectDocBOMDB = new ProjectDocBOMDB();
    private final ProjectDocBOMMgrDB projectDocBOMMgrDB = new ProjectDocBOMMgrDB();
    private final ProjectDB projectDB = new ProjectDB();
    @EJB
    private DocumentMgrTMBean documentMgrTMBean;
    @EJB
    private IndexModifierBean indexModifierBean;
    @EJB
    private EventHandlerBean eventHandlerBean;
    @EJB
    private DocTaskMgrTMBean docTaskMgrTMBean;
    @EJB
    private ProjectWcTaskMgrTMBean projectWcTaskMgrTMBean;
    @EJB
    private UserTMBean userTMBean;
    @EJB
    private FolderTMBean folderTMBean;
    @EJB
    private ApprovalBean approvalBean;
    @EJB
    private EventBusBean eventBus;

    /*
     * Sets up the environment after construction.
     */
    @PostConstruct
    private void init() {
        // A failed environment setup is rethrown as a RuntimeException. The container then
        // discards this instance instead of serving calls without a naming environment.
        try {
            setupUtil.setupEnvironment();
        } catch (NamingException e) {
            log.log(Level.SEVERE, "Failed to init ProjectBOMBean", e);

            // if we can't setup the environment, no point continuing
            throw new RuntimeException(e);
        }
    }

    /**
     * Get the list of Bill of Materials (BOM) as a vector of ProjectDocBOM objects
     * from a project by looking at the project identifier. Requires view permissions
     * on the project.
     *
     * @param userIdentity user identity.
     * @param projectID project identifier.
     * @return Vector A vector of ProjectDocBOM objects containing the information
     * about the BOM.
     * @throws WebCenterRemoteException if there's an exception to the request.
     */
    @Override
    public Vector<ProjectDocBOM> getProjectDocBOMByProject(String userIdentity, String projectID)
            throws WebCenterRemoteException {
        if (!checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!checkForValue(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }
        try {
            setupUtil.setupWebCenterContext();
            setupUtil.validateProject(userIdentity, projectID, (short) 1);
        } catch (WebCenterRemoteException ex) {
            // Check if it is a project template and the user is a project manager.
            try {
                TemplateDB templateDB = new TemplateDB();
                if (templateDB.isProjectTemplate(setupUtil.getWebCenterContext(), projectID)) {
                    setupUtil.validateProjectMgr(userIdentity);
                } else {
                    // Rethrowing here lands in the catch just below, so connections are released
                    // before the caller sees the original error.
                    throw ex;
                }
            } catch (WebCenterRemoteException x) {
                setupUtil.releaseConnections();
                throw x;
            } catch (SQLException x) {
                setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, x);
            } catch (Exception x) {
                setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
            }
        } catch (Exception ex) {
            setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        // Connections stay open after validation for this load and are released in the finally
        // block.
        Vector<ProjectDocBOM> list = new Vector<ProjectDocBOM>();
        try {
            projectDocBOMMgrDB.loadByProjectId(setupUtil.getWebCenterContext(), projectID, list);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            setupUtil.releaseConnections();
        }
        return list;
    }

    /**
     * Get the list of Bill of Materials (BOM) as a vector of ProjectDocBOM objects
     * from a document. Requires view permissions on the document.
     *
     * @param userIdentity user identity.
     * @param docID document identifier.
     * @return Vector A vector of ProjectDocBOM objects containing the information
     * about the BOM.
     * @throws WebCenterRemoteException if there's an exception to the request.
     */
    @Override
    public Vector<ProjectDocBOM> getProjectDocBOMByDocument(String userIdentity, String docID)
            throws WebCenterRemoteException {
        if (!checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        try {
            setupUtil.setupWebCenterContext();
            setupUtil.validateDocCombined(userIdentity, docID, (short) 1);
        } catch (WebCenterRemoteException ex) {
            setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        Vector<ProjectDocBOM> list = new Vector<ProjectDocBOM>();
        try {
            projectDocBOMMgrDB.loadByDocumentId(setupUtil.getWebCenterContext(), docID, list);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            setupUtil.releaseConnections();
        }
        return list;
    }

    /**
     * Get the list of Bill of Materials (BOM) as a list of ProjectDocBOM objects
     * for a document in a project. A document can be present multiple times in
     * the BOM of a project.
     *
     * @param userIdentity user identity.
     * @param projectID the project identifier
     * @param docID the document identifier.
     * @return List A list of ProjectDocBOM objects containing the information
     * about the BOM.
     * @throws WebCenterRemoteException if there's an exception to the request.
     */
    @Override
    public List<ProjectDocBOM> getProjectDocBOMByProjectAndDocument(String userIdentity,
                                                                    String projectID, String docID)
            throws WebCenterRemoteException {
        if (!checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!checkForValue(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }
        if (!checkForValue(docID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document ID parameter");
        }
        try {
            setupUtil.setupWebCenterContext();
            setupUtil.validateProject(userIdentity, projectID, (short) 1);
        } catch (WebCenterRemoteException ex) {
            setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        List<ProjectDocBOM> projectDocBOMList = new ArrayList<ProjectDocBOM>();
        try {
            projectDocBOMMgrDB.loadByDocumentAndProject(setupUtil.getWebCenterContext(),
                    projectID, docID, projectDocBOMList);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            setupUtil.releaseConnections();
        }

        return projectDocBOMList;
    }

    /**
     * Get the bill of materials item for a certain project document details.
     *
     * @param userIdentity user identity.
     * @param projectID the project identifier
     * @param docID the document identifier.
     * @param detailsXML the XML representation of the details.
     * @return ProjectDocBOM the matching BOM item, or null if none was found or
     * it is deleted.
     * @throws WebCenterRemoteException if there's an exception to the request.
     */
    @Override
    public ProjectDocBOM getProjectDocBOMByProjectDocumentDetails(String userIdentity,
                                                                  String projectID, String docID, String detailsXML)
            throws WebCenterRemoteException {
        if (!checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!checkForValue(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }
        if (!checkForValue(docID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document ID parameter");
        }

        // Only null is rejected. An empty string is a valid value, and addDocumentToBOM treats an
        // entry with empty details as the plain entry for a document.
        if (detailsXML == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Details XML parameter");
        }

        try {
            setupUtil.setupWebCenterContext();
            setupUtil.validateProject(userIdentity, projectID, (short) 1);
        } catch (WebCenterRemoteException ex) {
            setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        ProjectDocBOM projectDocBOM = new ProjectDocBOM();
        try {
            // Entries are soft-deleted, so a row can be found yet flagged deleted. Both that case
            // and no row at all return null.
            if (projectDocBOMDB.loadByProjectDocumentDetails(setupUtil.getWebCenterContext(),
                    projectID, docID, detailsXML, projectDocBOM)) {
                if (!projectDocBOM.isDeleted()) {
                    return projectDocBOM;
                }
            }
            return null;
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            setupUtil.releaseConnections();
        }
    }

    /**
     * Get the summary of the BOM. Requires view permissions on the project.
     *
     * @param userIdentity user identity.
     * @param projectID project identifier.
     * @return Vector a vector of DeliverablesSummaryView objects containing the
     * summary of the BOM.
     * @throws WebCenterRemoteException if there's an exception to the request.
     */
    @Override
    public Vector<DeliverablesSummaryView> getProjectDocBOMSummary(String userIdentity, String projectID)
            throws WebCenterRemoteException {
        if (!checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        try {
            setupUtil.setupWebCenterContext();
            setupUtil.validateProject(userIdentity, projectID, (short) 1);
        } catch (WebCenterRemoteException ex) {
            setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        Vector<DeliverablesSummaryView> list = new Vector<DeliverablesSummaryView>();
        try {
            projectDocBOMMgrDB.loadDeliverablesSummaryList(setupUtil.getWebCenterContext(), projectID, list);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            setupUtil.releaseConnections();
        }
        return list;
    }

    /**
     * Create or save the project document BOM. This method can be used if the bill
     * of materials item does not exist yet or when this item should be updated. This
     * is determined by the isLoaded property of the ProjectDocBOM object.
     *
     * @param userIdentity user identity.
     * @param projectDocBOM object containing the BOM information that must be added.
     * @throws WebCenterRemoteException if there's an exception to the request.
     */
    @Override
    public void saveProjectDocBOM(String userIdentity, ProjectDocBOM projectDocBOM)
            throws WebCenterRemoteException {
        if (!checkForValue(userIdentity)) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        if (projectDocBOM == null) {
            throw new InvalidRemoteParameterException("Invalid Project Document BOM object parameter");
        }
        try {
            setupUtil.setupWebCenterContext();
            // Permission is checked against the project named inside the object. Saving uses the
            // same level that the add and remove methods require.
            setupUtil.validateProject(userIdentity, projectDocBOM.getProjectID(), (short) 10);
            saveProjectDocBOMImpl(setupUtil.getWebCenterContext(), new Operator(
                    EjbSetup.getAccessControlObject(userIdentity)), projectDocBOM);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            setupUtil.releaseConnections();
        }
    }

    /**
     * Gets a list of project document BOM view objects containing more details about
     * the document in the BOM. The input is a list of project document BOM objects.
     * This method also checks the approval info of the document before adding it to
     * the return list.
     *
     * @param userIdentity user identity.
     * @param approvalState The approval state.
     * @param approvalCycleState The approval cycle state.
     * @param projectDocBOMList contains the BOM item whose doc version will get
     * checked for approval info.
     * @return List
     * @throws WebCenterRemoteException if there's an exception to the request.
     */
    @Override
    public List<ProjectDocBOMView> getProjectDocBOMViewByApprovalInfo(String userIdentity,
                                                                      String approvalState, Short approvalCycleState,
                                                                      List<ProjectDocBOM> projectDocBOMList) throws WebCenterRemoteException {
        if (!checkForValue(userIdentity)) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        if (projectDocBOMList == null) {
            throw new InvalidRemoteParameterException("Invalid Project Document BOM List parameter");
        }
        try {
            setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        List<ProjectDocBOMView> projectDocBOMViewList = new ArrayList<ProjectDocBOMView>();
        try {
            AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
            String userId = aco.getUserId();
            // An empty input gives an empty result without any lookups. The first item's project
            // is used for the task list, the to-do list and the project-document lookups of every
            // item. Items are therefore treated as belonging to one project.
            if (!projectDocBOMList.isEmpty()) {
                String projectID = projectDocBOMList.get(0).getProjectID();

                // The project's task documents are loaded only with a task management license.
                // Without it the list stays null and no tasks are attached to any view.
                boolean hasTaskManagementLicense = TaskManagementLicense.hasTaskManagementLicense();
                Vector<ProjectWcTaskDocVersionView> taskViewDocumentList = null;
                if (hasTaskManagementLicense) {
                    taskViewDocumentList = projectWcTaskMgrTMBean.loadProjectWcTaskDocuments(userIdentity, projectID,
                            null, null, false);
                }

                // Key and value are both the doc version ID, because the check further down uses
                // Hashtable.contains, which searches values rather than keys. Keep the two equal
                // or that lookup stops matching.
                Hashtable<String, String> docsInTodoList = new Hashtable<String, String>();
                Vector<UserToDoView> userToDoList = approvalBean.loadUserToDoList(userIdentity, userId, projectID);
                if (userToDoList != null) {
                    for (int i = 0; i < userToDoList.size(); i++) {
                        UserToDoView userToDo = userToDoList.elementAt(i);
                        docsInTodoList.put(userToDo.getDocVersionID(), userToDo.getDocVersionID());
                    }
                }
                for (ProjectDocBOM projectDocBOM : projectDocBOMList) {
                    ProjectDocBOMView projectDocBOMView = new ProjectDocBOMView();
                    projectDocBOMView.setProjectDocBOM(projectDocBOM);
                    DocVersionView docView = documentMgrTMBean.loadDocVersionViewByRevision(userIdentity,
                            projectDocBOM.getProjectID(), projectDocBOM.getDocumentID(), projectDocBOM.getRevision());
                    // Items whose version view is missing, or which fail the approval filter, are
                    // left out of the result. They do not cause an error.
                    if (!includeDocVersionView(docView, approvalState, approvalCycleState)) {
                        continue;
                    }
                    DocVersionCheckoutView docCheckoutView = new DocVersionCheckoutView();
                    docCheckoutView.updateTo(docView);

                    Permission perm;
                    // A failed permission lookup falls back to a fresh Permission object. The
                    // whole call then fails at the next check unless that object grants view. A
                    // single item without view permission aborts the entire list rather than being
                    // skipped.
                    try {
                        perm = documentMgrTMBean.loadEffectiveDocVersionUserPermission(userIdentity,
                                docCheckoutView.getDocVersion().getObjectID());
                    } catch (WebCenterRemoteException ex) {
                        perm = new Permission();
                    }
                    if (!perm.isView()) {
                        throw new WebCenterRemoteException("NO_VIEW_PERMISSIONS_ON_BOM_TAG",
                                "No view permissions on one of the document(s) of the BOM.");
                    }
                    docCheckoutView.setPerm(perm);

                    String checkoutOwnerID = docCheckoutView.getDoc().getCheckedOwnerID();
                    User checkedOwner = null;
                    // The checkout owner is looked up only when an owner ID is set. Otherwise null
                    // is stored, which marks the document as not checked out.
                    if (checkForValue(checkoutOwnerID)) {
                        checkedOwner = userTMBean.findById(userIdentity, checkoutOwnerID);
                    }
                    docCheckoutView.setCheckedOwner(checkedOwner);

                    ProjectDoc projectDoc = documentMgrTMBean.getDocumentByProjectVersion(userIdentity, projectID,
                            docCheckoutView.getDocVersion().getObjectID(), false);
                    if (projectDoc != null) {
                        if (checkForValue(projectDoc.getFolderID())) {
                            Folder folder = folderTMBean.findById(userIdentity, projectDoc.getFolderID());
                            if (folder != null) {
                                projectDocBOMView.setFolder(folder);
                                // A push-through config is attached only for a LAN folder that is
                                // not deleted, and only if the lookup found a config.
                                if (!folder.isDeleted() && folder.getLanFolder()) {
                                    String ptConfig = folder.getLanConfig();
                                    PushThroughconfig pushThroughConfig = folderTMBean.findPushThroughFolderByID(
                                            userIdentity, ptConfig);
                                    if (pushThroughConfig.isLoaded()) {
                                        projectDocBOMView.setPushThroughConfig(pushThroughConfig);
                                    }
                                }
                            }
                        }
                        docCheckoutView.setPushThroughStatus(projectDoc.getPushThroughStatus());
                    }
                    boolean isUserDocApprover = false;
                    if ((docCheckoutView.getDocVersion().getApprovalCycle() != 2)
                            && (docCheckoutView.getDocVersion().getApprovalCycle() != -1)) {
                        // The approver flag needs both conditions: the approval cycle is neither 2
                        // nor -1, and the version is on the user's to-do list.
                        if (docsInTodoList.contains(docCheckoutView.getDocVersion().getObjectID())) {
                            isUserDocApprover = true;
                        }
                    }
                    docCheckoutView.setUserIsDocApprover(isUserDocApprover);

                    // A cycle of -1 also skips the approval info lookup. The view then has no
                    // approval info attached.
                    if (docCheckoutView.getDocVersion().getApprovalCycle() != -1) {
                        DocVersionApprovalInfo approvalInfo = approvalBean.findDocVersionApprovalInfoByDocVersionId(
                                userIdentity, docCheckoutView.getDocVersion().getObjectID());
                        if (approvalInfo != null) {
                            docCheckoutView.setDocVersionApproval(approvalInfo);
                        }
                    }
                    Document document = docCheckoutView.getDoc();

                    String docTypeID = docCheckoutView.getDocVersion().getDocTypeID();
                    // The doc types listed here, plus the one checked below, are the only ones
                    // that get a doc version task. Every other type leaves the task unset on the
                    // view.
                    boolean isGraphicDoctype = (docTypeID.equalsIgnoreCase("00001_0000000001")
                            || docTypeID.equalsIgnoreCase("00001_0000000009")
                            || docTypeID.equalsIgnoreCase("00001_0000000007")
                            || docTypeID.equalsIgnoreCase("00001_0000000004")
                            || docTypeID.equalsIgnoreCase("00001_0000000006")
                            || docTypeID.equalsIgnoreCase("00001_0000000012")
                            || docTypeID.equalsIgnoreCase("00001_0000000014")
                            || docTypeID.equalsIgnoreCase("00001_0000000011")
                            || docTypeID.equalsIgnoreCase("00001_0000000013"));

                    if (isGraphicDoctype || docTypeID.equalsIgnoreCase("00001_0000000018")) {
                        DocTask docTask = docTaskMgrTMBean.loadDocVersionTaskStatus(userIdentity, docCheckoutView
                                .getDocVersion().getObjectID());
                        if (docTask != null) {
                            docCheckoutView.setViewGenerationStatus(docTask.getStatusID());
                            if (docTask.getAnnotation() > 0) {
                                docCheckoutView.sethasAnnotation(true);
                            } else {
                                docCheckoutView.sethasAnnotation(false);
                            }
                        }
                        DocTask docTask2 = null;
                        // The status comes from the view, which was filled from the first task
                        // load above. For the two listed statuses the asset info is updated and
                        // the task is reloaded. For any other status a bare DocTask carrying only
                        // that status is attached.
                        String taskStatus = docCheckoutView.viewGenerationTaskStatus();
                        if (taskStatus != null) {
                            if (taskStatus.equalsIgnoreCase("00001_0000000002")
                                    || taskStatus.equalsIgnoreCase("00001_0000000001")) {
                                // A failure in updateAssetInfo does not stop the list. docTask2
                                // stays null and the task status is still reloaded below.
                                try {
                                    docTask2 = docTaskMgrTMBean.updateAssetInfo(userIdentity, docCheckoutView
                                                    .getDocVersion().getObjectID(), docTask);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (docTask2 != null) {
                                    if ("00001_0000000003".equalsIgnoreCase(docTask2.getStatusID())) {
                                        Document documentUpdate = documentMgrTMBean.findById(userIdentity,
                                                document.getObjectID());
                                        if (documentUpdate != null) {
                                            document.setEncodedThumbnailUrl(documentUpdate
                                                    .getEncodedThumbnailUrl());
                                        }
                                    }
                                }
                                // Reloaded after updateAssetInfo so the view shows the status as
                                // stored after that update.
                                docTask = docTaskMgrTMBean.loadDocVersionTaskStatus(userIdentity, docCheckoutView
                                        .getDocVersion().getObjectID());
                            } else {
                                docTask = new DocTask();
                                docTask.setStatusID(taskStatus);
                            }
                        }
                        docCheckoutView.setDocVersionTask(docTask);
                    }

                    String ownerID = docCheckoutView.getDocVersion().getAuthorID();
                    User owner = userTMBean.findById(userIdentity, ownerID);
                    docCheckoutView.setDocVersionOwner(owner);
                    
                    if (taskViewDocumentList != null) {
                        Vector<ProjectWcTaskView> tasksOndocument = taskListOnDocument(taskViewDocumentList,
                                docCheckoutView.getDocVersion().getObjectID());
                        // The task list is set only when at least one task references this
                        // version, so views of untasked versions keep their default.
                        if (tasksOndocument != null && tasksOndocument.size() > 0) {
                            docCheckoutView.setProjectWcTaskList(tasksOndocument);
                        }
                    }                    

                    projectDocBOMView.setDocVersionCheckoutView(docCheckoutView);
                    projectDocBOMViewList.add(projectDocBOMView);
                }
            }
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            setupUtil.releaseConnections();
        }
        return projectDocBOMViewList;
    }

    /**
     * Gets a list of project document BOM view objects containing more details about
     * the document in the BOM. The input is a list of project document BOM objects.
     * Does not filter on the approval info.
     *
     * @param userIdentity user identity.
     * @param projectDocBOMList the BOM items to build the views for.
     * @return List
     * @throws WebCenterRemoteException if there's an exception to the request.
     */
    @Override
    public List<ProjectDocBOMView> getProjectDocBOMView(String userIdentity,
                                                        List<ProjectDocBOM> projectDocBOMList) throws WebCenterRemoteException {
        // Null state and null cycle turn off both filters in includeDocVersionView.
        return getProjectDocBOMViewByApprovalInfo(userIdentity, null, null, projectDocBOMList);
    }

    /**
     * Decides whether a version view goes into the result. A null view is always excluded. The
     * state "All" includes the view at once, so the cycle filter is skipped too. Example: state
     * "All" with cycle 2 still includes a version in cycle 0. A null filter matches anything.
     */
    private boolean includeDocVersionView(DocVersionView docVersionView, String approvalState, Short approvalCycleState) {
        if (docVersionView == null) {
            return false;
        }
        if (approvalState != null) {
            if (approvalState.equals("All")) {
                return true;
            } else if (!approvalState.equals(docVersionView.getDocVersion().getApprovalStatus())) {
                return false;
            }
        }
        if (approvalCycleState != null) {
            if (approvalCycleState.shortValue() != docVersionView.getDocVersion().getApprovalCycle()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Collects the tasks attached to one document version, matching the version ID
     * case-insensitively. Returns an empty Vector, never null, when nothing matches or the input
     * is null.
     */
    private Vector<ProjectWcTaskView> taskListOnDocument(List<ProjectWcTaskDocVersionView> taskViewDocumentList,String versionID) {
        Vector<ProjectWcTaskView> tasksOnDoc = new Vector<ProjectWcTaskView>();
        if (taskViewDocumentList != null) {
            for (int i=0; i<taskViewDocumentList.size(); i++) {
                ProjectWcTaskDocVersionView taskDocView =  taskViewDocumentList.get(i);
                if ((taskDocView.getDocVersion().getObjectID()).equalsIgnoreCase(versionID)) {
                    ProjectWcTaskView taskView = new ProjectWcTaskView();
                    String taskID = taskDocView.getTaskDocVersion().getTaskID();
                    String taskName = taskDocView.getTaskDocVersion().getTaskName();
                    taskView.setName(taskName);
                    taskView.setObjectID(taskID);
                    tasksOnDoc.add(taskView);
                }
            }            
        }
        return tasksOnDoc;
    }    

    /**
     * Create or save the project document BOM.
     *
     * @param operator user making the change.
     * @param projectDocBOM object containing the BOM information that must be added.
     * @throws WebCenterRemoteException if there's an exception to the request.
     */
    public void saveProjectDocBOMLocal(Operator operator, ProjectDocBOM projectDocBOM)
            throws WebCenterRemoteException {
        if (operator == null) {
            throw new InvalidRemoteParameterException("Invalid Operator parameter");
        }
        if (projectDocBOM == null) {
            throw new InvalidRemoteParameterException("Invalid Project Document BOM object parameter");
        }
        try {
            setupUtil.setupWebCenterContext();
            saveProjectDocBOMImpl(setupUtil.getWebCenterContext(), operator, projectDocBOM);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            setupUtil.releaseConnections();
        }
    }

    /**
     * Inserts or updates in one transaction, depending on isLoaded. A loaded entry is updated. A
     * deleted entry then gets the delete actions. Otherwise the stored copy is compared with the
     * new one for a count change. A new entry is inserted only if the document already belongs to
     * the project. In both paths the project's modified date is updated inside the same
     * transaction.
     */
    private void saveProjectDocBOMImpl(final AppContext ctx, final Operator operator,
                                       final ProjectDocBOM projectDocBOM) throws SQLException, WebCenterRemoteException {
        withTransaction(log, ctx.getConnection(), new WTCode<Object>() {
            @Override
            public Object exec(SubTransaction t) throws WebCenterRemoteException {
                try {
                    if (projectDocBOM.isLoaded()) {
                        ProjectDocBOM old = null;
                        // The stored copy is read before the update because checkCountChanged
                        // needs the count as it was. Reading after the update would always see the
                        // new count and never fire.
                        if (!projectDocBOM.isDeleted()) { // not needed if doing delete as doDeletedActions uses the updated only
                            old = new ProjectDocBOM();
                            ProjectBOMBean.this.projectDocBOMDB.load(ctx, projectDocBOM.getObjectID(), old);
                        }

                        // Update the project Doc-BOM
                        ProjectBOMBean.this.projectDocBOMDB.update(ctx, projectDocBOM);

                        // do actions
                        if (projectDocBOM.isDeleted()) {
                            // Deleted entries skip the count comparison. The delete actions use
                            // only the updated object.
                            ProjectBOMBean.this.doDeletedActions(ctx, operator, projectDocBOM);
                        } else {
                            ProjectBOMBean.this.checkCountChanged(ctx, operator, old, projectDocBOM);
                        }
                    } else {
                        ProjectDocDB projectDocDB = new ProjectDocDB();
                        ProjectDoc projectDoc = new ProjectDoc();
                        // The final argument true is part of the existence check. The insert is
                        // refused with DOC_DOES_NOT_EXIST_IN_PROJECT when the document is not in
                        // the project.
                        if (!projectDocDB.load(ctx, projectDocBOM.getProjectID(),
                                projectDocBOM.getDocumentID(), projectDoc, true)) {
                            throw new WebCenterRemoteException("DOC_DOES_NOT_EXIST_IN_PROJECT",
                                    "The document being saved in the BOM needs to be added to the project first.");
                        }
                        // add the project Doc-BOM
                        String newID = ctx.getIdGenerator().getNextProjDocBomIndex(ctx.getSiteID());
                        ProjectBOMBean.this.projectDocBOMDB.insert(ctx, newID, projectDocBOM);

                        // do actions
                        ProjectBOMBean.this.doAddedActions(ctx, operator, projectDocBOM);
                    }
                    ProjectBOMBean.this.projectDB.updateModifiedDate(ctx, projectDocBOM.getProjectID());
                    return null;
                } catch (SQLException ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                } catch (WebCenterRemoteException ex) {
                    throw ex;
                } catch (Exception ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                }
            }
        });
        // This runs only when the transaction code returned normally. After an exception the
        // object keeps its loaded and deleted flags as the caller set them.
        projectDocBOM.successfulUpdate(); // set appropriate leaving state on the object
    }

    /**
     * Check if the count changed and, if so, submit the change event and notify.
     *
     * @param ctx
     * @param operator
     * @param old
     * @param updated
     * @throws Exception
     */
    public void checkCountChanged(AppContext ctx, Operator operator, ProjectDocBOM old,
                                  ProjectDocBOM updated) throws Exception {
        // No event fires when the old entry could not be loaded. Counts are compared with
        // Double.compare, so 2.0 to 2.0 is no change and 2.0 to 3.5 fires once. Double.compare
        // also treats 0.0 and -0.0 as different, and NaN as equal to NaN.
        if (old.isLoaded() && Double.compare(old.getCount(), updated.getCount()) != 0) {
            DocVersionView dvv = documentMgrTMBean.loadDocVersionViewByRevisionLocal(updated.getProjectID(),
                    updated.getDocumentID(), updated.getRevision());
            eventBus.submitEvent(new BOMChangedEvent(ctx, operator, updated.getProjectID(), updated, old, dvv));
            eventHandlerBean.NotifyOnBOMChanged(ctx, operator, updated, NotificationTypes.BOMEventType.COUNT_CHANGED);
        }
    }

    /**
     * Do the different types of actions when a document/project is removed from the BOM.
     *
     * @param ctx
     * @param operator
     * @param projectDocBOM
     * @throws Exception
     */
    public void doDeletedActions(AppContext ctx, Operator operator, ProjectDocBOM projectDocBOM)
            throws Exception {
        // For a removal, the version view is looked up under the document's project ID, not the
        // BOM's project ID. The event and notification still use the BOM's project.
        DocVersionView dvv = documentMgrTMBean.loadDocVersionViewByRevisionLocal(
                projectDocBOM.getDocumentProjectID(), projectDocBOM.getDocumentID(), projectDocBOM.getRevision());
        eventBus.submitEvent(new BOMDeletedEvent(ctx, operator, projectDocBOM.getProjectID(), projectDocBOM, dvv));
        eventHandlerBean.NotifyOnBOMChanged(ctx, operator, projectDocBOM, NotificationTypes.BOMEventType.REMOVED_FROM_BOM);
        indexModifierBean.updateProject(projectDocBOM.getProjectID(), false);
    }

    /**
     * Do the different types of actions when a document/project is added to the BOM.
     *
     * @param ctx
     * @param operator
     * @param projectDocBOM
     * @throws Exception
     */
    public void doAddedActions(AppContext ctx, Operator operator, ProjectDocBOM projectDocBOM)
            throws Exception {
        // For an addition, the version view is looked up under the BOM's own project. The project
        // is re-indexed after the event and notification are sent.
        DocVersionView dvv = documentMgrTMBean.loadDocVersionViewByRevisionLocal(
                projectDocBOM.getProjectID(), projectDocBOM.getDocumentID(), projectDocBOM.getRevision());
        eventBus.submitEvent(new BOMAddedEvent(ctx, operator, projectDocBOM.getProjectID(), projectDocBOM, dvv));
        eventHandlerBean.NotifyOnBOMChanged(ctx, operator, projectDocBOM,
                NotificationTypes.BOMEventType.ADDED_TO_BOM);
        indexModifierBean.updateProject(projectDocBOM.getProjectID(), false);
    }

    /**
     * Remove a document from a project BOM using the document identifier. Requires
     * modify permissions on the project.
     *
     * @param userIdentity user identity.
     * @param projectID project identifier.
     * @param docID document identifier.
     * @throws WebCenterRemoteException if there's an exception to the request.
     */
    @Override
    public void removeDocFromProjectBOM(String userIdentity, String projectID, String docID)
            throws WebCenterRemoteException {
        if (!checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!checkForValue(docID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document ID parameter");
        }
        if (!checkForValue(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }
        try {
            setupUtil.setupWebCenterContext();

            List<ProjectDocBOM> projectDocBOMList = new ArrayList<ProjectDocBOM>();
            projectDocBOMMgrDB.loadByDocumentAndProject(setupUtil.getWebCenterContext(), projectID, docID, projectDocBOMList);
            // With no matching entries the call returns without error and without reaching
            // validation. Each entry is removed in its own call so that doc orders are renumbered
            // after every removal.
            if (!projectDocBOMList.isEmpty()) {
                // this assumes that all of the docs are in the same project
                setupUtil.validateProject(userIdentity, projectID, (short) 10);

                for (ProjectDocBOM projectDocBOM : projectDocBOMList) {
                    removeDocFromProjectBOMImpl(setupUtil.getWebCenterContext(), new Operator(
                            EjbSetup.getAccessControlObject(userIdentity)), projectID, null, projectDocBOM.getObjectID());
                }
            }
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            setupUtil.releaseConnections();
        }
    }

    /**
     * Remove a document from a project BOM.
     *
     * @param operator user making the change
     * @param projectID project identifier.
     * @param docID document identifier.
     * @param toProjectID the project this doc is being added to
     * @throws WebCenterRemoteException if there's an exception to the request.
     */
    public void removeDocFromProjectBOMLocal(Operator operator, String projectID, String docID,
                                             String toProjectID) throws WebCenterRemoteException {
        try {
            setupUtil.setupWebCenterContext();

            List<ProjectDocBOM> projectDocBOMList = new ArrayList<ProjectDocBOM>();
            projectDocBOMMgrDB.loadByDocumentAndProject(setupUtil.getWebCenterContext(), projectID, docID, projectDocBOMList);

            for (ProjectDocBOM projectDocBOM : projectDocBOMList) {
                removeDocFromProjectBOMImpl(setupUtil.getWebCenterContext(), operator, projectID, toProjectID, projectDocBOM.getObjectID());
            }

        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            setupUtil.releaseConnections();
        }
    }

    /**
     * Remove a document from a project BOM using the project doc BOM identifier.
     * Requires modify permissions on the project.
     *
     * @param userIdentity user identity.
     * @param projectID project identifier.
     * @param projectDocBOMID project doc BOM identifier.
     * @throws WebCenterRemoteException if there's an exception to the request.
     */
    @Override
    public void removeDocFromProjectBOMById(String userIdentity, String projectID,
                                            String projectDocBOMID) throws WebCenterRemoteException {
        if (!checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!checkForValue(projectDocBOMID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project Doc BOM ID parameter");
        }
        if (!checkForValue(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }
        try {
            setupUtil.setupWebCenterContext();
            setupUtil.validateProject(userIdentity, projectID, (short) 10);
            removeDocFromProjectBOMImpl(setupUtil.getWebCenterContext(), new Operator(
                    EjbSetup.getAccessControlObject(userIdentity)), projectID, null, projectDocBOMID);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            setupUtil.releaseConnections();
        }
    }

    /**
     * Soft-deletes one BOM entry and closes the gap in doc order. The project's entries are
     * reloaded on every call, so calling this repeatedly (as the remove-by-document loops do)
     * always renumbers from current data. Example: with orders 1,2,3,4, removing the entry at
     * order 2 saves it as deleted and moves 3 to 2 and 4 to 3. An ID that matches no entry changes
     * nothing and raises no error.
     */
    private void removeDocFromProjectBOMImpl(final AppContext ctx, final Operator operator,
                                             final String projectID, final String toProjectID,
                                             final String projectDocBOMId) throws SQLException, WebCenterRemoteException {
        withTransaction(log, ctx.getConnection(), new WTCode<Object>() {
            @Override
            public ProjectDocBOM exec(SubTransaction t) throws WebCenterRemoteException, SQLException {
                Vector<ProjectDocBOM> projectDocBOMList = new Vector<ProjectDocBOM>();
                try {
                    ProjectBOMBean.this.projectDocBOMMgrDB.loadByProjectId(ProjectBOMBean.this.setupUtil.getWebCenterContext(), projectID, projectDocBOMList);
                    for (int i = 0; i < projectDocBOMList.size(); i++) {
                        ProjectDocBOM currentDocBOM = projectDocBOMList.get(i);
                        // The ID comparison ignores case. It stops at the first match, so only one
                        // entry is removed per call.
                        if (currentDocBOM.getObjectID().equalsIgnoreCase(projectDocBOMId)) {
                            // Mark the current BOM item as deleted.
                            currentDocBOM.setDeleted(true);
                            currentDocBOM.setNewDocumentProjectID(toProjectID);
                            saveProjectDocBOMImpl(ctx, operator, currentDocBOM);

                            // Shift up the doc order for all BOM items below the removed BOM item.
                            for (int j = i + 1; j < projectDocBOMList.size(); j++) {
                                ProjectDocBOM nextDocBOM = projectDocBOMList.get(j);
                                nextDocBOM.setDocOrder(nextDocBOM.getDocOrder() - 1);
                                saveProjectDocBOMImpl(ctx, operator, nextDocBOM);
                            }

                            break;
                        }
                    }
                    return null;
                } catch (SQLException ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                } catch (WebCenterRemoteException ex) {
                    throw ex;
                } catch (Exception ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                }
            }
        });
    }

    /**
     * This is used to add a document to a project's BOM, a true will be returned
     * by this method if the document is successfully added. A document version ID
     * is a parameter in this method, but during insertion to the new BOM item, the
     * project's BOM will contain the parent document ID and not the document version.
     * BOM list is ordered by doc order. For every new doc added to the list the number
     * of BOM items + 1 will be used to order the document in the BOM.
     *
     * @param userIdentity user identity.
     * @param docVersionID document version ID used to get the parent document ID.
     * @param projectID project identifier.
     * @param count the count for the BOM item
     * @return bool
     * @throws WebCenterRemoteException if there's an exception to the request.
     */
    @Override
    public boolean addDocumentToBOM(String userIdentity, String docVersionID, String projectID, double count)
            throws WebCenterRemoteException {
        if (!checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!checkForValue(docVersionID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document Version ID parameter");
        }
        if (!checkForValue(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }
        try {
            setupUtil.setupWebCenterContext();
            setupUtil.validateProject(userIdentity, projectID, (short) 10);

            // Get all Doc-BOM items of projectID
            Vector<ProjectDocBOM> projectDocBOMList = new Vector<ProjectDocBOM>();
            projectDocBOMMgrDB.loadByProjectId(setupUtil.getWebCenterContext(), projectID, projectDocBOMList);

            // The number of BOM items is used to make the current item the last one on the list
            int size = projectDocBOMList.size();

            // Check if this document is already added.
            DocVersion docVersion = documentMgrTMBean.findDocVersionById(userIdentity, docVersionID);
            // An unknown version ID fails with INVALIDDOCUMENTVERSION_TAG before anything is
            // written.
            if (docVersion == null) {
                throw new WebCenterRemoteException("INVALIDDOCUMENTVERSION_TAG",
                        "Document version not found in DB.");
            }
            String documentID = docVersion.getDocumentID();
            boolean found = false;
            // Only an entry for the same document with empty details XML counts as already
            // present. Entries for that document with details XML do not block a new plain entry.
            // When a duplicate is found the method returns false and nothing is written.
            for (int j = 0; j < projectDocBOMList.size() && !found; j++) {
                ProjectDocBOM projectDocBom = projectDocBOMList.elementAt(j);
                if (projectDocBom.getDocumentID().equalsIgnoreCase(documentID) && projectDocBom.getDetailsXml().isEmpty()) {
                    found = true;
                }
            }
            if (found) {
                return false;
            } else {
                // Setup the project Document BOM Item data to be inserted into the database.
                ProjectDocBOM docBOM = new ProjectDocBOM();
                docBOM.setProjectID(projectID);
                docBOM.setDocumentID(documentID);
                // The new entry goes last. Example: with 3 entries loaded, the new entry gets doc
                // order 4. The revision comes from the given version, while the entry stores the
                // parent document ID.
                docBOM.setDocOrder(size + 1);
                docBOM.setRevision(docVersion.getRevision());
                docBOM.setCount(count);
                saveProjectDocBOMImpl(setupUtil.getWebCenterContext(), new Operator(
                        EjbSetup.getAccessControlObject(userIdentity)), docBOM);
                return true;
            }
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            setupUtil.releaseConnections();
        }
    }

    /**
     * Get the total number of documents in the BOM.
     *
     * @param userIdentity user identity.
     * @param projectID project identifier.
     * @return long
     * @throws WebCenterRemoteException if there's an exception to the request.
     */
    @Override
    public long getTotalNrOfDocumentsInBOM(String userIdentity, String projectID)
            throws WebCenterRemoteException {
        if (!checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!checkForValue(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }
        try {
            setupUtil.setupWebCenterContext();
            setupUtil.validateProject(userIdentity, projectID, (short) 1);
            // The count is read under the same view-level validation as the other read methods.
            return projectDocBOMDB.getTotalNrOfDocumentsInBOM(setupUtil.getWebCenterContext(), projectID);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            setupUtil.releaseConnections();
        }
    }
}
