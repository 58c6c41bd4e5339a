/*
 * Defines a two-column view that links each document version to the chili setup named by its
 * CHILI_SETUP attribute. getQuery reads the version's attribute rows and keeps those whose
 * attribute is named CHILI_SETUP, then matches the attribute value against setup names. The
 * dependency methods list the three tables involved.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QChiliSetupForDocVersionView;
import com.dorviza.wcr.db.schemas.definition.table.QAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QChiliSetupTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocAttributesTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ChiliSetupForDocVersionView  extends QView {

    @Override
    public QChiliSetupForDocVersionView getTable() {
        return QChiliSetupForDocVersionView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QChiliSetupForDocVersionView q = getTable();
        QChiliSetupTable chiliSetup = new QChiliSetupTable();
        QDocAttributesTable docAttributes = new QDocAttributesTable();

        // Only the setup id and the version id are exposed; the attribute value itself is not
        // selected.
        final QList selection = list()
                .add(chiliSetup.id, q.setupID)
                .add(docAttributes.versionId, q.docversionID)
                .build();

        QAttributesTable attributes = new QAttributesTable();

        // All joins are inner joins, and the deleted tests sit in their on clauses, which filters
        // the same way a where clause would. The setup is matched by name: a version whose value
        // is "X" gets a row only if a live setup is named "X", and two live setups sharing that
        // name give two rows.
        return query()
                .select(selection)
                .from(docAttributes)
                .join(attributes).on(
                        attributes.id.eq(docAttributes.attrId)
                                .and(attributes.deleted.isFalse())
                                .and(docAttributes.deleted.isFalse())
                                .and(attributes.attributeName.eq("CHILI_SETUP"))
                )
                .join(chiliSetup).on(
                        docAttributes.attrValue.eq(chiliSetup.name)
                                .and(chiliSetup.deleted.isFalse())
                );
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.DOC_ATTRIBUTES, TableSpecification.CHILI_SETUP, TableSpecification.ATTRIBUTES);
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
