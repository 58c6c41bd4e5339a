/*
 * Builds a view of manager-to-location visibility rows, enriched with user names and, when a
 * location is set, that location's name and company. getQuery combines two select branches with
 * UNION ALL. One branch covers rows without a location and leaves locationname and companyID null;
 * the other covers rows joined to an existing location. Both branches take max(id) and group by
 * every other selected column, so visibility rows that agree on all of those collapse into one.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QManagersCompanyVisibilityQView;
import com.dorviza.wcr.db.schemas.definition.table.QLocationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QManagersCompanyVisibilityTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ManagersCompanyVisibilityQView extends QView {

    @Override
    public QManagersCompanyVisibilityQView getTable() {
        return QManagersCompanyVisibilityQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QManagersCompanyVisibilityQView qManagersCompanyVisibility = getTable();

        final QManagersCompanyVisibilityTable qManagersCompanyVisibilityTable = new QManagersCompanyVisibilityTable();

        final QUsersTable qUsers = new QUsersTable();

        // Both select lists must place the same view columns in the same order for the union to
        // line up. Here addNull fills locationname and companyID, because rows of this branch have
        // no location to read them from.
        QList managersCompanyVisibilitySelect = list().
            add(max(qManagersCompanyVisibilityTable.id), qManagersCompanyVisibility.id).
            add(qManagersCompanyVisibilityTable.deleted, qManagersCompanyVisibility.deleted).
            add(qManagersCompanyVisibilityTable.lastModified, qManagersCompanyVisibility.lastModified).
            add(qUsers.userName, qManagersCompanyVisibility.username).
            add(qUsers.lastName, qManagersCompanyVisibility.lastname).
            add(qUsers.firstName, qManagersCompanyVisibility.firstname).
            addNull(qManagersCompanyVisibility.locationname).
            addNull(qManagersCompanyVisibility.companyID).
            add(qManagersCompanyVisibilityTable.userID, qManagersCompanyVisibility.userID).
            add(qManagersCompanyVisibilityTable.locationID, qManagersCompanyVisibility.locationID).build();

        // Only rows with a non-deleted user and a null locationID pass; the visibility row's own
        // deleted flag is carried as a column, not filtered. Grouping by every non-aggregated
        // column makes max(id) pick one id per group. For example, two rows with ids 7 and 9 that
        // share user, null location, deleted and lastModified yield one row with id 9.
        WCRQuery<?> managersCompanyVisibilityQuery = query().
            select(managersCompanyVisibilitySelect).
            from(qManagersCompanyVisibilityTable).
                join(qUsers).
                on(qManagersCompanyVisibilityTable.userID.eq(qUsers.id)).
        where(qUsers.deleted.isFalse().
                and(qManagersCompanyVisibilityTable.locationID.isNull())).
            groupBy(
                qUsers.userName,
                qUsers.lastName,
                qUsers.firstName,
                qManagersCompanyVisibilityTable.userID,
                qManagersCompanyVisibilityTable.locationID,
                qManagersCompanyVisibilityTable.deleted,
                qManagersCompanyVisibilityTable.lastModified);


        final QUsersTable qLocationsUsers = new QUsersTable();

        final QLocationsTable qLocations = new QLocationsTable();

        QList locationsSelect = list().
            add(max(qManagersCompanyVisibilityTable.id), qManagersCompanyVisibility.id).
            add(qManagersCompanyVisibilityTable.deleted, qManagersCompanyVisibility.deleted).
            add(qManagersCompanyVisibilityTable.lastModified, qManagersCompanyVisibility.lastModified).
            add(qLocationsUsers.userName, qManagersCompanyVisibility.username).
            add(qLocationsUsers.lastName, qManagersCompanyVisibility.lastname).
            add(qLocationsUsers.firstName, qManagersCompanyVisibility.firstname).
            add(qLocations.locationName, qManagersCompanyVisibility.locationname).
            add(qLocations.companyID, qManagersCompanyVisibility.companyID).
            add(qManagersCompanyVisibilityTable.userID, qManagersCompanyVisibility.userID).
            add(qManagersCompanyVisibilityTable.locationID, qManagersCompanyVisibility.locationID).build();

        // Inner-joining locations on locationID drops rows with a null locationID, since equality
        // with null never holds, so this branch and the first never return the same visibility
        // row. Rows whose user or location is deleted are also left out.
        WCRQuery<?> locationsQuery = query().
            select(locationsSelect).
            from(qManagersCompanyVisibilityTable).
                join(qLocationsUsers).
                on(qManagersCompanyVisibilityTable.userID.eq(qLocationsUsers.id)).
                join(qLocations).
                on(qManagersCompanyVisibilityTable.locationID.eq(qLocations.id)).
        where(qLocationsUsers.deleted.isFalse().
                and(qLocations.deleted.isFalse())).
            groupBy(
                qLocationsUsers.userName,
                qLocationsUsers.lastName,
                qLocationsUsers.firstName,
                qLocations.locationName,
                qLocations.companyID,
                qManagersCompanyVisibilityTable.userID,
                qManagersCompanyVisibilityTable.locationID,
                qManagersCompanyVisibilityTable.deleted,
                qManagersCompanyVisibilityTable.lastModified);


        // UNION ALL appends the second branch without removing duplicates; because the branches
        // split on null versus non-null locationID, none arise between them.
        return managersCompanyVisibilityQuery.unionAll(locationsQuery);
    }

    /**
     * Lists the three tables read by the two branches; the view reads no other view or procedure.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
            TableSpecification.LOCATIONS,
            TableSpecification.MANAGERS_COMPANY_VISIBILITY,
            TableSpecification.USERS);
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
