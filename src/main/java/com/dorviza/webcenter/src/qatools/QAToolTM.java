/*
 * Declares QA tool management and request tracking. It lists, loads, saves and deletes tools under
 * a session, and checks a connection with the given credentials. It also builds a compare request
 * for a version and its PDF versions, chooses the report upload folder, and marks and polls
 * requests by id.
 */
package com.dorviza.webcenter.src.qatools;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;

public interface QAToolTM {

    String JNDI_NAME = "QAToolTM";

    /**
     * Result of isRequestFinished. LOST_IN_CACHE is a third outcome beside finished and
     * unfinished, so callers cannot treat the result as a plain boolean.
     */
    enum RequestState {
        FINISHED,
        UNFINISHED,
        LOST_IN_CACHE;
    }

    List<QATool> getQATools(final String sessionId) throws WebCenterRemoteException;

    QATool getQAToolById(final String sessionId, final String id) throws WebCenterRemoteException;

    void saveQATool(final String sessionId, final HistoryVersionComment comment, QATool qaTool) throws WebCenterRemoteException;

    void deleteQATools(final String sessionId, final HistoryVersionComment comment, final String[] ids) throws WebCenterRemoteException;

    String checkConnection(final String sessionId, final String connectionName, final String username,
            final String password, final String urlRewrite) throws WebCenterRemoteException;

    QAToolRequest getCompareUrl(String sessionId, final String qaToolId, final String versionId, final List<String> PDFVersionId, final String processId)
            throws WebCenterRemoteException;

    String determineFolderIdToUploadReport(QATool qaToolId, String versionId, String processId);

    void markRequestComplete(String reqid);

    RequestState isRequestFinished(String reqid);
}
