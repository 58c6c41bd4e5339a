/*
 * Turns each group and role event this listener receives into a readable audit sentence and passes
 * it on as a group management history record. Every handler gives executeWithinTransaction a
 * lambda. That method gets a context, opens a transaction on its connection and runs the lambda
 * with the shared date format. The lambda builds the text with HistoryStringBuilder, and
 * getHistoryRecord copies the operator, event, group and user ids from the event. Group and role
 * events share message builders that differ only by the label passed in, and any failure while
 * building or storing is rethrown as WebCenterRemoteException.
 */
package com.dorviza.webcenter.history;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.audittrail.group.GroupManagementHistory;
import com.dorviza.webcenter.audittrail.group.GroupManagementHistoryDB;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.event.GroupEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupConvertedToRoleEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupCreatedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupFlexibleAdminRightChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupVisibilityChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleCreatedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleViewerWorkspaceChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleVisibilityChangedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerRemovedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberAdded;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberRemoved;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupVisibilityPMAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupVisibilityPMRemovedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.RoleVisibilityPMAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.RoleVisibilityPMRemovedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllGroupEvents;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.Set;
import java.util.logging.Logger;

/**
 * With bean-managed transactions the container starts no transaction around the handlers, so
 * executeWithinTransaction opens one per event through TransactionUtil.
 */
@Stateless(name=GroupHistoryListener.JNDI_NAME)
@LocalBean
@TransactionManagement(value = TransactionManagementType.BEAN)
public class GroupHistoryListener extends EventBusWatcherAllGroupEvents {
    private static final Logger _logger =  LogMgr.getLogger(GroupHistoryListener.class);

    public static final String JNDI_NAME = "GroupHistoryListener";

    /**
     * This table is indexed directly by Group.getVisType(), so visibility types 0, 1 and 2 map to
     * these three labels in order. Any other value throws ArrayIndexOutOfBoundsException inside
     * the lambda, which then surfaces as the generic UNKNOWN_EXCEPTION wrapper.
     */
    private static final String[] POSSIBLE_VISIBILTIES = { "All Project Managers/Creators", "Administrators Only", "Selected Project Managers/Creators" };

    /**
     * These labels are passed into the shared message builders so one wording serves both groups
     * and roles, for example "Group" versus "Role" in a deletion message.
     */
    private static final String GROUP_LABEL = "Group";
    private static final String ROLE_LABEL = "Role";

    /**
     * A callback that receives the active context and the date format and returns the record to
     * store. Its throws clause lets handlers call database lookups, such as the viewer workspace
     * lookup, without catching anything themselves.
     */
    @FunctionalInterface
    private interface HistoryRecordConstructor {
        public GroupManagementHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception;
    }

    /**
     * Each call runs in its own transaction, so every event produces an independent history write.
     * The lambda runs only once the context and connection exist, which is what lets handlers
     * perform lookups through ctx.
     */
    private void executeWithinTransaction(HistoryRecordConstructor recordConstructor) {
        EjbSetup.withContextNoReturn(ctx -> TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
            @Override
            public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                try {
                    // In standard Java date patterns h is the 1-12 hour, so a quarter past noon
                    // reads "12:15 PM", not "0:15 PM".
                    GroupManagementHistory groupHistory = recordConstructor.constructHistoryString(ctx,
                            HistoryUtil.DATEFORMAT);
                    // The built record is handed to HistoryUtil.chunkHistoryRecord together with a
                    // fresh GroupManagementHistoryDB, and that call happens inside the same
                    // transaction as any lookups.
                    HistoryUtil.chunkHistoryRecord(ctx, new GroupManagementHistoryDB(), groupHistory);
                } catch (SQLException e) {
                    // SQLException must be caught before the general Exception clause, because
                    // Java rejects a catch of a subclass that follows its superclass. Keeping it
                    // first also gives SQL failures their own error tag.
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
                } catch (Exception e) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                }
                // WTCode<Void> requires a return value, and null is the only Void value.
                return null;
            }
        }));
    }

    /**
     * Fills only the common fields plus the rendered text. The builder's toString() output,
     * including the date format it was created with, becomes the stored new value.
     */
    private GroupManagementHistory getHistoryRecord(GroupEvent event, HistoryStringBuilder newValue) {
        GroupManagementHistory history = new GroupManagementHistory();
        history.setOperator(event.getOperator());
        history.setEventID(event.getEventId());
        history.setGroupID(event.getGroupID());
        history.setUserID(event.getUserID());
        history.setNewValue(newValue.toString());
        return history;
    }

    /**
     * A group named "Sales Team" renders as "SALES TEAM" wrapped in double quotes. The
     * upper-casing uses the default locale.
     */
    private String getQuotedGroupName(Group group) {
        return "\"" + group.getName().toUpperCase() + "\"";
    }

    /**
     * For a group "Ops" with visType 1 created without import, this gives: Group "OPS" was created
     * <br/>Visibility was set to: Administrators Only. The viewer workspace line is decided by
     * group.isRole(), not by the label argument.
     */
    private HistoryStringBuilder getGroupCreatedEventMessage(String dateFormat, String label, Group group, String workspaceName, boolean isImport) {
        HistoryStringBuilder builder = new HistoryStringBuilder(dateFormat)
                .append(label).append(" ").append(getQuotedGroupName(group))
                .append(isImport ? " was created by import <br/>" : " was created <br/>")
                .append("Visibility was set to: ").append(POSSIBLE_VISIBILTIES[group.getVisType()]);
        if (group.isRole()) {
            builder.append("<br/>").append("Viewer Workspace was set to: ").append(workspaceName);
        }
        return builder;
    }

    @Override
    public void onGroupCreatedEvent(GroupCreatedEvent event) {
        // Passes null as the workspace because that argument is only appended when the group
        // reports isRole().
        executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupCreatedEventMessage(dateFormat, GROUP_LABEL, event.getGroup(), null, event.isImport())));
    }

    @Override
    public void onRoleCreatedEvent(RoleCreatedEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> {
            // The workspace stays "<empty>" unless the stored value has ID format. Only then is
            // its display option looked up, using the same transaction's context.
            String workspaceName = "<empty>";
            if (IdGenerator.isIDFormat(event.getGroup().getViewerWorkspace())) {
                workspaceName = GenericConfigurationListener.getViewerWorkspaceOption(ctx, event.getGroup().getViewerWorkspace());
            }
            return getHistoryRecord(event, getGroupCreatedEventMessage(dateFormat, ROLE_LABEL, event.getGroup(), workspaceName, event.isImport()));
        });
    }

    /**
     * When isImport is false, the suffix is an empty string, so the sentence simply ends after the
     * visibility label.
     */
    private HistoryStringBuilder getGroupVisibilityChangedEventMessage(String dateFormat, String label, Group group, boolean isImport) {
        return new HistoryStringBuilder(dateFormat)
                .append("Visibility of ").append(label).append(" ").append(getQuotedGroupName(group))
                .append(" was set to: ").append(POSSIBLE_VISIBILTIES[group.getVisType()])
                .append(isImport ? " by import" : "");
    }

    @Override
    public void onGroupVisibilityChangedEvent(GroupVisibilityChangedEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupVisibilityChangedEventMessage(dateFormat, GROUP_LABEL, event.getNewGroup(), event.isImport())));
    }

    @Override
    public void onRoleVisibilityChangedEvent(RoleVisibilityChangedEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupVisibilityChangedEventMessage(dateFormat, ROLE_LABEL, event.getNewGroup(), event.isImport())));
    }

    /**
     * Both old and new group objects are needed because the sentence quotes the name before and
     * after the rename, for example "OLD" was changed to "NEW".
     */
    private HistoryStringBuilder getGroupNameChangedEventMessage(String dateFormat, String label, Group oldGroup, Group newGroup) {
        return new HistoryStringBuilder(dateFormat)
                .append("The name of ").append(label).append(" ").append(getQuotedGroupName(oldGroup))
                .append(" was changed to ").append(getQuotedGroupName(newGroup));
    }

    @Override
    public void onGroupNameChangedEvent(GroupNameChangedEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupNameChangedEventMessage(dateFormat, GROUP_LABEL, event.getOldGroup(), event.getNewGroup())));
    }

    @Override
    public void onRoleNameChangedEvent(RoleNameChangedEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupNameChangedEventMessage(dateFormat, ROLE_LABEL, event.getOldGroup(), event.getNewGroup())));
    }

    /**
     * Shared by the group and role handlers. The user is identified by display name plus user id,
     * so both appear in the stored text.
     */
    private HistoryStringBuilder getGroupVisibilityPMAddedEventMessage(String dateFormat, String label, Group group, User user) {
        return new HistoryStringBuilder(dateFormat)
                .append("User ").append(user.getDisplayNameAndUserId()).append(" was added to the list of Users who can see ")
                .append(label).append(" ").append(getQuotedGroupName(group));
    }

    @Override
    public void onGroupVisibilityPMAddedEvent(GroupVisibilityPMAddedEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupVisibilityPMAddedEventMessage(dateFormat, GROUP_LABEL, event.getGroup(), event.getUser())));
    }

    @Override
    public void onRoleVisibilityPMAddedEvent(RoleVisibilityPMAddedEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupVisibilityPMAddedEventMessage(dateFormat, ROLE_LABEL, event.getGroup(), event.getUser())));
    }

    private HistoryStringBuilder getGroupVisibilityPMRemovedEvent(String dateFormat, String label, Group group, User user) {
        return new HistoryStringBuilder(dateFormat)
                .append("User ").append(user.getDisplayNameAndUserId()).append(" was removed from the list of Users who can see ")
                .append(label).append(" ").append(getQuotedGroupName(group));
    }

    @Override
    public void onGroupVisibilityPMRemovedEvent(GroupVisibilityPMRemovedEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupVisibilityPMRemovedEvent(dateFormat, GROUP_LABEL, event.getGroup(), event.getUser())));
    }

    @Override
    public void onRoleVisibilityPMRemovedEvent(RoleVisibilityPMRemovedEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupVisibilityPMRemovedEvent(dateFormat, ROLE_LABEL, event.getGroup(), event.getUser())));
    }

    /**
     * Membership additions exist only for groups, so the builder hardcodes GROUP_LABEL and takes
     * no label argument.
     */
    @Override
    public void onGroupUserMemberAddedEvent(GroupUserMemberAdded event) {
        executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupUserMemberAddedEvent(dateFormat, event.getGroup(), event.getUser())));
    }

    @Override
    public void onGroupUserMemberRemovedEvent(GroupUserMemberRemoved event) {
        // Built inline rather than through a helper. The wording mirrors the added-member message
        // but says "removed from".
        executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event,
                  new HistoryStringBuilder(dateFormat)
                          .append("User ").append(event.getUser().getDisplayNameAndUserId()).append(" was removed from ")
                          .append(GROUP_LABEL).append(" ").append(getQuotedGroupName(event.getGroup()))));
    }

    @Override
    public void onGroupConvertedToRoleEvent(GroupConvertedToRoleEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event,
                new HistoryStringBuilder(dateFormat)
                .append(GROUP_LABEL).append(" ").append(getQuotedGroupName(event.getGroup()))
                .append(" was converted to Role")));
    }

    @Override
    public void onGroupManagerAddedEvent(GroupManagerAddedEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event,
                  new HistoryStringBuilder(dateFormat)
                  .append("User ").append(event.getUser().getDisplayNameAndUserId()).append(" was granted Group Manager rights for ")
                  .append(GROUP_LABEL).append(" ").append(getQuotedGroupName(event.getGroup()))));
    }

    @Override
    public void onGroupManagerRemovedEvent(GroupManagerRemovedEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event,
                  new HistoryStringBuilder(dateFormat)
                  .append("User ").append(event.getUser().getDisplayNameAndUserId()).append(" was denied Group Manager rights for ")
                  .append(GROUP_LABEL).append(" ").append(getQuotedGroupName(event.getGroup()))));
    }

    /**
     * Used only by onGroupUserMemberAddedEvent.
     */
    private HistoryStringBuilder getGroupUserMemberAddedEvent(String dateFormat, Group group, User user) {
        return new HistoryStringBuilder(dateFormat)
                .append("User ").append(user.getDisplayNameAndUserId())
                .append(" was added to ").append(GROUP_LABEL).append(" ").append(getQuotedGroupName(group));
    }

    private HistoryStringBuilder getGroupDeletedEvent(String dateFormat, String label, Group group) {
        return new HistoryStringBuilder(dateFormat)
                .append(label).append(" ").append(getQuotedGroupName(group))
                .append(" was deleted");
    }

    @Override
    public void onGroupDeletedEvent(GroupDeletedEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupDeletedEvent(dateFormat, GROUP_LABEL, event.getGroup())));
    }

    @Override
    public void onRoleDeletedEvent(RoleDeletedEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupDeletedEvent(dateFormat, ROLE_LABEL, event.getGroup())));
    }

    /**
     * The old and new workspace strings arrive already resolved to display text or to the
     * "<empty>" placeholder. This method only joins them into the sentence.
     */
    private HistoryStringBuilder getRoleViewerWorkspaceChangedEvent(String dateFormat, String label, Group newGroup, String oldWorkspace,
                                                                    String newWorkspace, boolean isImport) {
        return new HistoryStringBuilder(dateFormat)
                .append("The Viewer Workspace of ").append(label).append(" ").append(getQuotedGroupName(newGroup))
                .append(" was changed from ").append(oldWorkspace).append(" to ").append(newWorkspace)
                .append(isImport ? " by import" : "");
    }

    @Override
    public void onRoleViewerWorkspaceChangedEvent(RoleViewerWorkspaceChangedEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> {
            // Each side defaults to "<empty>" independently, so a workspace set for the first time
            // reads "from <empty> to X".
            String newViewerWorkspace = "<empty>";
            String oldViewerWorkspace = "<empty>";
            if (IdGenerator.isIDFormat(event.getOldGroup().getViewerWorkspace())) {
                oldViewerWorkspace = GenericConfigurationListener.getViewerWorkspaceOption(ctx, event.getOldGroup().getViewerWorkspace());
            }
            if (IdGenerator.isIDFormat(event.getNewGroup().getViewerWorkspace())) {
                newViewerWorkspace = GenericConfigurationListener.getViewerWorkspaceOption(ctx, event.getNewGroup().getViewerWorkspace());
            }
            return getHistoryRecord(event, getRoleViewerWorkspaceChangedEvent(dateFormat, ROLE_LABEL, event.getNewGroup(),
                    oldViewerWorkspace, newViewerWorkspace, event.isImport()));
        });
    }

    @Override
    public void onGroupFlexibleAdminRightChanged(GroupFlexibleAdminRightChangedEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> {
            // The header ends with "." or " by import.", and both sections that follow are
            // appended on new dash-prefixed lines.
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("The Administrator Group Rights of ").append(GROUP_LABEL).append(" ")
                    .append(getQuotedGroupName(event.getGroup())).append(" were changed").append(event.isImport() ? " by import." : ".");
            Set<FlexibleAdminRight> oldRights = event.getOldRights();
            Set<FlexibleAdminRight> newRights = event.getNewRights();

            // The old list marks with "(-)" each right missing from the new set, and the new list
            // marks with "(+)" each right missing from the old set. With old {A, B} and new {B,
            // C}, the result is old: A (-), B and new: B, C (+).
            hsb.addNewLineWithDash().append("Old Administrator Group Rights:");
            appendGroupRightsInOrder(hsb, oldRights, newRights, "(-)");

            hsb.addNewLineWithDash().append("New Administrator Group Rights:");
            appendGroupRightsInOrder(hsb, newRights, oldRights, "(+)");
            return getHistoryRecord(event, hsb);
        });
    }

    /**
     * Iterates FlexibleAdminRight.values() rather than the set, so rights always print in enum
     * declaration order whatever the set's iteration order. When CollectionUtils.checkForValue
     * reports no content, a single "<empty>" line is written, and an empty set then adds nothing
     * in the loop.
     */
    private void appendGroupRightsInOrder(HistoryStringBuilder hsb, Set<FlexibleAdminRight> current, Set<FlexibleAdminRight> other, String label) {
        if (!CollectionUtils.checkForValue(current)) {
            hsb.addNewLineWithArrow().append("<empty>");
        }
        for (FlexibleAdminRight right : FlexibleAdminRight.values()) {
            if (current.contains(right)) {
                hsb.addNewLineWithArrow().append(right.getHistoryLabel());
                if (!other.contains(right)) {
                    hsb.append(" ").append(label);
                }
            }
        }
    }
}
