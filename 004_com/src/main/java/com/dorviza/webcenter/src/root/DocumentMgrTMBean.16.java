package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * This stateless bean manages its own transactions. Each writing method sets auto-commit off, then
 * commits or rolls back itself. Every path ends in releaseConnections.
 */
@Stateless(mappedName = "webcenter/ejb/DocumentMgrTM")
@TransactionManagement(value = TransactionManagementType.BEAN)
@LocalBean
@Remote(DocumentMgrTM.class)
public class DocumentMgrTMBean implements DocumentMgrTM, Cleanable {
    /**
     * This holds the per-call context and connection. setupWebCenterContext must run before
     * getWebCenterContext, and releaseConnections must run after every use, including each failure
     * path.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    private static final Logger _logger = LogMgr.getLogger(DocumentMgrTMBean.class);

    public void deleteCharacteristics(String userIdentity, String docID, Vector<Characteristic> characteristicList) throws WebCenterRemoteException {

        // Parameters are checked before any context is set up, so invalid input never opens a
        // connection.
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new InvalidRemoteParameterException("Invalid User Identity parameter");
        }
        if ((docID == null) || (0 == docID.length())) {
            throw new InvalidRemoteParameterException("Invalid docID parameter");
        }
        // An empty list is rejected as well as null, so a call that passes these checks always has
        // at least one characteristic to mark.
        if ((characteristicList == null) || (0 == characteristicList.size())) {
            throw new InvalidRemoteParameterException("Invalid list parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            // A WebCenterRemoteException from either call here leads to a second check at level 5.
            // Any other exception skips that retry and is reported as a connection failure.
            _setupUtil.validateDocCombined(userIdentity, docID, (short) 3);
        } catch (WebCenterRemoteException ex) {
            // fall back to the second permission level
            try {
                _setupUtil.validateDocCombined(userIdentity, docID, (short) 5);
            } catch (WebCenterRemoteException x) {
                _setupUtil.releaseConnections();
                throw x;
            } catch (Exception x) {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, x);
            }
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        // This flag is set in every catch, so the finally rolls back before releasing. After a
        // successful commit it stays false.
        boolean doRollback = false;
        try {
            AppContext ctx = _setupUtil.getWebCenterContext();
            DocumentCharacteristicDB charDB = new DocumentCharacteristicDB();
            // Auto-commit is turned off so every mark in the loop commits together. A failure on
            // any item rolls back the ones already marked.
            ctx.getConnection().setAutoCommit(false);
            // Loop through the characteristic collection and mark each one of them as deleted for the document
            for (int i=0; i<characteristicList.size(); i++) {
                Characteristic curChar = characteristicList.get(i);
                charDB.markAsDeleted(ctx, docID, curChar.getObjectID());
            }
            ctx.getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            if (doRollback) {
                // A failed rollback is only logged, so the exception thrown from the catch still
                // reaches the caller.
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.logp(Level.SEVERE, "ProjectMgrTMBean", "addProjectCharacteristics", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
    }

    public Vector<Characteristic> loadCharacteristics(String userIdentity, String docId) throws WebCenterRemoteException {

        Vector<Characteristic> list = null;

        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        // Document ids must be exactly 16 characters. Any other length, including empty, is
        // rejected before a connection is opened.
        if ((null == docId) || (16 != docId.length())) {
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        }

        DocumentCharacteristicMgrDB charMgrDB = new DocumentCharacteristicMgrDB();
        // The loader fills this list in place rather than returning one.
        list = new Vector<Characteristic>();
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocCombined(userIdentity, docId, (short) 1);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            // The finally releases the connection whether the load succeeds or fails. Callers only
            // ever see a WebCenterRemoteException.
            charMgrDB.loadCharacteristicsByDocumentId(_setupUtil.getWebCenterContext(), docId, list);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    public Vector<DocumentCharacteristic> loadDocCharacteristics(String userIdentity,
            String docId) throws WebCenterRemoteException {

        Vector<DocumentCharacteristic> list = null;

        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        if ((null == docId) || (16 != docId.length())) {
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        }

        DocumentCharacteristicMgrDB charMgrDB = new DocumentCharacteristicMgrDB();
        list = new Vector<DocumentCharacteristic>();
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocCombined(userIdentity, docId, (short) 1);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            charMgrDB.loadDocCharacteristicsByDocumentId(_setupUtil.getWebCenterContext(), docId, list);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    public DocSubVersionStorage findDocSubVersionByVersionId(String userIdentity, String docVersionId) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        // Version ids follow the same rule and must be exactly 16 characters.
        if ((null == docVersionId) || (16 != docVersionId.length())) {
            throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");
        }

        DocSubVersionStorageDB docSubVersionDB = new DocSubVersionStorageDB();
        DocSubVersionStorage object = null;

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 1);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {

            // The owner id comes from the authenticated identity, so the lookup is keyed on the
            // caller's own user id.
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            String ownerId = aco.getUserId();

            object = docSubVersionDB.findByVersionIDPerspectiveTypeIDOwnerIDNoBlob(_setupUtil.getWebCenterContext(), docVersionId, "00001_0000000002", ownerId, false);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        // An object that is returned but not loaded counts as not found. In both cases the caller
        // gets null.
        if ((object == null) || (!object.isLoaded())) {
            return null;
        }

        return object;
    }

    public Vector<DocSubVersionAttrValue> loadDocSubVersionAttributes(String userIdentity,
            String docVersionId) throws WebCenterRemoteException {

        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        if ((null == docVersionId) || (16 != docVersionId.length())) {
            throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");
        }

        DocSubVersionAttrValueDB docSubVersionDB = new DocSubVersionAttrValueDB();
        Vector<DocSubVersionAttrValue> list = new Vector<DocSubVersionAttrValue>();

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 1);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            String ownerId = aco.getUserId();

            // The result of the DB call replaces the empty list and is returned as is.
            list = docSubVersionDB.loadDocSubVersionAttributes(_setupUtil.getWebCenterContext(),ownerId, docVersionId);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    public Vector<DocSubVersionCharacteristic> loadDocSubVersionCharacteristics(String userIdentity,
            String versionId) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        if ((null == versionId) || (16 != versionId.length())) {
            throw new InvalidRemoteParameterException("Invalid version id parameter");
        }

        DocSubVersionCharacteristicMgrDB charMgrDB = new DocSubVersionCharacteristicMgrDB();
        Vector<DocSubVersionCharacteristic> list = new Vector<DocSubVersionCharacteristic>();

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocVersionCombined(userIdentity, versionId, (short) 1);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            String ownerId = aco.getUserId();

            list = charMgrDB.loadDocSubVersionCharacteristics(_setupUtil.getWebCenterContext(), ownerId, versionId);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    public DocSubVersionStorage save(String userIdentity,
            DocSubVersionStorage object) throws WebCenterRemoteException {

        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        if (null == object) {
            throw new InvalidRemoteParameterException("Invalid Doc Version object parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            // isLoaded picks both the permission level and the write path. A loaded object is
            // checked at level 3 and updated; a new one is checked at level 2 and inserted.
            if (object.isLoaded()) {
                _setupUtil.validateDocVersionCombined(userIdentity, object.getDocVersionID(), (short) 3);
            } else {
                _setupUtil.validateDocVersionCombined(userIdentity, object.getDocVersionID(), (short) 2);
            }
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from setup or the check keeps its own tag rather than
            // becoming a connection failure.
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            // A new object gets no fallback. Only an update may retry the check at level 5.
            if (!object.isLoaded()) {
                _setupUtil.releaseConnections();
                throw ex;
            }
            try {
                _setupUtil.validateDocVersionCombined(userIdentity, object.getDocVersionID(), (short) 5);
            } catch (WebCenterRemoteException x) {
                _setupUtil.releaseConnections();
                throw x;
            } catch (Exception x) {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, x.getMessage());
            }
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        boolean doRollback = false;
        try {
            DocSubVersionStorageDB _docSubVersionDB = new DocSubVersionStorageDB();
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            if (object.isLoaded()) {
                _docSubVersionDB.update(_setupUtil.getWebCenterContext(), object);
            } else {
	        // A new store index is taken from the site's id generator and used as the key for the
	        // insert.
	        String id = _setupUtil.getWebCenterContext().getIdGenerator().getNextDocSubVersionStoreIndex(_setupUtil.getWebCenterContext().getSiteID());
                _docSubVersionDB.insert(_setupUtil.getWebCenterContext(), id, object);
            }
            // commit changes
            _setupUtil.getWebCenterContext().getConnection().commit();
            // This runs only after the commit succeeds. On any failure it is never reached.
            object.successfulUpdate();
        } catch (SQLException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }

        // This returns the same instance that was passed in.
        return object;
    }

    public boolean isBlobSupported(String userIdentity) throws WebCenterRemoteException {
        // The identity is checked before any context is set up.
        UserIdUtils.userIdCheck(userIdentity);
        boolean isBlobSupported = false;
        try {
            _setupUtil.setupWebCenterContext();
            // A context is opened only to read this flag, and the finally releases it.
            isBlobSupported = _setupUtil.getWebCenterContext().isFileBlob();
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return isBlobSupported;
    }

    public boolean isSubversionSupported(String userIdentity) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        boolean isSubversionSupported = false;
        try {
            _setupUtil.setupWebCenterContext();
            isSubversionSupported = _setupUtil.getWebCenterContext().isAllowSubversion();
            // Returning inside the try still runs the finally, so the connection is released
            // before the value reaches the caller.
            return isSubversionSupported;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

}
