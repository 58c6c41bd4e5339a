/*
 * Records a document's characteristics before and after a change, together with the projects
 * involved. It extends MultiProjectDocumentEvent, and its constructor takes no single project ID;
 * the affected projects travel in the projects list instead. Both characteristic lists can be
 * replaced after construction through their setters, so a watcher sees whatever was set last.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class DocumentCharacteristicsChangedEvent extends MultiProjectDocumentEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private List<Characteristic> oldCharacteristics;
	
	@Mandatory
	private List<Characteristic> newCharacteristics;
	
	@Mandatory
	private List<Project> projects;

	public DocumentCharacteristicsChangedEvent(AppContext appCtx, Operator operator, Document document, String docVerID,
			List<Project> projects, List<Characteristic> oldCharacteristics, List<Characteristic> newCharacteristics) {
		// Shares its event ID string with DocumentInfoChangedEvent; the watcher callback, not the
		// ID, separates the two.
		super(appCtx, operator, "00001_0000000029", document, docVerID);
		this.oldCharacteristics = oldCharacteristics;
		this.newCharacteristics = newCharacteristics;
		this.projects = projects;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDocumentCharacteristicsChangedEvent(this);
	}

	public List<Characteristic> getOldCharacteristics() {
		return oldCharacteristics;
	}

	public void setOldCharacteristics(List<Characteristic> oldCharacteristics) {
		this.oldCharacteristics = oldCharacteristics;
	}

	public List<Characteristic> getNewCharacteristics() {
		return newCharacteristics;
	}

	public void setNewCharacteristics(List<Characteristic> newCharacteristics) {
		this.newCharacteristics = newCharacteristics;
	}

	public List<Project> getProjects() {
		return projects;
	}

}
