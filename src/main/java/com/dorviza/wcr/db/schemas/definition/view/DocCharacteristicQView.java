/*
 * Defines a view that joins each document-characteristic link to the characteristic it names,
 * keeps only rows where both are not deleted, and maps the picked columns onto the generated view
 * table.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocCharacteristicQView;
import com.dorviza.wcr.db.schemas.definition.table.QCharacteristicsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocCharacteristicsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DocCharacteristicQView extends QView {

    /**
     * Returns the generated view table whose fields receive the selected columns.
     */
    @Override
    public QDocCharacteristicQView getTable() {
        return QDocCharacteristicQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QDocCharacteristicQView q = getTable();
        QDocCharacteristicsTable docCharacteristics = new QDocCharacteristicsTable();
        QCharacteristicsTable characteristics = new QCharacteristicsTable();

        // chID is read from the link's charId, which the join makes equal to the characteristic's
        // id. chFullPathExt is the only computed column: it is built by applying add to charId
        // with fullPath rather than copied from one column.
        QList selection =
                list()
                        .add(docCharacteristics.id, q.dchrID)
                        .add(docCharacteristics.deleted, q.dchrDeleted)
                        .add(docCharacteristics.lastModified, q.dchrLastModified)
                        .add(docCharacteristics.docId, q.dchrDocID)
                        .add(docCharacteristics.charId, q.chID)
                        .add(characteristics.deleted, q.chDeleted)
                        .add(characteristics.lastModified, q.chLastModified)
                        .add(characteristics.charName, q.chName)
                        .add(characteristics.fullPath, q.chFullPath)
                        .add(docCharacteristics.charId.add(characteristics.fullPath), q.chFullPathExt)
                        .build();
        // The inner join and the WHERE drop any deleted link and any link whose characteristic is
        // missing or deleted, so each returned row is one live link with its live characteristic.
        return query()
                .select(selection)
                .from(docCharacteristics)
                .join(characteristics)
                .on(
                        docCharacteristics.charId.eq(characteristics.id)
                )
                .where(
                        docCharacteristics.deleted.isFalse()
                                .and(
                                        characteristics.deleted.isFalse()
                                )
                );
    }


    /**
     * Names the two tables getQuery reads; no view or procedure is used, so the other two lists
     * are empty.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.CHARACTERISTICS,
                TableSpecification.DOC_CHARACTERISTICS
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
