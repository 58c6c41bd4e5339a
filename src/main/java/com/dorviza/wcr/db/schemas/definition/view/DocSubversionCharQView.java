/*
 * Defines a database view that lists each document subversion characteristic link together with
 * the characteristic it points to. getTable names the generated view path whose columns the query
 * fills, and getQuery builds the select. The three dependency methods report what that select
 * reads: two tables, no views and no procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocSubversionCharQView;
import com.dorviza.wcr.db.schemas.definition.table.QCharacteristicsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocSubversionCharTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DocSubversionCharQView extends QView {

    @Override
    public QDocSubversionCharQView getTable() {
        return QDocSubversionCharQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {

        QDocSubversionCharQView q = getTable();
        QDocSubversionCharTable docSubversionChar = new QDocSubversionCharTable();
        QCharacteristicsTable characteristics = new QCharacteristicsTable();

        // Each add pairs a source expression with a column of q. Every column except chFullPathExt
        // copies a table column unchanged; chFullPathExt is computed by applying add to charId
        // with fullPath as the operand.
        QList selection = list()
                .add(docSubversionChar.id, q.dsvchrID)
                .add(docSubversionChar.deleted, q.dsvchrDeleted)
                .add(docSubversionChar.lastModified, q.dsvchrLastModified)
                .add(docSubversionChar.versionId, q.dsvchrVersionID)
                .add(docSubversionChar.charId, q.dsvchrCharID)
                .add(docSubversionChar.ownerId, q.dsvchrOwnerID)
                .add(characteristics.id, q.chID)
                .add(characteristics.deleted, q.chDeleted)
                .add(characteristics.lastModified, q.chLastModified)
                .add(characteristics.charName, q.chName)
                .add(characteristics.fullPath, q.chFullPath)
                .add(docSubversionChar.charId.add(characteristics.fullPath), q.chFullPathExt)
                .build();
        // The inner join drops any link whose charId has no characteristics row. Both deleted
        // flags must be false, so dsvchrDeleted and chDeleted only ever hold false in the view's
        // rows.
        return query()
                .select(selection)
                .from(docSubversionChar)
                .join(characteristics).on(docSubversionChar.charId.eq(characteristics.id))
                .where(docSubversionChar.deleted.isFalse().and(characteristics.deleted.isFalse()));

    }

    /**
     * Names the two tables that the from and join clauses read.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
            TableSpecification.DOC_SUBVERSION_CHAR,
            TableSpecification.CHARACTERISTICS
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
