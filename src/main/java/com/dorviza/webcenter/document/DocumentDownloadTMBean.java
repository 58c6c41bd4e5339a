/*
 * Remote and local bean that turns a validated download request into a DownloadConfiguration. It
 * applies the caller's options to the injected DownloadHandlerOptions first, then lets the
 * injected DownloadRequestHandler build the result.
 */
package com.dorviza.webcenter.document;

import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.document.dto.DownloadConfigurationOptions;
import com.dorviza.webcenter.document.dto.DownloadDocumentRequest;
import com.dorviza.webcenter.document.handler.DownloadHandlerOptions;
import com.dorviza.webcenter.document.handler.DownloadRequestHandler;
import com.dorviza.webcenter.src.root.DocumentDownloadTM;
import com.dorviza.webcenter.src.util.LoginContext;

import jakarta.annotation.Nullable;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

@Stateless(name = "DocumentDownloadTM")
@LocalBean
@Remote(DocumentDownloadTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentDownloadTMBean implements DocumentDownloadTM {

    @Inject
    LoginContext loginContext;
    @Inject
    DownloadRequestHandler handler;
    @Inject
    DownloadHandlerOptions options;

    /**
     * The parameter named options shadows the field, so this.options is the injected holder.
     * Validation runs before anything is configured. The holder is given the caller's options, or
     * a default DownloadConfigurationOptions when null, before handle is called.
     */
    public DownloadConfiguration getDownloadConfiguration(String userIdentity, DownloadDocumentRequest downloadRequest, @Nullable DownloadConfigurationOptions options) {
        downloadRequest.validate();
        this.options.configureOptions(options == null ? new DownloadConfigurationOptions() : options);
        return handler.handle(downloadRequest);
    }
}
