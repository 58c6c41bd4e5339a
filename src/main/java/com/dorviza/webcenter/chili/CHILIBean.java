/*
 * Connects document versions in the repository with a CHILI server. It registers a version's file
 * there and tracks that work on a per-version DocTask. It fetches package, editor, PDF, XML and
 * thumbnail output, manages edit clones, save clones and drafts, and copies values between CHILI
 * variables and document or project attributes. Lookups turn a document version ID into a CHILI
 * document ID through getDocumentIDByName, which can register an unknown version again and then
 * look it up a second time. Public methods that take no context, except registerCHILIDocument,
 * build one in the shared _setupUtil and release its connections in finally, while methods given
 * an AppContext use the caller's. Errors are logged and rethrown as WebCenterRemoteException with
 * a SQL, CHILI-service or general tag.
 */
package com.dorviza.webcenter.chili;

import com.dorviza.util.ConnectionUtil;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.chili.proxy.ChiliErrorTags;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.hacks.CHILIHack;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.DocSubVersionStorageDB;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.ProjectUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.xml.rpc.ServiceException;

import org.apache.commons.io.input.NullInputStream;

/**
 * Stateless bean exposed as a no-interface local bean and through the remote CHILI interface, and
 * also implementing CHILIHack.CHILIAPI. With bean-managed transactions the container starts no
 * transaction around these methods.
 */
@Stateless(mappedName = "webcenter/ejb/CHILI")
@LocalBean
@Remote(CHILI.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class CHILIBean implements CHILIHack.CHILIAPI, CHILI {

    /**
     * Holds the context that the no-argument public methods build with setupWebCenterContext and
     * read back through getWebCenterContext; each of them releases its connections in finally, so
     * the context is good only for the current call. getMatchingVariables, saveDocumentAttributes
     * and saveProjectAttributes read this context too, so they must run after their caller has set
     * it up.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    /**
     * Single DocTask store used by every call of updateCHILIPackageCreationTask on this instance.
     */
    private DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
    /**
     * Applies to each of the two retry loops in generateThumbnail separately: up to five tries to
     * resolve the thumbnail URL, then up to five to download it.
     */
    private static final int MAX_THUMBNAILREQUEST_RETRIES = 5;
    @EJB
    private ProjectTMBean projectTM;
    @EJB
    private DocumentMgrTMBean docMgrTM;
    @EJB
    private ContextPoviderBean cp;
    /**
     * Class-wide logger that the catch blocks write to before wrapping and rethrowing.
     */
    private static final Logger _logger = LogMgr.getLogger(CHILIBean.class);

    /**
     * Static lookup of a local CHILIBean through LocalBeanFinder, returning whatever the finder
     * yields; each call logs a warning first.
     */
    @Deprecated
    public static CHILIBean doNotUseThisMethod() {
        _logger.warning("making use of deprecated class");
        return LocalBeanFinder.find(CHILIBean.class, 10, 10000L, false);
    }

    /**
     * A setup failure is printed and fails bean creation.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            // Runs once per bean instance after injection and before any business method, so
            // _setupUtil is ready when the first public call builds its context; wrapping in
            // EJBException lets the failure leave as an unchecked exception.
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            System.out.println("While creating Bean " + ex.getMessage());
            throw new EJBException(ex);
        }
    }

    /**
     * Returns a CHILI package URL for a document version. The version ID is the CHILI resource
     * name and is resolved with re-registration allowed; a package task is then started on the
     * server and its ID passed to waitForCHILIDocumentTask, whose result is returned. SQL failures
     * map to UNKNOWNSQLEXCEPTION_TAG, remote, CHILI API and service failures to
     * CHILI_SERVICE_EXCEPTION, and anything else to UNKNOWN_EXCEPTION.
     */
    public String getDocumentPackageUrl(String docVersionId) throws WebCenterRemoteException {
        String docUrl = null;
        try {
            _setupUtil.setupWebCenterContext();
            String documentID = getDocumentIDByName(_setupUtil.getWebCenterContext(), docVersionId, true);
            String taskId = CHILIAPIUtil.createCHILIPackage(_setupUtil.getWebCenterContext(),
                    documentID);
            docUrl = CHILIAPIUtil.waitForCHILIDocumentTask(_setupUtil.getWebCenterContext(), taskId);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "getDocumentPackageUrl", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (RemoteException | CHILIAPIException | ServiceException e) {
            _logger.log(Level.SEVERE, "getDocumentPackageUrl", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_SERVICE_EXCEPTION, e);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "getDocumentPackageUrl", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        } finally {
            // Runs on success and on every failure path, so the connections opened by
            // setupWebCenterContext are released even while the wrapped exception is being thrown.
            _setupUtil.releaseConnections();
        }
        return docUrl;
    }

    /**
     * Builds a CHILI editor URL for a document version. The document name is resolved to a CHILI
     * ID with re-registration allowed; the constraints, view preferences and workspace names are
     * each resolved to IDs on the server, and those values plus viewerOnly go to
     * CHILIAPIUtil.getEditorUrl.
     */
    public String getEditorUrl(String documentName, String workspace, String viewPrefs, String constraints, boolean viewerOnly) throws WebCenterRemoteException {
        String url = null;
        try {
            _setupUtil.setupWebCenterContext();
            String documentID = getDocumentIDByName(_setupUtil.getWebCenterContext(), documentName, true);
            if (!StringUtils.checkForValue(documentID)) {
                throw new WebCenterRemoteException(ChiliErrorTags.CHILI_COULD_NOT_LOAD_DOCUMENT);
            }
            String constraintsID = CHILIAPIUtil.getDocumentConstraintsIDByName(_setupUtil.getWebCenterContext(), constraints);
            String viewprefsID = CHILIAPIUtil.getViewPreferencesIDByName(_setupUtil.getWebCenterContext(), viewPrefs);
            String workspaceID = CHILIAPIUtil.getWorkSpaceIDByName(_setupUtil.getWebCenterContext(), workspace);
            url = CHILIAPIUtil.getEditorUrl(_setupUtil.getWebCenterContext(), documentID, workspaceID, viewprefsID, constraintsID, viewerOnly);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "getEditorUrl", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (RemoteException | CHILIAPIException | ServiceException e) {
            _logger.log(Level.SEVERE, "getEditorUrl", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_SERVICE_EXCEPTION, e);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "getEditorUrl", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return url;
    }

    /**
     * Entry for a first registration: reregister is false, so the run also generates a thumbnail.
     * Failures inside the registration are caught in doRegisterCHILIDocWithDocOperations and
     * recorded on the version's DocTask, so they do not reach this caller.
     */
    public void registerCHILIDocument(final DocVersion docVersion) throws WebCenterRemoteException {
        registerCHILIDocumentImpl(docVersion, false);
    }

    private void registerCHILIDocumentImpl(final DocVersion docVersion, final boolean reregister) {
        // The body runs with the AppContext that the context provider passes in, not with
        // _setupUtil's context, so this path does not use the bean's shared context; the callback
        // returns null because no result is needed.
        cp.asyncExecInContextDaemon(new ContextPoviderBean.InContextExec<Object>() {
            @Override
            public Object exec(final AppContext ctx) throws Exception {
                doRegisterCHILIDocWithDocOperations(docVersion, reregister, ctx);
                return null;
            }
        });
    }

    /**
     * Registration steps for one document version: mark the DocTask started, stage the version's
     * file as a zip named after the version ID in the extended CHILI share, register that file
     * with CHILI, generate a thumbnail on a first registration, and mark the task finished. Any
     * exception is logged and turned into the failure status instead of being thrown, which is why
     * getDocumentIDByName judges a re-registration by looking the document up again.
     */
    private void doRegisterCHILIDocWithDocOperations(DocVersion docVersion, boolean reregister, final AppContext ctx) {
        File chiliFile = null;
        try {
            String docVersionId = docVersion.getObjectID();
            _logger.log(Level.FINE, "Generating CHILI Viewing data for document version: "
                    + docVersionId);
            String message = "";
            // A re-registration leaves a note on the task that the document is being reverted; a
            // first registration writes an empty message.
            if (reregister) {
                message = "Reverting document to original state.";
            }
            // updateOnly is false here, so a version with no DocTask yet gets a new one; the later
            // success and failure updates pass true and depend on this record existing.
            updateCHILIPackageCreationTask(ctx, docVersionId, "00001_0000000002", false, message);
            // The share path and file name are joined with a backslash, giving S\<version ID>.zip
            // for a share path S.
            String chiliFilePath = CHILIAPIUtil.getExtendedChiliShare(ctx) + "\\" + docVersionId + ".zip";
            chiliFile = new File(chiliFilePath);
            String eskoFile = ctx.getDocVersionFileString(docVersion);
            // The stored file is copied, not moved, so the finally block can delete the staged
            // copy without touching the version's own file.
            FileUtils.copyFile(eskoFile, chiliFilePath);
            CHILIAPIUtil.registerCHILIDocument(ctx, docVersionId, docVersionId, chiliFilePath,
                    docVersion.getDocumentID(), docVersion.getDocumentID());
            // Skipping the thumbnail on re-registration also means the re-registration started
            // from getDocumentIDByName does not call generateThumbnail, which would look the
            // document up again through getDocumentIDByName.
            if (!reregister) {
                generateThumbnail(ctx, docVersion);
            }
            // Reached only when every step above succeeded; updateOnly is true, and this success
            // status also stamps the finished date.
            updateCHILIPackageCreationTask(ctx, docVersionId, "00001_0000000003", true, "");
            _logger.log(Level.FINE, "CHILI Viewing data generated succesfully for document version: "
                    + docVersionId);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "exception when executing CHILI package registration", e);
            // The failure status is written in its own try, so an error while saving the task is
            // logged instead of escaping; with updateOnly true nothing is written if the task was
            // never created.
            try {
                updateCHILIPackageCreationTask(ctx, docVersion.getObjectID(), "00001_0000000005", true,
                        "Failed to register to CHILI server");
            } catch (Exception e2) {
                _logger.log(Level.SEVERE, "cannot mark CHILI package registration as failed.", e2);
            }
        } finally {
            // Runs on success and failure alike so the staged zip does not stay in the share;
            // chiliFile is still null only when the failure came before the path was built.
            if (chiliFile != null && chiliFile.exists()) {
                chiliFile.delete();
            }
        }
    }

    /**
     * Creates or updates the DocTask that tracks CHILI work for one document version. With no
     * existing task, updateOnly true makes the call do nothing and false builds a new task; an
     * existing task takes the given status and message. Any exception, from the lookup or the
     * save, is rethrown as WebCenterRemoteException with UNKNOWN_EXCEPTION.
     */
    private void updateCHILIPackageCreationTask(AppContext ctx, String docVersionID, String docTaskStatus,
                                                boolean updateOnly, String message) throws WebCenterRemoteException {
        try {
            DocTask docTask = docTaskMgrDB.findByDocVersionID(ctx, docVersionID);
            if (docTask == null) {
                if (updateOnly) {
                    return;
                }
                // A new task always starts with the starting status and the current time, whatever
                // docTaskStatus was passed; docTaskStatus only applies to an existing task.
                docTask = new DocTask();
                docTask.setStartedDate(new Timestamp(System.currentTimeMillis()));
                docTask.setStatusID("00001_0000000002");
                docTask.setMessage(message);
                docTask.setDocVersionID(docVersionID);
                docTask.setViewType(2);
            } else {
                docTask.setStatusID(docTaskStatus);
                docTask.setMessage(message);
                // Only the success status stamps the finished date; other statuses leave it as it
                // was, and the null check keeps a null status from throwing here.
                if (docTaskStatus != null && docTaskStatus.equals("00001_0000000003")) {
                    docTask.setFinishedDate(new Timestamp(System.currentTimeMillis()));
                }
            }
            docTaskMgrDB.saveDocTask(ctx, docTask);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage(), ex);
        }
    }

    /**
     * Fetches a thumbnail for a document version from CHILI, stores it as a PNG in the version's
     * thumbnail directory, records the file name on the document and hands it to the project
     * thumbnail check. Two phases, resolving the thumbnail URL and then downloading it, each get
     * up to MAX_THUMBNAILREQUEST_RETRIES attempts with a doubling pause. An empty URL or a
     * non-image response ends the method without an exception.
     */
    private void generateThumbnail(AppContext ctx, DocVersion docVersion) throws IOException, SQLException, ObjectDoesNotExistException {
        String obtainedUrl = null;
        int retries = 0;
        int wait = 1000;
        // Pauses after failed attempts are 1000, 2000, 4000, 8000 and 16000 ms, so five failures
        // cost about 31 seconds before giving up with obtainedUrl still null. An interrupt stops
        // retrying at once and restores the thread's interrupt flag.
        while (retries < MAX_THUMBNAILREQUEST_RETRIES) {
            try {
                // Re-registration is allowed, so a version unknown to CHILI may be registered
                // again as part of a thumbnail attempt.
                String resourceID = getDocumentIDByName(ctx, docVersion.getObjectID(), true);
                obtainedUrl = CHILIAPIUtil.getThumbnailUrl(ctx, resourceID);
                break;
            } catch (Exception e) {
                retries++;
                _logger.log(Level.WARNING, "generateThumbnail (Attempt " + retries + " of " + MAX_THUMBNAILREQUEST_RETRIES + ")", e);
                try {
                    Thread.sleep(wait);
                    wait = 2 * wait;
                } catch (InterruptedException iex) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // Counters are reset so the download phase gets its own five attempts and its own pause
        // sequence starting at one second.
        retries = 0;
        wait = 1000;
        // The file is created before knowing whether there is a URL, so every path that stores
        // nothing must reach the delete at the end.
        File thumbnailFinalFile = File.createTempFile("dtn_", ".png", ctx.getDocVersionThumbnailDir(docVersion));
        boolean thumbnailStored = false;
        // With no URL from the first phase the download loop is skipped and the empty file is
        // deleted below.
        if (StringUtils.checkForValue(obtainedUrl)) {
            while (retries < MAX_THUMBNAILREQUEST_RETRIES) {
                try {
                    URL thumbnail = new URL(obtainedUrl);
                    URLConnection thumbnailConn = thumbnail.openConnection();
                    ConnectionUtil.setURLConnectionTimeouts(thumbnailConn);
                    String contentType = thumbnailConn.getContentType();
                    // A non-image content type is not retried, because the break below follows
                    // either way; the lowercase comparison also accepts mixed-case types such as
                    // Image/PNG.
                    if (contentType != null && contentType.toLowerCase().startsWith("image/")) {
                        // Only image content is stored as the thumbnail
                        try (InputStream thumbnailIn = thumbnailConn.getInputStream()) {
                            FileUtils.copyFile(thumbnailIn, thumbnailFinalFile.getAbsolutePath());
                        }
                        DocumentDB docDB = new DocumentDB();
                        // Only the generated file name, not its full path, is stored on the
                        // document and passed to the project check.
                        docDB.setThumbnailUrl(ctx, docVersion.getDocumentID(), thumbnailFinalFile.getName());
                        ProjectUtils.checkForUpdatingProjectThumbnail(ctx, docVersion, thumbnailFinalFile.getName());
                        thumbnailStored = true;
                    }
                    // Reached after any attempt that threw nothing, image or not, so only
                    // IOException and IllegalArgumentException lead to another attempt.
                    break;
                } catch (IOException | IllegalArgumentException ex) {
                    retries++;
                    _logger.log(Level.WARNING, "generateThumbnail (Attempt " + retries + " of " + MAX_THUMBNAILREQUEST_RETRIES + ")", ex);
                    //Let the program sleep for short period of time before trying again
                    try {
                        Thread.sleep(wait);
                        wait = 2 * wait;
                    } catch (InterruptedException iex) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
        // Removes the placeholder on every path that stored no image, including an interrupt
        // during a pause.
        if (!thumbnailStored) {
            thumbnailFinalFile.delete();
        }
    }

    /**
     * Has CHILI render a PDF with the named profile for a document version and copies it into a
     * new persp_*.pdf file in the version's perspectives directory, returning that file's absolute
     * path. Uses the caller's AppContext and releases no connections; returns null when the task
     * yields no URL.
     */
    public String generatePDF(AppContext ctx, DocVersion docVersion, String pdfProfile) throws WebCenterRemoteException {
        String obtainedUrl = null;
        try {
            String resourceID = getDocumentIDByName(ctx, docVersion.getObjectID(), true);
            String taskId = CHILIAPIUtil.createCHILIPDF(ctx, resourceID, pdfProfile);
            obtainedUrl = CHILIAPIUtil.waitForCHILIDocumentTask(ctx, taskId);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "Error while creating CHILI PDF", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (RemoteException | CHILIAPIException | ServiceException e) {
            _logger.log(Level.SEVERE, "Error while creating CHILI PDF", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_SERVICE_EXCEPTION, e);
        } catch (WebCenterRemoteException e) {
            _logger.log(Level.SEVERE, "Error while creating CHILI PDF", e);
            throw e;
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Error while creating CHILI PDF", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        }
        File pdfFinalFile = null;
        if (StringUtils.checkForValue(obtainedUrl)) {
            try {
                URL pfdFile = new URL(obtainedUrl);
                pdfFinalFile = File.createTempFile("persp_", ".pdf", new File(ctx.getDocumentPerspectivesDir(docVersion.getObjectID())));
                FileUtils.copyFile(pfdFile.openStream(), pdfFinalFile.getAbsolutePath());
                return pdfFinalFile.getAbsolutePath();
            } catch (Exception e) {
                // A failed copy removes the partly written file so no partial PDF stays in the
                // perspectives directory; pdfFinalFile is still null when creating the temp file
                // itself failed.
                if (pdfFinalFile != null) {
                    pdfFinalFile.delete();
                }
                _logger.log(Level.SEVERE, "Error while copying CHILI PDF to filestore", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Fetches the whole document XML from CHILI in one call, with no task to wait for, and writes
     * it as UTF-8 into a new persp_*.xml file in the version's perspectives directory, returning
     * its absolute path. A null or empty XML string returns null without creating a file.
     */
    public String generateXML(AppContext ctx, DocVersion docVersion) throws WebCenterRemoteException {
        String documentXML = null;
        try {
            String resourceID = getDocumentIDByName(ctx, docVersion.getObjectID(), true);
            documentXML = CHILIAPIUtil.getDocumentXml(ctx, resourceID);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "Error while getting CHILI XML", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (RemoteException | CHILIAPIException | ServiceException e) {
            _logger.log(Level.SEVERE, "Error while getting CHILI XML", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_SERVICE_EXCEPTION, e);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Error while getting CHILI XML", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        }
        File xmlFinalFile = null;
        if (StringUtils.checkForValue(documentXML)) {
            try {
                xmlFinalFile = File.createTempFile("persp_", ".xml", new File(ctx.getDocumentPerspectivesDir(docVersion.getObjectID())));
                FileUtils.createFile(documentXML, xmlFinalFile.getAbsolutePath(), "UTF-8");
                return xmlFinalFile.getAbsolutePath();
            } catch (Exception e) {
                if (xmlFinalFile != null) {
                    xmlFinalFile.delete();
                }
                _logger.log(Level.SEVERE, "Error while writing CHILI XML to filestore", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Checks the environment in two steps: the connection first, and the thumbnail profile only
     * when that succeeds, so true means both passed. Remote and CHILI API errors map to
     * CHILI_EXCEPTION_ENVIRONMENT and service errors to CHILI_EXCEPTION_SERVER.
     */
    public boolean checkCHILIEnvironmentConnection() throws WebCenterRemoteException {
        boolean retVal = false;
        try {
            _setupUtil.setupWebCenterContext();
            retVal = CHILIAPIUtil.checkCHILIEnvironmentConnection(_setupUtil.getWebCenterContext());
            if (retVal) {
                retVal = CHILIAPIUtil.checkCHILIThumbProfile(_setupUtil.getWebCenterContext());
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "checkCHILIEnvironmentConnection", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (RemoteException | CHILIAPIException e) {
            _logger.log(Level.SEVERE, "checkCHILIEnvironmentConnection", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_EXCEPTION_ENVIRONMENT, e);
        } catch (javax.xml.rpc.ServiceException e) {
            _logger.log(Level.SEVERE, "checkCHILIEnvironmentConnection", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_EXCEPTION_SERVER, e);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "checkCHILIEnvironmentConnection", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return retVal;
    }

    /**
     * Checks only the server connection. CHILI API and service errors map to
     * CHILI_EXCEPTION_SERVER; a RemoteException has no catch of its own here and falls to
     * UNKNOWN_EXCEPTION.
     */
    public boolean checkCHILIServerConnection() throws WebCenterRemoteException {
        boolean retVal = false;
        try {
            _setupUtil.setupWebCenterContext();
            retVal = CHILIAPIUtil.checkCHILIServerConnection(_setupUtil.getWebCenterContext());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "checkCHILIServerConnection", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (CHILIAPIException | ServiceException e) {
            _logger.log(Level.SEVERE, "checkCHILIServerConnection", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_EXCEPTION_SERVER, e);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "checkCHILIServerConnection", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return retVal;
    }

    /**
     * Asks CHILI whether the named PDF export profile passes its settings check; every non-SQL
     * failure is reported as UNKNOWN_EXCEPTION.
     */
    public boolean checkPDFExportSettings(String pdfProfileName) throws WebCenterRemoteException {
        boolean retVal = false;
        try {
            _setupUtil.setupWebCenterContext();
            retVal = CHILIAPIUtil.checkCHILIPDFExportSettings(_setupUtil.getWebCenterContext(), pdfProfileName);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "checkCHILIServerConnection", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "checkCHILIServerConnection", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return retVal;
    }

    /**
     * Returns the CHILI workspaces a user may use in a project: Default and Read-Only always, plus
     * each workspace whose name equals one of the user's project role names ignoring case. For
     * example, roles Designers and Print with workspaces Default, designers and Admin give Default
     * and designers, in CHILI's order.
     */
    public List<String> getWorkSpaceNames(String userIdentity, String projectId) throws WebCenterRemoteException {
        List<String> obtainedWorkspaces = null;
        try {
            _setupUtil.setupWebCenterContext();
            // Roles come from the project bean by user identity; the workspace list comes from
            // CHILI through _setupUtil's context.
            List<Group> roles = projectTM.loadRolesInProjectByUser(userIdentity, projectId);
            List<String> workspaceNames = CHILIAPIUtil.getWorkSpaceNames(_setupUtil.getWebCenterContext());
            List<String> matches = new ArrayList<>();
            // If either list is null the result is an empty list, not null, and even Default and
            // Read-Only are left out.
            if (roles != null && workspaceNames != null) {
                // Role names are lowercased once into a set so each workspace needs one hash
                // lookup instead of a scan over the roles.
                HashSet<String> roleSet = new HashSet<>();
                for (Group role : roles) {
                    roleSet.add(role.getName().toLowerCase());
                }
                for (String ws : workspaceNames) {
                    // The two fixed names are compared case-sensitively, unlike the role matches
                    // below.
                    if (ws.equals("Default") || ws.equals("Read-Only")) {
                        matches.add(ws);
                    } else {
                        if (roleSet.contains(ws.toLowerCase())) {
                            matches.add(ws);
                        }
                    }
                }
            }
            obtainedWorkspaces = matches;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "getWorkSpaceNames", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (RemoteException | CHILIAPIException | ServiceException e) {
            _logger.log(Level.SEVERE, "getWorkSpaceNames", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_SERVICE_EXCEPTION, e);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "getWorkSpaceNames", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return obtainedWorkspaces;
    }

    /**
     * Filters CHILI workspaces by one requested name instead of by roles: Default and Read-Only
     * are kept, and any other workspace only if it equals wsName ignoring case. For example,
     * wsName print with Default, Print, Read-Only and Admin gives Default, Print and Read-Only.
     */
    public List<String> getWorkSpacesForRequestedName(String userIdentity, String wsName) throws WebCenterRemoteException {
        List<String> obtainedWorkspaces = null;
        try {
            _setupUtil.setupWebCenterContext();
            List<String> workspaceNames = CHILIAPIUtil.getWorkSpaceNames(_setupUtil.getWebCenterContext());
            List<String> matches = new ArrayList<>();
            // A null or empty wsName yields an empty list, without Default or Read-Only.
            if (StringUtils.checkForValue(wsName) && workspaceNames != null) {
                for (String ws : workspaceNames) {
                    if (ws.equals("Default") || ws.equals("Read-Only")) {
                        matches.add(ws);
                    } else {
                        if (ws.equalsIgnoreCase(wsName)) {
                            matches.add(ws);
                        }
                    }
                }
            }
            obtainedWorkspaces = matches;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "getWorkSpacesForRequestedName", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (RemoteException | CHILIAPIException | ServiceException e) {
            _logger.log(Level.SEVERE, "getWorkSpacesForRequestedName", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_SERVICE_EXCEPTION, e);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "getWorkSpacesForRequestedName", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return obtainedWorkspaces;
    }

    /**
     * Deletes the edit clone of a document version from the CHILI server if one exists. The lookup
     * passes reregisterOnFail false, so a missing clone returns false instead of causing a
     * registration or an error.
     */
    @Override
    public boolean removeEditCloneDocumentOnCHILIServer(DocVersion docVersion) throws WebCenterRemoteException {
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            String cloneCHILIDocName = CHILIConst.getEditCloneCHILIDocumentName(docVersion.getObjectID());
            String cloneExistID = getDocumentIDByName(ctx, cloneCHILIDocName, false);
            if (StringUtils.checkForValue(cloneExistID)) {
                CHILIAPIUtil.removeCHILIDocumentByID(ctx, cloneExistID, false);
                retval = true;
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "removeEditCloneDocumentOnCHILIServer", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (RemoteException | CHILIAPIException | ServiceException e) {
            _logger.log(Level.SEVERE, "removeEditCloneDocumentOnCHILIServer", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_SERVICE_EXCEPTION, e);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "removeEditCloneDocumentOnCHILIServer", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return retval;
    }

    /**
     * Moves a source version's save clone on the CHILI server over to a new target version and
     * gives the target a thumbnail, tracking the work on the target's DocTask with the caller's
     * AppContext. Returns true only when the clone existed, was moved and the thumbnail step
     * returned; the finally block then writes the success or failure status for the target.
     */
    @Override
    public boolean migrateSaveVersionRefToNewDocVersion(final AppContext ctx, final DocVersion sourceDocVersion, final DocVersion targetDocVersion) throws WebCenterRemoteException {
        boolean retval = false;
        try {
            String message = "Starting view-data generation of a CHILI Document (WCR Doc. Version : " + targetDocVersion.getObjectID() + ") created from the CHILI Editor";
            // updateOnly false creates the target's DocTask when missing, so the status update in
            // finally has a record to change.
            updateCHILIPackageCreationTask(ctx, targetDocVersion.getObjectID(), "00001_0000000002", false, message);
            String cloneCHILIDocName = CHILIConst.getSaveCloneCHILIDocumentName(sourceDocVersion.getObjectID());
            String cloneExistID = getDocumentIDByName(ctx, cloneCHILIDocName, false);
            // Without a save clone of the source there is nothing to move, so the method fails
            // before touching the target, and finally records the failure.
            if (!StringUtils.checkForValue(cloneExistID)) {
                throw new WebCenterRemoteException(ChiliErrorTags.CHILI_SERVICE_EXCEPTION,
                        "Temporary Save Version of a target CHILI Document (Doc Version:" + sourceDocVersion.getObjectID() + ") " +
                                "was not found on the CHILI Server. Cannot update reference to the new Version without a required CHILI Document source!");
            }
            CHILIAPIUtil.moveSaveCHILIDocumentCloneToNewDocVersion(ctx, sourceDocVersion.getObjectID(), targetDocVersion.getObjectID());
            generateThumbnail(ctx, targetDocVersion);
            retval = true;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "migrateSaveVersionRefToNewDocVersion", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (RemoteException | CHILIAPIException | ServiceException e) {
            _logger.log(Level.SEVERE, "migrateSaveVersionRefToNewDocVersion", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_SERVICE_EXCEPTION, e);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "migrateSaveVersionRefToNewDocVersion", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        } finally {
            // Runs on every exit, so any thrown exception leaves the target task in the failure
            // status; if this update itself throws, its exception replaces the one in flight.
            if (retval) {
                updateCHILIPackageCreationTask(ctx, targetDocVersion.getObjectID(), "00001_0000000003", true, "");
            } else {
                updateCHILIPackageCreationTask(ctx, targetDocVersion.getObjectID(), "00001_0000000005", true,
                        "Failed to generate view-data for a CHILI Document (WCR Doc. Version : " + targetDocVersion.getObjectID() + ") created from the CHILI Editor");
            }
        }
        return retval;
    }

    /**
     * Records a user's draft on a document version as a sub-version entry with an empty stream and
     * empty comment under one fixed perspective ID, after authenticating the user identity into a
     * user ID. An existing entry for that user is updated; otherwise entries for the version and
     * perspective are destroyed and a new one is inserted under a fresh store index.
     */
    public boolean saveAsDraft(String userIdentity, String docVersionId) throws WebCenterRemoteException {
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            final String userID = aco.getUserId();
            final AppContext ctx = _setupUtil.getWebCenterContext();

            DocSubVersionStorageDB subVersionDB = new DocSubVersionStorageDB();
            boolean existSubVersion = subVersionDB.isDocSubVersionPerspectiveBlobExist(ctx, docVersionId, "00001_0000000002", userID, false);
            // NullInputStream(0L) is a zero-length stream, so the entry carries no content; its
            // existence is what hasDraftVersion checks.
            InputStream fakeIS = new NullInputStream(0L);
            String comment = "";
            if (existSubVersion) {
                subVersionDB.updateSubVersion(ctx, docVersionId, "00001_0000000002", fakeIS, comment);
            } else {
                // This destroy call takes no user, so it is keyed by version and perspective ID
                // only, and it runs before the insert for that same pair.
                subVersionDB.destroyByVersionIDPerspectiveID(ctx, docVersionId, "00001_0000000002");
                // The store index comes from the context's ID generator for the current site.
                String subStoreID = ctx.getIdGenerator().getNextDocSubVersionStoreIndex(ctx.getSiteID());
                subVersionDB.insertDocSubVersion(ctx, subStoreID, docVersionId, "00001_0000000002", userID, fakeIS, comment);
            }
            retval = true;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "saveAsDraft", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "saveAsDraft", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return retval;
    }

    /**
     * Copies a CHILI document into a named clone and returns the clone's name, or null when
     * copyCHILIDocument reports false. Only SQL, remote, CHILI API and service exceptions are
     * wrapped here; a WebCenterRemoteException from a lookup, or any unchecked exception, passes
     * through as thrown.
     */
    public String cloneCHILIDoc(String userIdentity, String docVersionId, boolean isSaveVersion) throws WebCenterRemoteException {
        String targetCloneChiliName = null;
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            String sourceCHILIDocId = getDocumentIDByName(ctx, docVersionId, true);
            if (!isSaveVersion) {
                // edit clones are created without checking for an existing clone
                targetCloneChiliName = CHILIConst.getEditCloneCHILIDocumentName(docVersionId);
            } else {
                // A save clone is copied from the edit clone, not from the registered version.
                // This lookup allows re-registration, which loads a document version by the clone
                // name, so unless that name loads as a version a missing edit clone ends in
                // CHILI_COULD_NOT_LOAD_DOCUMENT.
                sourceCHILIDocId = getDocumentIDByName(ctx, CHILIConst.getEditCloneCHILIDocumentName(docVersionId), true);
                targetCloneChiliName = CHILIConst.getSaveCloneCHILIDocumentName(docVersionId);
            }
            if (!CHILIAPIUtil.copyCHILIDocument(ctx, sourceCHILIDocId, targetCloneChiliName, docVersionId)) {
                targetCloneChiliName = null;
            }
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "cloneCHILIDoc", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage(), e);
        } catch (RemoteException | CHILIAPIException | ServiceException e) {
            _logger.log(Level.SEVERE, "cloneCHILIDoc", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_SERVICE_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return targetCloneChiliName;
    }

    /**
     * Reports whether an edit clone of the version exists on CHILI; the lookup does not
     * re-register, so an absent clone gives false.
     */
    public boolean hasDocVersionEditClone(String userIdentity, String docVersionId) throws WebCenterRemoteException {
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            String targetCloneChiliName = CHILIConst.getEditCloneCHILIDocumentName(docVersionId);
            String cloneExistID = getDocumentIDByName(ctx, targetCloneChiliName, false);
            if (StringUtils.checkForValue(cloneExistID)) {
                retval = true;
            }
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "hasDocVersionEditClone", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage(), e);
        } catch (RemoteException | CHILIAPIException | ServiceException e) {
            _logger.log(Level.SEVERE, "hasDocVersionEditClone", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_SERVICE_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return retval;
    }

    /**
     * Same existence check for the save clone, but with the caller's AppContext and no connection
     * release; unchecked exceptions pass through unwrapped.
     */
    @Override
    public boolean hasDocVersionSaveClone(AppContext ctx, String docVersionId) throws WebCenterRemoteException {
        boolean retval = false;
        try {
            String targetCloneChiliName = CHILIConst.getSaveCloneCHILIDocumentName(docVersionId);
            String cloneExistID = getDocumentIDByName(ctx, targetCloneChiliName, false);
            if (StringUtils.checkForValue(cloneExistID)) {
                retval = true;
            }
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "hasDocVersionSaveClone", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage(), e);
        } catch (RemoteException | CHILIAPIException | ServiceException e) {
            _logger.log(Level.SEVERE, "hasDocVersionSaveClone", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_SERVICE_EXCEPTION, e);
        }
        return retval;
    }

    /**
     * True when the user has a draft entry for the version under the perspective ID that
     * saveAsDraft writes.
     */
    public boolean hasDraftVersion(String userIdentity, String docVersionId) throws WebCenterRemoteException {
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            final String userID = aco.getUserId();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            DocSubVersionStorageDB subVersionDB = new DocSubVersionStorageDB();
            retval = subVersionDB.isDocSubVersionPerspectiveBlobExist(ctx, docVersionId, "00001_0000000002", userID, false);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "hasDraftVersion", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "hasDraftVersion", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return retval;
    }

    /**
     * Collects matches between the variables in the given XML and the attributes of a document
     * version and, when asked, of its single project. Returns an empty list when both flags are
     * false, before any lookup, or when the version does not load.
     */
    private List<CHILIAPIUtil.CHILIVariableMatch> getMatchingVariables(String userIdentity, String docVersionId, String xml,
                                                                       boolean getDocumentAttributes, boolean getProjectAttributes) throws WebCenterRemoteException {
        List<CHILIAPIUtil.CHILIVariableMatch> list = new ArrayList<>();
        if (!getDocumentAttributes && !getProjectAttributes) {
            return list;
        }
        try {
            DocVersionDB docVerDB = new DocVersionDB();
            DocVersion docVersion = new DocVersion();
            // The version is loaded only to get its document ID for the attribute and project
            // lookups.
            docVerDB.load(_setupUtil.getWebCenterContext(), docVersionId, docVersion);
            if (docVersion.isLoaded()) {
                // Variables are parsed from the XML once and shared by the document and project
                // passes.
                HashMap<String, CHILIAPIUtil.CHILIVariable> variables = CHILIAPIUtil.getChiliVariables(xml);
                if (getDocumentAttributes) {
                    Vector<AttributeValueView> attributeViewList = docMgrTM.loadAttributeViewByCategory(userIdentity, docVersion.getDocumentID(), docVersionId, null);
                    matchVariables(list, variables, attributeViewList, false);
                }
                if (getProjectAttributes) {
                    Vector<Project> projList = docMgrTM.getDocumentProjectList(userIdentity, docVersion.getDocumentID());
                    if (projList.size() == 1) {  // if result is zero, the document has no project, if it is greater than 1 the document belongs to multiple projects - we won't update project attributes in that case
                        Vector<AttributeValueView> attributeViewList = projectTM.loadAttributeViewByCategory(userIdentity, projList.get(0).getObjectID(), null);
                        matchVariables(list, variables, attributeViewList, true);
                    }
                }
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "getMatchingVariables", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "getMatchingVariables", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        }
        return list;
    }

    /**
     * Appends one match per attribute whose lowercased name is a key in variables, skipping
     * document-reference attributes. For example, attribute Customer matches key customer, while a
     * key spelled Customer would never match. One variable can match both a document and a project
     * attribute, giving two entries told apart by isProjectAttribute.
     */
    private void matchVariables(List<CHILIAPIUtil.CHILIVariableMatch> list,
                                HashMap<String, CHILIAPIUtil.CHILIVariable> variables,
                                Vector<AttributeValueView> attributeViewList, boolean isProjectAttribute) {
        // Nothing is added when either input is null or empty.
        if (attributeViewList != null && attributeViewList.size() > 0 && variables != null && variables.size() > 0) {
            for (AttributeValueView attributeValueView : attributeViewList) {
                String attrName = attributeValueView.getAttribute().getName().toLowerCase();
                if (variables.containsKey(attrName)) {
                    String attrId = attributeValueView.getAttribute().getObjectID();
                    String attrValue = attributeValueView.getValue().getValueAsString();
                    String attrType = attributeValueView.getAttribute().getUnitTypeID();
                    // Document reference attributes are not matched to CHILI variables
                    if (!attributeValueView.getAttribute().isDocReferenceType()) {
                        list.add(new CHILIAPIUtil.CHILIVariableMatch(variables.get(attrName), attrId, attrValue, attrType, isProjectAttribute));
                    }
                }
            }
        }
    }

    /**
     * Pushes attribute values toward CHILI: reads the variables XML of the registered version,
     * matches it against the chosen attribute sets, converts the matched attribute values, and
     * returns the variables XML rebuilt from those matches. No call here writes to the CHILI
     * document; the modified XML goes back to the caller.
     */
    public String getModifiedVariableXml(String userIdentity, String docVersionId, boolean useDocumentAttributes, boolean useProjectAttributes) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            String docVersionCHILIId = getDocumentIDByName(ctx, docVersionId, true);
            String xml = CHILIAPIUtil.getChiliVariablesXml(ctx, docVersionCHILIId);
            List<CHILIAPIUtil.CHILIVariableMatch> matches = getMatchingVariables(userIdentity, docVersionId, xml, useDocumentAttributes, useProjectAttributes);
            CHILIAPIUtil.convertAttributeValuesInMatches(matches);
            if (matches == null) {
                return null;
            }
            String modifieldXml = CHILIAPIUtil.getModifiedChiliVariablesXml(xml, matches);
            return modifieldXml;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "getModifiedVariableXml", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "getModifiedVariableXml", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Pulls values the other way, from CHILI variables into document and project attributes,
     * returning true when every requested side saved. For example, updateDocument true and
     * updateProject false need only documentSuccess; with both false the result is true and
     * nothing is saved.
     */
    public boolean updateAttributesFromVariables(String userIdentity, String docVersionId, String projectId, boolean updateDocument, boolean updateProject) throws WebCenterRemoteException {
        boolean success = false;
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            String docVersionCHILIId = getDocumentIDByName(ctx, docVersionId, true);
            String xml = CHILIAPIUtil.getChiliVariablesXml(ctx, docVersionCHILIId);

            List<CHILIAPIUtil.CHILIVariableMatch> matches = getMatchingVariables(userIdentity, docVersionId, xml, updateDocument, updateProject);
            // Here the variable values are converted, where getModifiedVariableXml converts the
            // attribute values instead.
            CHILIAPIUtil.convertVariableValuesInMatches(matches);
            boolean documentSuccess = false;
            if (updateDocument) {
                documentSuccess = saveDocumentAttributes(userIdentity, matches, docVersionId);
            }
            boolean projectSuccess = false;
            if (updateProject) {
                projectSuccess = saveProjectAttributes(userIdentity, matches, projectId);
            }
            success = ((!updateDocument || documentSuccess) && (!updateProject || projectSuccess));
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "updateAttributesFromVariables", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "updateAttributesFromVariables", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return success;
    }

    /**
     * Writes changed variable values into the document version's attributes and saves the version
     * once. Returns false without any work when matches is null or docVersionId is not in ID
     * format; otherwise true, even when the version did not load or nothing changed.
     */
    private boolean saveDocumentAttributes(String userIdentity, List<CHILIAPIUtil.CHILIVariableMatch> matches, String docVersionId) throws WebCenterRemoteException {
        boolean success = false;
        if (matches != null && IdGenerator.isIDFormat(docVersionId)) {
            try {
                // Keyed by attribute ID, so when two document matches share an ID the later one
                // wins.
                HashMap<String, CHILIAPIUtil.CHILIVariableMatch> docMatches = new HashMap<>();

                for (CHILIAPIUtil.CHILIVariableMatch match : matches) {
                    if (!match.isProjectAttribute()) {
                        docMatches.put(match.getAttributeId(), match);
                    }
                }

                DocVersion docVersion = new DocVersion();
                DocVersionDB dvdb = new DocVersionDB();
                dvdb.load(_setupUtil.getWebCenterContext(), docVersionId, docVersion);

                boolean saveNeeded = false;
                if (docMatches.size() > 0 && docVersion.isLoaded()) {
                    Vector<DocVerAttrValue> docVerAttributeList = docMgrTM.loadAttributeByCategory(userIdentity, docVersion.getDocumentID(), docVersionId);
                    for (DocVerAttrValue docverAttr : docVerAttributeList) {
                        if (docMatches.containsKey(docverAttr.getAttributeID())) {
                            // The document-reference check is repeated against the attribute
                            // definition, on top of the filter in matchVariables.
                            Attribute attr = AttributeDB.getAttribute(docverAttr.getAttributeID());
                            if (!attr.isDocReferenceType()) {
                                // The value is trimmed before the empty check, so a
                                // whitespace-only value counts as empty and is not written.
                                String value = docMatches.get(docverAttr.getAttributeID()).getChiliVar().getVariableValue().trim();
                                if (StringUtils.checkForValue(value) && !CHILIAPIUtil.variableValueMatchesAttribute(docMatches.get(docverAttr.getAttributeID()))) {
                                    // if value matches the attribute -> no CHILI variable has been updated, if value is empty, CHILI XML does not provide the corresponding element
                                    docverAttr.setStringValue(value);
                                    saveNeeded = true;
                                }
                            }
                        }
                    }
                    // All changes go out in one save carrying the full attribute list; no save
                    // happens when nothing changed.
                    if (saveNeeded) {
                        docVersion.setAttributeList(docVerAttributeList);
                        docMgrTM.save(userIdentity, docVersion, true);
                    }
                }
                success = true;
            } catch (SQLException e) {
                _logger.log(Level.SEVERE, "saveDocumentAttributes", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage(), e);
            }
        }
        return success;
    }

    /**
     * Project counterpart of saveDocumentAttributes: it uses only project-flagged matches, loads
     * the project by projectId and saves through projectTM. A value counts as changed when it
     * differs from the attribute's string value by plain equals, so 10 against a stored 10.0 is
     * written.
     */
    private boolean saveProjectAttributes(String userIdentity, List<CHILIAPIUtil.CHILIVariableMatch> matches, String projectId) throws WebCenterRemoteException {
        boolean success = false;
        if (matches != null && IdGenerator.isIDFormat(projectId)) {
            try {
                HashMap<String, CHILIAPIUtil.CHILIVariableMatch> projectMatches = new HashMap<>();

                for (CHILIAPIUtil.CHILIVariableMatch match : matches) {
                    if (match.isProjectAttribute()) {
                        projectMatches.put(match.getAttributeId(), match);
                    }
                }

                Project project = new Project();
                ProjectDB pdb = new ProjectDB();
                pdb.load(_setupUtil.getWebCenterContext(), projectId, project);

                boolean saveNeeded = false;
                if (projectMatches.size() > 0 && project.isLoaded()) {
                    Vector<ProjectAttribute> projectAttributeList = projectTM.loadAttributeByCategory(userIdentity, projectId, project.getCategoryID());
                    for (ProjectAttribute projAttr : projectAttributeList) {
                        if (projectMatches.containsKey(projAttr.getAttributeID())) {
                            Attribute attr = AttributeDB.getAttribute(projAttr.getAttributeID());
                            if (!attr.isDocReferenceType()) {
                                String value = projectMatches.get(projAttr.getAttributeID()).getChiliVar().getVariableValue().trim();
                                if (StringUtils.checkForValue(value) && !(value.equals(projAttr.getValueAsString()))) {
                                    // if value equals valueAsString -> no CHILI variable has been updated, if value is empty, CHILI XML does not provide the corresponding element
                                    projAttr.setStringValue(value);
                                    saveNeeded = true;
                                }
                            }
                        }
                    }
                    if (saveNeeded) {
                        project.setAttributeList(projectAttributeList);
                        projectTM.save(userIdentity, project, 1);
                    }
                }
                success = true;
            } catch (SQLException e) {
                _logger.log(Level.SEVERE, "saveProjectAttributes", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage(), e);
            }
        }
        return success;
    }

    /**
     * Deletes each listed version's folder resource under Documents on CHILI with the caller's
     * AppContext. A null list throws; an empty list returns true with no calls. The first failure
     * stops the loop, leaving earlier deletions done and later ones not attempted.
     */
    public boolean removeChiliDocumentVersions(AppContext ctx, Vector<String> docVersionIds) throws WebCenterRemoteException {
        if (docVersionIds == null) {
            _logger.log(Level.SEVERE, "docVersionIds to delete list is null.");
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "docVersionIds list parameter is null.");
        }
        try {
            for (String curDocVersionID : docVersionIds) {
                CHILIAPIUtil.deleteFolderResource(ctx, "Documents", curDocVersionID);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "removeChiliDocVersion", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (RemoteException | CHILIAPIException | ServiceException e) {
            _logger.log(Level.SEVERE, "removeChiliDocVersion", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_SERVICE_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return true;
    }

    /**
     * Deletes the document's Assets folder resource and then its Fonts one. A null or empty docId
     * throws before any call, and if the Assets deletion fails, Fonts is not attempted.
     */
    public boolean removeChiliDocumentAssetsAndFonts(AppContext ctx, String docId) throws RemoteException, Exception {
        if (!StringUtils.checkForValue(docId)) {
            _logger.log(Level.SEVERE, "docId to delete is null.");
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "'Document ID to delete' parameter is invalid.");
        }
        try {
            CHILIAPIUtil.deleteFolderResource(ctx, "Assets", docId);
            CHILIAPIUtil.deleteFolderResource(ctx, "Fonts", docId);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "removeChiliDocumentAssetsAndFonts", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (RemoteException | CHILIAPIException | ServiceException e) {
            _logger.log(Level.SEVERE, "removeChiliDocumentAssetsAndFonts", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_SERVICE_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return true;
    }

    /**
     * Same lookup on the default CHILI setup.
     */
    private String getDocumentIDByName(AppContext ctx, String resourceName, boolean reregisterOnFail) throws RemoteException, CHILIAPIException, ServiceException, SQLException {
        return getDocumentIDByName(ctx, ChiliSetup.DEFAULT_ID, resourceName, reregisterOnFail);
    }

    /**
     * The same lookup on the CHILI setup chiliId.
     */
    public String getDocumentIDByName(AppContext ctx, String chiliId, String resourceName, boolean reregisterOnFail) throws RemoteException, CHILIAPIException, ServiceException, SQLException {
        // Looks the name up on the given setup first; only an empty result with reregisterOnFail
        // true leads to re-registration, and with false an empty result is returned as it is.
        String docId = CHILIAPIUtil.getDocumentIDByName(ctx, chiliId, resourceName);
        if (!StringUtils.checkForValue(docId) && reregisterOnFail) {
            DocVersionDB dvdb = new DocVersionDB();
            DocVersion docVersion = new DocVersion();
            // The resource name is loaded as a document version ID; a name that is not one does
            // not load, so no registration runs and the check below throws.
            dvdb.load(ctx, resourceName, docVersion);
            if (docVersion.isLoaded()) {
                // Runs the registration on the calling thread with reregister true, so no
                // thumbnail is made; registration swallows its own errors, so success is judged
                // only by the second lookup.
                doRegisterCHILIDocWithDocOperations(docVersion, true, ctx);
                docId = CHILIAPIUtil.getDocumentIDByName(ctx, chiliId, resourceName);
            }
            // Reached only when re-registration was allowed: an ID still empty after it, or a
            // version that never loaded, ends in CHILI_COULD_NOT_LOAD_DOCUMENT instead of an empty
            // return.
            if (!StringUtils.checkForValue(docId)) {
                throw new WebCenterRemoteException(ChiliErrorTags.CHILI_COULD_NOT_LOAD_DOCUMENT);
            }
        }
        return docId;
    }

    /**
     * The CHILI setup a document version lives on: the one its CHILI_SETUP attribute names, else
     * the default setup.
     */
    public String getChiliId(AppContext ctx, String docVersionId) throws SQLException {
        // Reads the setup from the CHILI_SETUP_FOR_DOCVERSION table over the caller's connection;
        // the statement and result set close here, while the connection stays open for the caller.
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(
                "SELECT SETUP_ID FROM CHILI_SETUP_FOR_DOCVERSION WHERE DOCVERSION_ID = ?")) {
            ps.setString(1, docVersionId);
            try (ResultSet rs = ps.executeQuery()) {
                // The first row wins, and with no ORDER BY the row chosen among several depends on
                // the database; no row gives ChiliSetup.DEFAULT_ID.
                return rs.next() ? rs.getString(1) : ChiliSetup.DEFAULT_ID;
            }
        }
    }

    /**
     * The whole CHILI document XML of a version, read from its setup; the version is registered
     * again when CHILI does not know it.
     */
    public String getDocumentXml(AppContext ctx, String docVersionId) throws RemoteException, CHILIAPIException, ServiceException, SQLException {
        // The setup is resolved first so the ID lookup, with re-registration allowed, and the XML
        // fetch both go to that same setup.
        String chiliId = getChiliId(ctx, docVersionId);
        return CHILIAPIUtil.getDocumentXml(ctx, chiliId, getDocumentIDByName(ctx, chiliId, docVersionId, true));
    }

    /**
     * cloneCHILIDoc for callers inside the server, which have no session.
     */
    public String cloneCHILIDocLocal(String docVersionId, boolean isSaveVersion) throws WebCenterRemoteException {
        // Delegates to cloneCHILIDoc with a null user identity, so the same edit-or-save clone
        // rules and connection handling apply.
        return cloneCHILIDoc(null, docVersionId, isSaveVersion);
    }

    /**
     * Returns the variables XML of a version without re-registration, so an unknown version is not
     * registered here; the lookup's result, empty or not, goes straight to
     * CHILIAPIUtil.getChiliVariablesXml.
     */
    public String getChiliVariablesXml(String docVersionId) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            String chiliDocId = getDocumentIDByName(_setupUtil.getWebCenterContext(), docVersionId, false);
            String xml = CHILIAPIUtil.getChiliVariablesXml(_setupUtil.getWebCenterContext(), chiliDocId);
            return xml;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "getChiliVariablesXml", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (RemoteException | CHILIAPIException | ServiceException e) {
            _logger.log(Level.SEVERE, "getChiliVariablesXml", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_SERVICE_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Same shape as getChiliVariablesXml, returning CHILIAPIUtil.getUsedAssetsXml for the
     * version's CHILI document, again without re-registration.
     */
    public String getUsedAssetsXml(String docVersionId) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            String chiliDocId = getDocumentIDByName(_setupUtil.getWebCenterContext(), docVersionId, false);
            String xml = CHILIAPIUtil.getUsedAssetsXml(_setupUtil.getWebCenterContext(), chiliDocId);
            return xml;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "getUsedAssetsXml", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (RemoteException | CHILIAPIException | ServiceException e) {
            _logger.log(Level.SEVERE, "getUsedAssetsXml", e);
            throw new WebCenterRemoteException(ChiliErrorTags.CHILI_SERVICE_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

}
