/*
 * Defines a view giving one row per project attribute value, together with its project, the
 * attribute definition, the attribute's entry in the project's category map and any referenced
 * document. getQuery builds on the values view from ProjectAttributeValuesQView, so it inherits
 * that view's fan-out over document references and their properties. It adds the document name and
 * version details by joining document versions and documents. viewDependencies names the
 * underlying view, and tableDependencies names the tables joined directly.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectAttributeQView;
import com.dorviza.wcr.db.generated.definition.view.QProjectAttributeValuesQView;
import com.dorviza.wcr.db.schemas.definition.table.QAttributeCategoryMapTable;
import com.dorviza.wcr.db.schemas.definition.table.QAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectAttributeQView extends QView
{

	@Override
	public QProjectAttributeQView getTable()
	{
		return QProjectAttributeQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery()
	{
		QProjectAttributeQView q = getTable();
		QProjectsTable projects = new QProjectsTable();
		QAttributesTable attributes = new QAttributesTable();
		// The values view serves as a source like a table: its pattrProjectID links rows to
		// projects and its battrAttrID links them to attributes.
		QProjectAttributeValuesQView vProjectAttributeValuesQ = new QProjectAttributeValuesQView();
		QDocumentsTable documents = new QDocumentsTable();
		QDocVersionTable docVersion = new QDocVersionTable();
		QAttributeCategoryMapTable attributeCategoryMap = new QAttributeCategoryMapTable();

		// Columns are grouped by prefix: p from projects, attr from attributes, pattr, battr,
		// docref and drprop passed through from the values view, and attrcat from the category
		// map. The document name, id and version details come from the joined documents and
		// version tables, because the values view carries only the version id.
		QList selection_1 = list()
				.add(projects.id, q.pID)
				.add(projects.deleted, q.pDeleted)
				.add(projects.lastModified, q.pLastModified)
				.add(projects.projectName, q.pProjectName)
				.add(projects.managerId, q.pManagerID)
				.add(projects.description, q.pDescription)
				.add(projects.thumbnailUrl, q.pThumbnailUrl)
				.add(projects.thumbnailFPID, q.pThumbnailFPID)
				.add(projects.isTemplate, q.pIsTemplate)
				.add(projects.customerId, q.pCustomerID)
				.add(projects.locationId, q.pLocationID)
				.add(projects.salespersonId, q.pSalespersonID)
				.add(projects.modifiedDate, q.pModifiedDate)
				.add(projects.categoryId, q.pCategoryID)
				.add(projects.createdDate, q.pCreatedDate)
				.add(projects.creatorId, q.pCreatorID)
				.add(projects.creatorDelegateId, q.pCreatorDelegateID)
				.add(projects.statusId, q.pStatusID)
				.add(projects.dueDate, q.pDueDate)
				.add(projects.dueDateAttributeID, q.pDueDateAttributeID)
				.add(projects.dueDateOffset, q.pDueDateOffset)
				.add(projects.groupPM, q.pGroupPM)
				.add(projects.projectPriority, q.pProjectPriority)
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
				.add(vProjectAttributeValuesQ.pattrProjectID, q.pattrProjectID)
				.add(vProjectAttributeValuesQ.battrID, q.battrID)
				.add(vProjectAttributeValuesQ.battrDeleted, q.battrDeleted)
				.add(vProjectAttributeValuesQ.battrLastModified, q.battrLastModified)
				.add(vProjectAttributeValuesQ.battrAttrID, q.battrAttrID)
				.add(vProjectAttributeValuesQ.battrAttrValue, q.battrAttrValue)
				.add(vProjectAttributeValuesQ.battrAttrValueXML, q.battrAttrValueXML)
				.add(vProjectAttributeValuesQ.battrUsesXMLValue, q.battrUsesXMLValue)
				.add(vProjectAttributeValuesQ.docrefID, q.docrefID)
				.add(vProjectAttributeValuesQ.docrefDeleted, q.docrefDeleted)
				.add(vProjectAttributeValuesQ.docrefLastModified, q.docrefLastModified)
				.add(vProjectAttributeValuesQ.docrefOrder, q.docrefOrder)
				.add(vProjectAttributeValuesQ.docrefDocVersionID, q.docrefDocVersionID)
				.add(vProjectAttributeValuesQ.docrefDocAttrID, q.docrefDocAttrID)
				.add(vProjectAttributeValuesQ.docrefProjAttrID, q.docrefProjAttrID)
				.add(vProjectAttributeValuesQ.docrefTaskAttrID, q.docrefTaskAttrID)
				.add(vProjectAttributeValuesQ.docrefSubVersionAttrID, q.docrefSubVersionAttrID)
				.add(documents.docName, q.docrefDocName)
				.add(documents.id, q.docrefDocID)
				.add(docVersion.appStatusID, q.docrefAppStatus)
				.add(docVersion.appCycle, q.docrefAppCycle)
				.add(docVersion.versionCounter, q.docrefVersionCounter)
				.add(docVersion.uploadDocTypeId, q.docrefDocTypeID)
				.add(attributeCategoryMap.displayOrder, q.attrcatOrderField)
				.add(attributeCategoryMap.refPropRestrictedAttrId, q.attrcatRefPropRestrictedAttrID)
				.add(attributeCategoryMap.deleted, q.attrcatDeleted)
				.add(vProjectAttributeValuesQ.drpropID, q.drpropID)
				.add(vProjectAttributeValuesQ.drpropDocRefAttrID, q.drpropDocRefAttrID)
				.add(vProjectAttributeValuesQ.drpropAttrID, q.drpropAttrID)
				.add(vProjectAttributeValuesQ.drpropAttrValue, q.drpropAttrValue)
				.add(vProjectAttributeValuesQ.drpropAttrValueXML, q.drpropAttrValueXML)
				.add(vProjectAttributeValuesQ.drpropUsesXMLValue, q.drpropUsesXMLValue)
				.build();

		// The projects, values and attributes joins are inner, so a project with no attribute
		// values contributes no rows. The category map join needs both the project's category and
		// the attribute id to match; for a project in category 4, a value whose attribute has no
		// map entry for category 4 is dropped. Version and document are left joined, so a value
		// without a document reference keeps its row with null document columns. No deleted flag
		// is filtered here; the flags appear as columns, attrcatDeleted among them.
		return query().select(selection_1).
						from(projects).
						join(vProjectAttributeValuesQ).on(projects.id.eq(vProjectAttributeValuesQ.pattrProjectID)).
						join(attributes).on(vProjectAttributeValuesQ.battrAttrID.eq(attributes.id)).
						join(attributeCategoryMap)
						.on(attributeCategoryMap.categoryId.eq(projects.categoryId).and(attributeCategoryMap.attrId.eq(vProjectAttributeValuesQ.battrAttrID))).
						leftJoin(docVersion).on(vProjectAttributeValuesQ.docrefDocVersionID.eq(docVersion.id)).
						leftJoin(documents).on(docVersion.docId.eq(documents.id));
	}

	/**
	 * Lists only the tables joined directly; the tables behind the values view are reached through
	 * viewDependencies.
	 */
	@Override
	public List<TableSpecification> tableDependencies()
	{
		return List.of(TableSpecification.DOCUMENT_VERSION, TableSpecification.DOCUMENTS, TableSpecification.ATTRIBUTES, TableSpecification.PROJECTS,
				TableSpecification.ATTRIBUTE_CATEGORY_MAP);
	}

	@Override
	public List<ViewSpecification> viewDependencies()
	{
		return List.of(ViewSpecification.PROJECT_ATTRIBUTE_VALUES_Q);
	}

	@Override
	public List<ProcedureSpecification> procedureDependencies()
	{
		return Collections.emptyList();
	}
}
