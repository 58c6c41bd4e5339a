/*
 * Loads the active accessor setup, either by its own id or by asset type label.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.filestore.AccessorSetup;
import com.dorviza.webcenter.filestore.AccessorSetupDB;
import com.dorviza.webcenter.filestore.AssetType;
import com.dorviza.webcenter.graph.loader.IAccessorSetupLoader;

import java.sql.SQLException;

public class AccessorSetupDBLoader extends AbstractDBLoader<AccessorSetup> implements IAccessorSetupLoader
{
    private final AccessorSetupDB db = new AccessorSetupDB();

    /**
     * Passes the id to db.loadActiveById, so only the active setup is looked up.
     */
    @Override
    protected AccessorSetup loadById(String id) throws SQLException
    {
        return db.loadActiveById(ctx, id);
    }

    /**
     * Two steps: the label selects an AssetType, then that type's active accessor id selects the
     * active setup. For example, key "X" gives the setup of the accessor that type X marks active.
     */
    @Override
    protected AccessorSetup loadByKey(String key) throws SQLException
    {
        return db.loadActiveByAccessorId(ctx, AssetType.getAssetTypeByLabel(key).getActiveAccessorID());
    }
}
