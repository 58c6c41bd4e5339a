/*
 * Defines a database view that lists every task specification row, deleted ones included. Each row
 * carries the non-deleted document-reference attributes attached to the specification and their
 * non-deleted properties. getQuery maps source columns onto the generated view type from getTable
 * and chains two left joins from the specifications table. The dependency methods name those three
 * tables and no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectWCtaskSpecValueQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttrPropertiesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskSpecificationsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectWCtaskSpecValueQView extends QView {

  @Override
  public QProjectWCtaskSpecValueQView getTable() {
    return QProjectWCtaskSpecValueQView.TABLE;
  }

  @Override
  protected WCRQuery<?> getQuery() {
    final QProjectWCtaskSpecValueQView q = getTable();
    final QProjectWCTaskSpecificationsTable taskSpecs = new QProjectWCTaskSpecificationsTable();
    final QDocRefAttributesTable drefattr = new QDocRefAttributesTable();
    final QDocRefAttrPropertiesTable drprop = new QDocRefAttrPropertiesTable();

    // Each add pairs a source column with its view column. No deleted flag is selected from the
    // property table, since the join already excludes deleted properties.
    final QList selection = list()
        .add(taskSpecs.taskID, q.pwctattrTaskID)
        .add(taskSpecs.projectID, q.pwctattrProjectID)
        .add(taskSpecs.id, q.battrID)
        .add(taskSpecs.deleted, q.battrDeleted)
        .add(taskSpecs.lastModified, q.battrLastModified)
        .add(taskSpecs.attrID, q.battrAttrID)
        .add(taskSpecs.attrValue, q.battrAttrValue)
        .add(taskSpecs.attrValueXML, q.battrAttrValueXML)
        .add(taskSpecs.usesXMLValue, q.battrUsesXMLValue)
        .add(drefattr.id, q.docrefID)
        .add(drefattr.deleted, q.docrefDeleted)
        .add(drefattr.lastModified, q.docrefLastModified)
        .add(drefattr.docRefOrder, q.docrefOrder)
        .add(drefattr.docRefVersionId, q.docrefDocVersionID)
        .add(drefattr.docAttrId, q.docrefDocAttrID)
        .add(drefattr.projAttrId, q.docrefProjAttrID)
        .add(drefattr.taskAttrId, q.docrefTaskAttrID)
        .add(drefattr.subVersionAttrId, q.docrefSubVersionAttrID)
        .add(drprop.id, q.drpropID)
        .add(drprop.docRefAttrID, q.drpropDocRefAttrID)
        .add(drprop.attrID, q.drpropAttrID)
        .add(drprop.attrValue, q.drpropAttrValue)
        .add(drprop.attrValueXML, q.drpropAttrValueXML)
        .add(drprop.usesXMLValue, q.drpropUsesXMLValue)
        .build();

    return query()
        .select(selection)
        .from(taskSpecs)
        .leftJoin(drefattr)
        .on(taskSpecs.id.eq(drefattr.taskAttrId).and(drefattr.deleted.isFalse()))
        .leftJoin(drprop)
        .on(drefattr.id.eq(drprop.docRefAttrID)
            .and(drprop.deleted.isFalse()));
  }

  @Override
  public List<TableSpecification> tableDependencies() {
    return List.of(TableSpecification.DOCREF_ATTRIBUTES, TableSpecification.PROJECT_WCTASK_SPECIFICATIONS,
        TableSpecification.DOCREFATTR_PROPERTIES);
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
