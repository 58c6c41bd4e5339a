package com.dorviza.webcenter.src.root;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.exceptions.DocAlreadyExistsInProjectException;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.SecurityTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.ProjectUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless bean with bean-managed transactions. Each public path turns autocommit off, then
 * commits or rolls back on its own, and releases connections on every exit path.
 */
@Stateless(mappedName="webcenter/ejb/DocumentMgrTM")
@LocalBean
@Remote(DocumentMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentMgrTMBean implements DocumentMgrTM , Cleanable
{
    /**
     * Holds the context opened by setupWebCenterContext. It is an instance field, so it relies on
     * the container giving one call at a time to a stateless instance.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    protected ProjectDB _projectDB = new ProjectDB();

    private static final Logger _logger = LogMgr.getLogger(DocumentMgrTMBean.class);

    @EJB
    private IndexModifierBean indexModifier;
    
    @EJB
    private ProjectWcTaskMgr projectTaskMgr;

    @EJB
    private SecurityTMBean securityTMBean;
    
    @EJB
    EventBusBean eventBusBean;

    //DocVersionID, DocID
    private DocVersionPair copyDocToProject( AppContext ctx, Operator operator,
                                String projectId, String folderId, String docId, String versionId,
                                String newDocName, String newDocDescription, 
                                AttrValuesContainer attributes, 
                                boolean copyViewerAnnotations,
                                boolean newversionifexists,boolean newrevisionifexists,
                                String comment)
                                throws WebCenterRemoteException
    {
        // Ids must be exactly 16 characters. These checks run before autocommit is turned off, so
        // a rejected call leaves nothing to roll back. folderId is not checked here.
        if (null == projectId || 16 != projectId.length()) {
            throw new InvalidRemoteParameterException("Invalid project id parameter");
        }
        if (null == docId || 16 != docId.length()) {
            throw new InvalidRemoteParameterException("Invalid document id");
        }
        if (null == versionId || 16 != versionId.length()) {
                throw new InvalidRemoteParameterException("Invalid document version id");
        }

        DocVersionPair dvp = null;
        // Declared outside the try because the index updates after the commit still need the
        // replaced version id.
        String docversiontorenew = null;

        String callerID = operator.getUserID();
        dvp = new DocVersionPair();
        Document doc = new Document();
        DocVersion dv = new DocVersion();

        // Filled by the doc-reference update inside the transaction and read only after the
        // commit. As sets, each entity is reindexed once even if it is reported more than once.
        final HashSet<String> changedDocVersionIDs = new HashSet<String>();
        final HashSet<String> changedProjectIDs = new HashSet<String>();
        final HashSet<String> changedTaskIDs = new HashSet<String>();

        boolean doRollback = false;

        try {
            // Commit and rollback below act on ctx's connection, while the finally block releases
            // _setupUtil's connections.
            ctx.getConnection().setAutoCommit(false);

            DocumentDB docDB = new DocumentDB();
            ProjectDocDB pddb = new ProjectDocDB();
            ProjectDoc pd = new ProjectDoc();
            DocVersionDB dvdb = new DocVersionDB();

            // check if source DocVersion belongs to the project where we're about
            // to copy that
            final ProjectDocMgrDB pdMgrDB = new ProjectDocMgrDB();
            final Vector<ProjectDoc> srcProjects = new Vector<ProjectDoc>();
            pdMgrDB.loadByDocVersionId(ctx, versionId, srcProjects);

            // The inactive-project check applies only when the source version is already in the
            // target project. That is a copy within one project; copies from other projects skip
            // it.
            for (final ProjectDoc srcProject : srcProjects) {
                if (srcProject.getProjectID().equals(projectId)) {
                    // NOTE: at least one ProjectDoc belongs to the project
                    // where we're going to copy to

                    final ProjectDB projDB = new ProjectDB();
                    final Project p = new Project();

                    if (projDB.load(ctx, projectId, p)) {
                        if (!securityTMBean.allowDocumentOperationsOnInactiveProjectsLocal(p)) {
                            throw new WebCenterRemoteException(DocumentErrorTags.ERR_DEL_COPY_DOC_WITHIN_INACTIVE_PROJECT_DOC_OPERATIONS_BLOCKING,
                                "Document Version ID: "+versionId);
                        }
                    } else {
                        // A source version that lists this project but whose project row will not
                        // load is treated as an error, not ignored.
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load project " + projectId);
                    }
                }
            }

            if (!docDB.load(ctx, docId, doc)) {
                throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG,
                        "Document to be copied doesn't exist.");
            }

            String docName;


            // An empty newDocName keeps the source document's name, just like null.
            if ((newDocName != null) && (newDocName.length() != 0)) {
                docName = newDocName;
            }
            else
            {
                docName = doc.getName();
            }

            // editfield is added as an empty value only when the caller has not supplied one, so
            // an explicit caller value is never overwritten.
            if ((newDocName == null || newDocName.equals(doc.getName())) &&
				(!attributes.containsProperty("editfield"))) {
				attributes.putProperty("editfield", "");
            }

            // pd is loaded only if a document with the final name already exists in the target
            // project. Its state decides between a name conflict and a new version.
            pddb.loadByProjectIdAndName(ctx, projectId, docName, pd);
            dvdb.load(ctx, versionId, dv);

            if (!dv.isLoaded()) {
                throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG,
                        "Document version to be copied doesn't exist.");
            }

            final boolean isAllowDuplicateDocName = ctx.isAllowDuplicateDocName();
            boolean newversion=false;

            final DocTypeAutonamingDB docTypeAutonamingDB = new DocTypeAutonamingDB();
            final boolean usesAutonaming = docTypeAutonamingDB.isProjectUsingAutonamingForDocType(ctx, projectId, dv.getDocTypeID());
            // Autonaming doc types skip both name checks, because the name given here is not the
            // one that ends up stored. A live same-named document either aborts the copy or, with
            // newversionifexists, turns the copy into a new version of that document.
            if (pd.isLoaded() && ! pd.isDeleted() && !usesAutonaming) {
                if (newversionifexists==false) {
                    final StringBuffer msg = new StringBuffer();
                    msg.append("A document with that name ")
                            .append(docName).append(" already exists in the project.");
                    throw new NameConflictException(msg.toString());
                }
                newversion=true;
            }

            // The system-wide uniqueness check runs only when duplicates are disallowed,
            // autonaming is off and no new version is being added. Any single match across the
            // system rejects the copy.
            if ( !isAllowDuplicateDocName && !usesAutonaming) {
                if ( !newversion) {
                    Vector<String> list = new Vector<String>();
                    final DocumentMgrDB documentMgrDB = new DocumentMgrDB();
                    documentMgrDB.getDocumentIdsListByName(ctx, docName, list);
                    if (list != null && list.size()>0)  {
                        throw new NameConflictException("A document with the name - "+ docName+ " - already exists in the system.");
                    }
                }
            }

            doc.setName(docName);

            if (newDocDescription != null && newDocDescription.length() > 0) {
                    doc.setDescription(newDocDescription);
            }

            // Stays null for a plain copy. When a new version is added, it holds the latest
            // version of the existing document, which is handed to copyDoc and reindexed after the
            // commit.
            docversiontorenew=null;
            if (newversion) {
                DocVersion latestVersion = new DocVersion();
                if (docDB.loadLatestVersion(ctx, pd.getDocumentID(), latestVersion)) {
                    docversiontorenew = latestVersion.getObjectID();
                }
            }

            dvp = copyDoc(  callerID, doc, dv, projectId, folderId, attributes, newversion,
                            pd.getDocumentID(),docversiontorenew,comment, copyViewerAnnotations,
                            newrevisionifexists, operator);
            // A null result skips events and task start, but the project's modified date is still
            // updated and committed.
            if (dvp != null) {
                if (newversion == false) {
                    Document document = new Document();
                    docDB.load(ctx, dvp.getDocID(), document);

                    DocumentUploadEvent docUplEvent = new DocumentUploadEvent(ctx, operator, projectId, folderId,
                            document, dvp.getVersionID(), false);
                    // Events are submitted before the commit at 223, inside the open transaction.
                    eventBusBean.submitEvent(docUplEvent);
                } else {
                    // start a doc version upload event too
                    final DocVersionDB docVersionDB = new DocVersionDB();
                    final DocVersion newDocVersion = new DocVersion();
                    docVersionDB.load(ctx, dvp.getVersionID(), newDocVersion);
                    eventBusBean.submitEvent(new DocVersionUploadEvent(ctx, operator, projectId, folderId, newDocVersion));

                    // update any doc reference document that has a property referencing
                    // the old docversion of the document
                    DocumentReferenceAttributeDB.updateDocRefAttributes(
                            _setupUtil.getWebCenterContext(), docversiontorenew,
                            dvp.getVersionID(), changedDocVersionIDs, changedProjectIDs, changedTaskIDs);
                    // The last argument is always false here, since this branch runs only when
                    // newversion is true.
                    projectTaskMgr.startTaskOnDocumentUpload(_setupUtil.getWebCenterContext(), dvp.getVersionID(), dv.getDocTypeID(), projectId, operator, (newversion ? false : true ));
                }

            }
            _projectDB.updateModifiedDate(ctx, projectId);

            ctx.getConnection().commit();
        }
        catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        }
        catch (DocAlreadyExistsInProjectException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(DocumentErrorTags.DOCALREADYEXISTSEXCEPTION_TAG, ex);
        }
        catch(SQLException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE,"DocumentMgrTMBean","copyDocToProject",ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch (NameConflictException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE,"DocumentMgrTMBean","copyDocToProject",ex.getMessage());
            throw new WebCenterRemoteException(DocumentErrorTags.NAMECONFLICTEXCEPTION_TAG, ex);
        }
        catch (WebCenterRemoteException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE,"DocumentMgrTMBean","copyDocToProject",ex.getMessage());
            throw ex;
        }

        catch (Exception ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE,"DocumentMgrTMBean","copyDocToProject",ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally {
            // Rollback is attempted only after one of the catches above. A rollback failure is
            // logged so that it does not hide the original exception.
            if (doRollback) {
                try {
                    ctx.getConnection().rollback();
                }
                catch (Exception ex) {
                    _logger.logp(Level.SEVERE,"DocumentMgrTMBean","copyDocToProject",ex.getMessage());
                }
            }
            try {
                _setupUtil.releaseConnections();
            } catch (Exception ex) {
                _logger.logp(Level.SEVERE,"DocumentMgrTMBean","copyDocToProject",ex.getMessage());
            }
        }



        // The copy is already committed here. Index failures are only logged so the caller still
        // gets the new ids, and the index may lag the database.
        try {
            _setupUtil.setupWebCenterContext();
            if (dvp != null) {
                if (docversiontorenew != null) {
                    // The replaced version is reindexed with a different action code than the new
                    // version below.
                    indexModifier.updateDocVersionByIDAndDocumentType(
                            ctx, dv.getDocTypeID(),  docversiontorenew,
                            4);
                }
                indexModifier.updateDocVersionByIDAndDocumentType(
                        ctx, dv.getDocTypeID(), dvp.getVersionID(),
                        1);

                for (final String docVersionID : changedDocVersionIDs) {
                    indexModifier.updateDocVersionByID(_setupUtil.getWebCenterContext(), docVersionID, 2);
                }
                for (final String projectID : changedProjectIDs) {
                    indexModifier.updateProject(_setupUtil.getWebCenterContext(), projectID, false, false);
                }
                for (final String taskID : changedTaskIDs) {
                    indexModifier.modifyTask(_setupUtil.getWebCenterContext(), taskID);
                }

            }
            indexModifier.updateProject(ctx, projectId, false, false);
        } catch(Exception e) {
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "copyDocToProject", e.getMessage());
            // the thing that we really care about is that we return those associated entities
            // so, in case of exceptions happened in this block, we log errors only
        } finally {
            _setupUtil.releaseConnections();
        }
        return dvp;
    }



    /**
     * Links the new document to the same characteristics as the original, one new row per
     * characteristic. Each row gets a fresh site-scoped id. An empty list inserts nothing. It does
     * no transaction handling, so it runs inside the caller's transaction, and the first failure
     * propagates.
     */
    private void copyDocCharacteristics(AppContext ctx, String origDocId, String newDocId) throws SQLException, Exception {
        Vector<Characteristic> lList = new Vector<Characteristic>();
        DocumentCharacteristicDB lcharDB = new DocumentCharacteristicDB();
        DocumentCharacteristicMgrDB lcharMgrDB = new DocumentCharacteristicMgrDB();
        lcharMgrDB.loadCharacteristicsByDocumentId(ctx, origDocId, lList);

        DocumentCharacteristic docChar  = null;
        Characteristic object = null;

        for(int i = 0; i < lList.size(); i++ ) {
            object = (Characteristic)lList.get(i);
            docChar = new DocumentCharacteristic();

            docChar.setCharacteristicID( object.getObjectID());
            docChar.setDocumentID( newDocId);
            docChar.setObjectID( "");
            docChar.setDeleted( false);
            docChar.setModified( true);

            String Id =ctx.getIdGenerator().getNextDocCharIndex(ctx.getSiteID());
            lcharDB.insert( ctx, Id, docChar );
        }
    }

    //Returned DocID, DocVersionID
    public DocVersionPair linkDocToProject(String userIdentity,
            String projectId, String folderId, String docId, String versionId)
        throws WebCenterRemoteException {
        // Checked in order: user, project, document, version. The first bad value is the one
        // reported.
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new InvalidRemoteParameterException(
                    "Invalid user Identity parameter");
        }
        else {
            if (null == projectId || 16 != projectId.length()) {
                throw new InvalidRemoteParameterException(
                        "Invalid project id parameter");
            }
            else {
                if (null == docId || 16 != docId.length()) {
                    throw new InvalidRemoteParameterException(
                            "Invalid document id");
                }
                else {
                    if (null == versionId || 16 != versionId.length()) {
                        throw new InvalidRemoteParameterException(
                                "Invalid document version id");
                    }
                }
            }
        }

        Operator operator;

        // Each validation step below releases connections before rethrowing. Non-remote failures
        // are reported as connection failures.
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectId, (short) 1);
            final AccessControlMgr acm = AccessControlMgr.getInstance();
            final AccessControlObject aco = acm.authenticate(userIdentity);
            // An identity that does not authenticate is refused before any document check.
            if (aco == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
            }
            operator = new Operator(aco);
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            _setupUtil.validateDocCombined(userIdentity, docId, (short) 6);
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            // A folderId in id format is checked at folder level. Anything else falls back to the
            // project-level check.
            if (IdGenerator.isIDFormat(folderId)) {
                _setupUtil.validateFolder(userIdentity, projectId, folderId, (short) 2);
            }
            else {
                _setupUtil.validateProject(userIdentity, projectId, (short) 2);
            }
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        // Connections are released before the local call, which opens its own context.
        _setupUtil.releaseConnections();

        return linkDocToProjectLocal (projectId, folderId, docId, versionId, operator, null);
    }

    /**
     * Links an existing version into a project without copying it. When docName is given, the
     * document is renamed first within the same transaction.
     */
    public DocVersionPair linkDocToProjectLocal(String projectId,
            String folderId, String docId, String versionId, Operator operator, String docName)
        throws WebCenterRemoteException {

        DocVersionPair dvp = null;
        boolean bUpdate = false;

        boolean doRollback = false;

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            final DocVersion docVersion = new DocVersion();
            final DocVersionDB docVersionDB = new DocVersionDB();

            docVersionDB.load(_setupUtil.getWebCenterContext(),versionId,docVersion);
            // link not allowed when approval needed and not finalized
            if(!docVersion.isApprovalFinalized() && docVersion.isApprovalNeeded()) {
                throw new WebCenterRemoteException(DocumentErrorTags.ERROR_CANNOT_LINK__APPROVAL_ONGOING,"Document Version ID: "+versionId);
            }
            if(docVersion.isPageListDocument()) {
                throw new WebCenterRemoteException(DocumentErrorTags.ERROR_CANNOT_COPYLINK_PAGELIST,"Document Version ID: "+versionId);
            }

            if ("00001_0000000019".equals(docVersion.getDocTypeID())) {
                throw new WebCenterRemoteException(DocumentErrorTags.TEXTCONTENT_DOCUMENT_CANNOT_BE_lINKED, 
                    "Document Version ID: "+versionId);
            }

            final DocumentDB docDB = new DocumentDB();
            Document doc = new Document();
            docDB.load(_setupUtil.getWebCenterContext(), docId, doc);

            // Renaming applies only to an existing, non-deleted document. saveImpl runs only when
            // the name actually changed.
            if (docName != null && doc.isLoaded() && !doc.isDeleted()) {
                // set the document name the caller provided (it might be different from
                // the current name of the document)
                doc.setName(docName);

                if (doc.isDocNameModified()) {
                    // execute final save only when it needed
                    doc = saveImpl(_setupUtil.getWebCenterContext(), doc, operator);
                }
            }

            final ProjectDocMgrDB lProjDocMgrDB = new ProjectDocMgrDB();
            Vector<ProjectDoc> list = new Vector<ProjectDoc>();
            // Loaded before linking, so bUpdate reflects whether this version was in any project
            // before this call.
            lProjDocMgrDB.loadByDocVersionId(_setupUtil.getWebCenterContext(), versionId, list); // fetch docs using this docVersion
            bUpdate = (list.size() == 0 ? false : true);
            ProjectMgrDB pmDB = new ProjectMgrDB();
            dvp = pmDB.linkDocToProject(_setupUtil.getWebCenterContext(), projectId, folderId, docId, versionId);

            projectTaskMgr.startTaskOnDocumentUpload(_setupUtil.getWebCenterContext(), versionId, docVersion.getDocTypeID(), projectId, operator, true);

            //Update last modified date in in Project Table
            _projectDB.updateModifiedDate(_setupUtil.getWebCenterContext(), projectId);

            // The push to a destination happens only for a non-empty folderId.
            if ((folderId != null) && (folderId.length() != 0)) {
                pushDocumentToDestination(_setupUtil.getWebCenterContext(), projectId, folderId, versionId);
            }

            final DocVersion docVer = new DocVersion();
            // The thumbnail check uses the document's latest version, which may differ from
            // versionId.
            docDB.loadLatestVersion(_setupUtil.getWebCenterContext(), docId, docVer);
            final String thumbFileName = doc.getEncodedThumbnailUrl();
            ProjectUtils.checkForUpdatingProjectThumbnail(_setupUtil.getWebCenterContext(), docVer, thumbFileName);

            // Here the event is submitted only after the commit succeeds.
            _setupUtil.getWebCenterContext().getConnection().commit();

            DocumentUploadEvent docUplEvent = new DocumentUploadEvent(_setupUtil.getWebCenterContext(), operator,
                    projectId, folderId, doc, docVer.getObjectID(), true);
            eventBusBean.submitEvent(docUplEvent);
        }
        catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        }
        catch (SQLException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE,"DocumentMgrTMBean","linkDocToProject",ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch (ObjectDoesNotExistException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE,"DocumentMgrTMBean","linkDocToProject",ex.getMessage());
            throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG, ex);
        }
        catch (NameConflictException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE,"DocumentMgrTMBean","linkDocToProject",ex.getMessage());
            throw new WebCenterRemoteException(DocumentErrorTags.NAMECONFLICTEXCEPTION_TAG, ex);
        }
        catch (WebCenterRemoteException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "linkDocToProject failed", ex);
            throw ex;
        }
        catch (Exception ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE,"DocumentMgrTMBean","linkDocToProject",ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                }
                catch (Exception ex2) {
                    _logger.logp(Level.SEVERE,"DocumentMgrTMBean","linkDocToProject",ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }

        try {
            _setupUtil.setupWebCenterContext();

            // Example: a version already in two projects gives a list of size 2, so bUpdate is
            // true and action 2 is used. A version in no project gives action 1.
            int indexAction = (bUpdate ? 2 : 1);
            indexModifier.updateDocVersionByIDAndDocumentId(_setupUtil.getWebCenterContext(), docId, dvp.getVersionID(), indexAction);
            indexModifier.updateProject(_setupUtil.getWebCenterContext(), projectId, false, false);
        } catch(Exception e) {
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "linkDocToProject", e.getMessage());
            // the thing that we really care about is that we return those associated entities
            // so, in case of exceptions happened in this block, we log errors only
        } finally {
            _setupUtil.releaseConnections();
        }
        return dvp;
    }

    /**
     * Moves a document from a Source Project to a Destination Project. The document is not available in the source
     * project any more.
     *
     * Server-side implementation.
     *
     * @param userIdentity The user id performing the operation
     * @param fromProjectId The id of the project holding the original document
     * @param toProjectId The id of the project to receive the document
     * @param toFolderId The id of the folder in the destination project OR the destination project's id
     * @param docId The id of the document that should be moved
     * @return <code>DocVersionPair</code> object holding the docId and docVersionID of the moved document
     */
    public DocVersionPair moveDocFromProjectToProject(String userIdentity,
        String fromProjectId, String toProjectId, String toFolderId, String docId)
    {
        return moveDocFromProjectToProject(userIdentity, fromProjectId, toProjectId, toFolderId, docId, null );
    }

}
