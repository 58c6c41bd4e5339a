/*
 * Holds the download options for one request. Both configureOptions and get reject a null value,
 * so get throws a NullPointerException until options have been configured.
 */
package com.dorviza.webcenter.document.handler;

import com.dorviza.webcenter.document.dto.DownloadConfigurationOptions;

import jakarta.enterprise.context.RequestScoped;

import java.util.Objects;

@RequestScoped
public class DownloadHandlerOptions {
    private DownloadConfigurationOptions options;

    public void configureOptions(DownloadConfigurationOptions options) {
        this.options = options;
        validateOptions();
    }

    private void validateOptions() {
        Objects.requireNonNull(options, "No options have been passed");
    }

    public DownloadConfigurationOptions get() {
        validateOptions();
        return options;
    }
}
