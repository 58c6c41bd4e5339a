package com.dorviza.wcrsdk.v1;

import com.dorviza.util.StringUtils;
import com.dorviza.wcrsdk.v1.mixins.ILookup;
import com.dorviza.webcenter.dao.db.ADBDao;
import com.dorviza.webcenter.dao.db.ANamedDBDao;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.IdGenerator;

import jakarta.annotation.Nullable;
import jakarta.enterprise.context.RequestScoped;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Logger;

/**
 * A request scoped cache for looked up resources.
 * The intent of this class is that if we are working on a single request, and we have already seen a certain resource,
 * there is no need to go to the database again.
 */
@RequestScoped
public class LookupContext
{
    protected static final Logger logger = LogMgr.getLogger(LookupContext.class);

    /** Map from entity class to a map of data, names and failed lookups */
    Map<Class<?>, EntityMap<?>> data = new HashMap<>();

    /**
     * Cache hits for found keys and for known-missing keys. They are only incremented and never
     * read in this class.
     */
    int savedLookups = 0, savedFailedLookups = 0;


    /**
     * Cache for one entity class. IDs and names share the key space of valueMap.
     */
    protected class EntityMap<T extends BaseObject>
    {
        /** Keys that don't exist */
        final Set<String> notFound = new HashSet<>();
        /** Map from ID or name to entity */
        final Map<String, T> valueMap = new HashMap<>();

        /** Load either from this cache or through the loader, and store it when found */
        public Optional<T> load(
                String                     key,
                Function<String, Optional<T>> loader,
                @Nullable Function<T,String>  nameFunction)
        {
            // valueMap is checked before notFound, so an entity put after a failed lookup is still
            // returned for that key.
            final var stored = valueMap.get(key);
            if (stored != null)
            {
                savedLookups++;
                return Optional.of(stored);
            }

            // don't look up something that was not found before
            if (notFound.contains(key))
            {
                savedFailedLookups++;
                return Optional.empty();
            }

            final var found = loader.apply(key);
            if (found.isPresent())
            {
                put(found.get(), nameFunction);
                return found;
            }

            // we didn't find anything for this key (ID or name)
            notFound.add(key);
            return Optional.empty();
        }

        /** Put the entity under both its ID and its name */
        public void put(T data, @Nullable Function<T, String> nameFunction)
        {
            valueMap.put(data.getObjectID(), data);
            if (nameFunction != null)
            {
                final var name = nameFunction.apply(data);
                // Null or blank names are not stored as keys.
                if (StringUtils.checkForValue(name))
                    valueMap.put(name, data);
            }
        }

        /** Put in only ID */
        public void put(T data)
        {
            put(data, null);
        }
    }

    protected <T extends BaseObject> EntityMap<T> getMap(Class<T> clazz)
    {
        // Each class key gets its own EntityMap created here, and the unchecked cast relies on
        // that pairing.
        final var map =  (EntityMap<T>) data.computeIfAbsent(clazz, t -> new EntityMap<>());
        return map;
    }

    public <T extends BaseObject>
    Optional<T> loadByID(
            String                     id,
            Class<T>                   clazz,
            Function<String, Optional<T>> loader,
            @Nullable Function<T, String> nameFunction)
    {
        // Strings not in ID format never reach the loader and are not recorded in notFound.
        if (!IdGenerator.isIDFormat(id)) return Optional.empty();
        return getMap(clazz).load(id, loader, nameFunction);
    }

    public <T extends BaseObject>
    Optional<T> loadByID(String id, ADBDao<T> loader)
    {
        // Plain DAOs have no name function, so entities are cached under their ID only.
        return loadByID(id, loader.getDataClass(), loader::loadByID, null);
    }

    public <T extends BaseObject>
    Optional<T> loadByID(String id, ANamedDBDao<T> loader)
    {
        // Named DAOs also cache under the name, so a later loadByName for that entity is served
        // from memory.
        return loadByID(id, loader.getDataClass(), loader::loadByID, loader::getName);
    }

    public <T extends BaseObject>
    Optional<T> loadByName(String name, ANamedDBDao<T> loader)
    {
        // Blank names return empty without touching the cache or the loader.
        if (!StringUtils.checkForValue(name)) return Optional.empty();
        return getMap(loader.getDataClass()).load(name, loader::loadByName, loader::getName);
    }

    public <T extends BaseObject>
    Optional<T> load(ILookup lookup, ANamedDBDao<T> loader)
    {
        // When a lookup has both an ID and a name, the ID wins and the name is ignored.
        if (lookup.id().isPresent())
            return loadByID(lookup.id().get(), loader);
        else if (lookup.name().isPresent())
            return loadByName(lookup.name().get(), loader);
        return Optional.empty();
    }

    public <T extends BaseObject>
    void put(T data, ANamedDBDao<T> loader)
    {
        getMap(loader.getDataClass()).put(data, loader::getName);
    }

    public <T extends BaseObject>
    void put(T data, ADBDao<T> loader)
    {
        put(data, loader.getDataClass());
    }

    public <T extends BaseObject>
    void put(T data, Class<T> clazz)
    {
        getMap(clazz).put(data);
    }
}
