/*
 * Represents one stored document version as a file in an InDesign workspace: it reports the
 * document's identity and first project, copies its content into a local folder under a versioned
 * file name, and describes it as one or more file-mapping entries. A different version and file
 * can be set as an override. While the override is set, copies come from the override file, and
 * the document counts as dirty until markSynced records the override's id. The file name and the
 * ids in the mapping entries always come from the wrapped view, not from the override.
 */
package com.dorviza.webcenter.src.root.indesign.workspace;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class InDesignWorkspaceWcrDoc implements InDesignWorkspaceDoc {
    private static final Logger log = LogMgr.getLogger(InDesignWorkspaceWcrDoc.class);

    /**
     * Primary type of this document. Further types go in extraDocTypes, which stays null until the
     * first addExtraDocType call.
     */
    private FileMapping.WorkspaceDocType workspaceDocType;
    private DocVersionView docVersionView;
    private final RemoteFile remoteFile;
    private RemoteFile overrideRemoteFile;
    private String overrideDocVersionId;
    /**
     * Version id at the last sync. isDirty compares the effective version id against this value.
     */
    private String syncedDocVersionId;
    private List<FileMapping.WorkspaceDocType> extraDocTypes = null;

    public InDesignWorkspaceWcrDoc(DocVersionView docVersionView, FileMapping.WorkspaceDocType workspaceDocType,
            RemoteFile remoteFile) {
        this.workspaceDocType = workspaceDocType;
        this.docVersionView = docVersionView;
        this.remoteFile = remoteFile;
        // Must run after docVersionView is assigned, because getDocVersionId reads it. A new
        // instance therefore starts out not dirty.
        this.syncedDocVersionId = getDocVersionId();
    }

    private FileMapping.WorkspaceDocType getWorkspaceDocType() {
        return workspaceDocType;
    }

    public String getDocName() {
        return docVersionView.getDoc().getName();
    }

    public String getDocVersionId() {
        return docVersionView.getDocVersion().getObjectID();
    }

    public String getDocId() {
        return docVersionView.getDoc().getObjectID();
    }

    public String getProjectId() {
        // An empty project list gives "" rather than null. Only the first project in the list is
        // ever used.
        return docVersionView.getProjectList().isEmpty() ?
                "" :
                docVersionView.getProjectList().get(0).getObjectID();
    }

    public String getProjectName() {
        return docVersionView.getProjectList().isEmpty() ?
                "" :
                docVersionView.getProjectList().get(0).getName();
    }

    public boolean hasAttributeCategory() {
        return StringUtils.checkForValue(docVersionView.getDocVersion().getAttributeCategoryID());
    }

    public void addExtraDocType(FileMapping.WorkspaceDocType workspaceDocType) {
        if (extraDocTypes == null) {
            extraDocTypes = new ArrayList<>();
        }
        // Ignores the primary type and any type already in the list, so each type yields at most
        // one extra mapping asset.
        if (this.workspaceDocType != workspaceDocType && !extraDocTypes.contains(workspaceDocType)) {
            extraDocTypes.add(workspaceDocType);
        }
    }

    public void setOverride(String newDocVersionId, RemoteFile newRemoteFile) {
        // Setting the view's own version id clears the override. Example: the view holds version
        // A; setOverride(B, f) makes the effective id B and isDirty true until markSynced;
        // setOverride(A, x) reverts both the file and the id to the view's.
        if (getDocVersionId().equals(newDocVersionId)) {
            overrideDocVersionId = null;
            overrideRemoteFile = null;
        } else {
            overrideDocVersionId = newDocVersionId;
            overrideRemoteFile = newRemoteFile;
        }
    }

    public boolean isDirty() {
        return !getEffectiveDocVersionId().equals(syncedDocVersionId);
    }

    public void markSynced() {
        syncedDocVersionId = getEffectiveDocVersionId();
    }

    @Override
    public String getFileName() {
        // Example: "Brochure.indd" with version counter 3 becomes "Brochure_v3.indd".
        String docName = docVersionView.getDoc().getName();
        String extension = FilenameUtils.getExtension(docName);
        String baseName = FilenameUtils.getBaseName(docName);
        return baseName + "_v" + docVersionView.getDocVersion().getVersionCounter() + "." + extension;
    }

    @Override
    public void copyToFolder(File rootFolder) {
        //create folder if necessary
        rootFolder.mkdirs();

        File targetFile = FileUtils.safeConcat(rootFolder, getFileName());

        //copy stream from one file to another using commons IO
        try (InputStream is = getRemoteFileForCopy().openInputStream();
                OutputStream os = new FileOutputStream(targetFile)) {
            // copyLarge streams the content in chunks, so large files are never held in memory at
            // once.
            IOUtils.copyLarge(is, os);
        } catch (Exception e) {
            // Every failure, including a failure to open the remote stream, is logged and then
            // rethrown as an unknown-IO WebCenterRemoteException.
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    private String getEffectiveDocVersionId() {
        return overrideDocVersionId != null ? overrideDocVersionId : getDocVersionId();
    }

    private RemoteFile getRemoteFileForCopy() {
        return overrideRemoteFile != null ? overrideRemoteFile : remoteFile;
    }

    public TempFile createTempFile() {
        try {
            // Uses the same source choice and naming as copyToFolder; a missing remote file is
            // rethrown as an unknown-IO error.
            return getRemoteFileForCopy().copyAsTempFile(getFileName());
        } catch (FileDoesNotExistException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    @Override
    public Optional<List<FileMapping.FileMappingAsset>> createFileMappingAssets(Folder folder) {
        String fileName = getFileName();
        FileMapping.WorkspaceDocType workspaceDocType = getWorkspaceDocType();
        // Example: folder path "links" gives "links" + File.separator + "Brochure_v3.indd".
        String relativePath = folder.getRelativePath() + File.separator + getFileName();
        String docVersionId = getDocVersionId();
        String docId = getDocId();
        String projectId = getProjectId();
        String projectName = getProjectName();
        FileMapping.FileMappingAsset asset = new FileMapping.FileMappingAsset(workspaceDocType, fileName,
                relativePath, docVersionId, docId, projectId, projectName);
        // Produces one asset for the primary type, then one per extra type. All of them share the
        // same name, path and ids. The returned Optional is never empty.
        if (extraDocTypes != null && !extraDocTypes.isEmpty()) {
            List<FileMapping.FileMappingAsset> assets = new ArrayList<>();
            assets.add(asset);
            for (FileMapping.WorkspaceDocType extraDocType : extraDocTypes) {
                assets.add(new FileMapping.FileMappingAsset(extraDocType, fileName,
                        relativePath, docVersionId, docId, projectId, projectName));
            }
            return Optional.of(assets);
        } else {
            return Optional.of(Collections.singletonList(asset));
        }
    }
}
