package com.dorviza.webcenter.forwardaction;

import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The outcome of creating or deleting forward actions: the actions that were saved and those that
 * failed.
 */
public class ForwardActionFeedbackWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ForwardAction> successfulActions;
	private final List<ForwardAction> failedActions;

	public ForwardActionFeedbackWrapper(List<ForwardAction> successfulActions, List<ForwardAction> failedActions) {
		this.successfulActions = successfulActions;
		this.failedActions = failedActions;
	}

	public List<ForwardAction> getSuccessfulActions() {
		return successfulActions;
	}

	public List<ForwardAction> getFailedActions() {
		return failedActions;
	}

	public void addActions(List<ForwardAction> successful, List<ForwardAction> failed) {
		successfulActions.addAll(successful);
		failedActions.addAll(failed);
	}

	public boolean anySuccess() {
		return !successfulActions.isEmpty();
	}

	/**
	 * The IDs of the users the successful actions forward to.
	 */
	public Set<String> getSuccessfulUserIDs() {
		Set<String> userIDs = new LinkedHashSet<>();
		successfulActions.forEach(action -> userIDs.add(action.getForwardTo()));
		return userIDs;
	}

	/**
	 * Maps the ID of each successful action to the user, out of the given ones, it forwards to.
	 * Actions to a user not in the list are left out.
	 */
	public Map<String, User> getSuccessfulActionUsersMap(List<User> users) {
		Map<String, User> usersByID = new LinkedHashMap<>();
		users.forEach(user -> usersByID.put(user.getObjectID(), user));
		Map<String, User> result = new LinkedHashMap<>();
		for (ForwardAction action : successfulActions) {
			User user = usersByID.get(action.getForwardTo());
			if (user != null) {
				result.put(action.getObjectID(), user);
			}
		}
		return result;
	}
}
