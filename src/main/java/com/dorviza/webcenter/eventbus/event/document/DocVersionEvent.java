/*
 * Base for events about one document version: it stores the required DocVersion and answers
 * getDocVersionId from that object's ID, not from a separate string.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DocVersionEvent extends ProjectEvent {

	private static final long serialVersionUID = 1L;
	
	@Mandatory
	private DocVersion docVersion;

	public DocVersionEvent(AppContext appCtx, Operator operator, String projectID, String eventID, DocVersion docVersion) {
		super(appCtx, operator, projectID, eventID);
		this.docVersion = docVersion;
	}

	public DocVersion getDocVersion() {
		return docVersion;
	}
	
	/**
	 * Calls getObjectID on the stored version, so a null version given to the constructor only
	 * fails here, with a NullPointerException.
	 */
	@Override
	public String getDocVersionId() {
		return docVersion.getObjectID();
	}
}
