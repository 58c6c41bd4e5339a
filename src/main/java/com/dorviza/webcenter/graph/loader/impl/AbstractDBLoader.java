/*
 * Base for the database loaders. It turns each subclass's raw lookup into an Optional that has
 * passed through the injected predicate. Any SQLException becomes an unchecked
 * WebCenterRemoteException.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.graph.loader.IEntityLoader;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Optional;
import java.util.function.Predicate;

public abstract class AbstractDBLoader<T extends BaseObject> implements IEntityLoader<T>
{
    @Inject
    protected AppContext ctx;

    /**
     * Optional injection: stays null when the module binds no Predicate<BaseObject>, and that null
     * is then handed to BaseObjectPredicates.filter.
     */
    @Inject(optional = true)
    private Predicate<BaseObject> filter;

    /**
     * Final, so a subclass cannot skip the predicate or the exception wrapping. Its results come
     * from loadById.
     */
    public final Optional<T> loadId(String id)
    {
        try
        {
            return BaseObjectPredicates.filter( loadById(id), filter );
        }
        catch(SQLException e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * Same pattern as loadId, applied to the subclass's key lookup.
     */
    public final Optional<T> loadKey(String key)
    {
        try
        {
            return BaseObjectPredicates.filter( loadByKey(key), filter );
        }
        catch(SQLException e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * Implementations may return null; several of them do when nothing matches.
     */
    protected abstract T loadById(String id) throws SQLException;
    protected abstract T loadByKey(String key) throws SQLException;

}
