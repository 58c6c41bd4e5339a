/*
 * Persists imported attributes through AttributeDB and announces them on the event bus.
 * Placeholders get a fresh attribute ID and are marked deleted at once, while update and insert
 * both leave the object flagged as loaded. The event hooks choose attribute or specification
 * events from the object's scope flags.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.eventbus.event.attribute.AttributeChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationCreatedByImportEvent;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.IAttributeSaver;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.google.inject.Inject;

import java.util.Optional;

public class AttributeDBSaver extends AbstractDBSaver<Attribute> implements IAttributeSaver {

    @Inject
    private AttributeDB db;

    @Override
    public Attribute insertPlaceholder(EntityReference ref, Optional<Attribute> sourceData) throws Exception {
        Attribute attribute = createEmpty(ref, sourceData);

        db.insert(
            ctx, ctx.getIdGenerator().getNextAttributeID(ctx.getSiteID()), attribute);

        db.markAsDeleted(ctx, attribute.getObjectID());

        return attribute;
    }

    @Override
    public Attribute update(Attribute newData, ImportData<Attribute> existing) throws Exception {
        newData.setLoaded(true);
        db.update(ctx, newData);

        return newData;
    }

    @Override
    public Attribute insert(Attribute data) throws Exception {
        db.insert(ctx, ctx.getIdGenerator().getNextAttributeID(ctx.getSiteID()), data);

        data.setLoaded(true);

        return data;
    }

    @Override
    public void onUpdate(Attribute data, Attribute existingData) {

        // Setting both the doc and project flags gives an attribute event; otherwise the task flag
        // gives a specification event, and anything else submits nothing. Example: doc=true,
        // project=false, task=true yields SpecificationChangedByImportEvent.
        boolean isAttribute = data.isDocAttribute() && data.isProjectAttribute();
        boolean isSpecification = !isAttribute && data.isTaskAttribute();

        if (isAttribute) {
            eventBus.submitEvent(new AttributeChangedByImportEvent(ctx, operator, comment, existingData, data));
        } else if (isSpecification) {
            eventBus.submitEvent(new SpecificationChangedByImportEvent(ctx, operator, comment, existingData, data));
        }
    }

    @Override
    public void onCreate(Attribute data) {
        // Same rule as onUpdate, so creation and change events agree on the kind of entity.
        boolean isAttribute = data.isDocAttribute() && data.isProjectAttribute();
        boolean isSpecification = !isAttribute && data.isTaskAttribute();

        if (isAttribute) {
            eventBus.submitEvent(new AttributeCreatedByImportEvent(ctx, operator, comment, data));
        } else if (isSpecification) {
            eventBus.submitEvent(new SpecificationCreatedByImportEvent(ctx, operator, comment, data));
        }
    }
}
