/*
 * Defines a view listing homepage section role assignments that are not flagged deleted, together
 * with the name of the role group each one points to. Role rows and groups are both filtered on
 * their deleted flags.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QHomepageSectionRolesQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QHomepageSectionRolesTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class HomepageSectionRolesQView extends QView {

    @Override
    public QHomepageSectionRolesQView getTable() {
        return QHomepageSectionRolesQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QHomepageSectionRolesQView q = getTable();
        final QHomepageSectionRolesTable homepageSectionRoles = new QHomepageSectionRolesTable();
        final QGroupsTable groups = new QGroupsTable();
        // roleGroupID is taken from the assignment row and mapped to gID. Under the inner join
        // below it always equals groups.id, so either column would give the same value.
        final QList selection = list()
                .add(homepageSectionRoles.id, q.hpsrID)
                .add(homepageSectionRoles.hPSectionID, q.hpsID)
                .add(homepageSectionRoles.roleGroupID, q.gID)
                .add(groups.groupName, q.gGroupName)
                .build();
        // The inner join drops assignments whose roleGroupID matches no group. The WHERE then
        // removes a row if either the assignment or its group is flagged deleted.
        return query()
                .select(selection)
                .from(homepageSectionRoles)
                .join(groups).on(homepageSectionRoles.roleGroupID.eq(groups.id))
                .where(homepageSectionRoles.deleted.isFalse().and(groups.deleted.isFalse()));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.HOMEPAGE_SECTION_ROLES,
                TableSpecification.GROUPS
        );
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
