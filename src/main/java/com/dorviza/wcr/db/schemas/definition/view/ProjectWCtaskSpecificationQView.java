/*
 * Builds a database view from a Querydsl query that pairs each WC task type specification row with
 * every non-deleted project task of that type, adding that task's stored value for the attribute
 * where one exists. The query reads two other views and three tables; document reference columns
 * are filled through the document version and document tables. getQuery creates the source paths,
 * maps each source column onto a column of the generated view path returned by getTable, and joins
 * the sources. The three dependency methods name the tables, views and procedures that query
 * relies on.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectWCtaskSpecValueQView;
import com.dorviza.wcr.db.generated.definition.view.QProjectWCtaskSpecificationQView;
import com.dorviza.wcr.db.generated.definition.view.QWCTaskTypeSpecificationsQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTasksTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectWCtaskSpecificationQView extends QView {

    /**
     * Returns the shared static instance of the generated path, so getQuery's target columns and
     * any caller of getTable refer to the same object.
     */
    @Override
    public QProjectWCtaskSpecificationQView getTable() {
        return QProjectWCtaskSpecificationQView.TABLE;
    }

    /**
     * For example, a task type with 3 specification rows and 2 non-deleted tasks gives at least 6
     * rows. There are more when the value view holds several rows for one attribute and task.
     */
    @Override
    protected WCRQuery<?> getQuery() {
        QProjectWCtaskSpecificationQView q = getTable();
        // Each source gets its own path instance here; the document version table alone is built
        // with the explicit name "DocRef_VersionTable".
        QWCTaskTypeSpecificationsQView vWCTaskTypeSpecificationsQ = new QWCTaskTypeSpecificationsQView();
        QProjectWCTasksTable PROJECTWCTasks = new QProjectWCTasksTable();
        QProjectWCtaskSpecValueQView vProjectWCtaskSpecValueQ = new QProjectWCtaskSpecValueQView();
        QDocumentsTable documents = new QDocumentsTable();
        QDocVersionTable docRefVersionTable = new QDocVersionTable("DocRef_VersionTable");

        // Each add pairs a source expression with the column of q that it fills. Columns taken
        // from the value view, documents or the document version table come through left joins, so
        // they are null when the task has no matching value or document reference.
        QList selection = list()
                .add(vWCTaskTypeSpecificationsQ.wcttaID, q.wcttaID)
                .add(vWCTaskTypeSpecificationsQ.wcttaDeleted, q.wcttaDeleted)
                .add(vWCTaskTypeSpecificationsQ.wcttaLastModified, q.wcttaLastModified)
                .add(vWCTaskTypeSpecificationsQ.wcttaTaskTypeID, q.wcttaTaskTypeID)
                .add(vWCTaskTypeSpecificationsQ.wcttaAttrID, q.wcttaAttrID)
                .add(vWCTaskTypeSpecificationsQ.wcttaIsRequired, q.wcttaIsRequired)
                .add(vWCTaskTypeSpecificationsQ.wcttaDisplayOrder, q.wcttaDisplayOrder)

                .add(vWCTaskTypeSpecificationsQ.attrID, q.attrID)
                .add(vWCTaskTypeSpecificationsQ.attrDeleted, q.attrDeleted)
                .add(vWCTaskTypeSpecificationsQ.attrLastModified, q.attrLastModified)
                .add(vWCTaskTypeSpecificationsQ.attrAttributeName, q.attrAttributeName)
                .add(vWCTaskTypeSpecificationsQ.attrDescription, q.attrDescription)
                .add(vWCTaskTypeSpecificationsQ.attrUnitTypeID, q.attrUnitTypeID)
                .add(vWCTaskTypeSpecificationsQ.attrRSetID, q.attrRSetID)
                .add(vWCTaskTypeSpecificationsQ.attrType, q.attrType)
                .add(vWCTaskTypeSpecificationsQ.attrDefExp, q.attrDefExp)
                .add(vWCTaskTypeSpecificationsQ.attrLanguageTag, q.attrLanguageTag)
                .add(vWCTaskTypeSpecificationsQ.attrRightToLeft, q.attrRightToLeft)
                .add(vWCTaskTypeSpecificationsQ.attrRefCategoryID, q.attrRefCategoryID)
                .add(vWCTaskTypeSpecificationsQ.attrDocRefMode, q.attrDocRefMode)

                .add(PROJECTWCTasks.id, q.pwctattrTaskID)
                .add(PROJECTWCTasks.projectID, q.pwctattrProjectID)

                .add(vProjectWCtaskSpecValueQ.battrID, q.battrID)
                .add(vProjectWCtaskSpecValueQ.battrDeleted, q.battrDeleted)
                .add(vProjectWCtaskSpecValueQ.battrLastModified, q.battrLastModified)
                .add(vWCTaskTypeSpecificationsQ.attrID, q.battrAttrID)
                .add(vProjectWCtaskSpecValueQ.battrAttrValue, q.battrAttrValue)
                .add(vProjectWCtaskSpecValueQ.battrAttrValueXML, q.battrAttrValueXML)
                .add(vProjectWCtaskSpecValueQ.battrUsesXMLValue, q.battrUsesXMLValue)

                .add(vProjectWCtaskSpecValueQ.docrefID, q.docrefID)
                .add(vProjectWCtaskSpecValueQ.docrefDeleted, q.docrefDeleted)
                .add(vProjectWCtaskSpecValueQ.docrefLastModified, q.docrefLastModified)
                .add(vProjectWCtaskSpecValueQ.docrefOrder, q.docrefOrder)
                .add(vProjectWCtaskSpecValueQ.docrefDocVersionID, q.docrefDocVersionID)
                .add(vProjectWCtaskSpecValueQ.docrefDocAttrID, q.docrefDocAttrID)
                .add(vProjectWCtaskSpecValueQ.docrefProjAttrID, q.docrefProjAttrID)
                .add(vProjectWCtaskSpecValueQ.docrefTaskAttrID, q.docrefTaskAttrID)
                .add(vProjectWCtaskSpecValueQ.docrefSubVersionAttrID, q.docrefSubVersionAttrID)
                .add(documents.docName, q.docrefDocName)
                .add(documents.id, q.docrefDocID)
                .add(docRefVersionTable.appStatusID, q.docrefAppStatus)
                .add(docRefVersionTable.appCycle, q.docrefAppCycle)
                .add(docRefVersionTable.versionCounter, q.docrefVersionCounter)
                .add(docRefVersionTable.uploadDocTypeId, q.docrefDocTypeID)

                .add(vProjectWCtaskSpecValueQ.drpropID, q.drpropID)
                .add(vProjectWCtaskSpecValueQ.drpropDocRefAttrID, q.drpropDocRefAttrID)
                .add(vProjectWCtaskSpecValueQ.drpropAttrID, q.drpropAttrID)
                .add(vProjectWCtaskSpecValueQ.drpropAttrValue, q.drpropAttrValue)
                .add(vProjectWCtaskSpecValueQ.drpropAttrValueXML, q.drpropAttrValueXML)
                .add(vProjectWCtaskSpecValueQ.drpropUsesXMLValue, q.drpropUsesXMLValue)
                .build();


        // The inner join keeps only specification rows whose task type has a project task. The
        // first left join matches a value row on both attribute and task and skips value rows
        // marked deleted, while a null deleted flag still matches. The version and document joins
        // then resolve the reference's version and its parent document. Only the task's deleted
        // flag is filtered in where; specification rows flagged deleted are passed through, with
        // their flags selected as columns.
        return query()
                .select(selection)
                .from(vWCTaskTypeSpecificationsQ)
                .join(PROJECTWCTasks).on(vWCTaskTypeSpecificationsQ.wcttaTaskTypeID.eq(PROJECTWCTasks.taskTypeID))
                .leftJoin(vProjectWCtaskSpecValueQ).on(vWCTaskTypeSpecificationsQ.wcttaAttrID.eq(vProjectWCtaskSpecValueQ.battrAttrID)
                        .and(PROJECTWCTasks.id.eq(vProjectWCtaskSpecValueQ.pwctattrTaskID))
                        .and(vProjectWCtaskSpecValueQ.battrDeleted.isFalse()
                                .or(vProjectWCtaskSpecValueQ.battrDeleted.isNull())))
                .leftJoin(docRefVersionTable).on(vProjectWCtaskSpecValueQ.docrefDocVersionID.eq(docRefVersionTable.id))
                .leftJoin(documents).on(docRefVersionTable.docId.eq(documents.id))
                .where(PROJECTWCTasks.deleted.isFalse());
    }

    /**
     * Lists the document version, documents and project tasks tables, the three tables whose paths
     * getQuery reads.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.DOCUMENT_VERSION, TableSpecification.DOCUMENTS, TableSpecification.PROJECT_TASKS);

    }

    /**
     * Lists the two views getQuery selects from: the task type specification view and the task
     * specification value view.
     */
    @Override
    public List<ViewSpecification> viewDependencies() {
        return List.of(ViewSpecification.WC_TASK_TYPE_SPECIFICATIONS_Q, ViewSpecification.PROJECT_WCTASK_SPEC_VALUE_Q);
    }

    /**
     * getQuery calls no stored procedures, so this returns an empty list.
     */
    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
