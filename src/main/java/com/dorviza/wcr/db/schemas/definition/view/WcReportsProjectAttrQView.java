/*
 * Builds the query behind a reporting view that lists, for each live non-template project, the
 * attribute values stored for the attributes its category maps to, with each attribute's name,
 * language tag and unit. getQuery walks from the project through its category's non-deleted
 * attribute mappings to non-deleted attributes, then to the project's stored value and the
 * attribute's unit. The dependency methods report the five tables read and no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QWcReportsProjectAttrQView;
import com.dorviza.wcr.db.schemas.definition.table.QAttribUnitsTable;
import com.dorviza.wcr.db.schemas.definition.table.QAttributeCategoryMapTable;
import com.dorviza.wcr.db.schemas.definition.table.QAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.TableSpecification.ATTRIBUTES;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.ATTRIBUTE_CATEGORY_MAP;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.ATTRIBUTE_UNITS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECTS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_ATTRIBUTES;

public class WcReportsProjectAttrQView extends QView {

    @Override
    public QWcReportsProjectAttrQView getTable() {
        return QWcReportsProjectAttrQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        var q = getTable();

        var projects = new QProjectsTable();
        var projectAttributes = new QProjectAttributesTable();
        var attributes = new QAttributesTable();
        var attribUnits = new QAttribUnitsTable();
        // No column is coalesced here: the category id in a result row is never null, because it
        // must satisfy the equality join to the category map.
        var selection = list()
                .add(projects.id, q.projectID)
                .add(projects.categoryId, q.projectAttrCatID)
                .add(projectAttributes.attrId, q.projectAttrID)
                .add(attributes.attributeName, q.projectAttrName)
                .add(attributes.languageTag, q.projectAttrLanguageTag)
                .add(projectAttributes.attrValue, q.projectAttrValue)
                .add(projectAttributes.usesXMLValue, q.projectAttrValueUsesXML)
                .add(projectAttributes.attrValueXML, q.projectAttrValueXML)
                .add(attributes.unitTypeId, q.projectAttrUnitID)
                .add(attribUnits.attribUnitName, q.projectAttrUnitName)
                .add(attribUnits.type, q.projectAttrUnitType)
                .build();

        var attributeCategoryMap = new QAttributeCategoryMapTable();

        // Every join is inner, so an attribute appears only when it is mapped to the project's
        // category, has a projectAttributes row for this project, and has a unit row matching
        // unitTypeId. For example, a category mapping three attributes where the project holds
        // values for two yields two rows. Template and deleted projects are excluded in the where
        // clause; deleted mappings and attributes are excluded in their join conditions.
        return query().select(selection)
                .from(projects)
                .join(attributeCategoryMap).on(projects.categoryId.eq(attributeCategoryMap.categoryId).and(attributeCategoryMap.deleted.isFalse()))
                .join(attributes).on(attributeCategoryMap.attrId.eq(attributes.id).and(attributes.deleted.isFalse()))
                .join(projectAttributes).on(projectAttributes.projectId.eq(projects.id).and(projectAttributes.attrId.eq(attributes.id)))
                .join(attribUnits).on(attributes.unitTypeId.eq(attribUnits.id))
                .where(projects.deleted.isFalse()
                        .and(projects.isTemplate.isFalse())
                );
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                ATTRIBUTE_UNITS,
                ATTRIBUTES,
                PROJECTS,
                PROJECT_ATTRIBUTES,
                ATTRIBUTE_CATEGORY_MAP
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
