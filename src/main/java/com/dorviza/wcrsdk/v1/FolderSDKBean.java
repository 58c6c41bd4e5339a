/*
 * Finds or creates a folder inside a project. loadFolder looks the folder up in folderDB within
 * the project, checks VIEW access, and rejects a result whose ID differs from the ID in the
 * lookup. getOrCreateFolder returns an existing folder when one is found. Otherwise it runs an
 * optional callback, builds a new folder that is not a LAN folder, and hands it to folderTM to be
 * created.
 */
package com.dorviza.wcrsdk.v1;

import com.dorviza.wcrsdk.v1.data.ReferenceLookup;
import com.dorviza.wcrsdk.v1.tm.FolderTMSDK;
import com.dorviza.webcenter.dao.db.FolderDBDao;
import com.dorviza.webcenter.enums.SDKError;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;

import jakarta.inject.Inject;

import java.util.Optional;

public class FolderSDKBean
        extends SDKBean
{

    @Inject
    private FolderDBDao folderDB;

    @Inject
    private FolderTMSDK folderTM;

    public FolderSDKBean()
    {
    }

    /**
     * onBeforeCreate runs only when no folder was found. It runs before the name check, so it
     * still runs when creation then fails because the name is missing. A null callback is skipped.
     */
    public Folder getOrCreateFolder(
            Project project,
            ReferenceLookup folderLookup,
            Runnable onBeforeCreate)
    {
        var existingFolder = loadFolder(project, folderLookup);
        if (existingFolder.isPresent()) return existingFolder.get();

        if (onBeforeCreate != null) onBeforeCreate.run();

        // A lookup that carries only an ID and matches no folder cannot be created, so it ends
        // here in ILLEGAL_STATE_EXCEPTION.
        final var folderName = folderLookup.name()
                .orElseThrow(() -> SDKErrors.of(SDKError.ILLEGAL_STATE_EXCEPTION)
                        .withDetails("Cannot create a folder if no name is specified"));

        final var newFolder = new Folder();
        newFolder.setName(folderName);
        newFolder.setProjectID(project.getObjectID());
        newFolder.setLanFolder(false);
        // The folder returned by threadSafeCreateFolder is the result, not the local newFolder
        // object.
        return folderTM.threadSafeCreateFolder(newFolder);
    }

    public Optional<Folder> loadFolder(
            Project project,
            ReferenceLookup folderLookup)
    {
        // VIEW access is validated before the IDs are compared. When the lookup carries an ID, the
        // loaded folder must have that same ID, or the call fails with ILLEGAL_STATE_EXCEPTION.
        var existingFolder = folderDB.load(project.getObjectID(), folderLookup);
        existingFolder.ifPresent(folder ->
        {
            validator.validateFolder(project.getObjectID(), folder.getObjectID(), Permission.VIEW);
            folderLookup.id().ifPresent(id ->
            {
                if (!id.equals(folder.getObjectID()))
                    throw SDKErrors.of(SDKError.ILLEGAL_STATE_EXCEPTION)
                            .withDetails("The folder that was specified is not a folder of the project");
            });
        });
        return existingFolder;
    }

    /**
     * The filter always keeps the folder, so the VIEW check can only reject it by the validator
     * throwing.
     */
    public Optional<Folder> loadFolderByName(Project project, String folderName)
    {
        return folderDB.loadByName(project.getObjectID(), folderName)
                .filter(folder ->
                        {
                            validator.validateFolder(project.getObjectID(), folder.getObjectID(), Permission.VIEW);
                            return true;
                        }
                );
    }
}
