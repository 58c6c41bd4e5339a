/*
 * Contract for storing a preflight worker result as a document version in a project folder.
 */
package com.dorviza.webcenter.wfe.plugins.vdp.injection;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.vdp.dto.VDPWorkerResult;

public interface IVDPSavePreflightReport {

    DocVersion save(VDPWorkerResult preflightReport, String fileName, String folderId, String projectID);
}
