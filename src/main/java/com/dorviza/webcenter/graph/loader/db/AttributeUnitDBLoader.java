package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.enums.AttributeUnits;
import com.dorviza.webcenter.graph.loader.IAttributeUnitLoader;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.AttributeUnitDB;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Optional;

/**
 * Loader for attribute units
 */
public class AttributeUnitDBLoader extends AbstractDBLoader<AttributeUnit> implements IAttributeUnitLoader {
    
    /**
     * Database accessor object
     */
    @Inject
    private AttributeUnitDB db;

    @Override
    protected AttributeUnit loadById(String id) throws SQLException {
        AttributeUnit data = new AttributeUnit();
        db.load(ctx, id, data);
        return data;
    }

    @Override
    protected AttributeUnit loadByKey(String key) throws SQLException {
        //attribute units are 1<->1 with an instance in the AttributeUnits enum
        //if a full ID is provided we can always load it from the database, if not
        //we do the lookup in the enum for this type of unit
        if(IdGenerator.isIDFormat(key)) {
            // A key already in ID format is treated as an ID and goes straight to the database.
            return loadById(key);
        } else {
            // Otherwise the key is taken as a unit name and mapped through the AttributeUnits enum
            // to that unit's ID.
            Optional<AttributeUnits> unit = AttributeUnits.getByUnitName(key);
            if(unit.isPresent()) {
                return loadById(unit.get().getId());
            }
        }
        // A name with no enum entry returns null (not found) without touching the database.
        return null;
    }
    
}
