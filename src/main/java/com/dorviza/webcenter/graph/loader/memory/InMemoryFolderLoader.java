/*
 * Keeps folders in the in-memory model under the FOLDER entity type, with copying delegated to
 * Folder.copy. Both permission loads read the user or group permissions straight from the folder
 * object instead of querying the model.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IFolderLoader;
import com.dorviza.webcenter.graph.saver.IFolderSaver;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderGroupPermission;
import com.dorviza.webcenter.src.root.FolderUserPermission;

import java.util.Collection;

public class InMemoryFolderLoader extends InMemorySaver<Folder> implements IFolderLoader, IFolderSaver {
    @Override
    protected EntityType getType() {
        return EntityType.FOLDER;
    }

    @Override
    protected void copy(Folder source, Folder target) {
        target.copy(source);
    }

    @Override
    public Collection<FolderUserPermission> loadUserPermissions(Folder folder) {
        return folder.getUserPermissions();
    }

    @Override
    public Collection<FolderGroupPermission> loadGroupPermissions(Folder folder) {
        return folder.getGroupPermissions();
    }
}
