/*
 * Defines a view of the task type specification map, where each row links a task type to an
 * attribute with a required flag and a display order, joined to that attribute's full definition.
 * getQuery keeps only rows where neither the mapping nor the attribute is deleted and where the
 * attribute's type passes a bit test. tableDependencies names the two tables read.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QWCTaskTypeSpecificationsQView;
import com.dorviza.wcr.db.schemas.definition.table.QAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeSpecificationMapTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class WCTaskTypeSpecificationsQView extends QView {

    @Override
    public QWCTaskTypeSpecificationsQView getTable() {
        return QWCTaskTypeSpecificationsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QWCTaskTypeSpecificationsQView q = getTable();

        final QWCTaskTypeSpecificationMapTable wCTaskTypeSpecificationMap = new QWCTaskTypeSpecificationMapTable();
        final QAttributesTable attributes = new QAttributesTable();

        // Map columns carry the wctta prefix and attribute columns the attr prefix. Because the
        // join is on attrID = attributes.id, wcttaAttrID and attrID hold the same value in every
        // row.
        final QList selection =
                list()
                .add(wCTaskTypeSpecificationMap.id, q.wcttaID)
                .add(wCTaskTypeSpecificationMap.deleted, q.wcttaDeleted)
                .add(wCTaskTypeSpecificationMap.lastModified, q.wcttaLastModified)
                .add(wCTaskTypeSpecificationMap.taskTypeID, q.wcttaTaskTypeID)
                .add(wCTaskTypeSpecificationMap.attrID, q.wcttaAttrID)
                .add(wCTaskTypeSpecificationMap.isRequired, q.wcttaIsRequired)
                .add(wCTaskTypeSpecificationMap.displayOrder, q.wcttaDisplayOrder)

                .add(attributes.id, q.attrID)
                .add(attributes.deleted, q.attrDeleted)
                .add(attributes.lastModified, q.attrLastModified)
                .add(attributes.attributeName, q.attrAttributeName)
                .add(attributes.description, q.attrDescription)
                .add(attributes.unitTypeId, q.attrUnitTypeID)
                .add(attributes.rSetId, q.attrRSetID)
                .add(attributes.attrType, q.attrType)
                .add(attributes.defExp, q.attrDefExp)
                .add(attributes.languageTag, q.attrLanguageTag)
                .add(attributes.rightToLeft, q.attrRightToLeft)
                .add(attributes.referenceCategoryId, q.attrRefCategoryID)
                .add(attributes.docReferenceMode, q.attrDocRefMode)

                .build();

        // This is an inner join, so a map entry whose attribute is missing, deleted or fails the
        // bit test is dropped rather than returned with nulls. The bit test keeps a type only when
        // that one bit is set, whatever the other bits are: 18 & 16 = 16 passes, 15 & 16 = 0
        // fails, and 48 & 16 = 16 passes. The masked value is compared with 16 as a short.
        return query().select(selection)
                      .from(wCTaskTypeSpecificationMap)
                      .join(attributes).on(wCTaskTypeSpecificationMap.attrID.eq(attributes.id))
                      .where(wCTaskTypeSpecificationMap.deleted.isFalse()
                              .and(attributes.deleted.isFalse())
                              // only attributes whose type has the 16 flag bit set
                              .and(attributes.attrType.bitAnd(16).eq((short) 16)));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.WCTASK_TYPE_SPECIFICATION_MAP, TableSpecification.ATTRIBUTES);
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
