package com.dorviza.webcenter.jsp;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.cache.ConversionCache;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.Conversion;
import com.dorviza.webcenter.src.util.AttributeUtil;
import com.dorviza.webcenter.src.util.DocumentnameUtils;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.XmlException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
     * Whether a value taken from the request is a plain identifier (letters, digits and _ - . :),
     * which can be written into a page without changing it; an empty value is one.
     */
    public static boolean validateCharsInString(String value) {
        return value == null || value.matches("[A-Za-z0-9_\\-.:]*");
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
     * Writes the error page of a search of the type (a saved search type) with the string of the
     * language tag.
     */
    public static void showSearchErrorTag(HttpServletResponse response, HttpSession session, String savedSearchType, String tag)
            throws IOException {
        log.log(Level.INFO, "Search of type " + savedSearchType + " ends with " + tag);
        showErrorTag(response, session, tag);
    }

    /**
     * Writes a page with the string of the language tag in a block of the style class.
     */
    public static void showMessageTag(HttpServletResponse response, HttpSession session, String tag, String styleClass) throws IOException {
        String langKey = session != null ? LoginMgr.getLoginMgr(session).getLangKey(session) : "en";
        String message = LanguageMgr.getStr(langKey, tag);
        if (!response.isCommitted()) {
            response.resetBuffer();
            response.setContentType("text/html; charset=UTF-8");
        }
        PrintWriter out = response.getWriter();
        out.write("<html><body><div class=\"" + XMLUtils.encodeXml(styleClass) + "\">" + XMLUtils.encodeXml(message.isEmpty() ? tag : message)
                + "</div></body></html>");
        out.flush();
    }

    /** Tells the browser and proxies not to keep the answer. */
    public static void setNoCacheHeaders(HttpServletResponse response) {
        response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        response.setHeader("Pragma", "no-cache");
        response.setDateHeader("Expires", 0);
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

    /**
     * Logs a failed read or write of a page (debugLogMsg names the reader or writer) and writes an
     * error page with its message.
     */
    public static void processIOException(HttpServletResponse response, HttpSession session, IOException ex, String debugLogMsg)
            throws IOException {
        processGenericException(response, session, ex, debugLogMsg);
    }

    /** Logs a refused action and writes the error page of the language tag. */
    public static void processSecurityError(HttpServletResponse response, HttpSession session, String tag) throws IOException {
        log.log(Level.WARNING, "security error: " + tag);
        showErrorTag(response, session, tag);
    }

    public static void processRemoteException(HttpServletResponse response, HttpSession session, WebCenterRemoteException ex,
            String debugLogMsg) throws IOException {
        DBTMUtils.processRemoteException(response, session, ex, debugLogMsg);
    }

    /** The extension of the file name with its dot (".pdf"); empty when it has none. */
    public static String getFilenameExt(String fileName) {
        String ext = DocumentnameUtils.getExtension(fileName);
        return ext == null || ext.isEmpty() ? "" : "." + ext;
    }

    /** The file name without its extension. */
    public static String getFilenameBasename(String fileName) {
        return fileName.substring(0, fileName.length() - getFilenameExt(fileName).length());
    }

    public static String convertToValidFilename(String name) {
        return FileUtils.convertToValidFileName(name);
    }

    /**
     * A measurement value as the user typed it, in the user's units ("imperial" or "metric"), in
     * the system units it is stored in: the inverse of the unit's conversion for those units.
     * Other values, and values without a conversion, are given as they are.
     */
    public static String convertAttrToSysUnits(String value, AttributeUnit unit, String userUnits) throws IOException {
        if (unit == null || unit.getType() != AttributeUnit.TYPE_MEASUREMENT) {
            return value;
        }
        Map<String, Conversion> inverse = new HashMap<>();
        for (Map.Entry<String, Conversion> conversion : ConversionCache.getInstance().getHashMap(null, null).entrySet()) {
            if (conversion.getValue().getFactor() != 0) {
                Conversion back = new Conversion();
                back.setFactor(1 / conversion.getValue().getFactor());
                inverse.put(conversion.getKey(), back);
            }
        }
        return new AttributeUtil(inverse).convertAttributeValueToUserSettings(value, userUnits, 0, unit);
    }
}
