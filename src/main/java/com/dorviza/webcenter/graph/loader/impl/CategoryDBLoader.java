/*
 * Loads categories by id or name. It also reads a category's member attributes, which do not pass
 * through the injected predicate.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.ICategoryLoader;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.CategoryListDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

public class CategoryDBLoader extends AbstractDBLoader<Category> implements ICategoryLoader
{
    private final CategoryDB db = new CategoryDB();

    /**
     * Fills and returns a new Category, so this method itself never returns null.
     */
    @Override
    protected Category loadById(String categoryId) throws SQLException
    {
        Category category = new Category();
        db.load(ctx, categoryId, category);
        return category;
    }

    /**
     * Key lookups go by category name via findByName.
     */
    @Override
    protected Category loadByKey(String key) throws SQLException
    {
        Category category = new Category();
        db.findByName( ctx, key, category );
        return category;
    }

    /**
     * Creates a new CategoryListDB on each call and fills a Vector with the member attributes. The
     * list comes back unfiltered, and any SQLException is wrapped the same way as in the base
     * class.
     */
    public List<Attribute> loadAttributes(String categoryId)
    {
       Vector<Attribute> list = new Vector<Attribute>();
       try
       {
           new CategoryListDB().loadMemberAttributes(ctx,categoryId, list);
           return list;
       }
       catch(SQLException e)
       {
           throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
       }
    }
}
