/*
 * Builds the annotation view, which yields one row per annotation version. Each row combines the
 * annotation, that version's JSON data, the document version it was made in, and the author's name
 * and email. The rows are produced by a chain of inner joins, filtered on the deleted flags of
 * three of the four tables.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QSCAnnotationQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QSCAnnotationTable;
import com.dorviza.wcr.db.schemas.definition.table.QSCAnnotationVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class SCAnnotationQView extends QView {

	@Override
	public QSCAnnotationQView getTable() {
		return QSCAnnotationQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery() {
		QSCAnnotationQView q = getTable();
		QSCAnnotationTable sCAnnotation = new QSCAnnotationTable();
		QSCAnnotationVersionTable sCAnnotationVersion = new QSCAnnotationVersionTable();
		QDocVersionTable docVersion = new QDocVersionTable();
		QUsersTable users = new QUsersTable();

		// The prefixes a, av, dv and u keep columns from the four tables apart in the view. For
		// example, aID is the annotation id, while avVersionID is the id of the version row.
		QList selection = list().add(sCAnnotation.id, q.aID)
				.add(sCAnnotation.lastModified, q.aLastModified)
				.add(sCAnnotation.createdInDocVerID, q.aCreatedInDocVerID)
				.add(sCAnnotation.authorID, q.aAuthorID)
				.add(sCAnnotation.status, q.aStatus)
				.add(sCAnnotationVersion.id, q.avVersionID)
				.add(sCAnnotationVersion.docVersionID, q.avDocVersionID)
				.add(sCAnnotationVersion.jSONData, q.avJSONData)
				.add(docVersion.versionCounter, q.dvVersionCounter)
				.add(docVersion.docId, q.dvDocumentID)
				.add(users.userName, q.uUserName)
				.add(users.lastName, q.uLastName)
				.add(users.firstName, q.uFirstName)
				.add(users.email, q.uEmail)
				.build();
		// All the joins are inner joins. An annotation with no versions, a version whose document
		// version is missing, or an annotation whose authorID matches no user produces no row. The
		// deleted filter covers the annotation, the version and the document version, but not the
		// user, so annotations by a deleted user still appear.
		return query().select(selection).from(sCAnnotation).join(sCAnnotationVersion)
				.on(sCAnnotation.id.eq(sCAnnotationVersion.annotationID)).join(docVersion)
				.on(sCAnnotationVersion.docVersionID.eq(docVersion.id)).join(users).on(sCAnnotation.authorID.eq(users.id))
				.where(sCAnnotation.deleted.isFalse().and(sCAnnotationVersion.deleted.isFalse())
						.and(docVersion.deleted.isFalse()));
	}

	@Override
	public List<TableSpecification> tableDependencies() {
		// Lists the four tables joined in the query.
		return List.of(TableSpecification.DOCUMENT_VERSION, TableSpecification.SC_ANNOTATION, TableSpecification.USERS,
				TableSpecification.SC_ANNOTATION_VERSION);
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
