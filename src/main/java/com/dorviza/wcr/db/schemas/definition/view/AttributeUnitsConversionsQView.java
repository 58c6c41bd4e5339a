/*
 * Defines a view that pairs each attribute unit with a conversion row, looked up once through
 * impId and once through metId. Two left-joined SELECTs with identical column order are combined
 * with union. Each unit is therefore looked up once per branch. A branch whose id finds no
 * conversion still yields the unit, with null conversion columns.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QAttributeUnitsConversionsQView;
import com.dorviza.wcr.db.schemas.definition.table.QAttribUnitsTable;
import com.dorviza.wcr.db.schemas.definition.table.QConversionsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

public class AttributeUnitsConversionsQView extends QView {
    @Override
    public QAttributeUnitsConversionsQView getTable() {
        return QAttributeUnitsConversionsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        // q supplies the target columns; attribUnits is shared by both branches, while each branch
        // joins its own conversions instance.
        final QAttributeUnitsConversionsQView q = getTable();
        QAttribUnitsTable attribUnits = new QAttribUnitsTable();
        QConversionsTable conversions = new QConversionsTable();

        // First branch: the unit's impId is compared with conversions.id. Being a left join, a
        // unit whose impId is null or matches no conversion still yields a row. For example, a
        // unit with impId 7 and no conversion with id 7 gives the unit's seven columns plus six
        // null conv columns.
        final var firstSelection =
                query()
                        .select(
                                list()
                                        .add(attribUnits.id, q.auID)
                                        .add(attribUnits.deleted, q.auDeleted)
                                        .add(attribUnits.lastModified, q.auLastModified)
                                        .add(attribUnits.attribUnitName, q.auName)
                                        .add(attribUnits.impId, q.auImpID)
                                        .add(attribUnits.metId, q.auMetID)
                                        .add(attribUnits.type, q.auType)

                                        .add(conversions.id, q.convID)
                                        .add(conversions.deleted, q.convDeleted)
                                        .add(conversions.lastModified, q.convLastModified)
                                        .add(conversions.fromTag, q.convFromTag)
                                        .add(conversions.toTag, q.convToTag)
                                        .add(conversions.factor, q.convFactor)
                                        .build()
                        )
                        .from(attribUnits)
                        .leftJoin(conversions)
                        .on(attribUnits.impId.eq(conversions.id));

        // A separate instance so the second branch's join does not reuse the first branch's
        // conversions reference.
        QConversionsTable conversionsSecond = new QConversionsTable();

        // Same columns in the same order as firstSelection, as the union requires; only the join
        // column changes to metId.
        final var secondSelection =
                query()
                        .select(
                                list()
                                        .add(attribUnits.id, q.auID)
                                        .add(attribUnits.deleted, q.auDeleted)
                                        .add(attribUnits.lastModified, q.auLastModified)
                                        .add(attribUnits.attribUnitName, q.auName)
                                        .add(attribUnits.impId, q.auImpID)
                                        .add(attribUnits.metId, q.auMetID)
                                        .add(attribUnits.type, q.auType)

                                        .add(conversionsSecond.id, q.convID)
                                        .add(conversionsSecond.deleted, q.convDeleted)
                                        .add(conversionsSecond.lastModified, q.convLastModified)
                                        .add(conversionsSecond.fromTag, q.convFromTag)
                                        .add(conversionsSecond.toTag, q.convToTag)
                                        .add(conversionsSecond.factor, q.convFactor)
                                        .build()
                        )
                        .from(attribUnits)
                        .leftJoin(conversionsSecond)
                        .on(attribUnits.metId.eq(conversionsSecond.id));

        // Rows from both lookups are combined into the view; which lookup produced a row shows
        // only through whether convID matches auImpID or auMetID.
        return firstSelection.union(secondSelection);
    }

    /**
     * Lists the two tables joined in getQuery.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.ATTRIBUTE_UNITS,
                TableSpecification.CONVERSIONS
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
