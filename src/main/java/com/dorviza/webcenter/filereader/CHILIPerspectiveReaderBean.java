/*
 * Stateful reader that serves a CHILI document perspective as a stream. Each open checks download
 * permission on the version, then looks up the perspective record by version and name inside a
 * transaction. When the record is missing or soft-deleted, the CHILI plugin generates the file
 * externally, which is saved and the record inserted or revived; otherwise the stored file is
 * fetched. The resulting RemoteFile stays in perspectiveFile for getInputStream, so open must
 * succeed before any read, and close removes the bean.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.chili.proxy.ChiliErrorTags;
import com.dorviza.webcenter.doctypes.ChiliPackagePlugin;
import com.dorviza.webcenter.doctypes.ExternalDocTypePlugin;
import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The CHILIPerspectiveReaderBean bean is the stateful session bean responsible for reading the preview of a CHILI document object in the WebCenter.
 *
 */
@Stateful(name = "CHILIPerspectiveReader")
@StatefulTimeout(value = 240, unit = TimeUnit.SECONDS)
@LocalBean
@Remote(CHILIPerspectiveReader.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class CHILIPerspectiveReaderBean extends GenericPerspectiveReaderBean implements CHILIPerspectiveReader {
    private static final Logger _logger = LogMgr.getLogger(CHILIPerspectiveReaderBean.class);

    /**
     * State kept between calls: set by generation or loading, read by getInputStream, and reset to
     * null when external generation returns nothing.
     */
    private RemoteFile perspectiveFile;

    @Inject
    private PerspectiveDB perspectiveDB;

    @WCRUser
    public DownloadConfiguration open(String userIdentity, DownloadConfiguration config) {
        String perspectiveName = getPerspectiveName(config);
        return EjbSetup.withContext((ctx, setupUtil) -> {
            // Permission is checked before the transaction starts, so a refused user never reaches
            // the lookup or generation.
            setupUtil.validateDocVersionCombined(userIdentity, config.getVersion().getObjectID(), Permission.DOWNLOAD);

            return TransactionUtil.with(_logger, ctx.getConnection()).exec(t -> {
                Perspective perspective = new Perspective();

                // check if the perspective requested exists in the DB.
                perspectiveDB.findByVersionIdAndName(ctx, config.getVersion().getObjectID(), perspectiveName, perspective, false);
                // Generation also runs for a record that exists but is flagged deleted; no project
                // id is passed here.
                if (!BaseObjectPredicates.loadedNotDeleted.test(perspective)) {
                    generateCHILIDocPerspective(ctx, config.getVersion().getObjectID(), null, perspectiveName, perspective);//generate the perspective file.
                } else {
                    loadDocPerspective(ctx, config.getVersion().getObjectID(), null, perspective); //load the generated perspective.
                }
                // Must follow the branch above, since it reads the perspectiveFile just set; the
                // same configuration object is returned after being updated.
                updateConfiguration(config, perspectiveFile); //update the download configuration from the perspective file.

                return config;
            });
        });
    }

    /**
     * Open the file channel into the given perspective.
     */
    @WCRUser
    public String open(String userIdentity, DocVersion docVersion, String projectId, String perspectiveName, HashMap<String, Object> options) throws WebCenterRemoteException {
        // A null version is refused before any context or permission work.
        if (docVersion == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document Version parameter");
        }
        return EjbSetup.withContext((ctx, setupUtil) -> {
            setupUtil.validateDocVersionCombined(userIdentity, docVersion.getObjectID(), Permission.DOWNLOAD);
            return TransactionUtil.with(_logger, ctx.getConnection()).exec(t -> {
                Perspective perspective = new Perspective();

                // check if the perspective requested exists in the DB.
                perspectiveDB.findByVersionIdAndName(ctx, docVersion.getObjectID(), perspectiveName, perspective, false);
                // Same choice as the configuration variant, but with the caller's project id
                // passed along.
                if (!perspective.isLoaded() || (perspective.isLoaded() && perspective.isDeleted())) {
                    generateCHILIDocPerspective(ctx, docVersion.getObjectID(), projectId, perspectiveName, perspective);//generate the perspective file.
                } else {
                    loadDocPerspective(ctx, docVersion.getObjectID(), projectId, perspective); //load the generated perspective.
                }

                // Returns only the record's file name; the file itself stays in perspectiveFile
                // for later reading.
                return perspective.getFileName();
            });
        });
    }

    /**
     * Send the request to CHILI for the perspective, and save it to the File System.
     *
     * @param perspective         - the BO object used to store the info for the generated perspective.
     */
    private void generateCHILIDocPerspective(AppContext ctx, String docVersionId, String projectId, String perspectiveTypeName, Perspective perspective) throws WebCenterRemoteException,
            SQLException, Exception {
        Document doc = new Document();
        DocumentDB docDB = new DocumentDB();
        DocVersion docVersion = new DocVersion();
        DocVersionDB docVersionDB = new DocVersionDB();
        // The version must exist, and then its document; either miss ends the call with
        // INVALIDDOCUMENT before the plugin is used.
        docVersionDB.load(ctx, docVersionId, docVersion);

        if (!docVersion.isLoaded()) { //we missed the version specified.
            throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG, "The document version requested could not be found in the database.");
        }
        docDB.load(ctx, docVersion.getDocumentID(), doc);
        if (!doc.isLoaded()) { // we missed the doc specified
            throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG, "The document requested could not be found in the database.");
        }

        ChiliPackagePlugin plugin = new ChiliPackagePlugin();

        //without a valid project id, load the projects linked to the document.
        if (null == projectId || 16 != projectId.length())
        {
            ProjectDocMgrDB pdmdb = new ProjectDocMgrDB();
            Vector<ProjectDoc> projectList = new Vector<ProjectDoc>(5, 5);
            pdmdb.loadByDocumentId(ctx, doc.getObjectID(), projectList);
        }

        // Only perspectives the plugin generates externally are supported; any other name is
        // refused with a warning and CHILI_EXT_FORMAT_DOWNLOAD_FAILED, leaving perspectiveFile
        // unchanged.
        if (((ExternalDocTypePlugin) plugin).isPerspectiveGenerationExternal(perspectiveTypeName)) {
            Optional<TempFile> optPerspectiveFile = ((ExternalDocTypePlugin) plugin).generatePerspectiveExternal(ctx, perspectiveTypeName, docVersion); //call into the CHILIPlugin to generate the preview
            // An empty result writes no record, clears perspectiveFile and is refused with
            // CHILI_EXT_FORMAT_DOWNLOAD_FAILED.
            if (optPerspectiveFile.isPresent()) {
                TempFile perspectiveTempFile = optPerspectiveFile.get();
                // The temporary output is saved through the file API, and the resulting RemoteFile
                // is set both on the record and on this bean.
                perspectiveFile = ctx.fileAPI()
                        .savePerspectiveFile(perspectiveTempFile);
                perspective.setRemoteFile(perspectiveFile);
                perspective.setVersionID(docVersionId);
                perspective.setName(perspectiveTypeName);

                // A soft-deleted record found by the lookup is revived in place and keeps its id;
                // otherwise a new perspective id comes from the site's generator and a row is
                // inserted.
                if (perspective.isDeleted()) {
                    perspective.setDeleted(false);
                    perspectiveDB.update(ctx, perspective);

                } else {
                    String id = ctx.getIdGenerator().getNextPerspectiveID(ctx.getSiteID());

                    perspectiveDB.insert(ctx, id, perspective);
                }
                perspective.successfulUpdate();
                // The temporary folder is removed only after the record has been written.
                perspectiveTempFile.deleteTempFolderAndFiles(); //remove the temp file's folder and its contents.

            } else {
                perspectiveFile = null;
                _logger.log(Level.SEVERE, "The external CHILI server did not return a generated perspective file.");
                throw new WebCenterRemoteException(ChiliErrorTags.CHILI_EXT_FORMAT_DOWNLOAD_FAILED);
            }
        } else {
            _logger.log(Level.WARNING,
                    "The requested download perspective cannot be generated via external CHILI server. Downloading Native format should go directly from the FileStore.");
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_EXT_FORMAT_DOWNLOAD_FAILED);
        }
    }

    /**
     * Load the generated perspective into the perspectiveFile field.
     */
    private void loadDocPerspective(AppContext ctx, String docVersionId, String projectId, Perspective perspective) throws WebCenterRemoteException, SQLException, Exception {
        // Only fetches the stored file of an existing record; nothing is regenerated.
        perspectiveFile = ctx.fileAPI()
                .getPerspectiveFile(perspective);
    }

    @Override
    protected InputStream getInputStream() throws FileDoesNotExistException {
        // Reading before a successful open finds no file and fails with an illegal-state error.
        if (perspectiveFile == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "The perspective file could not be found");
        }
        return perspectiveFile.openInputStream();
    }

    @Override
    @Remove
    public void close() throws WebCenterRemoteException {
        super.close();
    }

}
