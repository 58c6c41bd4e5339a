/*
 * Persists imported icons, also for placeholders, through the icon store. Placeholders are
 * persisted and then marked as deleted.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.IIconSaver;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.root.IconDB;
import com.google.inject.Inject;

import java.util.Optional;

public class IconDBSaver extends AbstractDBSaver<Icon> implements IIconSaver {

    @Inject
    private IconDB db;

    @Override
    public Icon update(Icon data, ImportData<Icon> existing) throws Exception {
        data.setLoaded(true); //Force lazy load to be off
        // The persisted result is returned rather than the input object.
        return db.persist(ctx, data);
    }

    @Override
    public Icon insert(Icon data) throws Exception {
        // Here the loaded flag is set on the returned object, after persisting, unlike in update.
        Icon inserted = db.persist(ctx, data);
        inserted.setLoaded(true); //Force lazy load to be off
        return inserted;
    }

    @Override
    public Icon insertPlaceholder(EntityReference ref, Optional<Icon> sourceData) throws Exception {
        // With no source data an empty Icon is persisted so the placeholder still gets an ID
        // before being marked as deleted.
        Icon icon = db.persist(ctx, sourceData.orElse(new Icon()));
        db.markAsDeleted(ctx, icon.getObjectID());
        return icon;
    }
}
