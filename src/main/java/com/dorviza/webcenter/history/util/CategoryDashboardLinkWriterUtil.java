/*
 * Writes history text for links between an attribute category and a dashboard, seen from either
 * end. The writeCategorySide flag picks which end heads the record (the primary side) and which
 * one is named in the dash-prefixed detail line (the secondary side). Single-link methods write a
 * header through appendBase and then one or more detail lines. addBatchChanges writes one category
 * header and a line per change. Each method appends to the caller's HistoryStringBuilder, and one
 * shared instance is returned by get().
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDashboardLinksBatchSavedEvent;
import com.dorviza.webcenter.graph.data.CategoryDashboardType;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.CategoryDashboardWithNames;

import java.util.List;

public class CategoryDashboardLinkWriterUtil {
    private static final CategoryDashboardLinkWriterUtil instance = new CategoryDashboardLinkWriterUtil();
    public static CategoryDashboardLinkWriterUtil get() { return instance; }

    protected CategoryDashboardLinkWriterUtil() {
    }

    /**
     * A creation is recorded as a change to the primary side. Example with writeCategorySide true,
     * category Finance and dashboard Costs: Attribute Category "Finance" was changed: followed by
     * a line The <type name> Dashboard link to "Costs" was created.
     */
    public void addCreated(HistoryStringBuilder hsb, CategoryDashboardWithNames created, boolean writeCategorySide, boolean isImport) {
       appendBase(hsb, created, writeCategorySide, true, isImport);
       appendSimpleActionStatement(hsb, created, writeCategorySide, "created");
    }

    public void addCreated(HistoryStringBuilder hsb, CategoryDashboardWithNames created, boolean writeCategorySide) {
        // default dont import
        addCreated(hsb, created, writeCategorySide, false);
    }

    /**
     * The primary and secondary helpers mirror each other, so for either value of the flag the
     * header and the detail line name opposite ends of the link.
     */
    private static String getPrimaryTitle(boolean linkIsFromCategorySide) {
        return linkIsFromCategorySide ? "Attribute Category" : "Dashboard";
    }

    private static String getPrimaryName(CategoryDashboardWithNames element, boolean linkIsFromCategorySide) {
        return linkIsFromCategorySide ? element.getCategoryName() : element.getDashboardName();
    }

    private static String getSecondaryTitle(boolean linkIsFromCategorySide) {
        return linkIsFromCategorySide ? "Dashboard" : "Attribute Category";
    }

    private static String getSecondaryName(CategoryDashboardWithNames element, boolean linkIsFromCategorySide) {
        return linkIsFromCategorySide ? element.getDashboardName() : element.getCategoryName();
    }

    /**
     * Both the secondary name and the type name come from the given element, so callers pass the
     * new value for creations and changes and the old value for deletions.
     */
    private static void appendSimpleActionStatement(HistoryStringBuilder hsb, CategoryDashboardWithNames created, boolean writeCategorySide, String action) {
        String title = getSecondaryTitle(writeCategorySide);
        String elementName = getSecondaryName(created, writeCategorySide);
        hsb
                .addNewLineWithDash()
                .append("The %s %s link to \"%s\" was %s".formatted(created.getType().getHumanReadableName(), title, elementName, action));
    }

    /**
     * Secondary names come from both values, while the type name comes from the updated one.
     */
    private static void appendChangedStatement(HistoryStringBuilder hsb, CategoryDashboardWithNames original, CategoryDashboardWithNames updated, boolean writeCategorySide) {
        String title = getSecondaryTitle(writeCategorySide);
        String elementName = getSecondaryName(original, writeCategorySide);
        String updatedElementName = getSecondaryName(updated, writeCategorySide);
        hsb
                .addNewLineWithDash()
                .append("The %s %s link was changed from \"%s\" to \"%s\"".formatted(updated.getType().getHumanReadableName(), title, elementName, updatedElementName));
    }

    /**
     * anyChanges false gives saved without making changes, with no colon; true gives changed
     * followed by a colon. isImport inserts on import before the colon, for example: Dashboard
     * "Costs" was changed on import:
     */
    private void appendBase(HistoryStringBuilder hsb, CategoryDashboardWithNames created, boolean writeCategorySide, boolean anyChanges, boolean isImport) {
        String name = getPrimaryTitle(writeCategorySide);
        String elementName = getPrimaryName(created, writeCategorySide);
        String actionBase = anyChanges ? "changed" : "saved without making changes";
        String action = isImport ? actionBase + " on import" : actionBase;
        if (anyChanges) {
            action += ":";
        }
        hsb.append("%s \"%s\" was %s".formatted(name, elementName, action));
    }

    public void addDeleted(HistoryStringBuilder hsb, CategoryDashboardWithNames deleted, boolean writeCategorySide) {
        // default = dont import
        addDeleted(hsb, deleted, writeCategorySide, false);
    }
    /**
     * Like a creation, a deletion is headed as a change, and the detail line carries the deleted
     * link's names.
     */
    public void addDeleted(HistoryStringBuilder hsb, CategoryDashboardWithNames deleted, boolean writeCategorySide, boolean isImport) {
        // always write the base string as changed
        appendBase(hsb, deleted, writeCategorySide, true, isImport);
        appendSimpleActionStatement(hsb, deleted, writeCategorySide, "deleted");
    }

    public void addChanged(HistoryStringBuilder hsb, CategoryDashboardWithNames oldValue, CategoryDashboardWithNames newValue, boolean writeCategorySide) {
        // default = dont import
        addChanged(hsb, oldValue, newValue, writeCategorySide, false);
    }

    /**
     * The primary side's ID must not change; a change there throws IllegalStateException before
     * anything is written. With no difference in type or IDs, only the header is written. A
     * changed secondary ID gives a from/to line, and otherwise a plain changed line is written; a
     * type change adds one more line.
     */
    public void addChanged(HistoryStringBuilder hsb, CategoryDashboardWithNames oldValue, CategoryDashboardWithNames newValue, boolean writeCategorySide, boolean isImport) {
        // check what was changed in the base object
        boolean typeChanges = !newValue.getType().equals(oldValue.getType());
        boolean dashboardChanges = !StringUtils.valueEquals(newValue.getDashboardID(), oldValue.getDashboardID());
        boolean categoryChanges = !StringUtils.valueEquals(newValue.getCategoryID(), oldValue.getCategoryID());
        boolean anyChanges = typeChanges || dashboardChanges || categoryChanges;

        if (writeCategorySide && categoryChanges) {
            throw new IllegalStateException("The category is not supposed to change for a category-owned link");
        }
        if (!writeCategorySide && dashboardChanges) {
            throw new IllegalStateException("The dashboard is not supposed to change for a dashboard-owned link");
        }

        if (!anyChanges) {
            appendBase(hsb, newValue, writeCategorySide, false, isImport);
        } else {
            // Primary label
            appendBase(hsb, newValue, writeCategorySide, true, isImport);
            // Here only the type differs, because a primary ID change has already thrown and the
            // secondary ID is unchanged.
            if (!dashboardChanges && !categoryChanges) {
                // Write a statement which says that the same link was changed
                appendSimpleActionStatement(hsb, newValue, writeCategorySide, "changed");
            } else {
                appendChangedStatement(hsb, oldValue, newValue, writeCategorySide);
            }
            // Changes of Type
            if (typeChanges) {
                handleTypeChanged(hsb, oldValue, newValue);
            }
        }
    }

    /**
     * Appends one field-change line for Type, built by HistoryUtil from the human-readable names
     * of the old and new types.
     */
    private void handleTypeChanged(HistoryStringBuilder hsb, CategoryDashboardWithNames oldValue, CategoryDashboardWithNames newValue) {
        CategoryDashboardType oldType = oldValue.getType();
        CategoryDashboardType newType = newValue.getType();


        hsb
                .addNewLineWithDash()
                .append(HistoryUtil.getGenericFieldChangeString("Type", oldType.getHumanReadableName(), newType.getHumanReadableName(), false));

    }

    /**
     * Always written from the category side under one header, with one line per change in list
     * order; an empty list leaves only the header. Updated entries compare only dashboard IDs, so
     * a type change among them shows as a plain changed line with no type line.
     */
    public void addBatchChanges(HistoryStringBuilder hsb, String categoryName, List<AttributeCategoryDashboardLinksBatchSavedEvent.DashboardLinkChange> changes) {
        hsb.append("Attribute Category \"%s\" was changed:".formatted(categoryName));

        for (AttributeCategoryDashboardLinksBatchSavedEvent.DashboardLinkChange change: changes) {
            // This pattern switch has no default, so it compiles only while its three cases cover
            // every DashboardLinkChange; a new kind of change needs its own case.
            switch (change) {
                case AttributeCategoryDashboardLinksBatchSavedEvent.DashboardLinkChange.Created created -> {
                    appendSimpleActionStatement(hsb, created.newValue(), true, "created");
                }

                case AttributeCategoryDashboardLinksBatchSavedEvent.DashboardLinkChange.Deleted deleted -> {
                    appendSimpleActionStatement(hsb, deleted.oldValue(), true, "deleted");
                }

                case AttributeCategoryDashboardLinksBatchSavedEvent.DashboardLinkChange.Updated updated -> {

                    // check what was changed in the base object
                    boolean dashboardChanges = !StringUtils.valueEquals(updated.newValue().getDashboardID(), updated.oldValue().getDashboardID());

                    if (dashboardChanges) {
                        appendChangedStatement(hsb, updated.oldValue(), updated.newValue(), true);
                    } else {

                        appendSimpleActionStatement(hsb, updated.newValue(), true, "changed");
                    }

                }
            }
        }

    }


}
