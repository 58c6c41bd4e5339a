package com.dorviza.webcenter.src.root.indesign.workspace;

import java.io.File;
import java.util.List;
import java.util.Optional;

/**
 * Represents a document in the InDesign workspace
 */
public interface InDesignWorkspaceDoc {
    /**
     * @return the name of the document
     */
    String getFileName();

    /**
     * Copies the document to the target folder specified
     * @param folder the folder to copy the document into
     */
    void copyToFolder(File folder);

    /**
     * Creates a FileMappingAssets to represent this file inside the workspace, unless it's content
     * is part of some other sort of previously processed document (i.e. the textual content is already
     * entered in an InDesign tagged text file)
     * @return a FileMappingAssets if this doc is supposed to correspond to an exported file, Optional.empty() otherwise
     */
    default Optional<List<FileMapping.FileMappingAsset>> createFileMappingAssets(Folder folder) {
        // Documents that keep this default get no entry in the file mapping, though they are still
        // copied into the workspace.
        return Optional.empty();
    }

}
