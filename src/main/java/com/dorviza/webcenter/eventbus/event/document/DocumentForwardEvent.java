/*
 * Abstract base for events that forward a document version view to users, keyed by action ID, with
 * an optional comment. The DocVersion given to DocVersionEvent is read from the view, so the two
 * always refer to the same version. Subclasses supply the event ID and the watcher dispatch.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class DocumentForwardEvent extends DocVersionEvent {
	private static final long serialVersionUID = -900542445200096871L;

	@Mandatory
	private final DocVersionView _docVersionView;

	@Mandatory
	private final Map<String, User> _actionUsersMap;

	@Optional
	private final String _comment;

	/**
	 * dvv.getDocVersion() runs inside the super call before any field is set, so a null view
	 * throws NullPointerException.
	 */
	public DocumentForwardEvent(AppContext appCtx, Operator operator, String projectID, String eventID, DocVersionView dvv, Map<String, User> action, String comment) {
		super(appCtx, operator, projectID, eventID, dvv.getDocVersion());
		_docVersionView = dvv;
		_actionUsersMap = action;
		_comment = comment;
	}

	public DocVersionView getVersionView() {
		return _docVersionView;
	}

	public Map<String, User> getForwardedActionsUsersMap() {
		return _actionUsersMap;
	}

	/**
	 * Builds a new list from the map's values on each call, in the map's iteration order. A user
	 * mapped from two actions appears twice.
	 */
	public List<User> getForwardedToUsers() {
		return _actionUsersMap.values().stream().collect(Collectors.toList());
	}

	/**
	 * Keys come in the map's iteration order, which matches getForwardedToUsers position by
	 * position as long as the map is not changed between the two calls.
	 */
	public List<String> getActionID() {
		return _actionUsersMap.keySet().stream().collect(Collectors.toList());
	}

	/**
	 * Returns an empty Optional unless StringUtils.checkForValue accepts the comment, so what
	 * counts as a usable comment is decided there.
	 */
	public java.util.Optional<String> getComment() {
		return StringUtils.checkForValue(_comment) ? java.util.Optional.of(_comment) : java.util.Optional.empty();
	}
}
