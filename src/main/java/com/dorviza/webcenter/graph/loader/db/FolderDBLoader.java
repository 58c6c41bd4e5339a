/*
 * Loads folders by id and, for a folder already loaded, its user and group permission entries.
 * Each permission method queries by the folder's object id, hands the rows to the folder and
 * returns that same list, so the folder carries the permissions after the call. Any failure in
 * these queries becomes a WebCenterRemoteException with the generic unknown-exception tag.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.loader.IFolderLoader;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.FolderGroupPermission;
import com.dorviza.webcenter.src.root.FolderGroupPermissionDB;
import com.dorviza.webcenter.src.root.FolderUserPermission;
import com.dorviza.webcenter.src.root.FolderUserPermissionDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class FolderDBLoader extends AbstractDependentDBLoader<Folder> implements IFolderLoader {

    @Inject
    private FolderDB db;

    @Inject
    FolderUserPermissionDB userPermissionDB;

    @Inject
    FolderGroupPermissionDB groupPermissiondb;

    @Override
    protected Folder loadById(String id) throws SQLException {
        Folder result = EntityTypes.folder.newInstance();
        db.load(ctx, id, result);
        return result;
    }

    @Override
    public Collection<FolderUserPermission> loadUserPermissions(Folder folder) {
        try {
            List<FolderUserPermission> results = userPermissionDB.loadFolderUserPermission(ctx, folder.getObjectID(), true);
            folder.addAllUserPermissions(results);
            return results;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
        }
    }

    @Override
    public Collection<FolderGroupPermission> loadGroupPermissions(Folder folder) {
        try {
            List<FolderGroupPermission> results = groupPermissiondb.loadFolderGroupPermission(ctx, folder.getObjectID(), true);
            folder.addAllGroupPermissions(results);
            return results;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
        }
    }
}
