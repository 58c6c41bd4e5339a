package com.dorviza.wcrsdk.v1.mixins;

import com.dorviza.wcrsdk.v1.data.ReferenceLookup;
import com.dorviza.wcrsdk.v1.requests.UploadDocumentFileOptions;

import java.util.Optional;

/**
 * Where an uploaded file goes: the project, an optional folder and the document options.
 */
public interface IUploadDocumentRequest {

    ReferenceLookup project();

    Optional<ReferenceLookup> folder();

    Optional<UploadDocumentFileOptions> document();
}
