package com.dorviza.webcenter.wfe.plugins.vdp.injection;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.vdp.dto.VDPWorkerResult;

import java.io.InputStream;
import java.util.Map;

/**
 * Interface definition for the things that need to be uploaded back to the project in a VDP workflow
 */
public interface IVDPSaveWorkflowResult {

    /**
     * Save the VDP worker result to a folder in a project
     *
     * @param vdpDoc the VDP worker result to attach to the folder
     * @param docName the name of the document
     * @param folderID the ID of the folder
     * @param projectID the ID of the project
     * @return A document version
     */
    DocVersion save(VDPWorkerResult vdpDoc, String docName, String folderID, String projectID);

    /**
     * Save the expansion result to a folder in a project
     *
     * @param zip the zip data
     * @return a document version
     */
    DocVersion saveExpansionResult(InputStream zip, String docName, String folderID, String projectID);

    /**
     * Save the expansion result to a folder in a project
     *
     * @param zip the ZIP File containing multiple PDFs
     * @param folderID the ID of the folder where the files will be saved
     * @param projectID the ID of the project
     * @return a Map of the names of the files in the ZIP with the DocVersions
     */
    Map<String, DocVersion> saveDecompressedExpansionResult(InputStream zip, String folderID, String projectID);
}
