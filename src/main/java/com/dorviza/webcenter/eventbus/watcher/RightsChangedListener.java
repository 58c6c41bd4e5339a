/*
 * Forces logouts when group membership or group rights change. Each handler defers its work
 * through afterTransaction and runs it with an AppContext from EjbSetup. A membership change logs
 * out only that one user, and only when the group is a flexible-admin or admin group, while rights
 * changes and deletions act on the whole group. Converting a group to a role sets its
 * flexible-admin rights to an empty set.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.eventbus.event.group.GroupConvertedToRoleEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupFlexibleAdminRightChangedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberAdded;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberRemoved;
import com.dorviza.webcenter.flexibleadmin.GroupFlexibleAdminRightDB;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.dorviza.webcenter.src.root.group.FlexibleAdminRightsBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.Collections;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class RightsChangedListener extends EventBusWatcherSpecificEvents {
	@EJB
	private FlexibleAdminRightsBean flexibleAdminRightsBean;

	/**
	 * Both database helpers are created once per bean instance and reused across calls.
	 */
	private final GroupFlexibleAdminRightDB groupFlexibleAdminRightDB = new GroupFlexibleAdminRightDB();
	private final GroupDB groupDB = new GroupDB();

	@Override
	public void onGroupUserMemberAddedEvent(final GroupUserMemberAdded event) {
		event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> logoutUser(ctx, event.getGroupID(), event.getUserID())));
	}
	@Override
	public void onGroupUserMemberRemovedEvent(final GroupUserMemberRemoved event) {
		event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> logoutUser(ctx, event.getGroupID(), event.getUserID())));
	}

	@Override
	public void onGroupFlexibleAdminRightChanged(GroupFlexibleAdminRightChangedEvent event) {
		event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> {
			final AccessControlMgr instance = AccessControlMgr.getInstance();
			instance.logoutGroup(ctx, event.getGroupID(), LoginMethod.LogoutBy.RIGHTS_CHANGED);
		}));
	}

	@Override
	public void onGroupDeletedEvent(GroupDeletedEvent event) {
		event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> {
			// Unlike the rights-change handler, the group is logged out only when the
			// flexible-admin or admin test passes.
			if (isFlexibleAdminGroup(ctx, event.getGroupID()) || groupDB.isAdmin(ctx, event.getGroupID())) {
				final AccessControlMgr instance = AccessControlMgr.getInstance();
				instance.logoutGroup(ctx, event.getGroupID(), LoginMethod.LogoutBy.RIGHTS_CHANGED);
			}
		}));
	}

	@Override
	public void onGroupConvertedToRoleEvent(GroupConvertedToRoleEvent event) {
		event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> {
			// Passes an empty set as the group's new rights, together with the event's operator.
			flexibleAdminRightsBean.updateRightsForGroup(ctx, event.getOperator(), event.getGroupID(), Collections.emptySet());
		}));
	}

	private void logoutUser(final AppContext ctx, final String groupID, final String userID) throws SQLException {
		// The flexible-admin test runs first, and isAdmin is queried only when it returns false.
		if (isFlexibleAdminGroup(ctx, groupID) || groupDB.isAdmin(ctx, groupID)){
			final AccessControlMgr instance = AccessControlMgr.getInstance();
			instance.logoutUser(ctx, userID, LoginMethod.LogoutBy.RIGHTS_CHANGED);
		}
	}

	private boolean isFlexibleAdminGroup(final AppContext ctx, final String groupID) throws SQLException {
		// Decides from the flexible-admin right rows loaded for the group, as judged by
		// CollectionUtils.checkForValue.
		return CollectionUtils.checkForValue(groupFlexibleAdminRightDB.loadDataByGroupId(ctx, groupID));
	}
}
