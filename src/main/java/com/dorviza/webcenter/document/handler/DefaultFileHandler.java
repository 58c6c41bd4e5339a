/*
 * Builds the download configuration for a plain document version. The file name is set first, then
 * a strategy is picked in a fixed order: page list, structured content, direct URL, and finally
 * the default document download.
 */
package com.dorviza.webcenter.document.handler;

import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.document.dto.DownloadStrategy;
import com.dorviza.webcenter.enums.DocumentTypes;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;

import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Inject;

import java.net.URL;

@RequestScoped
public class DefaultFileHandler extends AbstractFileHandler {
    @Inject
    PageListValidator pageListValidator;

    protected DefaultFileHandler() {
    }

    public DownloadConfiguration handle(DocVersion version, Document doc) {
        final DownloadConfiguration config = new DownloadConfiguration(version, doc);
        updateDownloadFileName(config);
        updateConfig(config);
        return config;
    }

    private void updateConfig(DownloadConfiguration config) {
        // Page lists go through the validator before their strategy is set.
        if (DocumentTypes.PAGE_LIST.isId(config.getVersion().getDocTypeID())) {
            pageListValidator.validate(config);
            config.setDownloadStrategy(DownloadStrategy.PAGELIST);
            return;
        }
        if (DocumentTypes.STRUCTURED_CONTENT.isId(config.getVersion().getDocTypeID())) {
            config.setDownloadStrategy(DownloadStrategy.STRUCTURED_CONTENT);
            return;
        }

        // A null URL means no direct link is available for this login and config, so the default
        // download strategy applies.
        URL downloadURL = documentMgrTM.getDirectDownloadableURL(loginContext.getLoginID(), config);

        if (downloadURL != null) {
            config.setDownloadURL(downloadURL);
            config.setDownloadStrategy(DownloadStrategy.DOWNLOAD_URL);
            return;
        }

        // Download is default.
        config.setDownloadStrategy(DownloadStrategy.DEFAULT_DOCUMENT);
    }
}
