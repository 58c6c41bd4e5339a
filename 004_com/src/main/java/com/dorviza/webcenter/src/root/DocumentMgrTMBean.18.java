package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.doctypes.ARD_ROMD;
import com.dorviza.webcenter.doctypes.ARD_ROMDHandler;
import com.dorviza.webcenter.doctypes.MFG_ROMD;
import com.dorviza.webcenter.doctypes.MFG_ROMDHandler;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.view.ProjectDocView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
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
 * This is a stateless bean with bean-managed transactions. Each method sets up its own context,
 * drives commit and rollback on the connection itself, and releases it in finally.
 */
@Stateless(mappedName = "webcenter/ejb/DocumentMgrTM")
@TransactionManagement(TransactionManagementType.BEAN)
@LocalBean
@Remote({DocumentMgrTM.class})
public class DocumentMgrTMBean implements DocumentMgrTM, Cleanable {

    private static final Logger _logger = LogMgr.getLogger(DocumentMgrTMBean.class);
    protected EjbSetup _setupUtil = new EjbSetup();
    protected DocumentDB _documentDB = new DocumentDB();
    protected DocVersionDB _docVersionDB = new DocVersionDB();
    protected ProjectMgrDB _projectMgrDB = new ProjectMgrDB();
    @EJB
    private IndexModifierBean indexModifier;


    /**
     * Lists the design files needing thumbnail updates.
     */
    public Vector<ProjectDoc> getDesignThumbnailUpdateList(String iUserIdentity)
            throws WebCenterRemoteException {
        // Validate method parameters.
        if (null == iUserIdentity || 0 == iUserIdentity.length()) {
            throw new InvalidRemoteParameterException("Invalid User Identity parameter");
        }

        // The result stays empty when no design document has an older timestamp than its A3D
        // match.
        final Vector<ProjectDoc> retval = new Vector<ProjectDoc>();
        final ProjectDocDB projectDocDB = new ProjectDocDB();
        final Vector<ProjectDocView> designResultList = new Vector<ProjectDocView>();
        final Vector<ProjectDocView> a3dResultList = new Vector<ProjectDocView>();
        try {
            _setupUtil.setupWebCenterContext();
            // validate user and see if he has admistrator role
            EjbSetup.validateAdministrator(iUserIdentity);
            projectDocDB.loadProjectDocsByType(_setupUtil.getWebCenterContext(), "00001_0000000001",
                    designResultList);
            projectDocDB.loadProjectDocsByType(_setupUtil.getWebCenterContext(), "00001_0000000003", a3dResultList);
            StringBuilder dbResultMsg = new StringBuilder();
            dbResultMsg.append("Design file list size: ").append(String.valueOf(designResultList.size())).append(". ");
            dbResultMsg.append("A3D file list size: ").append(String.valueOf(a3dResultList.size())).append(". ");
            _logger.logp(Level.INFO, "DocumentMgrTMBean", "getDesignThumbnailUpdateList", dbResultMsg.toString());
            Hashtable<String, Timestamp> ht = new Hashtable<String, Timestamp>();
            String docName;
            String projectId;
            int pos;
            // A3D timestamps are indexed first so each design document needs a single lookup
            // instead of a scan.
            for (int i = 0; i < a3dResultList.size(); i++) {
                projectId = a3dResultList.get(i).getProject().getObjectID();
                docName = a3dResultList.get(i).getDoc().getName().toLowerCase();
                // The key keeps only the text before the first dot, lowercased, after the project
                // ID. For example, project P1 with "Box.Front.pdf" gives "P1/box". A name starting
                // with a dot (pos 0) is kept whole.
                pos = docName.indexOf(".");
                if (pos > 0) {
                    docName = docName.substring(0, pos);
                }
                StringBuilder key = new StringBuilder();
                key.append(projectId).append("/").append(docName);
                // Hashtable rejects null values, so an A3D document without a modification
                // timestamp throws NullPointerException here and the call ends as
                // UNKNOWN_EXCEPTION. When two A3D documents produce the same key, the later one in
                // the list wins.
                ht.put(key.toString(), a3dResultList.get(i).getDoc().getModTimeStamp());
            }
            for (int i = 0; i < designResultList.size(); i++) {
                projectId = designResultList.get(i).getProject().getObjectID();
                docName = designResultList.get(i).getDoc().getName().toLowerCase();
                pos = docName.indexOf(".");
                if (pos > 0) {
                    docName = docName.substring(0, pos);
                }
                StringBuilder key = new StringBuilder();
                key.append(projectId).append("/").append(docName);
                Timestamp a3dModTime = ht.get(key.toString());
                if (a3dModTime != null) {
                    Timestamp designModTime = designResultList.get(i).getDoc().getModTimeStamp();
                    // Only a design strictly older than its matching A3D file is listed. Equal
                    // timestamps and designs with no A3D counterpart are left out.
                    if (designModTime.compareTo(a3dModTime) < 0) {
                        ProjectDoc projectDoc = new ProjectDoc();
                        projectDoc.setDocumentID(designResultList.get(i).getDoc().getObjectID());
                        projectDoc.setProjectID(designResultList.get(i).getProject().getObjectID());
                        retval.add(projectDoc);
                    }
                }
            }
            StringBuilder resultInfo = new StringBuilder();
            resultInfo.append("ProjectDocList size: ").append(String.valueOf(retval.size())).append(". ");
            _logger.logp(Level.INFO, "DocumentMgrTMBean", "getDesignThumbnailUpdateList", resultInfo.toString());
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // The connection is released whether the lists loaded or an exception escaped.
            _setupUtil.releaseConnections();
        }
        return retval;
    }


    /**
     * Updates the ROMD of a document.
     */
    public boolean updateROMD(String iUserIdentity, String iDocumentID)
            throws WebCenterRemoteException {
        // Validate method parameters.
        if (null == iUserIdentity || 0 == iUserIdentity.length()) {
            throw new InvalidRemoteParameterException("Invalid User Identity parameter");
        }
        if (null == iDocumentID || 0 == iDocumentID.length()) {
            throw new InvalidRemoteParameterException("Invalid Document ID parameter");
        }

        boolean retval = false;
        boolean doRollback = false;
        try {
            _setupUtil.setupWebCenterContext();
            // validate user and see if he has admistrator role
            EjbSetup.validateAdministrator(iUserIdentity);
            // Roles must be checked on the document here too.
            _setupUtil.validateDocCombined(iUserIdentity, iDocumentID, (short) 3);
            // Auto-commit is turned off so the ROMD update forms one transaction that the finally
            // block can roll back.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            // The trimmed ID is used for loading and indexing.
            iDocumentID = iDocumentID.trim();
            final DocVersion latestVersion = new DocVersion();
            // The latest version must exist before the ROMD can be rebuilt. A missing document is
            // logged as severe and reported as UNKNOWN_EXCEPTION.
            if (!_documentDB.loadLatestVersion(_setupUtil.getWebCenterContext(), iDocumentID, latestVersion)) {
                ObjectDoesNotExistException ex;
                ex = new ObjectDoesNotExistException("document being loaded does not exist");
                _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "updateOMD", ex.getMessage());
                throw ex;
            }
            retval = _projectMgrDB.updateROMD(_setupUtil.getWebCenterContext(), latestVersion, "");
            // The commit comes before indexing. If indexing throws, the rollback in finally still
            // runs, but the ROMD change is already committed by then.
            _setupUtil.getWebCenterContext().getConnection().commit();
            if (retval) {
                // ROMD XML is updated.  Start indexing of ROMD XML data now!
                indexModifier.updateDocVersionByIDAndDocumentId(_setupUtil.getWebCenterContext(), iDocumentID,
                        latestVersion.getObjectID(), 2);
            }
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
            // The rollback is attempted only after a caught failure, and its own errors are
            // logged, not rethrown. That way the original exception reaches the caller.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "updateROMD", ex2.getMessage());
                }
            }
            // The connection is released on every path, including after a rollback.
            _setupUtil.releaseConnections();
        }
        return retval;
    }


    /**
     * Returns the path of a document version's ROMD file, restoring it from
     * the database blob when it is missing on disk.
     */
    private String getROMDFile(DocVersion iDocVersion)
            throws SQLException, IOException {
        final AppContext ctx = _setupUtil.getWebCenterContext();
        final File romdFile = ctx.getDocVersionROMDFile(iDocVersion);
        // Restoring from the blob is attempted only when the file is missing and blob storage is
        // on. If no loaded storage row is found, the path is still returned and opening it later
        // fails.
        if (!romdFile.exists() && ctx.isFileBlob()) {
            // Not in the file cache: must be in database blob.
            final DocVersionStorageDB romdDB = new DocVersionStorageDB();
            final DocVersionStorage romdUnblobbed = romdDB.findByVersionIDPerspectiveTypeID(ctx,
                    iDocVersion.getObjectID(), "00001_0000000008", false, false);
            if (romdUnblobbed != null && romdUnblobbed.isLoaded()) {
                romdDB.loadBlobIntoFile(ctx, "Doc_Version_Storage",
                        "File_Blob", romdUnblobbed.getObjectID(), romdFile.getAbsolutePath());
            }
        }
        return romdFile.getAbsolutePath();
    }


    /**
     * Migrates a document version's user fields and characteristics to attributes.
     */
    public boolean migrateDocUFAndChars(String iUserIdentity, String iDocVersionId,
                                        boolean setAttributeCategory, String iSetCategoryId)
            throws WebCenterRemoteException {
        // Validate method parameters.
        if (null == iUserIdentity || 0 == iUserIdentity.length()) {
            throw new InvalidRemoteParameterException("Invalid User Identity parameter");
        }
        if (null == iDocVersionId || 0 == iDocVersionId.length()) {
            throw new InvalidRemoteParameterException("Invalid DocVersion ID parameter");
        }

        boolean retval = false;
        boolean doRollback = false;
        try {
            _setupUtil.setupWebCenterContext();
            // validate user and see if user has the administrative role
            EjbSetup.validateAdministrator(iUserIdentity);
            final AppContext ctx = _setupUtil.getWebCenterContext();
            // Auto-commit is off for the whole migration, so every step up to the first commit can
            // be undone on failure.
            ctx.getConnection().setAutoCommit(false);
            final DocVersion latestVersion = new DocVersion();
            if (!_docVersionDB.load(ctx, iDocVersionId, latestVersion)) {
                throw new ObjectDoesNotExistException("Document being loaded does not exist");
            }
            final String locationId = "";
            // The stream opened on this path is read by whichever handler matches the doc type.
            final String romdFileName = getROMDFile(latestVersion);
            final InputStream romdFinalFileInputStream = new FileInputStream(romdFileName);
            final XMLParser xmlParser = new XMLParser();
            boolean oldFormatROMD = false;
            Vector userfieldValueList = null;
            Vector metadataUFValueList = null;
            Vector characteristicList = null;
            final String docTypeId = latestVersion.getDocTypeID();
            // Only these two doc types are parsed. Any other type leaves oldFormatROMD false, so
            // nothing changes and false is returned.
            if (docTypeId.compareToIgnoreCase("00001_0000000001") == 0) {
                final ARD_ROMDHandler handler = new ARD_ROMDHandler();
                final ARD_ROMD romd = new ARD_ROMD();
                handler.setROMD(romd);
                xmlParser.parse(romdFinalFileInputStream, handler, false);
                oldFormatROMD = romd.isOldFormatROMD();
                if (oldFormatROMD) {
                    userfieldValueList = romd.getUserfieldValueList();
                    // Characteristics are collected only for this doc type. The other branch
                    // converts user fields only.
                    characteristicList = romd.getCharacteristicList();
                    metadataUFValueList = romd.createMetadataUserfieldValueList();
                }
            } else if (docTypeId.compareToIgnoreCase("00001_0000000002") == 0) {
                final MFG_ROMDHandler handler = new MFG_ROMDHandler();
                final MFG_ROMD romd = new MFG_ROMD();
                handler.setROMD(romd);
                xmlParser.parse(romdFinalFileInputStream, handler, false);
                oldFormatROMD = romd.isOldFormatROMD();
                if (oldFormatROMD) {
                    userfieldValueList = romd.getUserfieldValueList();
                    metadataUFValueList = romd.createMetadataUserfieldValueList();
                }
            }
            if (oldFormatROMD) {
                boolean updateDoc = false;
                // Convert characteristics to attributes.
                if (characteristicList != null && characteristicList.size() > 0) {
                    final CharacteristicMgrDB charMgrDB = new CharacteristicMgrDB();
                    final DocumentDB docDB = new DocumentDB();
                    final Document doc = new Document();
                    // If the document cannot be loaded, the characteristic conversion is skipped
                    // silently rather than failing.
                    if (docDB.load(ctx, latestVersion.getDocumentID(), doc)) {
                        charMgrDB.convertDesCharsToChars(ctx, locationId, doc, characteristicList);
                        updateDoc = true;
                    }
                }
                // Convert user fields to attributes.
                if (userfieldValueList != null && userfieldValueList.size() > 0) {
                    final AttributeListDB attributeListDB = new AttributeListDB();
                    attributeListDB.convertUFsToAttributes(ctx, locationId, latestVersion, userfieldValueList,
                            (short) 0);
                    if (setAttributeCategory && iSetCategoryId != null && iSetCategoryId.length() > 0) {
                        _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateWCRDocUFAndChars",
                                "Set attribute category for doc version...");
                        latestVersion.setAttributeCategoryID(iSetCategoryId);
                        _docVersionDB.update(ctx, latestVersion);
                    }
                    updateDoc = true;
                }
                if (metadataUFValueList != null && metadataUFValueList.size() > 0) {
                    final AttributeListDB attributeListDB = new AttributeListDB();
                    attributeListDB.convertUFsToAttributes(ctx, locationId, latestVersion, metadataUFValueList,
                            (short) 0);
                    // When both user field lists are non-empty, the category is written twice with
                    // the same value.
                    if (setAttributeCategory && iSetCategoryId != null && iSetCategoryId.length() > 0) {
                        _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateWCRDocUFAndChars",
                                "Set attribute category for doc version...");
                        latestVersion.setAttributeCategoryID(iSetCategoryId);
                        _docVersionDB.update(ctx, latestVersion);
                    }
                    updateDoc = true;
                }
                if (updateDoc) {
                    _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", "commit...");
                    // The attribute conversion is committed first. A later failure in the ROMD
                    // update or indexing then rolls back only work done after this commit.
                    _setupUtil.getWebCenterContext().getConnection().commit();
                    _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", "Updating ROMD...");
                    retval = _projectMgrDB.updateROMD(_setupUtil.getWebCenterContext(), latestVersion, "");
                    _setupUtil.getWebCenterContext().getConnection().commit();
                    // ROMD XML is updated.  Start indexing of ROMD XML data now!
                    _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", "Inform crawler to do index...");
                    // Indexing uses the document ID taken from the loaded version, not a
                    // caller-supplied one.
                    indexModifier.updateDocVersionByIDAndDocumentId(ctx, latestVersion.getDocumentID(), latestVersion.getObjectID(), 2);
                    _setupUtil.getWebCenterContext().getConnection().commit();
                }
                // This returns true for any old-format ROMD, even when no list had entries or the
                // ROMD update at 309 reported false.
                retval = true;
            }
        } catch (XMLParserException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", ex.getMessage());
            throw new WebCenterRemoteException("XMLPARSEREXCEPTION_TAG", ex.getMessage());
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
        return retval;
    }
}
