package com.dorviza.wcr.ssoapi.http;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants that are used a lot.
 */
public class SSOHttpConst {

    /**
     * Constant for the SSO instance id.
     */
    public final static String SSOIID = "ssoiid";

    /**
     * the urlwanted property.
     */
    public final static String URLWANTED = "urlwanted";

    /**
     * fixed string with standard UTF-8.
     */
    public final static String UTF8 = "UTF-8";

    /**
     * Value for a redirect.
     */
    public final static int REDIR = 303;

    /**
     * success.
     */
    public final static int SUCCESS = 200;

    /**
     * name of the redirect header.
     */
    public final static String LOCATION = "Location";

    /**
     * String constant of the WCR sso servlet.
     */
    public final static String SSO_SERVLET = "sso.wcr";

    /**
     * String constant of the WCR Servlet called at the end
     */
    public final static String SSO_SERVLET_END = "end.wcr";

    /**
     * Name of the Content Type header.
     */
    public final static String CONTENT_TYPE = "Content-Type";

    /**
     * Content-Type header for html.
     */
    public final static String HTML_MIME = "text/html;charset=" + UTF8;

    /**
     * header for a html response.
     */
    public final static List<SSOHttpResponse.Header> HTML_HEADERS =
            Collections.unmodifiableList(Arrays.asList(new SSOHttpResponse.Header(CONTENT_TYPE, HTML_MIME)));

}
