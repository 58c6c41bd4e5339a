package com.dorviza.webcenter.src.root;
import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.exceptions.AttributeErrorTags;
import com.dorviza.webcenter.exceptions.DocRefException;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.sql.SQLException;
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
 * Stateless bean with bean-managed transactions: every method that writes sets auto-commit, commit
 * and rollback on the connection itself, and every public method releases its connections on each
 * exit path.
 */
@Stateless(mappedName = "webcenter/ejb/DocumentMgrTM")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@Remote(DocumentMgrTM.class)
public class DocumentMgrTMBean implements DocumentMgrTM, Cleanable {
    protected EjbSetup _setupUtil = new EjbSetup();
    protected DocumentDB _documentDB = new DocumentDB();
    protected DocVersionDB _docVersionDB = new DocVersionDB();
    private static final Logger _logger = LogMgr.getLogger(DocumentMgrTMBean.class);

    @EJB
    private IndexModifierBean indexModifier;
    @EJB
    private EventBusBean eventBus;



    /**
     * Clears the checkout of a document. Only the user who checked it out, compared
     * case-insensitively, or an admin may do this.
     */
    public void undoCheckout(String userIdentity, String documentId) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        // Document IDs must be exactly 16 characters.
        if ((null == documentId) || (16 != documentId.length()))
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        try {
            _setupUtil.setupWebCenterContext();
            AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);

            Document doc = new Document();
            _documentDB.load(_setupUtil.getWebCenterContext(), documentId, doc);
            if (!doc.isLoaded()) {
                throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG, "The undo checkout cannot be performed, the document doesn't exist.");
            }
            String checkedOutOwnerID = doc.getCheckedOwnerID();
            // A null or empty owner means the document is not checked out, and that is reported
            // before any rights check.
            if (checkedOutOwnerID == null || checkedOutOwnerID.length() == 0) {
                throw new WebCenterRemoteException(DocumentErrorTags.UNDOCHECKOUTFAILEDEXCEPTION_TAG, "Document specified is not checked out.");
            }
            else {
                _setupUtil.validateDocCombined(userIdentity, documentId, (short) 5);
                if (!aco.getUserId().equalsIgnoreCase(checkedOutOwnerID) && !aco.isAdmin()) {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to undo a checkout of a document you have not checked out.");
                }
            }
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        boolean doRollback = false;
        try {
            // Auto-commit is turned off so the undo is a single transaction that can be rolled
            // back.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            _documentDB.undoCheckout(_setupUtil.getWebCenterContext(), documentId);
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "undocheckout", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "undocheckout", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // Rollback only after a failure. A failing rollback is logged so that it does not hide
            // the original exception.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex) {
                    _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "undocheckout", ex.getMessage());
                }
            }
            // Connections are always released, whether the undo committed or failed.
            _setupUtil.releaseConnections();
        }
    }



    /**
     * Same as the three-argument save with uploadDocumentAction false.
     */
    public DocVersion save(String userIdentity, DocVersion object) throws WebCenterRemoteException {
        boolean uploadDocumentAction = false;
        return save(userIdentity, object, uploadDocumentAction);
    }

    public DocVersion save(String userIdentity, DocVersion object, boolean uploadDocumentAction) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if (null == object)
            throw new InvalidRemoteParameterException("Invalid Doc Version object parameter");
        try {
            _setupUtil.setupWebCenterContext();
            // Existing versions are checked at level 3. New versions and upload actions are
            // checked at level 2.
            if (object.isLoaded() && !uploadDocumentAction)  {
                _setupUtil.validateDocVersionCombined(userIdentity, object.getObjectID(), (short) 3);
            }
            else {
                _setupUtil.validateDocVersionCombined(userIdentity, object.getObjectID(), (short) 2);
            }
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        }
        catch (WebCenterRemoteException ex) {
            // For an existing doc version, retry the check with a different rights level
            if (object.isLoaded()) {
                try {
                    _setupUtil.validateDocVersionCombined(userIdentity, object.getObjectID(), (short) 5);
                } catch (WebCenterRemoteException x) {
                    _setupUtil.releaseConnections();
                    throw x;
                } catch (Exception x) {
                    _setupUtil.releaseConnections();
                    throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, x);
                }

            } else {
                _setupUtil.releaseConnections();
                throw ex;
            }
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try
        {
            // Fallback operator, used when the identity does not authenticate to an access control
            // object.
            Operator operator = new Operator("00001_0000000001");
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if(aco != null)
                operator = new Operator(aco);

            return saveLocal(_setupUtil.getWebCenterContext(), object, uploadDocumentAction,operator);
        }
        finally{
            // Connections are released whether saveLocal returns or throws.
            _setupUtil.releaseConnections();
        }
    }



    /**
     * Saves a doc version inside a sub-transaction on the caller's connection. Rights are not
     * checked here, and the caller owns the connection.
     */
    public DocVersion saveLocal(final AppContext ctx, DocVersion object, boolean uploadDocumentAction, Operator operator) throws WebCenterRemoteException {
        boolean doRollback = false;
        boolean bUpdate = object.isLoaded();
        boolean bRemoveIndex = false;
        final DocVersion currentDocVersion = new DocVersion();
        SubTransaction subTransaction = null;
        try {
            subTransaction = SubTransaction.getSubTransaction(ctx.getConnection());
            _docVersionDB.load(ctx, object.getObjectID(), currentDocVersion);

            // A changed doc type means the index entry filed under the old type must be dealt with
            // after commit.
            if (!currentDocVersion.getDocTypeID().equalsIgnoreCase(object.getDocTypeID())){
                bRemoveIndex = true;
            }

            if (object.isLoaded()) {
                bUpdate = true;
                Vector<DocVerAttrValue> originalAtts = new Vector<>();
                _docVersionDB.loadAttributeValues(ctx, object.getDocumentID(), object.getObjectID(), originalAtts);
                // For an approved version, attribute changes may be refused; this check must come
                // before any write.
                if (!EJBSecurityUtils.canChangeDocAtttributesOnApprovedDocVersion(ctx, object, originalAtts, null)) {
                    throw new WebCenterRemoteException("CANNOTCHANGEDOCATTRSONAPPROVEDDOC_TAG", "Cannot save Document Version (with ID: " + object.getObjectID() + ")");
                }

                // Only a changed base object needs a full row update; otherwise only the sub-items
                // are saved.
                boolean baseObjectChanged = !currentDocVersion.compareTo(object);
                if (baseObjectChanged) {
                    _docVersionDB.update(ctx, object);
                } else {
                    _docVersionDB.saveSubitems(ctx, object);
                }

                // Upload actions never raise attribute-change events. Otherwise one event goes to
                // each project the document is linked in, and only when the attribute category is
                // an ID and the attribute list differs from the stored one.
                if(!uploadDocumentAction){
                    Document document = new Document();
                    DocumentDB documentDB = new DocumentDB();
                    String docID = object.getDocumentID();
                    documentDB.load(ctx, docID, document);
                    if(IdGenerator.isIDFormat(object.getAttributeCategoryID())) {
                        if (BackEndAttributeUtil.isDifferentAttributeList(originalAtts, object.getAttributeList())){
                            for(Project project : getProjectsWhereDocIsLinkedIn(ctx,document))
                                eventBus.submitEvent(new DocumentAttributesChangedEvent(ctx, operator, project.getObjectID(), document, object.getObjectID(), originalAtts, object.getAttributeList()));
                        }
                    }
                }
            } else {
                // A new version gets its ID from the site's ID generator before it is inserted.
                String id = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());
                _docVersionDB.insert(ctx, id, object);
            }


            // Final copies let the anonymous listener capture these flags.
            final boolean bUpdateFinal = bUpdate;
            final boolean bRemoveIndexFinal = bRemoveIndex;
            // The listener fires after subTransaction.commit(), so the search index never refers
            // to rows that were rolled back.
            subTransaction.addListener( new TransactionEventListener() {
                @Override
                public Type[] interest() {
                    return new Type[]{ Type.COMMIT };
                }
                @Override
                public void commitEvent(CommitInfo info) {
                    // Index work runs only when CommitInfo reports a real commit, so the index
                    // follows data that is actually stored.
                    if( info.real() ) {
                        if ( bUpdateFinal ) {
                            try {
                                // The doc type changed, so the entry filed under the previous doc
                                // type is updated first, then the project docs.
                                if( bRemoveIndexFinal ) {
                                    String prevDocTypeID = currentDocVersion.getDocTypeID();
                                    indexModifier.updateDocVersionByIDAndDocumentType(_setupUtil.getWebCenterContext(), prevDocTypeID, object.getObjectID(), 4);
                                }
                                indexModifier.updateProjectDocs(_setupUtil.getWebCenterContext(), object, 2);
                            }
                            catch ( Exception e ) {
                                _logger.log(Level.SEVERE,"Failed to update index",e);
                            }
                        }
                    }
                }
                @Override
                public void exception(CommitInfo info, Exception e) {
                    _logger.log(Level.SEVERE,"subTransaction listener exception",e);
                }
            });
            subTransaction.commit();

            // Marked as saved only after the commit has succeeded.
            object.successfulUpdate();
        } catch (WebCenterRemoteException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex.getMessage());
            throw ex;
        } catch (DocRefException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException(AttributeErrorTags.DOC_REF_UPDATE_VERSION_ERROR, ex.getAttributeId());
        } catch (SQLException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            try {
                // Rollback happens only on failure, but the sub-transaction is always closed.
                // Errors here are logged, so they do not replace the exception already being
                // thrown.
                if ( doRollback ) {
                    subTransaction.rollback();
                }
                subTransaction.close();
            } catch (Exception ex) {
                _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex.getMessage());
            }

        }
        return object;
    }




    /**
     * Loads a doc version only if it sits in the document template library of the given project.
     * Returns null if the version does not load.
     */
    public DocVersion findDocVersionByIdInDocTemplate(String userIdentity, String docVersionId, String projectID) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if (!IdGenerator.isIDFormat(docVersionId))
            throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");
        if (!IdGenerator.isIDFormat(projectID))
            throw new InvalidRemoteParameterException("Invalid Project ID object id parameter");

        DocVersion object = new DocVersion();
        try {
            _setupUtil.setupWebCenterContext();

            // The doc version must belong to the project's document template library
            ProjectDB projectDB = new ProjectDB();
            Project project = new Project();
            projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);
            String templateLibraryID = project.getDocTemplateLibraryID();
            // A project without a valid library ID is rejected as a security error, not as a
            // missing record.
            if (!IdGenerator.isIDFormat(templateLibraryID)) {
                throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, "The given project (" + projectID + ") does not have a document library assigned");
            }
            ProjectDocDB projectDocDB = new ProjectDocDB();
            ProjectDoc projectDoc = new ProjectDoc();
            // The version must be linked to the template library project itself, not just to any
            // project.
            if (!projectDocDB.loadByProjectIdAndVersionId(_setupUtil.getWebCenterContext(), templateLibraryID, docVersionId, projectDoc)) {
                throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, "The given document does not sit in the document library. Docversion ID : " + docVersionId + ", template project id: " + templateLibraryID);
            }

            Project docTemplateLibrary = new Project();
            projectDB.load(_setupUtil.getWebCenterContext(), templateLibraryID, docTemplateLibrary);
            // For a template library the caller needs rights on the project. Otherwise the caller
            // needs rights on the doc version.
            if (docTemplateLibrary.isTemplate()) {
                _setupUtil.validateProject(userIdentity, projectID, (short) 1);
            }
            else {
                _setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 6);
            }
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            _docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionId, object);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        if (object.isLoaded()) {
            return object;
        }
        return null;
    }



    /**
     * Returns the doc version after a level-1 rights check, or null if it does not exist.
     */
    public DocVersion findDocVersionById(String userIdentity, String objectId) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        // This method requires an ID of exactly 16 characters, while the other lookups use
        // IdGenerator.isIDFormat.
        if ((null == objectId) || (16 != objectId.length()))
            throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");

        DocVersion object = new DocVersion();
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocVersionCombined(userIdentity, objectId, (short) 1);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            _docVersionDB.load(_setupUtil.getWebCenterContext(), objectId, object);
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
        if (object.isLoaded()) {
            return object;
        }
        return null;
    }



    /**
     * Lookup without any rights check. Returns null if the version is not found.
     */
    public DocVersion findDocVersionByIdLocal(String objectId) throws WebCenterRemoteException {

        if (!IdGenerator.isIDFormat(objectId))
            throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");

        DocVersion object = new DocVersion();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            _docVersionDB.load(_setupUtil.getWebCenterContext(), objectId, object);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        if (object.isLoaded()) {
            return object;
        }
        return null;
    }



    /**
     * Returns the latest version of a document after a level-1 rights check on the document.
     * Returns null if the document has no version.
     */
    public DocVersion loadLatestVersion(String userIdentity, String docId) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if (!IdGenerator.isIDFormat(docId))
            throw new InvalidRemoteParameterException("Invalid Doc object id parameter");
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocCombined(userIdentity, docId, (short) 1);
            return loadLatestVersionImpl(_setupUtil.getWebCenterContext(), docId);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }



    /**
     * Same lookup as loadLatestVersion, but without any rights check.
     */
    public DocVersion loadLatestVersionLocal(String docId) throws WebCenterRemoteException {
        if (!IdGenerator.isIDFormat(docId))
            throw new InvalidRemoteParameterException("Invalid Doc object id parameter");
        try {
            _setupUtil.setupWebCenterContext();
            return loadLatestVersionImpl(_setupUtil.getWebCenterContext(), docId);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }



    /**
     * The caller sets up and releases the context. Returns null when no latest version loads.
     */
    private DocVersion loadLatestVersionImpl(AppContext webCenterContext, String docId) throws SQLException {

        DocVersion object = new DocVersion();
        _documentDB.loadLatestVersion(webCenterContext, docId, object);
        if (object.isLoaded()) {
            return object;
        }
        return null;
    }

}
