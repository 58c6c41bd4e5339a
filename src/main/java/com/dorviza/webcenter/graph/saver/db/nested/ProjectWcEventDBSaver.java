/*
 * Writes a project's event notification entries from the import diff and, when anything changed,
 * submits one audit event. Inserts use a new project event ID, removals run the base class and
 * then destroy the row, and updates run the base class and then write the source. For the audit,
 * both projects' entries are rebuilt as WcEvent objects from the project-type defaults with the
 * per-project settings applied, skipping deactivated events. The new list is then padded with
 * defaults for events only the old list has. The result is reported either as a restore of the
 * defaults or as a custom setup.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.DefaultProjectNotificationsRestoredByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectNotificationsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectNotificationsChangedEvent;
import com.dorviza.webcenter.graph.saver.impl.ProjectWcEventSaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectWcEvent;
import com.dorviza.webcenter.src.root.ProjectWcEventDB;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.root.WcEventDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ProjectWcEventDBSaver extends ProjectWcEventSaver {
    @Inject
    protected EventBusBean eventBus;

    @Inject
    protected Operator operator;

    @Override
    public <T extends Project> boolean saveProjectWcEvent(T project, T existing) throws SQLException {
	boolean changed = super.saveProjectWcEvent(project, existing);

	// No audit event is built when the base save reports no change.
	if (changed) {
	    auditTrailEventsForProjectWcEvents(project, existing);
	}

	return changed;
    }

    /// #======================================================================
    /// # Methods
    /// #======================================================================

    @Override
    public void onInsert(ProjectWcEvent data) throws Exception {
	String id = ctx.getIdGenerator().getNextProjectEventID(ctx.getSiteID());

	projectWcEventDB.insert(ctx, id, data);

    }

    @Override
    public void onRemove(ProjectWcEvent existing) throws Exception {
	super.onRemove(existing);

	// Unlike the other savers, which mark rows deleted, this destroys the row.
	projectWcEventDB.destroy(ctx, existing.getObjectID());
    }

    @Override
    public void onUpdate(ProjectWcEvent source, ProjectWcEvent existing) throws Exception {
	super.onUpdate(source, existing);

	projectWcEventDB.update(ctx, source);
    }

    /// #======================================================================
    /// # Helper
    /// #======================================================================

    @Inject
    private ProjectWcEventDB projectWcEventDB;

    @Inject
    private WcEventDB eventDB;

    @Inject
    protected AppContext ctx;

    private void auditTrailEventsForProjectWcEvents(Project project, Project existing) throws SQLException {
	List<WcEvent> defaultEventList = eventDB.loadEventsByType(ctx, WcEvent.getProjectEventType(), false, false);
	// Default events are keyed by object ID. Collectors.toMap throws IllegalStateException if two
	// defaults share an ID.
	Map<String, WcEvent> defaultIdToEvents = defaultEventList.stream().collect(Collectors.toMap(BaseObject::getObjectID, Function.identity()));

	// Entries that point at these non-active events are dropped from both the old and the new list
	// by transformToWcEvent.
	List<String> deactivatedEventIDs = eventDB.loadNonActiveEventsByType(ctx).stream().map(BaseObject::getObjectID).toList();

	List<WcEvent> newValues = transformToWcEvent(project, defaultIdToEvents, deactivatedEventIDs);
	List<WcEvent> oldValues = transformToWcEvent(existing, defaultIdToEvents, deactivatedEventIDs);

	// An empty old list, because the existing project had no entries or only deactivated ones, is
	// treated as a first import. The full default list then stands in as the old values.
	boolean isNewImport = oldValues.isEmpty();

	if (isNewImport) {
	    oldValues = defaultIdToEvents.values().stream().collect(Collectors.toList());
	}

	// This must be computed before syncEventsForAudit. The sync adds defaults for every old event,
	// which makes newValues non-empty whenever oldValues is not empty.
	boolean restoredDefaults = newValues.isEmpty() && !isNewImport;

	newValues = syncEventsForAudit(oldValues, newValues, defaultIdToEvents);

	// On an update, an empty new list is reported as a restore of the defaults. Anything else
	// is reported as a custom setup, new or updated.
	if (restoredDefaults) {
	    eventBus.submitEvent(new DefaultProjectNotificationsRestoredByImportEvent(ctx, operator, project));
	} else {
	    // A first import is labelled CUSTOM_NEW, and an update of existing entries is labelled
	    // CUSTOM_UPDATE.
	    eventBus.submitEvent(new ProjectNotificationsChangedByImportEvent(ctx, operator, project,
		isNewImport ? ProjectNotificationsChangedEvent.SetupType.CUSTOM_NEW : ProjectNotificationsChangedEvent.SetupType.CUSTOM_UPDATE, oldValues, newValues));

	}

    }

    /**
     * Returns the new events plus, for each old event ID missing from them, the default event with
     * that ID. Example: new {A}, old {A, B} gives {A, default B}. computeIfAbsent stores nothing
     * when no default exists for the ID. The order follows the map, not the input lists, and
     * duplicate IDs in newValues make toMap throw.
     */
    private List<WcEvent> syncEventsForAudit(List<WcEvent> oldValues, List<WcEvent> newValues, Map<String, WcEvent> defaultIdToEvents) {
	Map<String, WcEvent> newMap = newValues.stream().collect(Collectors.toMap(BaseObject::getObjectID, Function.identity()));

	oldValues.forEach(old -> newMap.computeIfAbsent(old.getObjectID(), defaultIdToEvents::get));

	return new ArrayList<>(newMap.values());
    }

    /**
     * Builds one WcEvent per project entry returned by getValues. Entries whose event ID is
     * deactivated are skipped.
     */
    private List<WcEvent> transformToWcEvent(Project project, Map<String, WcEvent> defaultIdToEventsListMap, List<String> deactivatedEventIDs) {
	List<WcEvent> events = new ArrayList<>();

	for (ProjectWcEvent projectEvent : getValues(project)) {
	    WcEvent event = new WcEvent();

	    if (deactivatedEventIDs.contains(projectEvent.getEventID())) {
		continue;
	    }

	    // The default event's fields are copied first, then the three per-project settings
	    // overwrite them. Any field not listed here keeps the default's value.
	    event.copy(defaultIdToEventsListMap.get(projectEvent.getEventID()));
	    event.setFireHistoryEvent(projectEvent.isFireHistoryEvent());
	    event.setSyncWithWorkflow(projectEvent.isSyncWithWorkflow());
	    event.setNotifyAt(projectEvent.getNotifyAt());

	    events.add(event);
	}

	return events;
    }

}
