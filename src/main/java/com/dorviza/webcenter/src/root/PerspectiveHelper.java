/*
 * Returns the file for a named perspective of a document version, reusing a stored one or
 * generating it, and builds the URLs and record changes used to download or retire it.
 * getPerspectiveFile asks the document type plugin for the stored perspective name and looks up
 * the perspective record. It then either fetches that record's file or calls
 * generateDocPerspective, which loads document, version and project, runs PerspectiveFileGenerator
 * and, when the plugin allows buffering, inserts or updates the record. Otherwise it sets the
 * instance flag deleteFileAfterClose, so a caller reads isDeleteFileAfterClose on the same
 * instance after getPerspectiveFile; the static methods share no state.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.PerspectiveFileGenerator;
import com.dorviza.webcenter.document.DocumentDownloadLinkBean;
import com.dorviza.webcenter.document.TempDownloadConstants;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.exceptions.PerspectiveFileGeneratorException;
import com.dorviza.webcenter.filestore.ArchivedFile;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Tuple5;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudArchiveUtil;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudConvertService;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Logger;

public class PerspectiveHelper {

    // logging
    private final static Logger log = LogMgr.getLogger(PerspectiveHelper.class);

    /**
     * Set only by generateDocPerspective when the result was not stored in the perspective table;
     * nothing here resets it, so an instance reused for several calls keeps it true once set.
     */
    private boolean deleteFileAfterClose = false;

    // ============================================================================================================
    // PUBLIC
    // ============================================================================================================
    public RemoteFile getPerspectiveFile(AppContext ctx, String projectId, String docVersionID, String perspectiveName)
            throws java.sql.SQLException, java.lang.Exception {
        // Loads the version by id and fails with DOCUMENT_VERSION_LOADING_FAILED if it is absent,
        // then delegates with no options; generateDocPerspective loads the version again by its
        // id.
        DocVersionDB docVerDB = new DocVersionDB();
        DocVersion docVersion = new DocVersion();

        // now load the docVersion
        if (!docVerDB.load(ctx, docVersionID, docVersion)) {
            throw new WebCenterRemoteException(DocumentErrorTags.DOCUMENT_VERSION_LOADING_FAILED,
                    "Specified Document Version not be found in the database.");
        }

        return this.getPerspectiveFile(ctx, projectId, docVersion, perspectiveName, null);
    }

    public RemoteFile getPerspectiveFile(AppContext ctx, String projectId, DocVersion docVersion,
            String perspectiveName, HashMap<String, Object> options)
            throws com.valvonex.wc.ejb.WebCenterRemoteException {
        RemoteFile perspectiveRemotefile = null;
        try {
            String perspectiveNameLocal = null;
            Perspective perspective = new Perspective();
            PerspectiveDB perspectiveDB = new PerspectiveDB();
            // The plugin is chosen by the version's document type and drives both name mapping
            // here and the generation rules later.
            DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(docVersion.getDocTypeID());

            // Let the plugin map the requested perspective name to the name stored in the perspective db.
            perspectiveNameLocal = plugin.mapPerspectiveName(ctx, perspectiveName, docVersion.getDocTypeID());

            // Look for the perspective file. If it exists we can simply glom
            // and return.
            boolean applyDeleted = false;
            // Fills perspective in place; afterwards isLoaded tells whether a record exists for
            // this version id and mapped name.
            perspectiveDB.findByVersionIdAndName(ctx, docVersion.getObjectID(), perspectiveNameLocal, perspective,
                    applyDeleted);

            // If the perspective does not exist (or is marked deleted) then we generate it.
            if (!perspective.isLoaded() || (perspective.isLoaded() && perspective.isDeleted())) {
                perspectiveRemotefile = generateDocPerspective(ctx, docVersion.getObjectID(), projectId, perspectiveNameLocal,
                        perspective, options);
            }

            else {
                perspectiveRemotefile = ctx.fileAPI().getPerspectiveFile(perspective);
            }
        } catch (WebCenterRemoteException webce) {
            throw webce;
        } catch (SQLException se) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                    "SQLException during perspective generation. SQLException for ID " + docVersion.getObjectID(),
                    se);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                    "Exception during perspective generation. Exception for ID " + docVersion.getObjectID(), e);
        }

        return perspectiveRemotefile;
    }

    public boolean isDeleteFileAfterClose() {
        return deleteFileAfterClose;
    }

    // ============================================================================================================
    // PRIVATE
    // ============================================================================================================
    private RemoteFile generateDocPerspective(AppContext ctx, String docVersionId, String projectId,
            String perspectiveName, Perspective perspective, HashMap<String, Object> options) throws Exception {

        PerspectiveFileGenerator pfg = null;

        // Get the document version
        DocVersion docVersion = new DocVersion();
        DocVersionDB docVersionDB = new DocVersionDB();
        // The load result is ignored here; isLoaded is checked right after instead.
        docVersionDB.load(ctx, docVersionId, docVersion);
        if (!docVersion.isLoaded()) {

            throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG,
                    "The document version requested could not be found in the database.");
        }

        Document doc = new Document();
        DocumentDB docDB = new DocumentDB();
        docDB.load(ctx, docVersion.getDocumentID(), doc);

        // download file from Filestorage or Eskocloud Archive
        ArchivedFile filestoreFile = EskoCloudArchiveUtil.getFileFromFileStorageOrArchive(ctx, docVersion);

        try {
            if (!doc.isLoaded()) {
                throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG,
                        "The document requested could not be found in the database.");
            }

            // Find the Document Type
            DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(docVersion.getDocTypeID());

            String workingProjectId = projectId;
            // A missing id, or one not exactly 16 characters long, is replaced by the id of the
            // first project that holds the document. With no such project the given value stays,
            // and the isIDFormat check below then decides whether a managed path is built.
            if ((null == projectId) || (16 != projectId.length())) {
                ProjectDocMgrDB pdmdb = new ProjectDocMgrDB();
                Vector<ProjectDoc> projectList = new Vector<ProjectDoc>(5, 5);
                pdmdb.loadByDocumentId(ctx, doc.getObjectID(), projectList);
                // Only the first project is used.
                if (projectList.size() > 0) {
                    workingProjectId = projectList.elementAt(0).getProjectID();
                }
            }

            String managedPath = null;
            // A managed path is built only when the working id has the id format and the plugin
            // says this perspective needs one; otherwise null is passed to the generator.
            if (IdGenerator.isIDFormat(workingProjectId) && plugin.isManagedPathNeeded(perspectiveName)) {
                // get information of the project
                ProjectDB projDB = new ProjectDB();
                Project project = new Project();
                if (!projDB.load(ctx, workingProjectId, project)) {
                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                            "The project requested could not be found in the database.");
                }

                // The path combines project name, document name and the version counter.
                managedPath = FileUtils.makeProjectContextPath(project.getName(), doc.getName(), null,
                        docVersion.getVersionCounter());

            }

            pfg = new PerspectiveFileGenerator(ctx, plugin, doc, docVersion, workingProjectId);

            RemoteFile finalFile = null;
            try {
                finalFile = pfg.generateCustomPerspective(perspectiveName, managedPath, options);
            } catch (PerspectiveFileGeneratorException pfge) {
                // A specific tag from the generator is kept. An untagged or UNKNOWN_EXCEPTION
                // failure becomes NO_CAPEREPORT_PERSPECTIVE_EXCEPTION for CAPE_REPORT, and
                // ADD_PERSPECTIVE_EXCEPTION with the name and version id for any other
                // perspective.
                if ((pfge.getTag() != null) && !(pfge.getTag().equals(GeneralErrorTags.UNKNOWN_EXCEPTION))) {
                    throw new WebCenterRemoteException(pfge.getTag(), pfge);
                } else {
                    if ("CAPE_REPORT".equals(perspectiveName)) {
                        throw new WebCenterRemoteException(DocumentErrorTags.NO_CAPEREPORT_PERSPECTIVE_EXCEPTION);
                    } else {
                        throw new WebCenterRemoteException(DocumentErrorTags.ADD_PERSPECTIVE_EXCEPTION,
                                "Could not generate " + perspectiveName + " perspective for document with version ID: "
                                        + docVersion.getObjectID(),
                                pfge);
                    }
                }
            }

            if (finalFile != null) {
                // Perspectives are stored on the docVersion level.
                perspective.setRemoteFile(finalFile);
                perspective.setVersionID(docVersionId);
                perspective.setName(perspectiveName);
                // Based on plugin Rules, decide whether or not we need to insert/update the
                // perspective in the database.
                if (plugin.canPerspectiveBeBuffered(ctx, perspectiveName, docVersion.getDocTypeID())) {
                    PerspectiveDB perspectiveDB = new PerspectiveDB();
                    if (perspective.isLoaded()) {
                        perspective.setDeleted(false);
                        perspectiveDB.update(ctx, perspective);
                    } else {
                        String id = ctx.getIdGenerator().getNextPerspectiveID(ctx.getSiteID());
                        perspectiveDB.insert(ctx, id, perspective);
                    }
                    perspective.successfulUpdate();
                } else {
                    // Set this so that the creator of this class can delete the temp file.
                    this.deleteFileAfterClose = true;
                }
                return finalFile;
            } else {
                // A null result from the generator is returned as is, with no record written and
                // the flag unchanged.
                return null;
            }
        } finally {
            // Runs on every exit, including thrown exceptions. The generator's working environment
            // is cleared only if the generator was created, and the fetched source file is always
            // cleaned up.
            if (pfg != null) {
                pfg.cleanWorkingEnv();
            }
            filestoreFile.cleanup();
        }
    }

    /**
     * <p>
     * Generates URL for download perspective.
     * </p>
     * 
     * @param ctx             application context
     * @param docVersion      document version
     * @param perspectiveName perspective name
     * @param isSecure        flag to get secured url
     * @return download url
     * @throws Exception ex
     */
    public static String getPerspectiveDownloadUrl(AppContext ctx, DocVersion docVersion, String perspectiveName,
            boolean isSecure) throws Exception {
        // The secure form only formats a link from the web URL and needs no token. The default
        // form asks DocumentDownloadLinkBean for a permitted token and for temp link data labelled
        // download_perspective, then builds the temp perspective URL from them.
        if (isSecure) {
            return generateSecuredDownloadURL(docVersion.getObjectID(), perspectiveName,
                    EskoCloudConvertService.getWebURL(ctx));
        }
        DocumentDownloadLinkBean downloadLinkBean = LocalBeanFinder.find(DocumentDownloadLinkBean.class);
        String token = downloadLinkBean.getPermittedDownloadToken(docVersion.getObjectID());
        Tuple5<Long, String, String, String, Object> data = downloadLinkBean.generateTemplinkdataForDocVersion(
                docVersion, token, "download_perspective");

        String downloadUrl = TempDownloadConstants.constructTempPerspectiveDownloadUrl(data, docVersion.getObjectID(),
                perspectiveName, EskoCloudConvertService.getWebURL(ctx));

        return downloadUrl;
    }

    /*
     * Get download url for docversion perspective (standard options)
     */
    public static String getPerspectiveDownloadUrl(AppContext ctx, DocVersion docVersion, String perspectiveName)
            throws Exception {
        // Same as the four-argument form with isSecure false, so the token-based temp link is
        // returned.
        return getPerspectiveDownloadUrl(ctx, docVersion, perspectiveName, false);
    }

    public static void deletePerspective(String perspectiveName, String docVersionId) {
        // Runs in its own context. The stored file is deleted before the database row, and nothing
        // happens if no record matches the name and version id.
        EjbSetup.withContextNoReturn(ctx -> {
            Perspective perspective = new Perspective();
            if (new PerspectiveDB().findByVersionIdAndName(ctx, docVersionId, perspectiveName, perspective, false)) {
                RemoteFile perspectiveFile = ctx.fileAPI().getPerspectiveFile(perspective);
                perspectiveFile.delete(ctx);

                PerspectiveDB perspectiveDB = new PerspectiveDB();
                perspectiveDB.destroy(ctx, perspective.getObjectID());
            }
        });
    }

    public static void markPerspectiveForDeletion(String perspectiveName, String docVersionId) {

        EjbSetup.withContextNoReturn(ctx -> {
            Perspective perspective = new Perspective();

            PerspectiveDB perspectiveDB = new PerspectiveDB();
            // Only the first call stamps firstDownloaded with the current time. Once it is set,
            // later calls find a non-null value and skip the update, so the earliest time is kept.
            if (perspectiveDB.findByVersionIdAndName(ctx, docVersionId, perspectiveName, perspective, false)
                    && (perspective.getFirstDownloaded() == null)) {
                perspective.setFirstDownloaded(new Timestamp(System.currentTimeMillis()));
                perspectiveDB.update(ctx, perspective);
            }
        });
    }

    public static String generateSecuredDownloadURL(String docVersionId, String perspectiveName, String url) {
        // Each argument must be non-empty, else INVALIDPARAMETER_TAG is thrown.
        if (!StringUtils.checkForValue(docVersionId) || !StringUtils.checkForValue(perspectiveName)
                || !StringUtils.checkForValue(url)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid input: docVersionId, perspectiveName, and url must be non-empty.");
        }
        // The base URL is prefixed with no separator added, so it has to end with one: base B/
        // with version X and perspective P gives B/perspective_loader.jsp?i=X&p=P. String.format
        // inserts the values without URL encoding.
        final String format = "%sperspective_loader.jsp?i=%s&p=%s";
        return String.format(format, url, docVersionId, perspectiveName);
    }
}
