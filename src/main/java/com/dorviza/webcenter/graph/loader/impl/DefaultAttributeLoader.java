/*
 * Loads attributes by id or by name with a fill-in pattern. Each call creates an empty Attribute,
 * lets AttributeDB populate it, and returns it in an Optional that is empty when isLoaded stays
 * false. SQL failures become a WebCenterRemoteException with the unknown-SQL tag.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.IAttributeLoader;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Singleton;

import java.sql.SQLException;
import java.util.Optional;

@Singleton
public class DefaultAttributeLoader implements IAttributeLoader {
    private final AttributeDB db = new AttributeDB();

    @Override
    public Optional<Attribute> loadId(AppContext ctx, String id) {
        // A fresh instance per call keeps the results of separate lookups from sharing state, even
        // though the loader is a singleton.
        Attribute result = new Attribute();
        try {
            db.load(ctx, id, result);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        return result.isLoaded() ? Optional.of(result) : Optional.empty();
    }

    @Override
    public Optional<Attribute> loadKey(AppContext ctx, String key) {
        Attribute result = new Attribute();
        try {
            db.loadByName(ctx, key, result);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        return result.isLoaded() ? Optional.of(result) : Optional.empty();
    }
}
