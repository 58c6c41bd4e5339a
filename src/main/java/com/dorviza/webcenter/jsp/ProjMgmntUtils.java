package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.group.GroupTM;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.Vector;

/**
 * The project-membership questions the project management pages ask: who is a member, who is a
 * project manager, who would leave the project with a group.
 */
public final class ProjMgmntUtils {

	private ProjMgmntUtils() {
	}

	/** Whether the user is a member of the project. */
	public static boolean isUserProjectMember(HttpServletResponse response, HttpSession session, String projectID, String userID) throws IOException {
		return DBTMUtils.findBean(response, session, ProjectTM.class).isUserProjectMember(LoginMgr.getLoginMgr(session).getLoginID(), projectID, userID);
	}

	/** Whether the group is a member of the project. */
	public static boolean isGroupProjectMember(HttpServletResponse response, HttpSession session, String projectID, String groupID) throws IOException {
		Vector<Group> groups = DBTMUtils.findBean(response, session, ProjectTM.class)
				.loadUniqueProjectMemberGroups(LoginMgr.getLoginMgr(session).getLoginID(), projectID, null);
		return groups != null && groups.stream().anyMatch(group -> group.getObjectID().equalsIgnoreCase(groupID));
	}

	/** Whether the user is one of the project's managers. */
	public static boolean userIsProjectManager(HttpServletResponse response, HttpSession session, String loginID, String projectID, String userID) throws IOException {
		Vector<String> managerIDs = DBTMUtils.findBean(response, session, ProjectTM.class).loadProjectManagerUserIDs(loginID, projectID);
		return managerIDs != null && managerIDs.stream().anyMatch(id -> id.equalsIgnoreCase(userID));
	}

	/** Whether the logged-in user is one of the project's managers. */
	public static boolean loggedInUserIsProjectManager(HttpServletResponse response, HttpSession session, String projectID) throws IOException {
		LoginMgr login = LoginMgr.getLoginMgr(session);
		return userIsProjectManager(response, session, login.getLoginID(), projectID, login.getLoginUserID());
	}

	/**
	 * The users who are in the project through the group (for a group) or the user itself when a
	 * member (for a user): those who leave the project when the member does.
	 */
	public static Vector<String> getUsersThatWouldGetUninvitedFromProject(HttpServletResponse response, HttpSession session, String projectID,
			String memberID, boolean isGroup) throws IOException {
		String loginID = LoginMgr.getLoginMgr(session).getLoginID();
		ProjectTM projectTM = DBTMUtils.findBean(response, session, ProjectTM.class);
		Vector<String> userIDs = new Vector<>();
		if (!isGroup) {
			if (projectTM.isUserProjectMember(loginID, projectID, memberID)) {
				userIDs.add(memberID);
			}
			return userIDs;
		}
		for (User user : DBTMUtils.findBean(response, session, GroupTM.class).loadNestedUsers(loginID, memberID, true)) {
			if (projectTM.isProjectUserMemberInvolvedByGroup(loginID, projectID, user.getObjectID(), memberID)) {
				userIDs.add(user.getObjectID());
			}
		}
		return userIDs;
	}
}
