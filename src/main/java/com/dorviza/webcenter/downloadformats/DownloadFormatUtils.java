/*
 * Static helpers that look up a document version by id, build download data for a named format,
 * and record download history. getDocVersionView loads the version through the DocumentMgrTM bean
 * found for the session and rejects a version that is null or not loaded. perspectiveExists chains
 * that lookup into getDownloadData, which asks a new per-request DownloadMgr for the download and
 * wraps its name, path and the version's object id. logDownloadData records the download under the
 * login id, or under the user name and remote address when there is none. The class keeps no state
 * between calls other than its static logger.
 */
package com.dorviza.webcenter.downloadformats;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.DBUtils;
import com.dorviza.webcenter.jsp.DocDownloadData;
import com.dorviza.webcenter.jsp.DownloadFormatData;
import com.dorviza.webcenter.jsp.DownloadMgr;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

public class DownloadFormatUtils {

    private static final Logger logger = LogMgr.getLogger(DownloadFormatUtils.class);

    /**
     * Matches only the exact strings "Native Format" and "Native", case-sensitively; a null name
     * gives false because equals is called on the literal.
     */
    public static boolean isNativeGraphicFormat(String formatName) {
        return "Native Format".equals(formatName) || "Native".equals(formatName);
    }

    /**
     * Propagates the exception when the version cannot be loaded, but returns false when no
     * download exists or its creation failed, because getDownloadData catches those errors and
     * returns null.
     */
    public static boolean perspectiveExists(HttpServletRequest request, HttpServletResponse response, String docVersionId, String formatName) throws Exception {
        DocVersionView docVersionView = getDocVersionView(request, response, docVersionId);
        return getDownloadData(request, response, docVersionView, formatName) != null;
    }

    public static void logDownloadData(HttpServletRequest request, HttpServletResponse response, DocVersionView docVersionView) throws Exception {
        HttpSession session = request.getSession();
        String userIdentity = LoginMgr.getLoginMgr(session).getLoginID();
        String userName = LoginMgr.getLoginMgr(session).getUserName();
        DocumentMgrTM docMgrTM = (DocumentMgrTM) DBTMUtils.findBean(response, session, DocumentMgrTM.class);
        Map<String, String> downloadedDocuments = new HashMap<String, String>();
        // The history map holds a single entry: the version's object id mapped to its original
        // file name.
        downloadedDocuments.put(docVersionView.getDocVersion().getObjectID(), docVersionView.getDocVersion().getOrigFileName());
        // An authenticated record is written only when checkForValue accepts the login id;
        // otherwise the anonymous variant also stores the client's remote address.
        if (StringUtils.checkForValue(userIdentity)) {
            docMgrTM.writeAuthenticatedDocumentDownloadedHistory(userIdentity, downloadedDocuments);
        } else {
            docMgrTM.writeUnauthenticatedDocumentDownloadedHistory(userName, request.getRemoteAddr(), downloadedDocuments);
        }
    }

    /**
     * Returns null in two cases: the manager produced no download for the format, or any exception
     * occurred, which is logged at SEVERE.
     */
    public static DownloadFormatData getDownloadData(HttpServletRequest request, HttpServletResponse response, DocVersionView docVersionView, String formatName) {
        try {
            DownloadFormatData ret = null;
            DownloadMgr downloadMgr = new DownloadMgr(request, response, request.getSession());
            DocDownloadData downloadData = downloadMgr.createDocVersionDownload(docVersionView, formatName);
            if (downloadData != null) {
                ret = new DownloadFormatData(downloadData.getDownloadName(), downloadData.getDownloadDocPath(), docVersionView.getDocVersion().getObjectID());
            }
            return ret;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "DownloadFormatUtils: Unable to get document download data for format: " + formatName, e);
            return null;
        }
    }

    public static DocVersionView getDocVersionView(HttpServletRequest request, HttpServletResponse response, String docVersionId) throws Exception {
        HttpSession session = request.getSession();
        DocumentMgrTM documentMgrTM = (DocumentMgrTM) DBTMUtils.findBean(response, session, DocumentMgrTM.class);
        DocVersionView docVersionView = DBUtils.getDocVersionView(response, session, documentMgrTM, docVersionId);
        DocVersion docVersion = docVersionView.getDocVersion();
        // A null version and an unloaded version both raise the same
        // DOCUMENT_VERSION_LOADING_FAILED error, so callers cannot tell the two apart.
        if (docVersion != null && docVersion.isLoaded()) {
            return docVersionView;
        } else {
            throw new WebCenterRemoteException(DocumentErrorTags.DOCUMENT_VERSION_LOADING_FAILED);
        }
    }
}
