/*
 * Runs on its own thread for one comparison job: polls the job state once a minute until the
 * service reports a final status or the expiry passes. On a receivable finish it downloads the
 * first report and, if present, the annotation file and audit copy, stores the annotations on the
 * current version and uploads reports as new documents in its project. It then tells the service
 * with a PUT that the job has been received. Fields are set once in the constructor and only read
 * afterwards; the request id is marked complete whatever happens.
 */
package com.dorviza.webcenter.src.qatools.tvt;

import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.config.ConfigMgrUtil;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.filestore.ViewsAPI;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.multithreading.WCRThreadContext;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.qatools.QATool;
import com.dorviza.webcenter.src.qatools.QAToolBean;
import com.dorviza.webcenter.src.qatools.QAToolRequestCache;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.util.DocumentnameUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.viewer.ViewerTMBean;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TVTPoller implements Runnable {
    private QATool tool;
    private ZonedDateTime expiration;
    private String jobId;
    private String userIdentity;
    private DocVersion current;
    private String requestId;
    private static final Logger logger = LogMgr.getLogger(TVTPoller.class);

    /**
     * Package-private so only the connector in this package starts pollers; expiration is the
     * deadline parsed from the job response.
     */
    TVTPoller(String userIdentity, String requestId, QATool tool, DocVersion current, String jobId, ZonedDateTime expiration) {
        this.tool = tool;
        this.expiration = expiration;
        this.jobId = jobId;
        this.userIdentity = userIdentity;
        this.current = current;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        try {
            logger.log(Level.INFO, "[TVT] [" + jobId + "] Polling thread has started...");

            WCRThreadContext contextProvider = LocalBeanFinder.find(WCRThreadContext.class);

            // doAction runs through WCRThreadContext under the requesting user's identity with a
            // task name built from the job id; any exception it throws is logged below.
            contextProvider.execute(userIdentity, "TVT_" + jobId, this::doAction);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error occurred while trying to poll external tvt job", e);
        } finally {
            // Done in finally so the request is marked complete after success, abnormal finish,
            // expiry or an error.
            QAToolRequestCache.getInstance().markComplete(requestId);
        }

    }

    private void doAction() throws Exception {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            // The same GET request is reused for every poll.
            HttpGet getState = TVTConnector.createAuthenticatedMethod(new HttpGet(), tool, "api/Customer/job/" + jobId + "/state");

            boolean shouldStop = false;
            boolean retrieveFiles = false;
            // The deadline is checked only before each poll, so the last sleep can run up to a
            // minute past it; with 10 minutes left there are about ten polls.
            while (!shouldStop && ZonedDateTime.now().isBefore(expiration)) {
                JSONObject result = TVTConnector.parseResponse(httpClient.execute(getState));
                // optString gives "" when "status" is missing, which falls into the sleep branch
                // like any non-final status.
                String status = result.optString("status");
                if ("FinishReceiveable".equals(status)) {
                    shouldStop = true;
                    retrieveFiles = true;
                } else if ("FinishAbnormally".equals(status)) {
                    shouldStop = true;
                } else {
                    // An interrupt ends polling and keeps the thread's interrupt flag set.
                    try { Thread.sleep(60*1000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); shouldStop = true; }
                }
            }

            // Also reached after expiry or an interrupt, which log the same warning as an abnormal
            // finish.
            if(!retrieveFiles) {
                logger.log(Level.WARNING, "[TVT] [" + jobId + "] The job has finished abnormally");
                return;
            }

            logger.log(Level.INFO, "[TVT] [" + jobId + "] Fetching info of job");
            HttpGet getReceive = TVTConnector.createAuthenticatedMethod(new HttpGet(), tool, "api/Customer/job/" + jobId + "/receive");
            JSONObject jobResult = TVTConnector.parseResponse(httpClient.execute(getReceive));

            // optJSONArray returns null when a key is missing or not an array, hence the null
            // checks.
            JSONArray reports = jobResult.optJSONArray("reports");
            JSONArray evaluatedCopies = jobResult.optJSONArray("evaluatedCopies");


            // Only the first report is uploaded, named with the tool's report suffix.
            if(reports != null && reports.length() > 0) {
                JSONObject report = reports.getJSONObject(0);
                uploadReport(report, tool.getReportSuffix());
            }

            if(evaluatedCopies != null && evaluatedCopies.length() > 0) {
                logger.log(Level.INFO, "[TVT] [" + jobId + "] Fetching annotations for current document" + current.getObjectID());

                //annotations
                JSONObject annotation = evaluatedCopies.getJSONObject(0);
                // The first evaluated copy is written to the current version's annotation view
                // file; a second one is uploaded as the audit report with "_ev" added to the
                // suffix.
                String fileId = annotation.getString("fileId");
                downloadAnnotation(fileId, current);

                //audit document
                if(evaluatedCopies.length() > 1) {
                    JSONObject evreport = evaluatedCopies.getJSONObject(1);
                    uploadReport(evreport, tool.getReportSuffix() + "_ev");
                }
            }

            //file transfer complete, notify the server that it's safe to delete files
            logger.log(Level.INFO, "[TVT] [" + jobId + "] Marking job as fully received, ready for cleanup");
            // Sent whenever files were retrieved, even if an upload failed, because those failures
            // are only logged.
            HttpPut putReceive = TVTConnector.createAuthenticatedMethod(new HttpPut(), tool, "api/Customer/job/" + jobId + "/receive");
            httpClient.execute(putReceive);
        }
    }

    /**
     * Download a file and store it temporarily with given basename and extension
     */
    private Optional<TempFile> downloadFileToTemp(String fileId, String basename, String extension) {
        // On success the caller owns the temp file and must delete it; uploadReport does so in
        // finally. A failed download deletes it here.
        try {
            return EjbSetup.withContext(ctx -> {
                TempFile temp = ctx.fileAPI().createTempDocVersionFile(basename, "." + extension);
                Optional<TempFile> downloaded = downloadFile(fileId, temp);
                if (!downloaded.isPresent()) {
                    temp.delete();
                }
                return downloaded;
            });
        } catch (Exception e) {
            logger.log(Level.SEVERE, "[TVT] ["+ jobId +"] Failed to create temp file for " + fileId, e);
            return Optional.empty();
        }
    }

    /**
     * Download a file and store it in a WCRFile
     */
    private <T extends WCRFile> Optional<T> downloadFile(String fileId, T file) {
        // Client and response are closed on every path; a non-2xx status such as 404 (404 / 100 =
        // 4) returns empty.
        try (CloseableHttpClient httpClient = HttpClients.createDefault();
             CloseableHttpResponse getFileResponse = httpClient.execute(
                     TVTConnector.createAuthenticatedMethod(new HttpGet(), tool, "api/Customer/file/" + fileId))
        ){
            HttpEntity entity = getFileResponse.getEntity();
            int statusCode = getFileResponse.getStatusLine().getStatusCode();
            if (statusCode / 100 != 2) {
                logger.log(Level.SEVERE, "[TVT] [" + jobId + "] Download of file " + fileId + " returned status " + statusCode);
                return Optional.empty();
            }
            if (entity != null) {
                // A 2xx response without an entity falls through to the empty result.
                file.copyFrom(entity.getContent());
                EntityUtils.consume(entity);
                return Optional.of(file);
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "[TVT] [" + jobId + "] Failed to download file " + fileId + " to path " + file.toString(), e);
        }

        return Optional.empty();
    }



    /**
     * The download result is ignored; a failure is only logged inside downloadFile, leaving the
     * annotation file as it was.
     */
    private void downloadAnnotation(String fileId, DocVersion dv) {
        EjbSetup.withContext(ctx -> {
            ViewsAPI viewsAPI = ctx.fileAPI().views(dv);
            ViewFile vw = viewsAPI.getViewFile(viewsAPI.getAnnotationFileName(null,"-ext"));
            downloadFile(fileId, vw);
            return null;
        });
    }

    /**
     * Upload the report file with given file-id to the webcenter
     */
    private void uploadReport(JSONObject reportJSON, String suffix) {
        // The service's filename supplies the temp file's base name and extension and the
        // extension of the new document.
        String fileId = reportJSON.getString("fileId");
        String filename = reportJSON.getString("filename");

        downloadFileToTemp(fileId, FilenameUtils.getBaseName(filename),FilenameUtils.getExtension(filename)).ifPresent(tmpFile -> {
            try {
                DocumentMgrTMBean documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
                ViewerTMBean viewerTM = LocalBeanFinder.find(ViewerTMBean.class);
                QAToolBean qaToolBean = LocalBeanFinder.find(QAToolBean.class);

                // Uses the current version's first project, like getCompareUrl; an empty list
                // throws NoSuchElementException, caught and logged below.
                String projectId = documentMgrTMBean.getDocVersionProjectList(userIdentity, current.getObjectID(), true).firstElement().getObjectID();

                String userId = AccessControlMgr.getInstance().getOperator(userIdentity).getUserID();

                String documentName = EjbSetup.withContext(ctx -> {
                    Document srcDocument = new Document();
                    DocumentDB documentDB = new DocumentDB();
                    documentDB.load(ctx, current.getDocumentID(), srcDocument);
                    return srcDocument.getName();
                });

                String folderId = qaToolBean.determineFolderIdToUploadReport(tool, projectId, current.getObjectID());

                // Built from the source document's name, the suffix and the report extension; for
                // "report_ev.pdf" the extension part is "pdf".
                String reportDocumentName = DocumentnameUtils.getBaseName(documentName) + suffix + "." + FilenameUtils.getExtension(filename);
                String newDocVersionID = documentMgrTMBean.addDocToProjectOptimizedLocal(userIdentity, userId, reportDocumentName, tmpFile, null, projectId,
                        "00001_0000000009", folderId, null, null, null, null, true, null, false, false, null, false);

                // A view is generated only when the returned value has the ID format; otherwise
                // the upload is treated as failed.
                if (IdGenerator.isIDFormat(newDocVersionID)) {
                    ConfigData config = ConfigMgrUtil.getConfiguration();
                    viewerTM.StartViewerTaskLocal(newDocVersionID, config.getViewGenerationTicket(), true, config.getSupportedDesktopGraphicsList(), config.getDigitalFilmExtensionsList(),
                            config.getViewableOtherExtensionsMap());
                } else {
                    logger.log(Level.SEVERE, "[TVT] [" + jobId + "] Failed to upload the pdf report to webcenter");
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "[TVT] [" + jobId + "] An error occurred while trying to upload the pdf report to webcenter", e);
            } finally {
                // The temp file is deleted whether the upload succeeded or not.
                tmpFile.delete();
            }
        });
    }

}
