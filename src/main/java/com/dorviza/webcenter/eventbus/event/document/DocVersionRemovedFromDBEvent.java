/*
 * Event about a single document version, dispatched to onDocVersionRemovedFromDBEvent, with an
 * optional collection of stage IDs that can be attached after construction through setStageIDs.
 * Unlike the other multi-project events here, it keeps no project list of its own.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.MultiProjectContextEvent;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class DocVersionRemovedFromDBEvent extends MultiProjectContextEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private DocVersion _docVersion;

	/**
	 * The constructor does not set this field, so it stays null until setStageIDs is called.
	 * Readers of getStageIDs must handle null.
	 */
	@Optional
	private Collection<String> _stageIDs;

	public DocVersionRemovedFromDBEvent(AppContext appCtx, Operator operator, DocVersion docVersion) {
		super(appCtx, operator, "00001_0000000025");
		_docVersion = docVersion;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDocVersionRemovedFromDBEvent(this);
	}

	/**
	 * Stores the given reference as is, and a later call replaces it.
	 */
	public void setStageIDs(Collection<String> StageIDs) {
		_stageIDs = StageIDs;
	}

	public Collection<String> getStageIDs() {
		return _stageIDs;
	}

	@Override
	public Map<String, Set<String>> getCtxDocVersionToProjectsMap() {
		// TODO: get context project ids.
		return null;
	}

}
