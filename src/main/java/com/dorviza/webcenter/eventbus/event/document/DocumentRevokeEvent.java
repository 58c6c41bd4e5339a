/*
 * Abstract base for revoking a document version view from a list of users. The DocVersion for the
 * superclass is read from the view, and subclasses supply the event ID and the dispatch.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public abstract class DocumentRevokeEvent extends DocVersionEvent {

	private static final long serialVersionUID = 4913398093407913526L;

	@Mandatory
	private final DocVersionView _docVersionView;

	@Mandatory
	private final List<User> _revokedUsers;

	public DocumentRevokeEvent(AppContext appCtx, Operator operator, String projectID, String eventID, DocVersionView dvv, List<User> users) {
		// A null view throws NullPointerException here, before any field is assigned.
		super(appCtx, operator, projectID, eventID, dvv.getDocVersion());
		_docVersionView = dvv;
		_revokedUsers = users;
	}

	public DocVersionView getVersionView() {
		return _docVersionView;
	}

	/**
	 * Returns the list given at construction, not a copy.
	 */
	public List<User> getRevokedForUser() {
		return _revokedUsers;
	}
}
