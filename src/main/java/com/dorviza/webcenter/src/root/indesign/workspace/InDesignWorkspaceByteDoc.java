package com.dorviza.webcenter.src.root.indesign.workspace;

import com.dorviza.util.FileUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A document of the InDesign workspace held in memory, such as the generated file mapping or
 * ICXML file; it is written out whole on every sync.
 */
public class InDesignWorkspaceByteDoc implements InDesignWorkspaceDoc {
    private final String fileName;
    private final byte[] content;

    public InDesignWorkspaceByteDoc(String fileName, byte[] content) {
        this.fileName = fileName;
        this.content = content;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void copyToFolder(File folder) {
        if (folder.isDirectory()) {
            try {
                Files.write(FileUtils.safeConcat(folder, fileName).toPath(), content);
            } catch (IOException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
            }
        }
    }
}
