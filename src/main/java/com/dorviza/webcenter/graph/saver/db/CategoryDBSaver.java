/*
 * Writes imported categories, then syncs two linked sets: attribute membership through
 * AttributeCategoryDB and dashboard links through CategoryDashboardDBSaver. Attribute links are
 * passed as old and new ID lists, and on insert the old list is empty. When dashboard links
 * change, update and insert themselves submit a created or deleted event per link, while onCreate
 * and onUpdate submit the category-level events.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDashboardLinkCreatedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDashboardLinkDeletedEvent;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedCategory;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.ICategorySaver;
import com.dorviza.webcenter.src.root.AttributeCategoryDB;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.CategoryDashboard;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class CategoryDBSaver extends AbstractDBSaver<Category> implements ICategorySaver {

    @Inject
    private CategoryDB db;

    @Inject
    private AttributeCategoryDB attCatDB;

    @Inject
    private CategoryDashboardDBSaver categoryDashboardDBSaver;

    /**
     * The placeholder is inserted with a new category ID and marked deleted right away, to be
     * overwritten by a later update.
     */
    @Override
    public Category insertPlaceholder(EntityReference ref, Optional<Category> sourceData) throws Exception {
        Category category = createEmpty(ref, sourceData);
        db.insert(ctx, ctx.getIdGenerator().getNextCategoryID(ctx.getSiteID()), category);
        db.markAsDeleted(ctx, category.getObjectID());
        return category;
    }

    @Override
    public Category update(Category data, ImportData<Category> existing) throws Exception {
        db.update(ctx, data);

        // Attribute membership is compared by object ID only; the old list comes from the stored
        // category.
        List<String> oldAttributes =
                existing.getData().getAttributeList().stream().map(BaseObject::getObjectID).toList();
        List<String> newAttributes = data.getAttributeList().stream().map(BaseObject::getObjectID).toList();

        attCatDB.updateAttributeCategoryAttributeList(
                ctx, data.getObjectID(), oldAttributes, newAttributes, mapRestrictedAttributes(data));

        // Returns whether any link changed; only then is the dashboard diff below computed.
        boolean changed = categoryDashboardDBSaver.saveCategoryDashboards(data, existing.getData());

        if (changed) {
            // Stored links go into a set. Each new link that removes an equal entry is unchanged,
            // and whatever is left afterwards was dropped. Example: stored {A, B} and new {B, C}
            // give a created event for C and a deleted event for A. A category that is not
            // resolved contributes an empty list.
            Set<CategoryDashboard> existingSet = new HashSet<>(EntityTypes.category
                    .castResolved(existing.getData())
                    .map(ResolvedCategory::getDashboards)
                    .orElse(Collections.emptyList()));

            for (CategoryDashboard categoryDashboard : EntityTypes.category
                    .castResolved(data)
                    .map(ResolvedCategory::getDashboards)
                    .orElse(Collections.emptyList())) {
                // No equal stored link means this one is new; it is reported only if the name
                // lookup finds it.
                if (!existingSet.removeIf(existingDashboard -> existingDashboard.equals(categoryDashboard))) {
                    categoryDashboardDBSaver
                            .getWithNames(categoryDashboard)
                            .ifPresent(categoryDashboardWithNames -> eventBus.submitEvent(
                                    new AttributeCategoryDashboardLinkCreatedEvent(
                                            ctx, operator, categoryDashboardWithNames, comment)));
                }
            }

            for (CategoryDashboard categoryDashboard : existingSet) {
                // Dropped links are looked up by their ID rather than by the link object.
                categoryDashboardDBSaver
                        .getWithNames(categoryDashboard.getObjectID())
                        .ifPresent(categoryDashboardWithNames -> eventBus.submitEvent(
                                new AttributeCategoryDashboardLinkDeletedEvent(
                                        ctx, operator, categoryDashboardWithNames, comment)));
            }
        }

        return data;
    }

    @Override
    public Category insert(Category category) throws Exception {
        // Collected up front and written to AttributeCategoryDB at the end with an empty old list,
        // so every attribute counts as added.
        List<String> attributesToAdd =
                category.getAttributeList().stream().map(BaseObject::getObjectID).toList();

        String objectId = ctx.getIdGenerator().getNextCategoryID(ctx.getSiteID());

        db.insert(ctx, objectId, category);

        // Null stands for no stored category, so every dashboard link counts as new and each one
        // found by name gets a created event.
        boolean changed = categoryDashboardDBSaver.saveCategoryDashboards(category, null);

        if (changed) {
            for (CategoryDashboard categoryDashboard : EntityTypes.category
                    .castResolved(category)
                    .map(ResolvedCategory::getDashboards)
                    .orElse(Collections.emptyList())) {
                categoryDashboardDBSaver
                        .getWithNames(categoryDashboard)
                        .ifPresent(categoryDashboardWithNames -> eventBus.submitEvent(
                                new AttributeCategoryDashboardLinkCreatedEvent(
                                        ctx, operator, categoryDashboardWithNames, comment)));
            }
        }
        // Runs after db.insert and the dashboard save, and keys the links by the category's object
        // ID.
        attCatDB.updateAttributeCategoryAttributeList(
                ctx,
                category.getObjectID(),
                Collections.emptyList(),
                attributesToAdd,
                mapRestrictedAttributes(category));

        return category;
    }

    @Override
    public void onUpdate(Category data, Category existingData) {
        eventBus.submitEvent(new AttributeCategoryChangedByImportEvent(ctx, operator, comment, existingData, data));
    }

    @Override
    public void onCreate(Category data) {
        eventBus.submitEvent(new AttributeCategoryCreatedByImportEvent(ctx, operator, comment, data));
    }
}
