/*
 * Resolves categories by name or id and lists a category's member attributes. Single lookups pass
 * a new Category to CategoryDB and return it only if isLoaded reports that it was populated.
 * Member attributes come from a separate CategoryListDB. Every SQLException is wrapped in a
 * WebCenterRemoteException with the unknown-SQL tag.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.ICategoryLoader;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.CategoryListDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Singleton;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

@Singleton
public class DefaultCategoryLoader implements ICategoryLoader {

    private final CategoryDB db = new CategoryDB();

    @Override
    public Optional<Category> loadKey(AppContext ctx, String key) {
        Category result = new Category();
        try {
            // Name lookup goes through findByName, while id lookup below uses load; both report a
            // miss only through isLoaded.
            db.findByName(ctx, key, result);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        return result.isLoaded() ? Optional.of(result) : Optional.empty();
    }

    @Override
    public Optional<Category> loadId(AppContext ctx, String categoryId) {
        Category result = new Category();
        try {
            db.load(ctx, categoryId, result);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        return result.isLoaded() ? Optional.of(result) : Optional.empty();
    }

    @Override
    public List<Attribute> loadAttributes(AppContext ctx, String categoryId) {
        // The Vector starts empty and is handed to the database layer to fill, then returned as
        // the List itself. If nothing is added, the caller gets an empty list rather than null.
        Vector<Attribute> list = new Vector<>();
        try {
            new CategoryListDB().loadMemberAttributes(ctx, categoryId, list);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        return list;
    }
}
