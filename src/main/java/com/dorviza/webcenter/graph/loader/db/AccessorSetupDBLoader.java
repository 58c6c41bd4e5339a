package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.filestore.AccessorSetup;
import com.dorviza.webcenter.filestore.AccessorSetupDB;
import com.dorviza.webcenter.filestore.AssetType;
import com.dorviza.webcenter.graph.loader.IAccessorSetupLoader;
import com.google.inject.Inject;

import java.sql.SQLException;

/**
 * Loader for accessor setup, to be used in the graph.
 * Can be used to load the active setup of an accessor or the active setup with a particular ID.
 */
public class AccessorSetupDBLoader extends AbstractDBLoader<AccessorSetup> implements IAccessorSetupLoader {
    
    /**
     * DB access object
     */
    @Inject
    private AccessorSetupDB db;

    @Override
    protected AccessorSetup loadById(String id) throws SQLException {
        // Only the active setup with this ID is loaded, not an inactive one.
        return db.loadActiveById(ctx, id);
    }

    @Override
    protected AccessorSetup loadByKey(String key) throws SQLException {
        // The key is an asset type label, not an accessor name. The label resolves to an asset
        // type, and that type's active accessor ID selects the setup.
        return db.loadActiveByAccessorId(ctx, AssetType.getAssetTypeByLabel(key).getActiveAccessorID());
    }
}
