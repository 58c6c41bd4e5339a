package com.dorviza.webcenter.graph.loader.db;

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

/**
 * Base class for Loaders that load object instances from the Webcenter database.
 * @param <T> The object type that is loadable
 */
public abstract class AbstractDBLoader<T extends BaseObject> implements IEntityLoader<T> {

    /**
     * Application Context, injected on instance creation
     */
    @Inject
    protected AppContext ctx;

    /**
     * Predicate for checking if the loaded data is part of the graph, or should be filtered out.
     * Only applied when the object is actually loaded.
     */
    @Inject(optional = true)
    private Predicate<BaseObject> filter;

    /**
     * Load the object by its ID, and apply a BO filter and a call-back action 
     * onDataLoad().
     * @param   id  ID to select object on
     * @return  Loaded object or empty optional if no object found, or filter excluded object
     */
    @Override
    public Optional<T> loadId(String id) {
        // onDataLoad runs only when the Optional is non-empty, so subclasses never decorate a
        // missing object or one the filter excluded. The filter field may be null because its
        // injection is optional.
        try {
            return BaseObjectPredicates.filter(loadById(id), filter)
                    .map(this::onDataLoad);
        } catch(SQLException sqlException) {
            // Only the checked SQLException is wrapped. Runtime exceptions from loadById, the
            // filter or onDataLoad pass through unchanged.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqlException);
        }
    }
    
    /**
     * Load the object by key, and apply a BO filter and a call-back action 
     * onDataLoad().
     * @param   key  Key to select object on
     * @return  Loaded object or empty optional if no object found, or filter excluded object
     */
    @Override
    public Optional<T> loadKey(String key) {
        // Same order as loadId: filter first, then onDataLoad, so decoration never touches
        // excluded objects.
        try {
            return BaseObjectPredicates.filter(loadByKey(key), filter)
                    .map(this::onDataLoad);
        } catch(SQLException sqlException) {
            // Wrapped the same way as in loadId, so callers see one error type for both lookups.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqlException);
        }
    }
    
    /**
     * Callback method when data is loaded, and passed the BO filter. May
     * be used to decorate the object with data not loaded from the database directly
     * but passed at graph construction time. 
     * By default does nothing
     * @param data  The data that will (in the event that the data is not filtered) 
     *              be passed to the graph
     * @return      The data to return
     */
    protected T onDataLoad(T data) {
        // An override may return a different instance, and that instance is what reaches the
        // graph. Returning null turns the result into an empty Optional, because Optional.map
        // drops nulls.
        return data;
    }
    
    /**
     * Specific method to load the object by 'ID' format key.
     * Should be implemented by sub-class to load the object.
     * Method may throw SQL exceptions. AbstractDBLoader will
     * catch these and transform them into WebcenterRemotExceptions 
     * @param id    ID of the BaseObject to load
     * @return      The object with ID = id (if found)
     * @throws SQLException If loading from the database fails
     */
    protected abstract T loadById(String id) throws SQLException;

    /**
     * Specific method to load the object by 'key' format key.
     * Should be implemented by sub-class to load the object.
     * Method may throw SQL exceptions. AbstractDBLoader will
     * catch these and transform them into WebcenterRemotExceptions 
     * @param key   Key of the BaseObject to load (typically the name or username)
     * @return      The object with the key equal to the key provided
     * @throws SQLException If loading from the database fails
     */
    protected abstract T loadByKey(String key) throws SQLException;
    
}
