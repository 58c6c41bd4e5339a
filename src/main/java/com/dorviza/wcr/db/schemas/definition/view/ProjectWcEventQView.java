/*
 * Defines a view that pairs each project event row with the event definition it points to. The
 * query joins the two tables on the event id, drops rows whose event definition is deleted, and
 * exposes both tables' columns under the pe and e prefixes. The dependency methods list those two
 * tables and no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectWcEventQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWcEventTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCEventsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectWcEventQView  extends QView {

	@Override
	public QProjectWcEventQView getTable() {
		return QProjectWcEventQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery() {
		QProjectWcEventQView q = getTable();
		
		QProjectWcEventTable projectWcEvent = new QProjectWcEventTable();
		QWCEventsTable wcEvents = new QWCEventsTable();
		
		// Both tables carry fireHistoryEvent, fireMailEvent and notifyAt. Each is selected twice,
		// under a pe and an e name, so the project-level value and the event's own value sit side
		// by side.
		QList selection = list()
			.add(projectWcEvent.id,					q.peID)
			.add(projectWcEvent.deleted, 			q.peDeleted)
			.add(projectWcEvent.lastModified, 		q.pELastModified)
			.add(projectWcEvent.projectId, 			q.peProjectID)
			.add(projectWcEvent.folderId, 			q.peFolderID)
			.add(projectWcEvent.eventId, 			q.peEventID)
			.add(projectWcEvent.fireHistoryEvent, 	q.peFireHistoryEvent)
			.add(projectWcEvent.fireMailEvent,		q.peFireMailEvent)
			.add(projectWcEvent.notifyAt, 			q.peNotifyAt)
			.add(projectWcEvent.syncToWF, 			q.peSyncToWF)
				
			.add(wcEvents.id,						q.eID)
			.add(wcEvents.deleted,					q.eDeleted)
			.add(wcEvents.lastModified, 			q.eLastModified)
			.add(wcEvents.eventName,				q.eEventName)
			.add(wcEvents.eventLanguageStr,			q.eLanguageString)
			.add(wcEvents.displayLangStr, 			q.eDisplayLangStr)
			.add(wcEvents.eventType,				q.eEventType)
			.add(wcEvents.fireHistoryEvent, 		q.eFireHistoryEvent)
			.add(wcEvents.fireMailEvent,			q.eFireMailEvent)
			.add(wcEvents.notifyAt,					q.eNotifyAt)
			.add(wcEvents.displayOrder, 			q.eDisplayOrder)
			.build();
		
		// The inner join drops project event rows whose eventId matches no event, and events with
		// no project row. Only the event's deleted flag is filtered, so project event rows marked
		// deleted still appear, with peDeleted exposing the flag.
		return query()
				.select(selection)
				.from(wcEvents)
				.join(projectWcEvent).on(wcEvents.id.eq(projectWcEvent.eventId))
				.where(wcEvents.deleted.isFalse());
	}

	@Override
	public List<TableSpecification> tableDependencies() {
		// These are the two tables the join reads.
		return List.of(TableSpecification.WC_EVENTS, TableSpecification.PROJECT_WC_EVENT);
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
