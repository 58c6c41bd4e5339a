package com.dorviza.wcr.sso.mgmt;

import com.dorviza.wcr.ssoapi.http.SSOHttpResponse;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Hands an SSO instance's HTTP answer to the browser.
 */
public final class SSOWebUtil {

    private SSOWebUtil() {
    }

    /** Status, headers and body of the answer; without an answer the request is refused. */
    public static void respond(SSOHttpResponse response, HttpServletResponse resp) throws IOException {
        if (response == null) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        resp.setStatus(response.statuscode);
        for (SSOHttpResponse.Header header : response.headers) {
            resp.addHeader(header.name, header.value);
        }
        ByteBuffer body = response.body();
        if (body != null) {
            byte[] bytes = new byte[body.remaining()];
            body.duplicate().get(bytes);
            try (OutputStream out = resp.getOutputStream()) {
                out.write(bytes);
            }
        }
    }
}
