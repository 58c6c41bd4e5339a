package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.XmlException;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers of the web pages; the error page written in place of a page that failed.
 */
public class JSPUtils {

    private static final Logger log = LogMgr.getLogger(JSPUtils.class);

    private JSPUtils() {
    }

    /**
     * Writes an error page with the message.
     */
    public static void showError(HttpServletResponse response, String message) throws IOException {
        showErrors(response, Collections.singletonList(message));
    }

    /**
     * Writes one error page with each message on its own line.
     */
    public static void showErrors(HttpServletResponse response, List<String> messages) throws IOException {
        if (!response.isCommitted()) {
            response.resetBuffer();
            response.setContentType("text/html; charset=UTF-8");
        }
        PrintWriter out = response.getWriter();
        out.write("<html><body><div class=\"error\">");
        for (String message : messages) {
            out.write("<p>" + XMLUtils.encodeXml(message) + "</p>");
        }
        out.write("</div></body></html>");
        out.flush();
    }

    /**
     * Writes an error page with the string of the language tag in the language of the session's
     * user, or the tag itself when it has no string.
     */
    public static void showErrorTag(HttpServletResponse response, HttpSession session, String tag) throws IOException {
        String langKey = session != null ? LoginMgr.getLoginMgr(session).getLangKey(session) : "en";
        String message = LanguageMgr.getStr(langKey, tag);
        showError(response, message.isEmpty() ? tag : message);
    }

    /**
     * Logs the failure of writing a page's XML (debugLogMsg names the writer) and writes an error
     * page with its message.
     */
    public static void processXMLException(HttpServletResponse response, HttpSession session, XmlException ex, String debugLogMsg)
            throws IOException {
        processGenericException(response, session, ex, debugLogMsg);
    }

    /**
     * Logs a failure of a page (debugLogMsg names the call that failed) and writes an error page
     * with its message.
     */
    public static void processGenericException(HttpServletResponse response, HttpSession session, Exception ex, String debugLogMsg)
            throws IOException {
        log.log(Level.SEVERE, debugLogMsg, ex);
        showError(response, ex.getMessage() == null ? ex.toString() : ex.getMessage());
    }
}
