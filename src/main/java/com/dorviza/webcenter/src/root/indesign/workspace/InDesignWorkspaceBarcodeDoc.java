/*
 * Wraps a BarcodeItem as a workspace document. Copying writes the item's temp file into the target
 * folder and then deletes the temp file. The file mapping receives a single BARCODE asset that
 * carries the item's order ID.
 */
package com.dorviza.webcenter.src.root.indesign.workspace;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.textcontent.BarcodeItem;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.IOUtils;

public class InDesignWorkspaceBarcodeDoc implements InDesignWorkspaceDoc {
    private final BarcodeItem barcodeItem;

    public InDesignWorkspaceBarcodeDoc(BarcodeItem barcodeItem) {
        this.barcodeItem = barcodeItem;
    }

    @Override
    public String getFileName() {
        // The item name is what the workspace uses for clash checks and for matching files on
        // disk. The copied file itself takes the temp file's name.
        return barcodeItem.getName();
    }

    @Override
    public void copyToFolder(File folder) {
        TempFile barcodeFile = barcodeItem.getFile();
        // Nothing is copied, and no error is raised, when the temp file is gone or the target is
        // not a directory.
        if (barcodeFile.exists() && folder.isDirectory()) {
            File targetFile = FileUtils.safeConcat(folder,barcodeFile.getFileName());
            try (BufferedInputStream inputStream = new BufferedInputStream(barcodeFile.openInputStream());
                 BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetFile))) {
                    IOUtils.copy(inputStream,outputStream);
            } catch (FileDoesNotExistException | IOException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,e);
            } finally {
                // The temp file is deleted even if copying failed, so a later copyToFolder finds
                // nothing to copy.
                barcodeFile.delete();
            }
        }
    }

    @Override
    public Optional<List<FileMapping.FileMappingAsset>> createFileMappingAssets(Folder folder) {
        // Create a relative path from the subFolder
        String filePath = folder.getRelativePath() + File.separator + barcodeItem.getFile().getFileName();
        // Create a FileMappingAsset for the barcode
        FileMapping.FileMappingAsset asset = new FileMapping.FileMappingAsset(FileMapping.WorkspaceDocType.BARCODE,
                getFileName(),filePath,barcodeItem.getOrderId());
        List<FileMapping.FileMappingAsset> assets = new ArrayList<>();
        assets.add(asset);
        // The result always holds exactly one asset, never Optional.empty().
        return Optional.of(assets);
    }
}
