/*
 * Base for readers that serve a perspective file of a document. getPerspectiveName requires the
 * download configuration to name a perspective. updateConfiguration copies the perspective file's
 * size into the configuration as the content length and renames the download to the document's
 * base name with the perspective file's extension.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

abstract class GenericPerspectiveReaderBean extends GenericReaderBean {

    protected String getPerspectiveName(DownloadConfiguration downloadConfiguration) {
        return downloadConfiguration.getPerspectiveName().orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "No perspective name defined"));
    }

    protected void updateConfiguration(DownloadConfiguration downloadConfiguration, RemoteFile perspectiveFile) throws FileDoesNotExistException {
        // A null file is rejected here so that size() and getFileName() are never called on it.
        if (perspectiveFile == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    "The perspective file could not be found");
        }
        downloadConfiguration.setContentLength(perspectiveFile.size());
        // A download name from which no base name can be taken is an error. Otherwise the
        // perspective file's extension is appended, or the base name is used alone when
        // getExtension finds none.
        final String downloadName = FileUtils.getBaseName(downloadConfiguration.getDownloadFileName())
                .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                        "Document has no name"));
        downloadConfiguration.setDownloadFileName(FileUtils.getExtension(perspectiveFile.getFileName())
                .map(ext -> downloadName + "." + ext)
                .orElse(downloadName));
    }
}
