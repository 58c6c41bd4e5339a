/*
 * Database-backed hooks for CategoryDashboardSaver, sending inserts, removals and updates of
 * category-dashboard links to CategoryDashboardDB. A link whose object ID is not in database ID
 * format is matched instead by category ID, dashboard ID and type name. The getWithNames helpers
 * return the first named row found.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.dal.dashboard.CategoryDashboardDB;
import com.dorviza.webcenter.graph.saver.impl.CategoryDashboardSaver;
import com.dorviza.webcenter.src.root.CategoryDashboard;
import com.dorviza.webcenter.src.root.CategoryDashboardWithNames;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.inject.Inject;

import java.util.Optional;

public class CategoryDashboardDBSaver extends CategoryDashboardSaver {

    @Inject
    private CategoryDashboardDB categoryDashboardDB;

    @Override
    public void onInsert(CategoryDashboard data) throws Exception {
        categoryDashboardDB.insert(data);
    }

    @Override
    public void onRemove(CategoryDashboard existing) throws Exception {
        // A stored ID is used directly; otherwise the lookup by fields finds the row, and if none
        // matches nothing is deleted.
        if (IdGenerator.isIDFormat(existing.getObjectID()))
            categoryDashboardDB.markAsDeleted(existing);
        else {
            categoryDashboardDB
                    .getByFields(existing.getCategoryID(), existing.getDashboardID(), existing.getType().name())
                    .ifPresent(existingLink -> categoryDashboardDB.markAsDeleted(existingLink));
        }
    }

    @Override
    public void onUpdate(CategoryDashboard source, CategoryDashboard existing) throws Exception {
        if (IdGenerator.isIDFormat(existing.getObjectID())) {
            // The incoming link takes the stored row's ID, so the update writes over that row
            // instead of adding one.
            source.setObjectID(existing.getObjectID());
            categoryDashboardDB.update(source);
        } else {
            categoryDashboardDB
                    .getByFields(existing.getCategoryID(), existing.getDashboardID(), existing.getType().name())
                    .ifPresent(existingLink -> {
                        source.setObjectID(existingLink.getObjectID());
                        categoryDashboardDB.update(source);
                    });
        }
    }

    public Optional<CategoryDashboardWithNames> getWithNames(CategoryDashboard categoryDashboard) {
        // Empty when no row matches; extra matches are ignored.
        return categoryDashboardDB.getWithNames(categoryDashboard).stream().findFirst();
    }

    public Optional<CategoryDashboardWithNames> getWithNames(String id) {
        return categoryDashboardDB.getWithNamesById(id, true).stream().findFirst();
    }
}
