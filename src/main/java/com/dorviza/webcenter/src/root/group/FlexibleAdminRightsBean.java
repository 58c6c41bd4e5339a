/*
 * Remote and local EJB that reads and replaces the set of flexible admin rights attached to a
 * group. Reads run inside an EjbSetup context. The remote update resolves the caller's operator,
 * opens a bean-managed transaction on the context's connection and delegates to the AppContext
 * overload, which callers can also use inside their own transaction. That overload writes and
 * publishes a GroupFlexibleAdminRightChangedEvent only when the new set differs from the stored
 * one and the group is not a role.
 */
package com.dorviza.webcenter.src.root.group;

import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.group.GroupFlexibleAdminRightChangedEvent;
import com.dorviza.webcenter.exceptions.GroupErrorTags;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.flexibleadmin.GroupFlexibleAdminRightDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;

@LocalBean
@Stateless(name = "FlexibleAdminRightsTM")
@Remote(FlexibleAdminRightsTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class FlexibleAdminRightsBean implements FlexibleAdminRightsTM {

	private static final Logger logger = LogMgr.getLogger(FlexibleAdminRightsBean.class);

	@EJB
	private EventBusBean eventBus;

	private final GroupFlexibleAdminRightDB groupFlexibleAdminRightDB;
	private final GroupDB groupDB;

	/**
	 * Container entry point that builds its own DB helpers; the injected constructor lets Guice
	 * supply them instead.
	 */
	public FlexibleAdminRightsBean()
	{
		this(new GroupFlexibleAdminRightDB(), new GroupDB());
	}

	@Inject
	FlexibleAdminRightsBean(GroupFlexibleAdminRightDB groupFlexibleAdminRightDB, GroupDB groupDB) {
		this.groupFlexibleAdminRightDB = groupFlexibleAdminRightDB;
		this.groupDB = groupDB;
	}

	@WCRAdmin(FlexibleAdminRight.GROUPS)
	@Override
	public Set<FlexibleAdminRight> getRightsForGroup(String userIdentity, String groupId) throws WebCenterRemoteException {
		return EjbSetup.withContext(ctx -> groupFlexibleAdminRightDB.loadDataByGroupId(ctx, groupId));
	}

	@WCRUser
	@Override
	public boolean hasEnabledRightsForGroup(String userIdentity, String groupId) throws WebCenterRemoteException {
		// Returns true when at least one right is stored for the group, so an empty set means
		// false.
		return EjbSetup.withContext(ctx -> {
			final Set<FlexibleAdminRight> enabledRights = groupFlexibleAdminRightDB.loadDataByGroupId(ctx, groupId);
			return !enabledRights.isEmpty();
		});
	}

	@WCRAdmin
	@Override
	public void updateRightsForGroup(String userIdentity, String groupID, Set<FlexibleAdminRight> rights) throws WebCenterRemoteException {
		// The operator is resolved before the transaction starts, so the event can name who made
		// the change.
		final Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
		// The lambda returns null only because withTransaction expects a result, and the update
		// has none.
		EjbSetup.withContextNoReturn(ctx -> TransactionUtil.withTransaction(logger, ctx.getConnection(), t -> {
			updateRightsForGroup(ctx, operator, groupID, rights);
			return null;
		}));
	}

	public void updateRightsForGroup(final AppContext ctx, final Operator operator, final String groupID, final Set<FlexibleAdminRight> rights) throws WebCenterRemoteException, SQLException {
		// This fixed group id is rejected as an invalid parameter before anything is read or
		// written.
		if ("00001_0000000001".equals(groupID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG);
		}

		final Set<FlexibleAdminRight> oldRights = groupFlexibleAdminRightDB.loadDataByGroupId(ctx, groupID);

		// Objects.equals compares the sets by content, so replacing {GROUPS} with {GROUPS} skips
		// the group load, the write and the event.
		if (!Objects.equals(rights, oldRights)) {
			final Group group = new Group();
			groupDB.load(ctx, groupID, group);
			// A role is reported as group-not-found, so rights can only be attached to plain
			// groups.
			if (group.isRole()) {
				throw new WebCenterRemoteException(GroupErrorTags.DBERR_GROUP_NOT_FOUND);
			}
			groupFlexibleAdminRightDB.updateForGroup(ctx, groupID, rights);
			// The event carries both the old and the new sets and is submitted after the write
			// inside the same transaction.
			eventBus.submitEvent(new GroupFlexibleAdminRightChangedEvent(ctx, operator, group, oldRights, rights));
		}
	}
}
