/*
 * Polls a GlobalVision inspection until its report is ready, then stores the report as a new PDF
 * document and copies the zipped xfdf annotations into the compared version's view files. run sets
 * up the user's thread context and calls doAction. doAction sends one request every minute until
 * it gets a 2xx, a 5xx or the expiration passes. A 2xx response goes to getReport, and after the
 * loop a second request with xfdf=true goes to getAnnotations. Both download through
 * downloadFileToTemp, which always closes the response. The request is marked complete in
 * QAToolRequestCache however polling ends.
 */
package com.dorviza.webcenter.src.qatools.globalvision;

import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.config.ConfigMgrUtil;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filestore.ViewDirectory;
import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.filestore.ViewFilePredicates;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.multithreading.WCRThreadContext;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.qatools.QATool;
import com.dorviza.webcenter.src.qatools.QAToolBean;
import com.dorviza.webcenter.src.qatools.QAToolRequestCache;
import com.dorviza.webcenter.src.qatools.QAToolTM;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.util.DocumentnameUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.viewer.ViewerTMBean;

import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.collections4.map.HashedMap;
import org.apache.commons.io.FilenameUtils;

/**
 * Part of the global vision integration. A poller class that will be started
 * when a comparison request is sent to a GV integration. This poller will wait
 * until the report of this compare is generated in GV. This report will be
 * fetched, stored in webcenter and a viewer task on this report will be
 * created.
 *
 *
 */
public class GVPoller implements Runnable {

    /**
     * Prefix of the temp file that receives the zipped annotations.
     */
    private static final String XFDF_FILE_NAME = "xfdf";

    /**
     * Suffix of that temp file; the xfdf response body is read as a zip archive.
     */
    private static final String XFDF_FILE_EXTENSION = ".zip";

    private QATool tool;
    private ZonedDateTime expiration;
    private String jobId;
    private String userIdentity;
    private DocVersion current;
    private String requestId;
    private String sessionUUID;
    /**
     * Shared by all pollers; every message carries the GV job id in brackets.
     */
    private static final Logger logger = LogMgr.getLogger(GVPoller.class);

    /**
     * Constructs a poller that will poll for a report that is in the process of
     * being generated.
     *
     * @param userIdentity
     *            The user's identity
     * @param tool
     *            The globalvision integration used
     * @param current
     *            The current document being compared
     * @param jobId
     *            The jobId on the globalvision system
     * @param expiration
     *            The time when the poller will stop
     */
    GVPoller(String sessionUUID, String userIdentity, String requestId, QATool tool, DocVersion current, String jobId,
            ZonedDateTime expiration) {
        // sessionUUID signs each GV request through GlobalVisionConnector, and requestId is the
        // key later marked complete in QAToolRequestCache.
        this.tool = tool;
        this.expiration = expiration;
        this.jobId = jobId;
        this.userIdentity = userIdentity;
        this.current = current;
        this.requestId = requestId;
        this.sessionUUID = sessionUUID;
    }

    /**
     * Polls within the user's thread context and marks the request as complete
     * afterwards.
     */
    @Override
    public void run() {
        try {
            logger.log(Level.INFO, "[GV] [" + jobId + "] Polling thread has started...");
            // The work runs under the requesting user's identity, so the bean calls in getReport
            // and getAnnotations act as that user.
            WCRThreadContext contextProvider = LocalBeanFinder.find(WCRThreadContext.class);
            contextProvider.execute(userIdentity, "GV_" + jobId, this::doAction);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error occurred while trying to poll external gv job", e);
        } finally {
            // In finally so the cache entry is completed even when the context lookup or the
            // polling throws.
            QAToolRequestCache.getInstance().markComplete(requestId);
        }
    }

    /**
     * The business logic that will poll if the result is done and create the
     * report viewtask
     */
    private void doAction() throws Exception {
        // Both requests share this map, so the xfdf request later sends inspectionId and
        // xfdf=true.
        Map<String, String> params = new HashedMap<String, String>();
        params.put("inspectionId", jobId);
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(60, TimeUnit.SECONDS).build();
        // Built once and sent again on each poll; OkHttp requests are immutable and can be reused.
        Request req = GlobalVisionConnector.createAuthenticatedMethod(sessionUUID, tool, "getReportForInspection",
                params);
        int sleeptime = 60000; // 60 seconds
        boolean shouldStop = false;
        Response reportResp = null;
        // Each loop ends in one of three ways: a 2xx stops it and hands the open response to
        // getReport, a 5xx stops it, and any other code sleeps 60 s and tries again. With an
        // expiration five minutes away that allows about five polls.
        while (!shouldStop && ZonedDateTime.now().isBefore(expiration)) {
            reportResp = okHttpClient.newCall(req).execute();
            if (reportResp.code() >= 200 && reportResp.code() < 300) {
                shouldStop = true;
                getReport(reportResp);

            } else if (reportResp.code() >= 500) {
                shouldStop = true;
                logger.log(Level.WARNING, "[GV] [" + jobId + "] Fetching the report failed with error code "
                        + reportResp.code() + ": " + reportResp.message() + ". The job has finished abnormally");
                // Responses that are not passed on must be closed here to release the connection;
                // getReport closes the 2xx response itself.
                reportResp.close();
            } else {
                reportResp.close();
                try {
                    Thread.sleep(sleeptime);
                } catch (InterruptedException e) {
                    logger.log(Level.WARNING, "[GV] [" + jobId + "] The job has finished abnormally", e);
                    // Keep the interrupt status and stop polling.
                    Thread.currentThread().interrupt();
                    // Returns before the xfdf step, so an interrupted poller fetches no
                    // annotations.
                    return;
                }
            }
        }

        // Checked after polling: a request that has dropped out of the cache while time remains is
        // treated as an expired session.
        QAToolTM.RequestState state = QAToolRequestCache.getInstance().isFinished(requestId);
        if (state == QAToolTM.RequestState.LOST_IN_CACHE && ZonedDateTime.now().isBefore(expiration)) {
            logger.log(Level.WARNING, "[GV] [" + jobId + "] The job has finished abnormally. The session has expired.");
            return;
        } else if (reportResp == null) {
            logger.log(Level.WARNING,
                    "[GV] [" + jobId + "] The job has finished abnormally. The report could not be loaded.");
            return;
        } else {
            // Same inspection, now asking for the annotations as xfdf; a 2xx body is a zip read by
            // getAnnotations.
            params.put("xfdf", "true");
            Request xfdfreq = GlobalVisionConnector.createAuthenticatedMethod(sessionUUID, tool, "getReportForInspection",
                    params);
            Response resp = okHttpClient.newCall(xfdfreq).execute();
            if (resp.code() >= 200 && resp.code() < 300) {
                getAnnotations(resp);
            } else {
                logger.log(Level.WARNING, "[GV] [" + jobId + "] Fetching the xfdf report failed with error code "
                        + resp.code() + ": " + resp.message() + ". The job has finished abnormally");
                resp.close();
            }
        }
    }

    /**
     * Saves the report from global vision as a temporary pdf, uploads it to
     * the project of the current document and starts a viewer task on it.
     */
    private void getReport(Response reportResp) {

        try {
            // If the download fails, the Optional is empty and nothing is uploaded. The temp file
            // is deleted in the finally below whether or not the upload succeeds.
            downloadFileToTemp(reportResp, "report", ".pdf").ifPresent(tmpFile -> {
                try {
                    DocumentMgrTMBean documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);

                    ViewerTMBean viewerTM = LocalBeanFinder.find(ViewerTMBean.class);

                    QAToolBean qaToolBean = LocalBeanFinder.find(QAToolBean.class);

                    // The report goes into the first project listed for the compared version; an
                    // empty list makes firstElement throw, which the catch below logs.
                    String projectId = (documentMgrTMBean
                            .getDocVersionProjectList(userIdentity, current.getObjectID(), true).firstElement())
                                    .getObjectID();
                    String userId = AccessControlMgr.getInstance().getOperator(userIdentity).getUserID();

                    // The name of the compared document, loaded in an EJB context, gives the
                    // report its base name.
                    String documentName = EjbSetup.withContext(ctx -> {
                        Document srcDocument = new Document();
                        DocumentDB documentDB = new DocumentDB();
                        documentDB.load(ctx, current.getDocumentID(), srcDocument);
                        return srcDocument.getName();
                    });

                    String folderId = qaToolBean.determineFolderIdToUploadReport(tool, projectId,
                            current.getObjectID());
                    // For example, a base name "brochure" and a report suffix "_report" give
                    // "brochure_report.pdf".
                    String reportDocumentName = DocumentnameUtils.getBaseName(documentName)
                            + tool.getReportSuffix() + ".pdf";

                    String newDocVersionID = documentMgrTMBean.addDocToProjectOptimizedLocal(userIdentity, userId,
                            reportDocumentName, tmpFile, null, projectId, "00001_0000000009", folderId,
                            null, null, null, null, true, null, false, false, null, false);

                    // The upload returns a value that is checked to be an id before a viewer task
                    // is started on the new version.
                    if (IdGenerator.isIDFormat(newDocVersionID)) {
                        ConfigData config = ConfigMgrUtil.getConfiguration();
                        viewerTM.StartViewerTaskLocal(newDocVersionID, config.getViewGenerationTicket(), true,
                                config.getSupportedDesktopGraphicsList(), config.getDigitalFilmExtensionsList(),
                                config.getViewableOtherExtensionsMap());
                    } else {
                        logger.log(Level.SEVERE, "[GV] [" + jobId + "] Failed to upload the pdf report to webcenter");
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE,
                            "[GV] [" + jobId + "] An error occurred while trying to upload the pdf report to webcenter",
                            e);
                } finally {
                    tmpFile.delete();
                }
            });
        } catch (Exception x) {
            // Only failures outside the upload lambda arrive here, and they are logged without the
            // exception.
            logger.log(Level.SEVERE, "[GV] [" + jobId + "] Failed to upload the pdf report to webcenter");
        }
    }

    /**
     * Saves the zipped xfdf annotations from global vision in the current's
     * view directory.
     */
    private void getAnnotations(Response xfdfResp) {

        try {
            downloadFileToTemp(xfdfResp, XFDF_FILE_NAME, XFDF_FILE_EXTENSION).ifPresent(tmpFile -> {
                try {
                EjbSetup.withContextNoReturn(ctx -> {
                    // Text up to the first dot of the encoded name, so "abc123.pdf" gives
                    // "abc123"; the encoded name must contain a dot, or substring throws.
                    String gVBaseName = current.getEncodedName().substring(0, current.getEncodedName().indexOf("."));

                    // By default set the fBasename to the gv basename
                    String vFBaseName = gVBaseName;
                    ViewDirectory viewDir = ctx.fileAPI().views(current).getDirectory();

                    // Maps a view file to its name up to the first dot, in the same way as
                    // gVBaseName.
                    Function<ViewFile, String> mapper = vf -> vf.getFileName()
                            .substring(0, vf.getFileName().indexOf("."));

                    // The first view file ending in ".0" sets the base name, taken from page 1 for
                    // multi-page documents and from the root otherwise. If no such file exists,
                    // gVBaseName is used.
                    if (viewDir.isMultiPageDocument()) {
                        vFBaseName = viewDir.getViewPage(1).getViewFiles()
                                .filter(ViewFilePredicates.hasExtension(".0"))
                                .findFirst()
                                .map(mapper).orElse(vFBaseName);
                    } else {
                        vFBaseName = viewDir.getRootViewFiles().filter(ViewFilePredicates.hasExtension(".0"))
                                .findFirst()
                                .map(mapper).orElse(vFBaseName);
                    }

                    // Zip entries are matched on the original file's base name and renamed onto
                    // the view base name. With an original "brochure.pdf" and view base "v42", the
                    // entry "brochure_p1.xfdf" becomes "v42_p1.xfdf", and entries with other
                    // prefixes are ignored.
                    try (ZipInputStream zis = new ZipInputStream(tmpFile.openInputStream());) {
                        String currentOrigName = FilenameUtils
                                .getBaseName(current.getOrigFileName());
                        ZipEntry entry;
                        while ((entry = zis.getNextEntry()) != null) {
                            if (entry.getName().startsWith(currentOrigName)) {
                                String viewFileName = vFBaseName + entry.getName().substring(currentOrigName.length());
                                // Entries whose new name would resolve outside the view directory
                                // are logged and skipped.
                                if (!isInsideViewDirectory(viewFileName)) {
                                    logger.log(Level.WARNING, "[GV] [" + jobId + "] Skipping xfdf entry "
                                            + entry.getName());
                                    continue;
                                }
                                ViewFile vw = ctx.fileAPI().views(current).getViewFile(viewFileName);
                                // Reads from the zip stream end at the current entry's end, so
                                // only this entry's bytes are copied.
                                vw.copyFrom(zis);
                            }
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE,
                                "[GV] [" + jobId
                                        + "] An error occurred while trying to upload the pdf report to webcenter",
                                e);
                    }
                });
                } finally {
                    // The downloaded zip is deleted whether or not the entries were copied.
                    tmpFile.delete();
                }
            });
        } catch (Exception e) {
            // ignore
        }

    }

    private static boolean isInsideViewDirectory(String name) {
        // normalize returns null when ".." climbs above the start, so "v42/../../x" is rejected. A
        // non-zero prefix length marks an absolute or drive path, e.g. "/etc/x", and the last two
        // checks reject a leading "..".
        String normalized = FilenameUtils.normalize(name, true);
        return normalized != null && FilenameUtils.getPrefixLength(normalized) == 0
                && !normalized.equals("..") && !normalized.startsWith("../");
    }

    /**
     * The response is always closed in finally, including after a successful copy, so callers must
     * not read it again. Any failure is logged and yields an empty Optional.
     */
    private Optional<TempFile> downloadFileToTemp(Response resp, String prefix, String suffix) {
        try {
            return EjbSetup.withContext(ctx -> {
                TempFile temp = ctx.fileAPI().createTempDocVersionFile(prefix, suffix);
                return downloadFile(resp, temp);
            });
        } catch (Exception e) {
            logger.log(Level.SEVERE, "[GV] [" + jobId + "] Failed to create temp file.", e);
        } finally {
            resp.close();
        }
        return Optional.empty();
    }

    private <T extends WCRFile> Optional<TempFile> downloadFile(Response resp, TempFile file) {
        // Copies the whole response body into the temp file and returns it wrapped for the
        // caller's ifPresent chain.
        file.copyFrom(resp.body().byteStream());
        return Optional.of(file);
    }

}
