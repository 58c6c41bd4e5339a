/*
 * Loads a folder by ID for ADBDao by letting FolderDB fill an empty Folder in place, using the ctx
 * inherited from ADBDao.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;

import jakarta.inject.Singleton;

@Singleton
public class FolderDBDao extends ADBDao<Folder> {

    private final FolderDB db = new FolderDB();

    FolderDBDao() {
        super(Folder.class);
    }

    @Override
    protected Folder loadID(String id) throws Exception {
        Folder result = new Folder();
        db.load(ctx, id, result);
        return result;
    }
}
