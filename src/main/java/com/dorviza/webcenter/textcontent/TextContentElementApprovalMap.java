package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Who approves one element of a text content: the approver roles of its language, the users
 * assigned to each role directly and the groups assigned to it (with their users), together with
 * the decision each user already made. The approval type tells how many approvals a role needs:
 * DEFAULT one approval of any approver, ONE_OF_ROLE one approval in every role,
 * ALL_OF_ROLE_ONE_PER_GROUP the approval of every user of a role and of one user of each of its
 * groups. One rejection rejects the element.
 */
public class TextContentElementApprovalMap implements Serializable {

	private static final long serialVersionUID = -1130577217853624377L;

	private static class RoleEntry implements Serializable {
		private static final long serialVersionUID = 1L;
		private final Set<String> users = new HashSet<>();
		private final Map<String, Set<String>> groups = new LinkedHashMap<>();
	}

	private final Map<String, RoleEntry> roles = new LinkedHashMap<>();
	private final Map<String, ContentState> decisions = new HashMap<>();

	public void createRoleEntry(String roleName) {
		roles.computeIfAbsent(roleName, r -> new RoleEntry());
	}

	public void createGroupMemberEntryForRole(String roleName, String groupName, Set<String> userNames) {
		roles.computeIfAbsent(roleName, r -> new RoleEntry()).groups.computeIfAbsent(groupName, g -> new HashSet<>()).addAll(userNames);
	}

	public void createUserMemberEntryForRole(String roleName, String userName) {
		roles.computeIfAbsent(roleName, r -> new RoleEntry()).users.add(userName);
	}

	public void markStatusFor(String userName, ContentState state) {
		decisions.put(userName, state);
	}

	public ContentState getOverallTextContentStatus(ContentApprovalType approvalType) {
		if (decisions.containsValue(ContentState.REJECTED)) {
			return ContentState.REJECTED;
		}
		if (ContentApprovalType.ONE_OF_ROLE == approvalType) {
			return roles.values().stream().allMatch(role -> anyApproved(membersOf(role))) ? ContentState.APPROVED
					: ContentState.READY_FOR_APPROVAL;
		}
		if (ContentApprovalType.ALL_OF_ROLE_ONE_PER_GROUP == approvalType) {
			return roles.values().stream().allMatch(this::roleApprovedByAll) ? ContentState.APPROVED : ContentState.READY_FOR_APPROVAL;
		}
		return decisions.containsValue(ContentState.APPROVED) ? ContentState.APPROVED : ContentState.READY_FOR_APPROVAL;
	}

	/**
	 * True when the user approves this element and the approval type still waits for the user's
	 * decision.
	 */
	public boolean isPendingReview(String userName, ContentApprovalType approvalType) {
		if (decisions.containsKey(userName) || getOverallTextContentStatus(approvalType) != ContentState.READY_FOR_APPROVAL) {
			return false;
		}
		for (RoleEntry role : roles.values()) {
			boolean directMember = role.users.contains(userName);
			boolean groupMember = role.groups.values().stream().anyMatch(users -> users.contains(userName));
			if (!directMember && !groupMember) {
				continue;
			}
			if (ContentApprovalType.ONE_OF_ROLE == approvalType) {
				if (!anyApproved(membersOf(role))) {
					return true;
				}
			} else if (ContentApprovalType.ALL_OF_ROLE_ONE_PER_GROUP == approvalType) {
				if (directMember || role.groups.values().stream().anyMatch(users -> users.contains(userName) && !anyApproved(users))) {
					return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}

	private boolean roleApprovedByAll(RoleEntry role) {
		return role.users.stream().allMatch(user -> decisions.get(user) == ContentState.APPROVED)
				&& role.groups.values().stream().allMatch(this::anyApproved);
	}

	private boolean anyApproved(Collection<String> users) {
		return users.stream().anyMatch(user -> decisions.get(user) == ContentState.APPROVED);
	}

	private static Set<String> membersOf(RoleEntry role) {
		Set<String> members = new HashSet<>(role.users);
		role.groups.values().forEach(members::addAll);
		return members;
	}
}
