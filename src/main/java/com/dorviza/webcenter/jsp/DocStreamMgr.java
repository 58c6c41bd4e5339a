/*
 * Moves document content between servlet requests and backend writer and reader beans. Uploads
 * either create a new document or check in a new version, and downloads copy a version, a
 * perspective or ROMD data into session temp files. The upload paths build a DocArchive from the
 * data file and any optional side files. They generate an archive in tmpDir only when more than
 * the data document is present, then stream that archive or the plain file to a DocWriter or
 * CheckinWriter obtained through DBTMUtils.findBean. The target fields, side files and
 * save-subversion flag are instance state, so they must be set through the constructor and setters
 * before the upload methods run. The static download methods share no instance state: each opens a
 * reader, copies it in BUFFER_SIZE chunks into a temp file from TempFileMgr and closes the reader
 * in a finally block.
 */
package com.dorviza.webcenter.jsp;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.DocTypeCache;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.document.UploadDocumentConstants;
import com.dorviza.webcenter.filereader.CHILIPerspectiveReader;
import com.dorviza.webcenter.filereader.DefaultPerspectiveReader;
import com.dorviza.webcenter.filereader.DocReader;
import com.dorviza.webcenter.filereader.DocumentPerspectiveReader;
import com.dorviza.webcenter.filereader.GenericFileReader;
import com.dorviza.webcenter.filereader.PageListReader;
import com.dorviza.webcenter.filereader.RomdReader;
import com.dorviza.webcenter.filereader.StructuredContentDocReader;
import com.dorviza.webcenter.filewriter.CheckinWriter;
import com.dorviza.webcenter.filewriter.DocWriter;
import com.dorviza.webcenter.filewriter.WriterBeanUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DigitalFilm;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.ArchiveGenerator;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.src.viewer.ViewerTM;
import com.dorviza.webcenter.utils.PDFApprovalStamp;
import com.dorviza.webcenter.utils.URLUtils;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

/**
 * A JSP document streaming manager.
 *
 * Constructor notes: <div> <li>The caller can supply a custom document name. The
 * document name may differ from the document file name but must be on the
 * expected form.</li> <li>The caller can supply a document description. The
 * caller is responsible of supplying a description according to the DocTypeID
 * (no support of multiple descriptions - e.g. precreatePreviewDescription must
 * be set explicitly in the document properties if the document type precreate
 * should be forced).</li> <li>Upload to a specified project (workflow project,
 * collection project or both).</li> </div>
 *
 */
public class DocStreamMgr {

    /**
     * Shared by the static and instance methods; failure paths that return null log here at
     * SEVERE, so the caller sees only the null.
     */
    private static final Logger _logger = LogMgr.getLogger(DocStreamMgr.class);

    /**
     * Target of new documents, passed to DocWriter.open by the new-document paths; the checkin
     * paths address an existing document by docID and never read these fields.
     */
    private String _projectID = null;
    private String _folderID = null;
    private String _docTypeID = null;
    private String _docName = null;
    private String _docDescription = null;

    /**
     * When true, the checkin paths build an archive even for a lone data file and tell the
     * CheckinWriter to save a subversion; the new-document paths do not read it.
     */
    private boolean _doSaveSubversion = false;

    private File _romdFile = null;
    /**
     * Optional side files; addDocumentToProject and checkinDocumentSDK add each non-null one to
     * the DocArchive, and a null field simply leaves that part out.
     */
    private File _esvgFile = null;
    private File _previewFile = null;
    private File _thumbnailFile = null;

    /**
     * Written only by checkinDocumentSDK, which reports success as a boolean, so callers fetch the
     * new version ID through getGeneratedDocVersionID. It keeps its previous value when a later
     * SDK checkin throws before the assignment.
     */
    private String _generatedDocVersionID = null;

    /**
     * Stores the target values as given, without checks, so a null project, folder or type ID
     * reaches DocWriter.open unchanged.
     */
    public DocStreamMgr(String projectID, String folderID, String docName, String docTypeID, String docDescription) {
        _projectID = projectID;
        _folderID = folderID;
        _docTypeID = docTypeID;
        _docName = docName;
        _docDescription = docDescription;
    }

    /**
     * Leaves every target null; only fit for the checkin and static download paths, which never
     * read the target fields.
     */
    public DocStreamMgr() {
        ;
    }

    /**
     * @return docVersionID - the document version ID of the document added to the target
     * project.
     */
    public String addDocumentToProject(HttpServletResponse response, HttpSession session,
            File tmpDir, File docFile, String originalDocName) throws IOException {
        // Resolves the user from the session login, then delegates with redirects on, exceptions
        // suppressed, no ROMD file and no attributes.
        String userIdentity = LoginMgr.getLoginMgr(session).getLoginID();
        return addDocumentToProject(response, session, userIdentity, tmpDir, docFile, originalDocName, true, false, null, null);
    }


    /**
     * @param response
     * @param session
     * @param tmpDir
     * @param docFile
     * @param allow_redirect
     * @return docVersionID - the document version ID of the document added to the target
     * project.
     * @throws IOException
     */
    public String addDocumentToProject(HttpServletResponse response, HttpSession session,
            File tmpDir, File docFile, String originalDocName, boolean allow_redirect) throws IOException {
        // Same as the simpler overload, except that the caller chooses whether errors are turned
        // into a redirect page or only logged.
        String userIdentity = LoginMgr.getLoginMgr(session).getLoginID();
        return addDocumentToProject(response, session, userIdentity, tmpDir, docFile, originalDocName, allow_redirect, false, null, null);
    }


    /**
     * Add a single file as a new document version. Generates an archive if necessary (e.g.
     * ROMD/Preview are included) . Removes any temporary files on session termination.
     *
     * @param response
     * @param session
     * @param tmpDir
     * @param docFile
     * @param allow_redirect
     * @param allow_exception
     * @return docVersionID - the document version ID of the document added to the target
     * project if successful else returns null. document version ID
     * @throws IOException
     */
    public String addDocumentToProject(HttpServletResponse response, HttpSession session,
            File tmpDir, File docFile, String originalDocName, boolean allow_redirect, boolean allow_exception, File romdFile, AttrValuesContainer attributes) throws IOException {
        // Only resolves the user identity from the session login; all other arguments pass through
        // unchanged.
        String userIdentity = LoginMgr.getLoginMgr(session).getLoginID();
        return addDocumentToProject(response, session, userIdentity, tmpDir, docFile, originalDocName, allow_redirect, allow_exception, romdFile, attributes);
    }

    /**
     * Builds the DocArchive from docFile, the romdFile argument and the side-file fields,
     * generates an archive if needed, then hands off to transferAndStoreToProject. It returns the
     * new version ID, or null after an archive failure or a writer failure that was not rethrown.
     */
    public String addDocumentToProject(HttpServletResponse response, HttpSession session, String userIdentity,
            File tmpDir, File docFile, String originalDocName, boolean allow_redirect, boolean allow_exception, File romdFile, AttrValuesContainer attributes)
            throws IOException {
        String newDocVersionID = null;
        String tmpArchivePath = null;
        // A null docFile leaves the data spec null, so without an archive the writer is opened and
        // given metadata but receives no content bytes.
        String documentFileSpec = docFile != null ? docFile.getAbsolutePath() : null;

        // Carries both the chosen document name and the original disk name; the private transfer
        // sends them only when the plain file is streamed, not with an archive.
        UploadDocProperties uplProps = new UploadDocProperties(_docName, originalDocName);

        //local variables for resources to include in the archive
        DocArchive docArchive = new DocArchive();

        if (documentFileSpec != null) {
            docArchive.setDataDoc(documentFileSpec, _docName);
        } else {
            docArchive.setDocName(_docName);
        }

        docArchive.setOriginalDiskName(originalDocName);
        if (romdFile != null) {
            docArchive.setRomdDoc(romdFile.getAbsolutePath());
        }
        if (_thumbnailFile != null) {
            docArchive.setThumbnailDoc(_thumbnailFile.getAbsolutePath());
        }
        if (_previewFile != null) {
            docArchive.setPreview(_previewFile.getAbsolutePath());
        }
        if (_esvgFile != null) {
            docArchive.setEsvg(_esvgFile.getAbsolutePath());
        }

        // An archive is used only when DocArchive reports at least one perspective and more than
        // just the data document; otherwise the raw file is streamed directly and tmpArchivePath
        // stays null.
        boolean useArchive = (docArchive.getPerspectives().size() != 0) && !docArchive.archiveContainsOnlyDataDoc();
        if (useArchive) {
            ArchiveGenerator archiveGenerator = new ArchiveGenerator();
            archiveGenerator.setArchiveDir(tmpDir);
            try {
                tmpArchivePath = archiveGenerator.generate(docArchive);
            } catch (Exception ex) {
                // allow_redirect decides between a redirect error page and a log entry only; in
                // both cases null is returned before any writer is opened, and allow_exception is
                // not consulted here.
                if (allow_redirect) {
                    JSPUtils.processGenericException(response, session, ex, "ArchiveGenerator.generate");
                } else {
                    String errorMsg = "Error: ArchiveGenerator.generate Details: " + ex.toString();
                    _logger.log(Level.SEVERE, errorMsg, ex);
                }
                return newDocVersionID;
            }
            // A null path without an exception is treated as failure too, since streaming would
            // otherwise open a null file spec.
            if (tmpArchivePath == null) {
                _logger.log(Level.SEVERE, "ArchiveGenerator.generate() - returned null");
                return newDocVersionID;
            }
            // The archive stays on disk after the transfer; TempFileMgr owns its removal, keyed to
            // the session.
            TempFileMgr.getTempFileMgr(session).addTempFile(tmpArchivePath);
        }
        // With useArchive false the archive path is null; the public transfer rejects a null path
        // only when an archive is expected.
        newDocVersionID = transferAndStoreToProject(response, session, userIdentity, tmpArchivePath, allow_redirect, allow_exception, attributes, useArchive, documentFileSpec, uplProps);
        return newDocVersionID;
    }//end addDocumentToProject

    /**
     * Creates a new document whose content the DocWriter fetches from sourceFileURL itself.
     * Nothing is read locally and no archive is built, so the side-file fields play no part.
     */
    public String addDocumentFromURLSourceToProject(HttpServletResponse response, HttpSession session, String userIdentity, String originalDocName, String sourceFileURL, boolean allowRedirect, boolean allowException, AttrValuesContainer attributes) throws IOException {

        String newDocVersionID = null;
        DocVersionPair dvp = null;

        // no support for uploading documents archives via URL
        final boolean useArchive = false;

        UploadDocProperties ulDocProps = new UploadDocProperties(_docName, originalDocName);

        // try-with-resources closes the writer on every path; getResult is called inside the
        // block, so it runs while the writer is still open.
        try (DocWriter docWriter = DBTMUtils.findBean(response, session, DocWriter.class)) {
            docWriter.open(userIdentity, _projectID, _folderID, _docTypeID, null, useArchive, attributes);
            docWriter.setDescription(userIdentity, _docDescription);
            docWriter.setDocProperties(userIdentity, ulDocProps);
            docWriter.writeFromSourceURL(userIdentity, sourceFileURL);

            dvp = docWriter.getResult();
            if (dvp == null) {  // no DocID - must have encountered an error.
                _logger.log(Level.SEVERE, String.format("NULL docID returned from DocWriter.close for URL: %s", sourceFileURL));
            } else {
                newDocVersionID = dvp.getVersionID();
            }
        } catch (WebCenterRemoteException remEx) {
            // Without redirect, allowException chooses between rethrowing and returning null. With
            // redirect, the handler is invoked and control falls through to return the current
            // value.
            if (!allowRedirect) {
                if (allowException) {
                    throw remEx;
                }
                return newDocVersionID;
            }
            DBTMUtils.processRemoteException(response, session, remEx, "DocWriter");

        } catch (IOException ioEx) {
            // IOException is never rethrown here, whatever allowException says; it is either
            // redirected or just swallowed, and null is returned.
            if (allowRedirect) {
                JSPUtils.processIOException(response, session, ioEx, "DocWriter");
            }
            return newDocVersionID;
        } catch (RuntimeException e) {
            throw e;
        }
        return newDocVersionID;
    }
    /**
     * Public wrapper that applies the redirect and exception policy around the private streaming
     * overload. It turns a null writer result into a logged null.
     */
    public String transferAndStoreToProject(HttpServletResponse response, HttpSession session, String userIdentity,
            String archiveFileSpec, boolean allow_redirect, boolean allow_exception, AttrValuesContainer attributes, boolean useArchive, String dataDocFileSpec, UploadDocProperties uplDocProps) throws IOException {

        String newDocVersionID = null;

        // Guards the archive case only; a null data spec without an archive is allowed and leads
        // to a metadata-only document.
        if (archiveFileSpec == null && useArchive) {
            _logger.log(Level.SEVERE, "Archive File equals null");
            return newDocVersionID;
        }

        try {
            // Resolves to the private overload, which differs in parameter order, with useArchive
            // as the fourth argument; that overload lets every exception escape so this method can
            // classify it.
            DocVersionPair docVersionPair = transferAndStoreToProject(response, session, userIdentity, useArchive, archiveFileSpec, dataDocFileSpec, attributes, uplDocProps);
            if (docVersionPair == null) { // no DocID - must have encountered an error.
                _logger.log(Level.SEVERE, "NULL docID returned from DocWriter.close" + archiveFileSpec);
            } else {
                newDocVersionID = docVersionPair.getVersionID();
            }
        } catch (WebCenterRemoteException remEx) {
            // Same policy as the URL upload: no redirect means either rethrow or return null,
            // depending on allow_exception. A redirect calls the handler and falls through to
            // return null.
            if (!allow_redirect) {

                if (allow_exception) {

                    throw remEx;
                } else {
                    return newDocVersionID;
                }
            }
            DBTMUtils.processRemoteException(response, session, remEx, "DocWriter");

        } catch (IOException ioEx) {
            // IOExceptions never escape this method; after an optional redirect they always yield
            // null.
            if (allow_redirect) {
                JSPUtils.processIOException(response, session, ioEx, "DocWriter");
            }

            return newDocVersionID;
        } catch (RuntimeException e) {
            throw e;
        }
        return newDocVersionID;
    }


    /**
     * Opens the writer on the instance target fields, sends properties for plain files, streams
     * the archive or the data file, then returns the writer's result. All exceptions propagate to
     * the caller.
     */
    private DocVersionPair transferAndStoreToProject(HttpServletResponse response, HttpSession session, String userIdentity, boolean useArchive, String archiveFileSpec, String dataDocFileSpec, AttrValuesContainer attributes, UploadDocProperties uplDocProps) throws WebCenterRemoteException, IOException {

        //Remove instantUploadID from request
        if(dataDocFileSpec != null && attributes != null) {
            // Happens only when a local data file is present; with no data file, any
            // instantUploadID attribute reaches the writer untouched.
            attributes.removeProperty("instantUploadID");
        }

        // Declared outside the try-with-resources so the finally block can close it; that block
        // runs after the writer's automatic close, because resources are closed before finally.
        FileInputStream fis = null;
        try (DocWriter docWriter = DBTMUtils.findBean(response, session, DocWriter.class)) {
            docWriter.open(userIdentity, _projectID, _folderID, _docTypeID, null, useArchive, attributes);
            docWriter.setDescription(userIdentity, _docDescription);

            // Properties go only with a plain file; for an archive the writer receives them from
            // nowhere in this method.
            if (!useArchive && uplDocProps != null) {
                docWriter.setDocProperties(userIdentity, uplDocProps);
            }

            // The archive wins over the data file whenever useArchive is set; with neither
            // available, no bytes are written and the result reflects metadata only.
            if (useArchive) {
                fis = new FileInputStream(archiveFileSpec);
            } else if (dataDocFileSpec != null) {
                fis = new FileInputStream(dataDocFileSpec);
            }

            if (fis != null) {
                WriterBeanUtil.bufferedWriteToBean(fis, docWriter);
            }
            // A null result is not an exception here; the public wrapper logs it and returns a
            // null ID.
            return docWriter.getResult();
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }


    /**
     * Here we handle archives (generate if necessary) then forward the stream to the EJB
     * for checkin of a new version. Support for Revisions - raiseRevision
     *
     * @param targetDocTypeId: in case we need to specify a new document type, specify value
     * here, else null
     */
    public String checkinDocument(HttpServletResponse response, HttpSession session,
            File tmpDir, String docID, File docFile, String
            docName, String checkinComment, String origDiskFileName, String
            RomdFile, java.sql.Timestamp
            versionDueDate, String targetDocTypeId, boolean fromUrl,
            String fileUrl, List<String> projectIDs, boolean startApproval, boolean raiseRevision, boolean allowRedirect,
            boolean downloadOnBackend, String instantUploadId) throws IOException, WebCenterRemoteException {

        // Stays null on every early failure path; the final check below logs it once for all of
        // them.
        String newDocVersionID = null;
        UploadDocProperties upDocProps = null;

        String userIdentity = LoginMgr.getLoginMgr(session).getLoginID();
        // With no instantUploadId the content comes from docFile or fileUrl. With one, no file or
        // archive is passed, and the checkin streams nothing.
        if (!StringUtils.checkForValue(instantUploadId)) {
            DocArchive docArchive = new DocArchive();

            // fromUrl makes the data spec the URL itself rather than a local path; when fromUrl is
            // false, docFile must be non-null, because getAbsolutePath is called on it.
            String dataDocFile = !fromUrl ? docFile.getAbsolutePath() : fileUrl;
            docArchive.setDataDoc(dataDocFile, docName);

            if (RomdFile != null) {
                docArchive.setRomdDoc(RomdFile);
            }
            docArchive.setIsFromUrl(fromUrl);
            docArchive.setOriginalDiskName(origDiskFileName);

            String tmpArchivePath = null;
            boolean useArchive;
            // An archive is built when DocArchive holds more than the data document, or whenever a
            // subversion is to be saved, even for a lone file.
            useArchive = !docArchive.archiveContainsOnlyDataDoc() || _doSaveSubversion;
            if (useArchive) {
                ArchiveGenerator archiveGenerator = new ArchiveGenerator();
                archiveGenerator.setArchiveDir(tmpDir);
                try {
                    tmpArchivePath = archiveGenerator.generate(docArchive);
                } catch (Exception ex) {
                    // Unlike addDocumentToProject, archive generation errors here always go to the
                    // redirect handler, whatever allowRedirect says.
                    JSPUtils.processGenericException(response, session, ex, "ArchiveGenerator.generate");
                    return newDocVersionID;
                }
                if (tmpArchivePath == null) {
                    _logger.log(Level.SEVERE, "ArchiveGenerator.generate() - returned null");
                    return newDocVersionID;
                }
                TempFileMgr.getTempFileMgr(session).addTempFile(tmpArchivePath);
            } else {
                // Properties and the target type are prepared only for the plain-file path, so
                // targetDocTypeId is not sent when an archive is streamed.
                upDocProps = new UploadDocProperties(docName, origDiskFileName);
                if (targetDocTypeId != null) {
                    upDocProps.setTargetDocTypeId(targetDocTypeId);
                }
            }

            // isSDK is false, so allowRedirect alone decides whether checkin errors are redirected
            // or thrown; downloadOnBackend picks the URL checkin path.
            newDocVersionID = uploadNewVersionToProject(response, session, userIdentity, docID, tmpArchivePath, checkinComment, false, versionDueDate, projectIDs, startApproval, raiseRevision, useArchive, dataDocFile, upDocProps, allowRedirect, downloadOnBackend, instantUploadId);

        } else {
            // For an instant upload the name, original disk name and optional target type are the
            // only content-related data sent.
            upDocProps = new UploadDocProperties(docName, origDiskFileName);
            if (targetDocTypeId != null) {
                upDocProps.setTargetDocTypeId(targetDocTypeId);
            }

            newDocVersionID = uploadNewVersionToProject(response, session, userIdentity, docID, null, checkinComment, false, versionDueDate, projectIDs, startApproval, raiseRevision, false, null, upDocProps, allowRedirect, downloadOnBackend, instantUploadId);
        }

        // Redirected checkin failures also arrive here as null, so this log entry does not by
        // itself say which step failed.
        if (newDocVersionID == null) {
            _logger.log(Level.SEVERE, "NULL docVersionID returned from CheckinWriter.close");
        }
        return newDocVersionID;
    }

    public String checkinDocument(HttpServletResponse response, HttpSession session,
            File tmpDir, String docID, File docFile, String docName,
            String checkinComment, String origDiskFileName, String RomdFile,
            java.sql.Timestamp versionDueDate, String targetDocTypeId, boolean fromUrl,
            String fileUrl, List<String> projectIDs, boolean startApproval,
            boolean raiseRevision, String instantUploadId) throws IOException, WebCenterRemoteException {
        // Defaults: redirects on and backend download off.
        return checkinDocument(response, session, tmpDir, docID,
                docFile, docName, checkinComment, origDiskFileName, RomdFile,
                versionDueDate, targetDocTypeId, fromUrl, fileUrl, projectIDs, startApproval,
                raiseRevision, true, false, instantUploadId);
    }

    public String checkinDocument(HttpServletResponse response, HttpSession session,
            File tmpDir, String docID, File docFile, String docName,
            String checkinComment, String origDiskFileName, String RomdFile,
            java.sql.Timestamp versionDueDate, String targetDocTypeId, boolean fromUrl,
            String fileUrl, Vector<String> projectIDs, boolean startApproval,
            boolean raiseRevision, boolean allowRedirect, String instantUploadId) throws IOException, WebCenterRemoteException {
        // A Vector is passed where a List is expected, so this overload only fixes
        // downloadOnBackend to false.
        return checkinDocument(response, session, tmpDir, docID,
                docFile, docName, checkinComment, origDiskFileName, RomdFile,
                versionDueDate, targetDocTypeId, fromUrl, fileUrl, projectIDs, startApproval,
                raiseRevision, allowRedirect, false, instantUploadId);
    }

    /**
     * SDK variant: errors are written to out as SDKUtils.ShowError output and reported as false
     * instead of thrown. The new version ID is stored in _generatedDocVersionID.
     */
    public boolean checkinDocumentSDK(HttpServletResponse response, HttpSession session,
            File tmpDir, String docID, File docFile, String docName,
            String checkinComment, String origDiskFileName, String RomdFile,
            JspWriter out, Vector<String> projectIDs, boolean startApproval,
            boolean raiseRevision) throws WebCenterRemoteException, IOException {
        DocArchive docArchive = new DocArchive();
        // docFile must be non-null here; a URL source is not supported on this path.
        docArchive.setDataDoc(docFile.getAbsolutePath(), docName);
        if (RomdFile != null) {
            docArchive.setRomdDoc(RomdFile);
        }
        docArchive.setOriginalDiskName(origDiskFileName);

        if (_thumbnailFile != null) {
            docArchive.setThumbnailDoc(_thumbnailFile.getAbsolutePath());
        }
        if (_previewFile != null) {
            docArchive.setPreview(_previewFile.getAbsolutePath());
        }
        if (_esvgFile != null) {
            docArchive.setEsvg(_esvgFile.getAbsolutePath());
        }
        LogUtils.LogSDK(LoginMgr.getLoginMgr(session).getUserName(), "DocumentUpload", "Entering checkinDocumentSDK");

        ArchiveGenerator archiveGenerator = new ArchiveGenerator();
        archiveGenerator.setArchiveDir(tmpDir);
        String tmpArchivePath = null;
        try {
            UploadDocProperties upDocProps = null;
            // Same archive rule as checkinDocument: more than the data document, or a requested
            // subversion.
            boolean useArchive = (!docArchive.archiveContainsOnlyDataDoc()) || _doSaveSubversion;
            if (useArchive) {
                tmpArchivePath = archiveGenerator.generate(docArchive);
                if (tmpArchivePath == null) {
                    _logger.log(Level.SEVERE, "ArchiveGenerator.generate() - returned null");
                    // A null archive path writes the same code used below for unclassified
                    // failures, then returns false without attempting the checkin.
                    out.write(SDKUtils.ShowError("516"));
                    return false;
                }
                TempFileMgr.getTempFileMgr(session).addTempFile(tmpArchivePath);
            } else {
                upDocProps = new UploadDocProperties(docName, origDiskFileName);
            }

            // isSDK true makes checkinFromStream rethrow both remote and IO exceptions, so they
            // reach the catch blocks below; the allowRedirect value of true has no effect while
            // isSDK is set.
            final boolean isSDK = true;
            String userIdentity = LoginMgr.getLoginMgr(session).getLoginID();
            _generatedDocVersionID = checkinFromStream(response, session, userIdentity, docID, tmpArchivePath, checkinComment, isSDK, null, projectIDs, startApproval, raiseRevision, useArchive, docFile.getAbsolutePath(), upDocProps, true, null);
        } catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, "checkinArchive failed");
            // Two specific remote error codes, compared case-insensitively, get their own SDK
            // codes; every other remote error falls back to the generic one.
            if (ex.getErrorCode().equalsIgnoreCase("DOCCHECKEDOUTDOESNOTEXISTEXCEPTION_TAG")) {
                out.write(SDKUtils.ShowError("524", ex));
            } else if (ex.getErrorCode().equalsIgnoreCase("CHECKINFAILEDEXCEPTION_TAG")) {
                out.write(SDKUtils.ShowError("525", ex));
            } else {
                out.write(SDKUtils.ShowError("516", ex));
            }
            return false;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "checkinArchive failed");
            out.write(SDKUtils.ShowError("516", ex));
            return false;
        } finally {
            // The archive is deleted as soon as the checkin ends, on success and on failure; this
            // does not depend on TempFileMgr, even though the archive was also registered there.
            if (tmpArchivePath != null) {
                File tmp = new File(tmpArchivePath);
                if (tmp.exists()) {
                    tmp.delete();
                }
            }
            LogUtils.LogSDK(LoginMgr.getLoginMgr(session).getUserName(), "DocumentUpload", "Done checkinDocumentSDK");
        }
        // Covers a checkin that returned null without throwing; the finally block has already run
        // and removed the archive.
        if (_generatedDocVersionID == null) {
            _logger.log(Level.SEVERE, "NULL docVersionID returned from CheckinWriter.close");
            out.write(SDKUtils.ShowError("516"));
            return false;
        }
        return true;
    }

    /**
     * Tranfers a new version for the document docID using an archive found at
     * ArchiveFile. The stream is passed to the EJB for the checkin operation
     *
     * @param response
     * @param session
     * @param docID
     * @param ArchiveFile
     * @param checkinComment
     * @param projectIDs
     * @param startApproval
     * @return
     * @throws IOException
     * @throws WebCenterRemoteException
     */
    public String uploadNewVersionToProject(HttpServletResponse response, HttpSession session,
            String docID, String ArchiveFile, String checkinComment, java.sql.Timestamp docversionDueDate,
            Vector<String> projectIDs, boolean startApproval) throws IOException, WebCenterRemoteException {

        // Fixes isSDK to false, so errors follow allowRedirect in the overloads below.
        final boolean isSDK = false;
        return uploadNewVersionToProject(response, session, docID, ArchiveFile, checkinComment, isSDK, docversionDueDate, projectIDs, startApproval);
    }

    public  String uploadNewVersionToProject(HttpServletResponse response, HttpSession session, String docID, String ArchiveFile, String checkinComment, boolean isSDK, java.sql.Timestamp docversionDueDate, Vector<String> projectIDs, boolean startApproval) throws WebCenterRemoteException, IOException {
        // Defaults: no revision raise, useArchive true, no data spec or properties, redirects on.
        // ArchiveFile must therefore be non-null, or the precondition returns null.
        return uploadNewVersionToProject(response, session, docID, ArchiveFile, checkinComment, isSDK, docversionDueDate, projectIDs, startApproval, false, true, null, null, true);
    }

    public String uploadNewVersionToProject(HttpServletResponse response, HttpSession session, String docID, String ArchiveFile, String checkinComment, boolean isSDK, java.sql.Timestamp docversionDueDate, Vector<String> projectIDs, boolean startApproval, boolean raiseRevision, boolean useArchive, String docFileSpec, UploadDocProperties uplDocProps, boolean allowRedirect) throws WebCenterRemoteException, IOException {
        String userIdentity = LoginMgr.getLoginMgr(session).getLoginID();
        // Resolves the identity from the session login and disables backend download and instant
        // upload.
        return uploadNewVersionToProject(response, session, userIdentity, docID, ArchiveFile, checkinComment, isSDK, docversionDueDate, projectIDs, startApproval, raiseRevision, useArchive, docFileSpec, uplDocProps, allowRedirect, false, null);
    }

    public String uploadNewVersionToProject(HttpServletResponse response, HttpSession session, String userIdentity, String docID, String ArchiveFile, String checkinComment, boolean isSDK, java.sql.Timestamp docversionDueDate, Vector<String> projectIDs, boolean startApproval, boolean raiseRevision, boolean useArchive, String docFileSpec, UploadDocProperties uplDocProps, boolean allowRedirect) throws WebCenterRemoteException, IOException {
        // Same as the session-resolving overload, but with a caller-supplied identity.
        return uploadNewVersionToProject(response, session, userIdentity, docID, ArchiveFile, checkinComment, isSDK, docversionDueDate, projectIDs, startApproval, raiseRevision, useArchive, docFileSpec, uplDocProps, allowRedirect, false, null);
    }

    public String uploadNewVersionToProject(HttpServletResponse response, HttpSession session, String userIdentity, String docID, String ArchiveFile, String checkinComment, boolean isSDK, java.sql.Timestamp docversionDueDate, List<String> projectIDs, boolean startApproval, boolean raiseRevision, boolean useArchive, String docFileSpec, UploadDocProperties uplDocProps, boolean allowRedirect, boolean downloadOnBackend, String instantUploadId) throws WebCenterRemoteException, IOException {

        // Preconditions: an archive path is needed whenever useArchive is set, and a data spec is
        // needed unless an archive is streamed or an instant upload ID is present. Each failure is
        // logged and returns null without throwing.
        if (ArchiveFile == null && useArchive) {
            _logger.log(Level.SEVERE, "Archive File not specified");
            return null;
        }

        // Example: docFileSpec null, useArchive false and no instantUploadId gives null. With
        // useArchive true and downloadOnBackend false, a null data spec is accepted, because only
        // the archive is streamed.
        if (docFileSpec == null && (!useArchive || downloadOnBackend) && !StringUtils.checkForValue(instantUploadId)) {
            _logger.log(Level.SEVERE, "Doc File Spec not specified");
            return null;
        }

        if (downloadOnBackend) {
            // The URL path ignores ArchiveFile, useArchive, instantUploadId and the supplied
            // userIdentity; it re-reads the login from the session.
            return checkinFromUrl(response, session, docID, docFileSpec, checkinComment, isSDK, docversionDueDate, projectIDs, startApproval, raiseRevision, uplDocProps, allowRedirect);
        } else {
            return checkinFromStream(response, session, userIdentity, docID, ArchiveFile, checkinComment, isSDK, docversionDueDate, projectIDs, startApproval, raiseRevision, useArchive, docFileSpec, uplDocProps, allowRedirect, instantUploadId);
        }
    }

    /**
     * Call order on the writer is open, then properties, then the subversion flag, then streaming,
     * and finally getResult with the due date. The result is the new version ID.
     */
    private String checkinFromStream(HttpServletResponse response, HttpSession session, String userIdentity, String docID, String ArchiveFile, String checkinComment, boolean isSDK, java.sql.Timestamp docversionDueDate, List<String> projectIDs, boolean startApproval, boolean raiseRevision, boolean useArchive, String dataFileSpec, UploadDocProperties uplProps, boolean allowRedirect, String instantUploadId) throws WebCenterRemoteException, IOException {

        try {

                try (CheckinWriter checkinWriter = DBTMUtils.findBean(response, session, CheckinWriter.class)) {
                    // instantUploadId goes to open, which lets the writer produce a version
                    // without any bytes streamed below.
                    checkinWriter.open(userIdentity, docID, checkinComment, projectIDs, startApproval, raiseRevision, useArchive, instantUploadId);
                    if (!useArchive && uplProps != null) {
                        checkinWriter.setDocProperties(userIdentity, uplProps);
                    }
                    String fileToTransfer;
                    if (useArchive) {
                        fileToTransfer = ArchiveFile;
                    } else {
                        fileToTransfer = dataFileSpec;
                    }
                    // Set before streaming and getResult so that the flag applies to this checkin.
                    if (_doSaveSubversion) {
                        checkinWriter.setSaveSubVersion(true);
                    }
                    // With an instant upload no stream is opened, so fileToTransfer may be null
                    // here without being read.
                    if (!StringUtils.checkForValue(instantUploadId)) {
                        try (FileInputStream fis = new FileInputStream(fileToTransfer)) {
                            WriterBeanUtil.bufferedWriteToBean(fis, checkinWriter);
                        }
                    }
                    // The due date is applied only at result time, after all content has been
                    // written.
                    return checkinWriter.getResult(docversionDueDate);
                }

        } catch (WebCenterRemoteException remEx) {
            // isSDK overrides allowRedirect, so SDK callers always receive the exception.
            // Otherwise the handler runs and null is returned.
            if (isSDK || !allowRedirect) {
                throw remEx;
            } else {
                DBTMUtils.processRemoteException(response, session, remEx, "CheckinWriter");
            }
            return null;
        } catch (IOException ioEx) {

            if (isSDK || !allowRedirect) {
                throw ioEx;
            } else {
                JSPUtils.processIOException(response, session, ioEx, "CheckinWriter");
            }
            return null;
        }

    }

    /**
     * Checks in a version whose content the writer fetches from url. There is no IOException
     * catch, so an IOException from the writer propagates whatever the flags say.
     */
    private String checkinFromUrl(HttpServletResponse response, HttpSession session, String docID, String url, String checkinComment, boolean isSDK, java.sql.Timestamp docversionDueDate, List<String> projectIDs, boolean startApproval, boolean raiseRevision, UploadDocProperties uplProps, boolean allowRedirect) throws WebCenterRemoteException, IOException {

        try {

                try (CheckinWriter checkinWriter = DBTMUtils.findBean(response, session, CheckinWriter.class)) {
                    // Always opened as a non-archive checkin with no instant upload ID; the
                    // identity comes from the session login on each call.
                    checkinWriter.open(LoginMgr.getLoginMgr(session).getLoginID(), docID, checkinComment, projectIDs, startApproval, raiseRevision, false, null);
                    if (uplProps != null) {
                        checkinWriter.setDocProperties(LoginMgr.getLoginMgr(session).getLoginID(), uplProps);
                    }
                    if (_doSaveSubversion) {
                        checkinWriter.setSaveSubVersion(true);
                    }
                    // The URL is set last, just before getResult; no local file is read on this
                    // path.
                    checkinWriter.setUrl(url);
                    return checkinWriter.getResult(docversionDueDate);
                }

        } catch (WebCenterRemoteException remEx) {
            // Same policy as the stream checkin: SDK callers or callers without redirect get the
            // exception, and others get a redirect and null.
            if (isSDK || !allowRedirect) {
                throw remEx;
            } else {
                DBTMUtils.processRemoteException(response, session, remEx, "CheckinWriter");
            }
            return null;
        }
    }

    /**
     * Downloads the document.
     *
     * @param response
     * @param session
     * @param docVersionView
     * @return a filename to download
     * @throws IOException
     * @throws WebCenterRemoteException
     */
    public static String getDocument(HttpServletRequest request, HttpServletResponse response, HttpSession session, DocVersionView docVersionView) throws IOException, WebCenterRemoteException {
        // Defaults: a shared temp file, errors redirected rather than thrown, the full document
        // rather than a preview, and no zip.
        return getDocument(request, response, session, docVersionView, false, false, false, false);
    }

    /**
     * Downloads the document.
     *
     * @param response
     * @param session
     * @param docVersionView
     * @param sessionDependent
     * @return a filename to download
     * @throws IOException
     * @throws WebCenterRemoteException
     */
    public static String getDocument(HttpServletRequest request, HttpServletResponse response, HttpSession session, DocVersionView docVersionView, boolean sessionDependent) throws IOException, WebCenterRemoteException {
        // Same defaults, except that the caller chooses whether the file is placed in its own
        // session directory under the document's name.
        return getDocument(request, response, session, docVersionView, sessionDependent, false, false, false);
    }

    /**
     * Downloads the document as a ZIP file.
     *
     * @param request
     * @param response
     * @param session
     * @param docVersionView
     * @return a filename for the downloaded ZIP file
     * @throws IOException
     * @throws WebCenterRemoteException
     */
    public static String downloadZipForSC(HttpServletRequest request, HttpServletResponse response, HttpSession session, DocVersionView docVersionView) throws IOException, WebCenterRemoteException {
        // downloadAsZip changes the result only for structured content versions; other types
        // download as usual.
        return getDocument(request, response, session, docVersionView, false, false, false, true);
    }

    /**
     * Downloads the document.
     * <!> Do not process exception here if captured external to the method.
     *
     * @param request
     * @param response
     * @param session
     * @param docVersionView
     * @param sessionDependent
     * @param throwExceptions
     * @param preview
     * @return a filename to download
     * @throws IOException
     * @throws WebCenterRemoteException
     */
    public static String getDocument(HttpServletRequest request, HttpServletResponse response, HttpSession session, DocVersionView docVersionView, boolean sessionDependent, boolean throwExceptions, boolean preview, boolean downloadAsZip) throws IOException, WebCenterRemoteException {
    	// Unpacks the view so the core overload works from a DocVersion and a plain name.
    	DocVersion docVersion = docVersionView.getDocVersion();
    	String documentName = docVersionView.getDoc().getName();
        return getDocument(request, response, session, docVersion, documentName, sessionDependent, throwExceptions, preview, downloadAsZip);
    }

    /**
     * @param request
     * @param response
     * @param session
     * @param docVersion
     * @param documentName
     * @param sessionDependent
     * @param throwExceptions
     * @param preview
     * @param downloadAsZip
     * @return
     * @throws IOException
     * @throws WebCenterRemoteException
     */
    public static String getDocument(HttpServletRequest request, HttpServletResponse response, HttpSession session, DocVersion docVersion, String documentName, boolean sessionDependent, boolean throwExceptions, boolean preview, boolean downloadAsZip) throws IOException, WebCenterRemoteException {

        String docPath = null;
        // A structured content version requested as zip gets a .zip extension. Otherwise the
        // extension comes from the document name, with invalid web characters replaced.
        String docExt = docVersion.isStructuredContentDocument() && downloadAsZip ? ".zip" : FileUtils.replaceInvalidCharacterWeb(JSPUtils.getFilenameExt(documentName));

        File tempFile;
        // A fresh UUID-named entry from TempFileMgr is made into a directory, so the file can keep
        // the document's own base name without clashing with other downloads.
        if (sessionDependent) {
            File sessionDir = TempFileMgr.getTempFileMgr(session).createTempFile(UUID.randomUUID().toString());
            if (!sessionDir.exists()) {
                sessionDir.mkdir();
            }

            String fileName = FileUtils.replaceInvalidCharacterWeb(JSPUtils.getFilenameBasename(documentName));
            tempFile = new File(sessionDir.getAbsoluteFile(), fileName + TempFileMgr.validateExtension(docExt));
        } else {
            // Otherwise a DOC-prefixed temp file with the computed extension is used; the name
            // does not reflect the document.
            tempFile = TempFileMgr.getTempFileMgr(session).createTempFile("DOC", docExt, true);
        }

        GenericFileReader docReader = null;

        try  {
                // Reader choice and opening happen inside the try, so open failures go through the
                // same throw-or-redirect handling as read failures.
                docReader = openFileReader(response, session, docVersion, preview, downloadAsZip);

                try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                    byte[] byteBuff;
                    // Copies until read returns null, writing each returned chunk whole; the chunk
                    // length is whatever the reader hands back for the requested BUFFER_SIZE.
                    while ((byteBuff = docReader.read(UploadDocumentConstants.BUFFER_SIZE)) != null) {
                        fos.write(byteBuff);
                    }
                }

                // Set only after the full copy, so a handled failure returns null rather than a
                // partly written file path.
                docPath = tempFile.getAbsolutePath();


        } catch (WebCenterRemoteException remEx) {
            if (throwExceptions) {
                throw remEx;
            } else {
                DBTMUtils.processRemoteException(response, session, remEx, "DocReader");
            }
            // This early return also skips the approval stamp, which only ever runs on a fully
            // copied file.
            return docPath;
        } catch (IOException ioEx) {
            if (throwExceptions) {
                throw ioEx;
            } else {
                JSPUtils.processIOException(response, session, ioEx, "DocReader");
                return docPath;
            }
        } finally {
            // Close failures are logged at WARNING and replace neither the result nor an exception
            // already in flight.
            try {
                if (docReader != null) {
                    docReader.close();
                }

            } catch (WebCenterRemoteException ex) {
               _logger.log(Level.WARNING, "", ex);
            }
        }

        // Approval stamp
        if (docVersion.getEncodedName().toLowerCase().endsWith(".pdf") && DocTypeCache.getAddApprovalToPDF(response, session) == 1 && !SDKUtils.isCloudCall(request)) {
            docPath = PDFApprovalStamp.getPDFDocumentWithExtraInfo(request, response, session, docPath, docVersion.getObjectID());
        }

        return docPath;
    }

    /**
     * The type ID checks ignore case. Page list documents always use PageListReader, and
     * structured content uses its own reader only when a zip is requested; everything else uses
     * DocReader.
     */
    private static GenericFileReader openFileReader(HttpServletResponse response, HttpSession session, DocVersion version, boolean preview, boolean downloadAsZip) throws IOException {

        // page list documents
        if (version.getDocTypeID().equalsIgnoreCase("00001_0000000014")) {
        	PageListReader plReader = DBTMUtils.findBean(response, session, PageListReader.class);
            plReader.open(LoginMgr.getLoginMgr(session).getLoginID(), version.getObjectID());
            return plReader;
        }
        // structured content documents requested as a zip
        else if (version.getDocTypeID().equalsIgnoreCase("00001_0000000022") && downloadAsZip) {
        	StructuredContentDocReader scDocReader = DBTMUtils.findBean(response, session, StructuredContentDocReader.class);
            scDocReader.open(LoginMgr.getLoginMgr(session).getLoginID(), version);
            return scDocReader;
        }
        else {
        	DocReader docReader = DBTMUtils.findBean(response, session, DocReader.class);
            // preview affects only the general DocReader branch; the page list and zip readers
            // ignore it.
            if(preview){
            	docReader.openForPreview(LoginMgr.getLoginMgr(session).getLoginID(), version.getObjectID());
            }else{
            	docReader.open(LoginMgr.getLoginMgr(session).getLoginID(), version.getObjectID());
            }
            return docReader;
        }
    }

    /**
     * @param response
     * @param session
     * @param docName
     * @param fileSpec
     * @return
     */
    public static String getDocumentByFileSpec(HttpServletResponse response, HttpSession session, String docName, String fileSpec) throws IOException {

        // Reads a server-side file spec rather than a document version. Errors are always routed
        // to the redirect handlers and reported as a null path, never thrown.
        String docPath = null;

        DocReader docReader = DBTMUtils.findBean(response, session, DocReader.class);
        // A missing reader bean means null, with no temp file created.
        if (docReader == null) {
            return docPath;
        }

        // Unlike getDocument, the extension is used without replacing invalid web characters.
        String docExt = JSPUtils.getFilenameExt(docName);

        File tempFile = TempFileMgr.getTempFileMgr(session).createTempFile("DOC", docExt, true);
        try {
            docReader.openFile(LoginMgr.getLoginMgr(session).getLoginID(), fileSpec);

            // Closed in its own finally block, so the output stream is released even when read
            // fails partway.
            FileOutputStream fos = new FileOutputStream(tempFile);
            try {
                byte[] byteBuff;
                while ((byteBuff = docReader.read(UploadDocumentConstants.BUFFER_SIZE)) != null) {
                    fos.write(byteBuff);
                }
            } finally {
                fos.close();
            }
            docPath = tempFile.getAbsolutePath();
        } catch (WebCenterRemoteException remEx) {
            DBTMUtils.processRemoteException(response, session, remEx, "DocReader");
            return docPath;
        } catch (IOException ioEx) {
            JSPUtils.processIOException(response, session, ioEx, "DocReader");
            return docPath;
        } finally {
            try {
                docReader.close();
            } catch (WebCenterRemoteException ex) {
                // Only the exception message is passed as the log parameter; the stack trace is
                // not recorded.
                _logger.log(Level.WARNING, "getDocumentByFileSpec", ex.getMessage());
            }
        }

        return docPath;
    }

    /**
     * @param response
     * @param session
     * @param docVersionView
     * @param perspectiveName
     * @return
     * @throws IOException
     * @throws WebCenterRemoteException
     */
    public static DocDownloadData getDocumentPerspective(HttpServletResponse response, HttpSession session, DocVersionView docVersionView, String perspectiveName)
            throws IOException, WebCenterRemoteException {
        // Defaults manageDeletion to true, so the temp file is tied to the session.
        return getDocumentPerspective(response, session, docVersionView.getDocVersion(), docVersionView.getDoc().getName(), perspectiveName, true);
    }

    public static DocDownloadData getDocumentPerspective(HttpServletResponse response, HttpSession session, DocVersionView docVersionView, String perspectiveName, HashMap<String, Object> options)
            throws IOException, WebCenterRemoteException {
        return getDocumentPerspective(response, session, docVersionView.getDocVersion(), docVersionView.getDoc().getName(), perspectiveName, true, options);
    }

    /**
     * @param response
     * @param session
     * @param docVersionView
     * @param perspectiveName
     * @param manageDeletion  if true then ensure deletion on tmp file in session expiry.
     * @return
     * @throws IOException
     * @throws WebCenterRemoteException
     */
    public static DocDownloadData getDocumentPerspective(HttpServletResponse response, HttpSession session, DocVersionView docVersionView, String perspectiveName, boolean manageDeletion)
            throws IOException, WebCenterRemoteException {
        return getDocumentPerspective(response, session, docVersionView.getDocVersion(), docVersionView.getDoc().getName(), perspectiveName, manageDeletion);
    }

    /**
     * @param response
     * @param session
     * @param docVersionView
     * @param perspectiveName
     * @param manageDeletion  if true then ensure deletion on tmp file in session expiry.
     * @return
     * @throws IOException
     * @throws WebCenterRemoteException
     */
    public static DocDownloadData getDocumentPerspective(HttpServletResponse response, HttpSession session, DocVersionView docVersionView, String perspectiveName, boolean manageDeletion, HashMap<String, Object> options)
            throws IOException, WebCenterRemoteException {
        return getDocumentPerspective(response, session, docVersionView.getDocVersion(), docVersionView.getDoc().getName(), perspectiveName, manageDeletion, options);
    }

    /**
     * @param response
     * @param session
     * @param docVersion
     * @param docName
     * @param perspectiveName
     * @param manageDeletion  if true then ensure deletion on tmp file in session expiry.
     * @return
     * @throws IOException
     * @throws WebCenterRemoteException
     */
    public static DocDownloadData getDocumentPerspective(HttpServletResponse response, HttpSession session, DocVersion docVersion, String docName, String perspectiveName, boolean manageDeletion)
            throws IOException, WebCenterRemoteException {
        return getDocumentPerspective(response, session, docVersion, docName, perspectiveName, manageDeletion, null);
    }

    /**
     * Picks a perspective reader by exact, case-sensitive type ID. For an unsupported type it
     * returns null without opening anything. Exceptions from open and read propagate to the
     * caller, unlike getDocument.
     */
    public static DocDownloadData getDocumentPerspective(HttpServletResponse response, HttpSession session, DocVersion docVersion, String docName, String perspectiveName, boolean manageDeletion, HashMap<String, Object> options)
            throws IOException, WebCenterRemoteException {

        DocDownloadData docDownloadData = null;

        DocumentPerspectiveReader documentReaderHelper = null;

        String docTypeID = docVersion.getDocTypeID();
        // One type ID uses CHILIPerspectiveReader. A fixed list of type IDs, or any type that
        // DocTypeIdUtils accepts for the original file's extension, uses DefaultPerspectiveReader.
        if (docTypeID.equals("00001_0000000018")) {
            documentReaderHelper = (DocumentPerspectiveReader) DBTMUtils.findBean(response, session, CHILIPerspectiveReader.class);
        } else if (docTypeID.equals("00001_0000000001") ||
                docTypeID.equals("00001_0000000002") ||
                docTypeID.equals("00001_0000000003") ||
                docTypeID.equals("00001_0000000020") ||
                docTypeID.equals("00001_0000000005") ||
                docTypeID.equals("00001_0000000008") ||
                docTypeID.equals("00001_0000000017") ||
                docTypeID.equals("00001_0000000016") ||
                docTypeID.equals("00001_0000000021") ||
                docTypeID.equals("00001_0000000009") ||
                docTypeID.equals("00001_0000000012") ||
                DocTypeIdUtils.isCadXSupportedGraphicsDocument(docTypeID,FileUtils.getFileExtension(docVersion.getOrigFileName()))) {
            documentReaderHelper = (DocumentPerspectiveReader) DBTMUtils.findBean(response, session, DefaultPerspectiveReader.class);
        }

        if (documentReaderHelper == null) {
            return docDownloadData;
        }
        try {
            //Open the input stream
            String perspName = documentReaderHelper.open(LoginMgr.getLoginMgr(session).getLoginID(), docVersion, null, perspectiveName, options);

            //Adding the perspectives extension to the downloaded documents name.
            String perspExt = JSPUtils.getFilenameExt(perspName);

            File tempFile = TempFileMgr.getTempFileMgr(session).createTempFile("DOC", perspExt, manageDeletion);
            String downloadName = JSPUtils.getFilenameBasename(docName);
            // The download name is the base of docName plus the perspective's extension; when the
            // perspective name has no extension, only the base is used.
            if (StringUtils.checkForValue(perspExt)) {
                downloadName += perspExt;
            }

            //Write perspective
            FileOutputStream fos = new FileOutputStream(tempFile);
            try {
                byte[] byteBuff;
                while ((byteBuff = documentReaderHelper.read(UploadDocumentConstants.BUFFER_SIZE)) != null) {
                    fos.write(byteBuff);
                }
            } finally {
                fos.close();
            }

            // Pairs the user-facing name with the temp path; the two names differ, because the
            // temp file uses a DOC prefix.
            docDownloadData = new DocDownloadData(downloadName, tempFile.getAbsolutePath());
        } finally {
            try {
                // Any close failure is swallowed, so it never hides the result or an exception
                // from open or read.
                documentReaderHelper.close();
            } catch (Exception ex) {
            }
        }
        return docDownloadData;
    }


    /**
     * @param response
     * @param session
     * @param docVersionID
     * @return
     * @throws IOException
     */
    public static String getDocVersionROMD(HttpServletResponse response, HttpSession session, String docVersionID) throws IOException {
        // Delegates with index -1, passed unchanged to RomdReader.readRomdData.
        return getDocVersionROMD(response, session, docVersionID, -1);
    }


    /**
     * @param response
     * @param session
     * @param docVersionID
     * @return
     * @throws IOException
     */
    public static String getDocVersionROMD(HttpServletResponse response, HttpSession session, String docVersionID, int index) throws IOException {
        String romdPath = null;

        RomdReader romdReader = DBTMUtils.findBean(response, session, RomdReader.class);
        if (romdReader == null) {
            return romdPath;
        }

        String docExt = ".xml";

        // The temp file gets an .xml extension and is tied to the session.
        File tempFile = TempFileMgr.getTempFileMgr(session).createTempFile("ROMD", docExt, true);

        try {
            // The whole ROMD payload is fetched into memory in one call, then written out at once.
            byte[] byteBuff = romdReader.readRomdData(LoginMgr.getLoginMgr(session).getLoginID(), docVersionID, index);
            if (byteBuff != null) {
                FileOutputStream fos = new FileOutputStream(tempFile);
                try {
                    fos.write(byteBuff);
                } finally {
                    fos.close();
                }
                romdPath = tempFile.getAbsolutePath();
            } else {
                String errStr = "ERROR: Unable to find ROMD for docVersionID:" + docVersionID;
                _logger.log(Level.SEVERE, errStr);
                // Even with no ROMD data the temp file path is returned, although this method has
                // written nothing to it; only the log records the miss.
                romdPath = tempFile.getAbsolutePath();
            }

            return romdPath;
        } catch (WebCenterRemoteException remEx) {
            // After the handler runs, control falls through and null is returned.
            DBTMUtils.processRemoteException(response, session, remEx, "RomdReader");

        } catch (IOException ioEx) {
            // After the IO handler runs, null is returned and no partial path is reported.
            JSPUtils.processIOException(response, session, ioEx, "RomdReader");
            return romdPath;
        }
        return romdPath;
    }


    /**
     * @param response
     * @param session
     * @param docVersionID
     * @param subString
     * @return
     * @throws IOException
     */
    public static String getDocVersionROMDString(HttpServletResponse response, HttpSession session, String docVersionID, String subString) throws IOException {
        return getDocVersionROMDString(response, session, docVersionID, subString, -1);
    }

    /**
     * @param response
     * @param session
     * @param docVersionID
     * @param subString
     * @return
     * @throws IOException
     */
    public static String getDocVersionROMDString(HttpServletResponse response, HttpSession session, String docVersionID, String subString, int index) throws IOException {

        // A missing reader bean yields null.
        RomdReader romdReader = DBTMUtils.findBean(response, session, RomdReader.class);
        if (romdReader == null) {
            return null;
        }

        String ROMDstring = null;
        try {
            byte[] byteBuff = romdReader.readRomdData(LoginMgr.getLoginMgr(session).getLoginID(), docVersionID, index);
            if (byteBuff != null) {
                // The bytes are decoded as UTF-8; IOException, including an unsupported-encoding
                // error, is not caught here and propagates.
                ROMDstring = new String(byteBuff, "UTF-8");
            } else {
                String errStr = "ERROR: Unable to find ROMD for docVersionID:" + docVersionID;
                _logger.log(Level.SEVERE, errStr);
            }
        } catch (WebCenterRemoteException remEx) {
            DBTMUtils.processRemoteException(response, session, remEx, "RomdReader");
            return null;
        }

        // A missing or blank ROMD yields null before any substring search.
        if (!StringUtils.checkForValue(ROMDstring)) {
            return null;
        }

        if (subString == null) {
            return ROMDstring;
        }

        // Example: for the ROMD string "<a><b/></a>" and subString "<b", position is 3 and
        // "<b/></a>" is returned. If the text is absent, null is returned.
        int position = ROMDstring.indexOf(subString);
        if (position > -1) {
            return ROMDstring.substring(position);
        }
        return null;
    }

    /**
     * Builds a separate DocStreamMgr from the arguments, so this instance's fields and side files
     * are not used. It uploads the file, then starts view generation when the type needs it.
     */
    public String UploadDocToProject(HttpServletResponse response, HttpSession session, ServletContext application, String docname, String FileSpec, String originalDocName, String FolderID, String curProjectID,
            String description, ViewerTM viewerEJB, boolean considerZipAsGraphicType, boolean editField)
            throws Exception {
        String newDocVersionID = null;

        File file_to_upload = new File(FileSpec);
        // The type is detected from the file path.
        String doctypeID = DocTypeUtils.getDocType(session, response, FileSpec);
        // A .zip path, in any letter case, gets the fixed type ID unless considerZipAsGraphicType
        // is true, in which case the detected type is kept.
        if (FileSpec.toLowerCase().endsWith(".zip") && !considerZipAsGraphicType) {
            doctypeID = "00001_0000000005";
        }
        DocStreamMgr docStreamMgr = new DocStreamMgr(curProjectID, FolderID, docname, doctypeID, description);
        AttrValuesContainer attributes = new AttrValuesContainer();
        int timezoneOffset = LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis();
        attributes.setTimezoneOffset(timezoneOffset);
        // When editField is false, an empty editfield property is added to the attributes.
        if (!editField) {
            attributes.putProperty("editfield", "");
        }
        // Redirects and exceptions are both off, so an upload failure is only logged and surfaces
        // as null. The temp dir is the application's configured temp-files path.
        newDocVersionID = docStreamMgr.addDocumentToProject(response, session, new File(application.getRealPath(ConfigurationMgr.getInstance().getTempfilesRelDir())), file_to_upload, originalDocName, false, false, null, attributes);
        if (newDocVersionID == null) {
            return newDocVersionID;
        }

        if (DocTypeUtils.requiresViewFiles(doctypeID, docname)) {
            try {
                // A viewer bean supplied by the caller is reused; otherwise one is looked up for
                // this call only.
                if (viewerEJB == null) {
                    viewerEJB = DBTMUtils.findBean(response, session, ViewerTM.class);
                }

                // enforceGraphicType is true when the file is not among the configured
                // viewable-other types.
                final boolean enforceGraphicType = !ConfigurationMgr.getInstance().isViewableOther(FileSpec);
                viewerEJB.StartViewerTask(LoginMgr.getLoginMgr(session).getLoginID(), newDocVersionID, ConfigurationMgr.getInstance().getViewGenerationTicket(), enforceGraphicType, ConfigurationMgr.getInstance().getSupportedDesktopGraphicsList(), ConfigurationMgr.getInstance().getDigitalFilmExtensionsList(), ConfigurationMgr.getInstance().getViewableOtherExtensionsMap(), false);
            } catch (Exception ex) {
                // A viewer failure is logged at WARNING and does not undo the upload; the new
                // version ID is still returned.
                _logger.log(Level.WARNING, "UploadDocToProject viewerEJB.StartViewerTask failed", ex);
            }
        }

        return newDocVersionID;
    }

    /**
     * Reads per-film form fields, builds DigitalFilm objects appended to the caller's filmList,
     * then has JspArchiveGenerator build the archive and return its path.
     */
    public static String generateDigitalFilmArchive(HttpServletResponse response, ServletContext application, HttpSession session
            , int totalFilms, Vector<DigitalFilm> filmList, UploadMgr uploadMgr, String dataDocName) throws IOException, Exception {
        //loop thru all the docs and gather their information.
        //create the zip file

        for (int i = 0; i < totalFilms; i++) {
            //create the new digital film object and set its attributes from the form
            DigitalFilm film = new DigitalFilm();
            // Form fields are numbered from 1, so the film at loop index 0 reads fields such as
            // "file_1" and "R_1".
            String curNumber = new Integer(i + 1).toString();
            String inkBook = uploadMgr.getFormValue("ink_book_" + curNumber);
            String inkName = uploadMgr.getFormValue("name_" + curNumber);
            String opaque = uploadMgr.getFormValue("opaque_" + curNumber);
            String R = uploadMgr.getFormValue("R_" + curNumber);
            String G = uploadMgr.getFormValue("G_" + curNumber);
            String B = uploadMgr.getFormValue("B_" + curNumber);
            String fileName = uploadMgr.getFormValue("file_" + curNumber);
            // A missing file field shows an error tag and returns null for the whole call; films
            // appended earlier remain in the caller's filmList.
            if (fileName == null) {
                JSPUtils.showErrorTag(response, session, "BADUPLOADDOC");
                return (null);
            }
            if (B != null && B.length() > 0) {
                // intValue truncates toward zero: "200.9" becomes 200. A non-numeric value throws
                // NumberFormatException out of the method. An empty or null value leaves the
                // channel unset.
                film.setB(new Double(B).intValue());
            }
            // The file order matches the form suffix, starting at 1.
            film.setFileOrder(i + 1);
            if (G != null && G.length() > 0) {
                film.setG(new Double(G).intValue());
            }
            // Only the codes "1" to "3" map to the three ink book labels; any other value leaves
            // the ink book unset.
            if ("1".equalsIgnoreCase(inkBook)) { //process
                film.setInkBook("Process");
            } else if ("2".equalsIgnoreCase(inkBook)) { //pantone
                film.setInkBook("Pantone");
            } else if ("3".equalsIgnoreCase(inkBook)) { //designer
                film.setInkBook("Designer");
            }

            if (inkName != null) { //the film name is appended to the ID, need to pull only the ID
                // Example: "42_Cyan" gives "42". A value without an underscore is kept whole.
                String[] tokens = inkName.split("_");
                film.setInkName(tokens[0]);
            }
            if (opaque != null) {
                film.setInkType(opaque);
            }
            film.setPath(fileName);
            // FilenameUtils.getName strips both slash styles: "C:\films\k.tif" gives "k.tif",
            // while the full value is kept as the path.
            film.setFileName(FilenameUtils.getName(fileName));
            if (R != null && R.length() > 0) {
                film.setR(new Double(R).intValue());
            }
            filmList.addElement(film);
        }
        // The full list, including anything the caller put in filmList beforehand, goes to the
        // generator; its returned archive path is passed back unchanged.
        JspArchiveGenerator jspArchiveGenerator = new JspArchiveGenerator(session, response, uploadMgr);
        String archiveFile = jspArchiveGenerator.addDigitalFilmDocs(filmList, dataDocName, "DIGITAL_FILM_UPLOAD_CANNOT_OPEN", application);
        return archiveFile;
    }

    /**
     * Sets flag to save a subversion when uploading an updated version for a
     * document
     *
     * @param doSaveSubversion
     */
    public void setDoSaveSubversion(boolean doSaveSubversion) {
        // Read by the checkin paths only; set it before calling checkinDocument or
        // checkinDocumentSDK.
        _doSaveSubversion = doSaveSubversion;
    }

    public File getPreviewFile() {
        return _previewFile;
    }

    public void setPreviewFile(File previewFile) {
        // Read by addDocumentToProject and checkinDocumentSDK when building the archive, so it
        // must be set before either call.
        this._previewFile = previewFile;
    }

    public File getRomdFile() {
        return _romdFile;
    }

    public void setRomdFile(File romdFile) {
        this._romdFile = romdFile;
    }

    public File getEsvgFile() {
        return _esvgFile;
    }

    public void setEsvgFile(File esvgFile) {
        // Like the preview file, it is included only if set before the archive is built.
        this._esvgFile = esvgFile;
    }

    public File getThumbnailFile() {
        return _thumbnailFile;
    }

    public void setThumbnailFile(File thumbnailFile) {
        // Added as the archive's thumbnail by the same two methods; null leaves it out.
        this._thumbnailFile = thumbnailFile;
    }

    public String getGeneratedDocVersionID() {
        // Holds the result of the last successful checkinDocumentSDK; null if there has been none.
        return _generatedDocVersionID;
    }

    // Returns the relative path of the file for download that can be used on JSP as a path prefix.
    public static String getRelativePathFileURLForDownload(String fileAbsPath)
    {
        // Example: "C:\app\tmpfiles\abc\My Doc.pdf" with the directory "tmpfiles" becomes
        // "tmpfiles/abc/" followed by the encoded "My Doc.pdf". If the directory name is absent,
        // lastIndexOf gives -1 and substring throws StringIndexOutOfBoundsException.
        String tmpfilesdir  = ConfigurationMgr.getInstance().getTempfilesRelDir();
        String docUrl       = fileAbsPath.substring(fileAbsPath.lastIndexOf(tmpfilesdir));
        docUrl              = docUrl.replace("\\", "/");

        // Only the last path segment is encoded; the directory part keeps its characters, now with
        // forward slashes.
        int indexOfDocNameStart = docUrl.lastIndexOf("/") + 1;
        String docNameURLVal    = docUrl.substring(indexOfDocNameStart);
        docNameURLVal           = URLUtils.encodeResource(docNameURLVal);
        docUrl                  = docUrl.substring(0, indexOfDocNameStart) + docNameURLVal;

        return docUrl;
    }
}
