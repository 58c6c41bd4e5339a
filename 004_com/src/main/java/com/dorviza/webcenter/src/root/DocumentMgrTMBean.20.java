package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentDownloadedEvent;
import com.dorviza.webcenter.eventbus.utils.DownloadedDocumentData;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Tuple5;
import com.dorviza.webcenter.src.documentreference.DocRefDependency;
import com.dorviza.webcenter.src.documentreference.DocRefDependencyItems;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/DocumentMgrTM")
@LocalBean
@Remote(value = DocumentMgrTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class DocumentMgrTMBean implements DocumentMgrTM, Cleanable {

    protected EjbSetup _setupUtil = new EjbSetup();
    protected DocVersionDB _docVersionDB = new DocVersionDB();

    @EJB
    EventBusBean eventBusBean;

    @WCRUser
    public HashMap<Project, ArrayList<String>> getExistingDocumentsByNameAndProjectId(String usrId, HashMap<String, ArrayList<String>> projDocHash) throws WebCenterRemoteException {
        HashMap<Project, ArrayList<String>> retVal = new HashMap<Project, ArrayList<String>>();

        try {
            _setupUtil.setupEnvironment();
            _setupUtil.setupWebCenterContext();
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            AppContext ctx = _setupUtil.getWebCenterContext();

            ProjectDocDB pddb = new ProjectDocDB();
            ArrayList<String> results;
            ProjectDB projDB = new ProjectDB();
            Project project;
            for (String projId : projDocHash.keySet()) {
                results = pddb.getExistingProjectDocumentsByName(ctx, projDocHash.get(projId), projId);
                if (results.size() > 0) {
                    project = new Project();
                    projDB.load(ctx, projId, project);
                    if (!project.isLoaded()) {
                        // fall back to a project carrying only its id
                        project.setObjectID(projId);
                        project.setName("");
                    }
                    retVal.put(project, results);
                }
            }

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "exception", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex2) {
            _logger.log(Level.SEVERE, "exception", ex2);
            throw ex2;
        } finally {
            _setupUtil.releaseConnections();
        }
        return retVal;

    }

    public List<Tuple5<String, String, String, Integer, String>> loadDocVersionIDsByProjectNameDocNameVersionNrList(String userIdentity,
            List<Tuple5<String, String, String, Integer, String>> sourceDocDataList) throws WebCenterRemoteException {

        if (!StringUtils.checkForValue(userIdentity)) {
            throw new InvalidRemoteParameterException("Invalid User Identity parameter");
        }
        if (sourceDocDataList == null) {
            throw new InvalidRemoteParameterException("Invalid List of Document Data parmater");
        }
        if (sourceDocDataList.isEmpty()) {
            return sourceDocDataList;
        }

        List<Tuple5<String, String, String, Integer, String>> result = new ArrayList<Tuple5<String, String, String, Integer, String>>(sourceDocDataList.size());

        try {
            _setupUtil.setupEnvironment();
            _setupUtil.setupWebCenterContext();
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            AppContext ctx = _setupUtil.getWebCenterContext();

            DocVersionMgrDB docVerMgrDB = new DocVersionMgrDB();

            for (Tuple5<String, String, String, Integer, String> curDocData : sourceDocDataList) {
                String curDocVersionID = docVerMgrDB.loadDocVersionIDByProjectNameDocNameVersionNr(ctx, curDocData._2(), curDocData._3(), curDocData._4());

                if (!StringUtils.checkForValue(curDocVersionID)) {
                    continue;
                }
                result.add(new Tuple5<String, String, String, Integer, String>(curDocData._1(), curDocData._2(), curDocData._3(), curDocData._4(),
                        curDocVersionID));
            }

            return result;
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

    }

    public HashMap<String, Map<Pair<String, String>, DocVersionPairView>> getDocumentDependencies(String userIdentity, Document document, String docVersionId)
            throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        Map<Pair<String, String>, DocVersionPairView> docRefMap = new HashMap<Pair<String, String>, DocVersionPairView>();
        HashMap<String, Map<Pair<String, String>, DocVersionPairView>> dependencies = new HashMap<String, Map<Pair<String, String>, DocVersionPairView>>();

        try {
            _setupUtil.setupWebCenterContext();
            AppContext context = _setupUtil.getWebCenterContext();
            Vector<DocRefDependencyItems.DocRefDependencyItem> items = DocRefDependency.getDocumentDependencies(context, document);

            if (items == null) {
                _logger.log(Level.INFO, "No dependencies found for the document");
                return dependencies;
            }
            Vector<DocVersion> docVersions = loadVersionList(userIdentity, document.getObjectID());
            Vector<DocVersionPairView> docVersionPairs = new Vector<DocVersionPairView>();
            for (DocRefDependencyItems.DocRefDependencyItem docRefDependencyItem : items) {
                String attrID = docRefDependencyItem.getAttrID();
                Attribute attribute = AttributeDB.getAttribute(attrID);
                _logger.log(Level.INFO, "Document is value for Attribute with ID " + docRefDependencyItem.getAttrID());
                // Document that holds the given document
                String parentDocID = docRefDependencyItem.getObjectID();
                String parentDocName = docRefDependencyItem.getObjectName();
                _logger.log(Level.INFO, "Document found holding the given document for the given attribute.");
                for (DocVersion docVersion : docVersions) {
                    _setupUtil.setupWebCenterContext();
                    docVersionPairs = DocumentReferenceAttributeMgrDB.getParentDocVersionIDs(_setupUtil.getWebCenterContext(), parentDocID, parentDocName, attribute,
                            docVersion.getObjectID());
                    Pair<String, String> versionNoPair = null;
                    for (DocVersionPairView docVersionPairView : docVersionPairs) {
                        versionNoPair = new Pair<String, String>(parentDocID, String.valueOf(docVersion.getVersionCounter()));
                        docRefMap.put(versionNoPair, docVersionPairView);
                    }
                }
            }
            dependencies.put("document", docRefMap);
        } catch (Exception e) {
            _logger.log(Level.WARNING, "Unknown Exception", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
        } finally {
            _setupUtil.releaseConnections();
        }
        return dependencies;
    }

    private static final Logger _logger = LogMgr.getLogger(DocumentMgrTMBean.class);

    @Override
    public String getLoggingName() {
        String name = "document";
        return name;
    }

    public boolean isDocVersionIDLatest(String userIdentity, String docVersionID) throws WebCenterRemoteException {
        boolean isLatest = false;
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        if (!IdGenerator.isIDFormat(docVersionID)) {
            throw new InvalidRemoteParameterException("Invalid Doc version object id parameter");
        }

        isLatest = isDocVersionIDLatestImpl(docVersionID);

        return isLatest;
    }

    public boolean isDocVersionIDLatestLocal(String docVersionID) throws WebCenterRemoteException {

        return isDocVersionIDLatestImpl(docVersionID);

    }

    private boolean isDocVersionIDLatestImpl(String docVersionID) throws WebCenterRemoteException {

        boolean isLatest = false;

        DocVersion docVersion = new DocVersion();

        try {
            _setupUtil.setupWebCenterContext();
            _docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionID, docVersion);
            DocVersion latestVersion = loadLatestVersionImpl(_setupUtil.getWebCenterContext(), docVersion.getDocumentID());
            if (latestVersion.getObjectID().equals(docVersion.getObjectID())) {
                isLatest = true;
            }
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return isLatest;
    }

    public Vector<ProjectDoc> getFolderByDocumentId(String userIdentity, String documentId) {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        if (null == documentId || 16 != documentId.length()) {
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        }

        Vector<Project> projects = new Vector<Project>(5, 5);
        Vector<ProjectDoc> projectDocList = new Vector<ProjectDoc>();

        try {
            // Setting up the context required for validation and execution
            _setupUtil.setupWebCenterContext();
            // Permission Check For Current User on document
            _setupUtil.validateDocCombined(userIdentity, documentId, (short) 1);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            ProjectDocMgrDB projDocDB = new ProjectDocMgrDB();
            boolean retval = projDocDB.loadByDocumentId(_setupUtil.getWebCenterContext(), documentId, projectDocList);
            if (!retval) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Error during loading project document objects for docID: " + documentId);
            }

        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return projectDocList;
    }

    @WCRUser
    public void writeAuthenticatedDocumentDownloadedHistory(String userId, Map<String, String> docVersionIdToDownloadName) {
        Operator operator = new Operator(AccessControlMgr.getInstance().authenticate(userId));
        eventBusBean.submitEvent(new DocumentDownloadedEvent(null, operator, resolveHistoryProperties(docVersionIdToDownloadName)));
    }

    public void writeUnauthenticatedDocumentDownloadedHistory(String originalUserName, String remoteHostAdress,
            Map<String, String> docVersionIdToDownloadName) {
        DocumentDownloadedEvent documentDownloadedEvent = new DocumentDownloadedEvent(null, Operator.getUnknownOperator(remoteHostAdress),
                resolveHistoryProperties(docVersionIdToDownloadName));
        documentDownloadedEvent.setDownloadLinkGeneratorUserName(originalUserName);
        eventBusBean.submitEvent(documentDownloadedEvent);
    }

    private List<DownloadedDocumentData> resolveHistoryProperties(Map<String, String> docVersionIdToDownloadName) {
        try {
            List<DownloadedDocumentData> resultMap = new ArrayList<DownloadedDocumentData>();
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            ProjectMgrDB projectMgrDB = new ProjectMgrDB();
            for (String docVersionId : docVersionIdToDownloadName.keySet()) {
                String downloadName = docVersionIdToDownloadName.get(docVersionId);
                List<Project> containedIn = new ArrayList<Project>();
                projectMgrDB.loadProjectsUsingDocVersion(ctx, docVersionId, containedIn);
                DocVersion docVersion = new DocVersion();
                _docVersionDB.load(ctx, docVersionId, docVersion);
                resultMap.add(new DownloadedDocumentData(downloadName, docVersion, containedIn));
            }
            return resultMap;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "DocumentMgrTMBean:resolveHistoryProperties", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    private List<Project> getProjectsWhereDocIsLinkedIn(AppContext ctx, Document doc) throws SQLException, Exception {
        Vector<ProjectDoc> list = new Vector<ProjectDoc>();
        List<Project> projects = new ArrayList<Project>();
        ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
        projectDocMgrDB.loadByDocumentId(ctx, doc.getObjectID(), list);
        if (list != null) {
            ProjectDB projectDB = new ProjectDB();
            for (int i = 0; i < list.size(); i++) {
                ProjectDoc projectDoc = list.elementAt(i);
                Project project = new Project();
                projectDB.load(ctx, projectDoc.getProjectID(), project);
                projects.add(project);
            }
        }
        return projects;
    }

    @WCRAdmin
    public List<DocVersionView> loadLatestVersionOfDocuments(String userId, Collection<String> documentObjIds) {
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            return new DocVersionMgrDB().getLatestVersionViewOfDocuments(ctx, documentObjIds);
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "DocumentMgrTMBean:loadLatestVersionOfDocuments");
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }
}
