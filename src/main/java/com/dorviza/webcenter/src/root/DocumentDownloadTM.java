package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.document.dto.DownloadConfigurationOptions;
import com.dorviza.webcenter.document.dto.DownloadDocumentRequest;

/**
 * Provides access to the configuration related to the BE's download
 * functionality.
 */
public interface DocumentDownloadTM {

    /**
     * Lookups use this string. The only operation returns a DownloadConfiguration, and options
     * overrule the defaults per call.
     */
    final public static String JNDI_NAME = "DocumentDownloadTM";

    /**
     * Gives access to the configuration necessary to download a document.
     *
     * @param sessionId A valid session ID
     * @param documentDownloadRequest A request detailing the various updates needed.
     * @param options A set of options to overrule default behavior.
     * @return The configuration describing what to download.
     */
    public DownloadConfiguration getDownloadConfiguration(String sessionId, DownloadDocumentRequest documentDownloadRequest, DownloadConfigurationOptions options);
}
