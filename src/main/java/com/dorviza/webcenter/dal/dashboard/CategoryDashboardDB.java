/*
 * Reads typed links between categories and dashboards from the category-dashboard table. Plain
 * lookups select through the base mapping definition. The "with names" lookups start from
 * constructBaseQueryForExpandedWithNames, which inner-joins the dashboard and category tables so
 * the extended definition can also fill in the dashboard and category names. Every query except
 * getWithNamesById filters out rows flagged as deleted in SQL; getWithNamesById loads by id and
 * drops a deleted result afterwards unless the caller allows it.
 */
package com.dorviza.webcenter.dal.dashboard;

import com.dorviza.webcenter.config.WCRQueryFactory;
import com.dorviza.webcenter.config.WCRSelectClause;
import com.dorviza.webcenter.core.ABaseObjectDB;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.generated.QCategoriesTable;
import com.dorviza.webcenter.generated.QCategoryDashboardsTable;
import com.dorviza.webcenter.generated.QDashboardsTable;
import com.dorviza.webcenter.graph.data.CategoryDashboardType;
import com.dorviza.webcenter.src.root.CategoryDashboard;
import com.dorviza.webcenter.src.root.CategoryDashboardWithNames;

import java.util.Collection;
import java.util.Optional;

public class CategoryDashboardDB extends ABaseObjectDB<CategoryDashboard, QCategoryDashboardsTable> {

    private static final QCategoryDashboardsTable categoryDashboard = QCategoryDashboardsTable.TABLE;
    private static final QDashboardsTable dashboard = QDashboardsTable.TABLE;
    private static final QCategoriesTable category = QCategoriesTable.TABLE;

    /**
     * Base mapping for a link: category id, dashboard id and type, with the type converted through
     * the CategoryDashboardType enum class.
     */
    private static final MappingDefinition<CategoryDashboard> tableDefinition = MappingDefinition.builder(CategoryDashboard.class, categoryDashboard)
            .add(categoryDashboard.categoryID.link(CategoryDashboard::getCategoryID, CategoryDashboard::setCategoryID))
            .add(categoryDashboard.dashboardID.link(CategoryDashboard::getDashboardID, CategoryDashboard::setDashboardID))
            .add(categoryDashboard.type.link(CategoryDashboardType.class, CategoryDashboard::getType, CategoryDashboard::setType))
            .build();

    /**
     * Adds columns from the dashboard and category tables, so this definition only works in
     * queries that join those tables, which constructBaseQueryForExpandedWithNames provides.
     */
    private static final MappingDefinition<CategoryDashboardWithNames> tableExpandedWithNamesDefinition = tableDefinition.extend(CategoryDashboardWithNames.class)
            .add(dashboard.name.link(CategoryDashboardWithNames::getDashboardName, CategoryDashboardWithNames::setDashboardName))
            .add(category.categoryName.link(CategoryDashboardWithNames::getCategoryName, CategoryDashboardWithNames::setCategoryName))
            .build();

    protected CategoryDashboardDB() {
        super(categoryDashboard);
    }

    @Override
    protected MappingDefinition<CategoryDashboard> tableDefinition() {
        return tableDefinition;
    }

    @Override
    protected String getIndexName() {
        return "LastCategoryDashboardsIndex";
    }

    /**
     * The local variable shadows the static table field, so the table is referenced as
     * CategoryDashboardDB.categoryDashboard. The deleted flag is checked in memory, so the same
     * query serves both cases: a deleted row gives an empty result when allowDeleted is false and
     * is returned when it is true.
     */
    public Optional<CategoryDashboardWithNames> getWithNamesById(String id, boolean allowDeleted) {
        Optional<CategoryDashboardWithNames> categoryDashboard = wcrQuery.selectOne(query -> constructBaseQueryForExpandedWithNames(query)
                .where(CategoryDashboardDB.categoryDashboard.id.eq(id))
        );
        return categoryDashboard.filter(c -> allowDeleted || !c.isDeleted());
    }

    /**
     * Defaults to hiding deleted links.
     */
    public Optional<CategoryDashboardWithNames> getWithNamesById(String id) {
        return getWithNamesById(id, false);
    }

    public Collection<CategoryDashboardWithNames> getByCategoryId(String categoryId) {
        return wcrQuery.select(query -> constructBaseQueryForExpandedWithNames(query)
                .where(CategoryDashboardDB.categoryDashboard.categoryID.eq(categoryId).and(CategoryDashboardDB.categoryDashboard.deleted.isFalse()))
        );
    }

    // Joins dashboards and categories so that their names can be mapped alongside the link
    private WCRSelectClause<CategoryDashboardWithNames> constructBaseQueryForExpandedWithNames(WCRQueryFactory query) {
        // Because the joins are inner, a link whose dashboard or category row has no match is left
        // out of every "with names" result.
        return query.select(tableExpandedWithNamesDefinition)
                .from(categoryDashboard)
                .innerJoin(dashboard)
                .on(dashboard.id.eq(categoryDashboard.dashboardID))
                .innerJoin(category)
                .on(category.id.eq(categoryDashboard.categoryID));
    }

    /**
     * Same shape as getByCategoryId, keyed on the dashboard side of the link instead.
     */
    public Collection<CategoryDashboardWithNames> getByDashboardId(String dashboardId) {
        return wcrQuery.select(query -> constructBaseQueryForExpandedWithNames(query)
                .where(categoryDashboard.dashboardID.eq(dashboardId).and(categoryDashboard.deleted.isFalse()))
        );
    }

    /**
     * The enum is compared through toString(), so the stored type text must match that form.
     */
    public Optional<CategoryDashboard> getByDashboardIdAndType(String dashboardId, CategoryDashboardType type) {
        return wcrQuery.selectOne(query -> query.select(tableDefinition())
                .from(categoryDashboard)
                .where(categoryDashboard.dashboardID.eq(dashboardId)
                        .and(categoryDashboard.deleted.isFalse())
                        .and(categoryDashboard.type.eq(type.toString()))
                )
        );
    }

    /**
     * Unlike the typed lookups, type is used as given, so the caller must pass the same text that
     * CategoryDashboardType.toString() would produce for the stored rows.
     */
    public Optional<CategoryDashboard> getByFields(String categoryId, String dashboardId, String type) {
        return wcrQuery.selectOne(query -> query.select(tableDefinition())
                .from(categoryDashboard)
                .where(categoryDashboard.categoryID.eq(categoryId)
                        .and(categoryDashboard.dashboardID.eq(dashboardId)
                                .and(categoryDashboard.type.eq(type)
                                        .and(categoryDashboard.deleted.isFalse())
                                )
                        )
                )
        );
    }

    /**
     * type must be non-null, since toString() is called on it while the filter is built.
     */
    public Optional<CategoryDashboardWithNames> getByCategoryIdAndType(String categoryId, CategoryDashboardType type) {
        return wcrQuery.selectOne(query -> constructBaseQueryForExpandedWithNames(query)
                .where(categoryDashboard.categoryID.eq(categoryId)
                        .and(categoryDashboard.type.eq(type.toString())
                                .and(categoryDashboard.deleted.isFalse())
                        )
                )
        );
    }

    /**
     * Only the category id, dashboard id and type of the given link are used; its own id and
     * deleted flag are ignored, and getType() must be non-null. The parameter shadows the static
     * table field, hence the qualified table references. The values are read into locals before
     * the lambda so the query captures plain strings.
     */
    public Collection<CategoryDashboardWithNames> getWithNames(CategoryDashboard categoryDashboard) {
        String categoryId = categoryDashboard.getCategoryID();
        String dashboardId = categoryDashboard.getDashboardID();
        String type = categoryDashboard.getType().toString();

        return wcrQuery.select(query -> constructBaseQueryForExpandedWithNames(query).where(CategoryDashboardDB.categoryDashboard.categoryID.eq(categoryId)
                .and(CategoryDashboardDB.categoryDashboard.dashboardID.eq(dashboardId)
                        .and(CategoryDashboardDB.categoryDashboard.type.eq(type)
                                .and(CategoryDashboardDB.categoryDashboard.deleted.isFalse())
                        )
                )
        ));
    }
}
