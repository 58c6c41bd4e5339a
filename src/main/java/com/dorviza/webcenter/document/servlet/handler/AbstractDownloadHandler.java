/*
 * Shared base for download handlers. Three helpers write a start, finish or failure entry through
 * LogUtils, using the current user from the injected EndpointContext and the file name and content
 * length from the DownloadConfiguration. createContentDisposition builds the attachment header,
 * taking the request's User-Agent into account. It also overwrites the configuration's file name
 * with its RFC 5987 encoded form, so a log call made after it records the encoded name rather than
 * the raw one.
 */
package com.dorviza.webcenter.document.servlet.handler;

import com.dorviza.util.StringUtils;
import com.dorviza.util.web.ContentDispositionWeb;
import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.jaxrs.EndpointContext;
import com.dorviza.webcenter.jsp.LogUtils;
import com.google.inject.Inject;

import java.nio.charset.StandardCharsets;

/**
 * Abstract implementation of the <code>DownloadHandler</code> class allowing to reuse various
 * helper methods for the derivatives.
 */
public abstract class AbstractDownloadHandler
    implements DownloadHandler
{
    /**
     * Status texts passed to LogUtils.logDownLoad; the three log helpers differ only in which of
     * these they send.
     */
    private static final String DOWNLOAD_STARTED = "Download started";
    private static final String DOWNLOAD_FINISHED = "Download finished";
    private static final String DOWNLOAD_FAILED = "Download failed";
    private static final String SHARE_ID_URL_PARAM = "n";
    // longest download file name handed to Safari
    private static final int SAFARI_MAX_LENGTH = 90;

    @Inject protected EndpointContext context;
    @Inject protected AuditTrailHandler auditTrailHandler;

    protected void logStartDownload(final DownloadConfiguration config)
    {
        LogUtils.logDownLoad(this.context.getUserName(), config.getDownloadFileName(), config.getContentLength(), DOWNLOAD_STARTED);
    }

    protected void logCompleteDownload(final DownloadConfiguration config)
    {
        LogUtils.logDownLoad(this.context.getUserName(), config.getDownloadFileName(), config.getContentLength(), DOWNLOAD_FINISHED);
    }

    protected void logFailedDownload(final DownloadConfiguration config)
    {
        LogUtils.logDownLoad(this.context.getUserName(), config.getDownloadFileName(), config.getContentLength(), DOWNLOAD_FAILED);
    }

    /**
     * Return the <code>Content-Disposition</code> header value.
     *
     * @param config The download configuration.
     * @return The header value.
     */
    protected String createContentDisposition(final DownloadConfiguration config)
    {
        final String userAgent = this.context.getRequest().getHeader("User-Agent");
        // Carriage returns and line feeds are removed and double quotes become underscores, so the
        // name cannot end or split the quoted header value.
        String downloadFileNameEnc = config.getDownloadFileName().replace("\n", "").
                                                                   replace("\r", "").
                                                                   replace("\"", "_");

        // Chrome user agent strings also contain "safari/", so the chrome check limits truncation
        // to Safari itself.
        if(downloadFileNameEnc.length() > SAFARI_MAX_LENGTH && StringUtils.checkForValue(userAgent) && userAgent.toLowerCase().contains("safari/") && !userAgent.toLowerCase().contains("chrome"))
        {
            final int dotIndex = downloadFileNameEnc.lastIndexOf(".");
            final String ext = dotIndex >= 0 ? downloadFileNameEnc.substring(dotIndex) : "";
            // The extension is kept and the stem is cut to fit: a 100-character name ending in
            // ".pdf" becomes its first 86 characters plus ".pdf", 90 in total. A name with no dot
            // keeps its first 90 characters.
            downloadFileNameEnc = downloadFileNameEnc.substring(0, SAFARI_MAX_LENGTH - ext.length()) + ext;
        }

        // save back the actual file name
        final String actualFileName = ContentDispositionWeb.encodeRfc5987(downloadFileNameEnc, StandardCharsets.UTF_8);
        config.setDownloadFileName(actualFileName);

        return ContentDispositionWeb.attachment()
                                    .filename(downloadFileNameEnc, StandardCharsets.UTF_8)
                                    .build().toString();
    }

}
