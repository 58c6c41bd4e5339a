package com.dorviza.wcr.ssoapi.http;

import com.dorviza.wcr.ssoapi.util.ByteBufferBackedInputStream;
import com.dorviza.wcr.ssoapi.util.MultipartProcessor;
import com.dorviza.webcenter.log.LogMgr;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;

/**
 * Reads multipart form bodies from an SSOHttpRequest without consuming its shared body buffer.
 */
public class SSOMultipartForms {
    private static final Logger log = LogMgr.getLogger(SSOMultipartForms.class);

    public static final String MULTIPART = "multipart";
    public static final String CONTENT_TYPE = "Content-Type";

    /**
     * Parses the form for given post and returns a map of all entries in the form with the name as a key. Will return
     * null if there is no multipart form or no body.
     * 
     * @param request
     *            the request to parse
     * @return the map with name as key
     */
    @CheckForNull
    public static Map<String, MultipartProcessor.FormData> parse(final SSOHttpRequest request) {
        // Only the first Content-Type value is used, and the "multipart" prefix check is
        // case-sensitive.
        final String ctype = SSOHttpUtil.getParameter(request.headers, CONTENT_TYPE);

        if (ctype == null || !ctype.startsWith(MULTIPART) || request.body() == null) {
            return null;
        }

        try {
            // duplicate() gives its own position over the same bytes, so parsing does not move the
            // request's buffer. rewind() starts at the beginning even if an earlier reader moved
            // the shared one.
            final ByteBuffer bodyBuffer = request.body().duplicate();
            bodyBuffer.rewind();
            return MultipartProcessor.nameAttributeMap(
                    MultipartProcessor.parsetoFormData(ctype, new ByteBufferBackedInputStream(bodyBuffer)));
        } catch (final IOException e) {
            // IOException is rethrown unchecked, so callers see IllegalStateException rather than
            // a null result.
            final String msg = "unexpected IO exception";
            log.log(Level.SEVERE, msg, e);
            throw new IllegalStateException(msg, e);
        }
    }

}
