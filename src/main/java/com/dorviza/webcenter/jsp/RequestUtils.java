package com.dorviza.webcenter.jsp;

import com.dorviza.util.StringUtils;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * What the pages and servlets read from a request and how they send the browser on.
 */
public final class RequestUtils {

    private static final String MENU_FILE = "menu_file";

    private RequestUtils() {
    }

    /** The page or servlet the request is for, relative to the application: "QAUploadServlet.wcr". */
    public static String getSDKPath(HttpServletRequest request) {
        String path = request.getRequestURI().substring(request.getContextPath().length());
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /** The request's parameters, each with its values (String[]) under its name in lower case. */
    public static Properties normalizeRequestParams(HttpServletRequest request) {
        Properties params = new Properties();
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            if (entry.getValue().length > 0 && entry.getValue()[0] != null) {
                params.put(entry.getKey().toLowerCase(), entry.getValue());
            }
        }
        return params;
    }

    public static Properties normalizeRequestParams(HttpServletRequest request, HttpSession session, ServletContext application) {
        return normalizeRequestParams(request);
    }

    /** The value of the field: from the submitted form when it was read by uploadMgr, else from the request. */
    public static String getParameterValue(UploadMgr uploadMgr, HttpServletRequest request, String name) {
        return uploadMgr != null ? uploadMgr.getFormValue(name) : request.getParameter(name);
    }

    /** The url with the menu file the page was shown with, when there is one. */
    public static String addMenuFileParam(String url, String menuFile) {
        if (!StringUtils.checkForValue(menuFile)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + MENU_FILE + "=" + URLEncoder.encode(menuFile, StandardCharsets.UTF_8);
    }

    /**
     * Sends the browser to url when it stays in this application (a relative url without scheme or
     * host), else to fallback; with neither nothing is sent.
     */
    public static void sendRedirectLocalUrl(HttpServletResponse response, String url, String fallback) throws IOException {
        String target = isLocalUrl(url) ? url : fallback;
        if (target != null) {
            response.sendRedirect(target);
        }
    }

    private static boolean isLocalUrl(String url) {
        if (!StringUtils.checkForValue(url) || url.startsWith("//") || url.startsWith("\\")) {
            return false;
        }
        try {
            URI uri = new URI(url);
            return uri.getScheme() == null && uri.getHost() == null;
        } catch (Exception e) {
            return false;
        }
    }
}
