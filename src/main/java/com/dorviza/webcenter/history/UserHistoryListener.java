/*
 * Turns user-related event bus notifications into plain-text audit entries and stores one
 * UserManagementHistory record for each event it handles. Creation and deletion events go through
 * executeWithinTransactionStandard, where AuditableObjectWriterUtil builds a generic "User"
 * created or deleted text. Most change events go through executeWithinTransactionCustom, which
 * writes a "User \"name\" was changed:" header and lets the handler append dash or arrow lines.
 * Password resets build their own text without that header. Each handler that records something
 * ends in getHistoryRecord, which pairs the text with the user ID, event ID and operator, and then
 * writeToDB, which stores it inside a bean-managed transaction.
 */
package com.dorviza.webcenter.history;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.webcenter.src.root.UserManagementHistory;
import com.dorviza.webcenter.src.root.UserManagementHistoryDB;
import com.dorviza.webcenter.delegation.DelegationUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserCreatedBySSOEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserCreatedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserDeactivatedActiveUntilTimestampChangedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserDeactivatedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserDeletedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserPasswordBlockedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserPasswordUnblockedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserReactivatedActiveUntilTimestampRemovedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserReactivatedEvent;
import com.dorviza.webcenter.eventbus.event.user.DelegationAddedEvent;
import com.dorviza.webcenter.eventbus.event.user.DelegationModifiedEvent;
import com.dorviza.webcenter.eventbus.event.user.DelegationRemovedEvent;
import com.dorviza.webcenter.eventbus.event.user.DelegationSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.DelegatorReceivesMailsEvent;
import com.dorviza.webcenter.eventbus.event.user.UserAllowedAccessToSSOIEvent;
import com.dorviza.webcenter.eventbus.event.user.UserChangedToRegisteredUserEvent;
import com.dorviza.webcenter.eventbus.event.user.UserConfigChangedOfSSOIEvent;
import com.dorviza.webcenter.eventbus.event.user.UserConnectedToLDAPEvent;
import com.dorviza.webcenter.eventbus.event.user.UserDefaultAccessToSSOIEvent;
import com.dorviza.webcenter.eventbus.event.user.UserDeniedAccessToSSOIEvent;
import com.dorviza.webcenter.eventbus.event.user.UserDisconnectedFromLDAPEvent;
import com.dorviza.webcenter.eventbus.event.user.UserEmailChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserEvent;
import com.dorviza.webcenter.eventbus.event.user.UserFunctionChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserLastFirstNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserLoginNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserPasswordChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserResetPasswordEvent;
import com.dorviza.webcenter.eventbus.event.user.UserSSOIEvent;
import com.dorviza.webcenter.eventbus.event.user.UserTimezoneChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserTypeChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllUserEvents;
import com.dorviza.webcenter.history.util.AuditableObjectWriterUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.time.TimezoneService;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Stateless local bean that manages its own transactions, so the container opens none around these
 * handlers. The only transaction is the one writeToDB opens through TransactionUtil on the context
 * connection.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class UserHistoryListener extends EventBusWatcherAllUserEvents {
    /**
     * Shared logger. It is passed to TransactionUtil for each write and receives the SEVERE entry
     * when appendUserCreatedString cannot work out the user type.
     */
    private static final Logger logger = LogMgr.getLogger(UserHistoryListener.class);

    @Override
    public void onUserCreatedEvent(UserCreatedEvent event) {
        // The created text is the generic created string for the user's name, followed by the
        // detail lines from appendUserCreatedString.
        executeWithinTransactionStandard(event, util -> util.getGenericCreatedString(event.getUser().getName(), hsb -> appendUserCreatedString(event, hsb)));
    }

    @Override
    public void onUserCreatedBySSOEvent(UserCreatedBySSOEvent event) {
        // Same as a plain creation, except " by SSO Plugin" is appended before the detail lines.
        // The event is passed to appendUserCreatedString as a UserCreatedEvent, so this event type
        // must stay a subtype of it for this to compile.
        executeWithinTransactionStandard(event, util -> util.getGenericCreatedString(event.getUser().getName(), hsb -> {
            hsb.append(" by SSO Plugin");
            appendUserCreatedString(event, hsb);
        }));
    }

    @Override
    public void onUserDeletedEvent(UserDeletedEvent event) {
        // Records only the generic deleted string built from the user's name, with no detail
        // lines.
        executeWithinTransactionStandard(event, util -> util.getGenericDeletedString(event.getUser().getName()));
    }

    /**
     * No history record is written for this event.
     */
    @Override
    public void onUserPasswordChangedEvent(UserPasswordChangedEvent event) {
    }

    /**
     * No history record is written for this event.
     */
    @Override
    public void onUserFunctionChangedEvent(UserFunctionChangedEvent event) {

    }

    @Override
    public void onUserLoginNameChangedEvent(UserLoginNameChangedEvent event) {
        // The old value is read from getOldUser and the new value from getUser. The header built
        // in executeWithinTransactionCustom also uses getUser, so it already shows the new login
        // name.
        executeWithinTransactionCustom(event, hsb -> hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Login Name", event.getOldUser().getName(), event.getUser().getName(), false)));
    }

    @Override
    public void onUserLastFirstNameChangedEvent(UserLastFirstNameChangedEvent event) {
        // Compares full names, so a change to either first or last name appears as one "Name"
        // line.
        executeWithinTransactionCustom(event, hsb -> hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Name", event.getOldUser().getFullName(), event.getUser().getFullName(), false)));
    }

    @Override
    public void onUserEmailChangedEvent(UserEmailChangedEvent event) {
        executeWithinTransactionCustom(event, hsb -> hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Email", event.getOldUser().getEmail(), event.getUser().getEmail(), false)));
    }

    @Override
    public void onTimezoneChangedEvent(UserTimezoneChangedEvent event) {
        // Each side maps an empty timezone Optional to "", so setting a zone for the first time
        // shows an empty old value next to the new label with its offset.
        executeWithinTransactionCustom(event, hsb -> hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Timezone", event.getOldUser().timezone().map(TimezoneService::getLabelWithOffset).orElse(""), event.getUser().timezone().map(TimezoneService::getLabelWithOffset).orElse(""), false)));
    }

    @Override
    public void onDelegationAddedEvent(DelegationAddedEvent event) {
        // Records only the base delegation sentence, with no field-by-field lines.
        executeWithinTransactionCustom(event, hsb -> appendBaseDelegationHistoryMessage(hsb, event, DelegationTypeEnum.ADDED));
    }

    @Override
    public void onDelegationRemovedEvent(DelegationRemovedEvent event) {
        // The base message reads its dates and comment from getChangedDelegation, so a removal
        // entry shows the delegation as the event carries it in that field.
        executeWithinTransactionCustom(event, hsb -> appendBaseDelegationHistoryMessage(hsb, event, DelegationTypeEnum.REMOVED));
    }

    @Override
    public void onDelegationModifiedEvent(DelegationModifiedEvent event) {
        // Writes the base MODIFIED sentence first. Each field that differs between the old and
        // changed delegation then adds its own arrow line, with the old value first. Fields that
        // match add nothing.
        executeWithinTransactionCustom(event, hsb -> {
            appendBaseDelegationHistoryMessage(hsb, event, DelegationTypeEnum.MODIFIED);
            if (event.getChangedDelegation().getStartDate() != event.getOldDelegation().getStartDate()) {
                GregorianCalendar newStartDate = DelegationUtils.getDateAsGregorian(event.getChangedDelegation().getStartDate());
                GregorianCalendar oldStartDate = DelegationUtils.getDateAsGregorian(event.getOldDelegation().getStartDate());
                hsb.addNewLineWithArrow().append(HistoryUtil.getGenericFieldChangeString("Start date", HistoryUtil.formatDate(oldStartDate.getTime()), HistoryUtil.formatDate(newStartDate.getTime()), false));
            }

            // The end date can be absent, so both sides go through getTimeStringNullSafe. For
            // example, an open-ended delegation given an end date logs "" as the old value and the
            // formatted date as the new one.
            if (event.getChangedDelegation().getEndDate() != event.getOldDelegation().getEndDate()) {
                GregorianCalendar newEndDate = DelegationUtils.getEndDateAsGregorian(event.getChangedDelegation().getEndDate());
                GregorianCalendar oldEndDate = DelegationUtils.getEndDateAsGregorian(event.getOldDelegation().getEndDate());
                hsb.addNewLineWithArrow().append(HistoryUtil.getGenericFieldChangeString("End date", getTimeStringNullSafe(oldEndDate), getTimeStringNullSafe(newEndDate), false));
            }

            // Objects.equals handles null on either side, so adding or clearing a description is
            // logged without a null check.
            if (!Objects.equals(event.getChangedDelegation().getDescription(), event.getOldDelegation().getDescription())) {
                hsb.addNewLineWithArrow().append(HistoryUtil.getGenericFieldChangeString("Description", event.getOldDelegation().getDescription(), event.getChangedDelegation().getDescription(), false));
            }

            // A flag change is logged in words, such as "will not be forwarded" changing to "will
            // be forwarded", not as true or false.
            if (event.getChangedDelegation().isNotifyDelegate() != event.getOldDelegation().isNotifyDelegate()) {
                hsb.addNewLineWithArrow().append(HistoryUtil.getGenericFieldChangeString("E-mail notifications", event.getOldDelegation().isNotifyDelegate() ? "will be forwarded" : "will not be forwarded", event.getChangedDelegation().isNotifyDelegate() ? "will be forwarded" : "will not be forwarded", false));
            }
        });
    }

    @Override
    public void onDelegatorReceivesMailsEvent(DelegatorReceivesMailsEvent event) {
        // The wording depends only on the new isReceivingEmails flag. No previous value is
        // recorded.
        executeWithinTransactionCustom(event, hsb -> {
            hsb.addNewLineWithDash();
            if (event.isReceivingEmails()) {
                hsb.append("User will now receive e-mail notifications during delegation period");
            } else {
                hsb.append("User will no longer receive e-mail notifications during delegation period");
            }
        });
    }

    @Override
    public void onUserTypeChangedEvent(UserTypeChangedEvent event) {
        // Both sides go through User.getUserType and toString, so the log shows whatever text that
        // type returns for the old and new user.
        executeWithinTransactionCustom(event, hsb -> hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("User type", User.getUserType(event.getOldUser()).toString(), User.getUserType(event.getUser()).toString(), false)));
    }

    @Override
    public void onUserChangedToRegisteredUserEvent(UserChangedToRegisteredUserEvent event) {
        // Fixed values: this event always means the user went from unregistered to registered.
        executeWithinTransactionCustom(event, hsb -> hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("User type", "Unregistered", "Registered", false)));
    }

    @Override
    public void onUserDefaultAccessToSSOIEvent(UserDefaultAccessToSSOIEvent event) {
        // The new value is always "Default". The old value shows "Allowed" when the previous
        // configuration's getAllow is true and "Denied" when it is false.
        executeWithinTransactionCustom(event, hsb -> hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(getDefaultSSOILabel(event), event.getOldConfiguration().getAllow() ? "Allowed" : "Denied", "Default", false)));
    }

    @Override
    public void onUserDeniedAccessToSSOIEvent(UserDeniedAccessToSSOIEvent event) {
        // The new value is always "Denied". Any non-null previous allow value is shown as
        // "Allowed", and null is shown as "Default".
        executeWithinTransactionCustom(event, hsb -> hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(getDefaultSSOILabel(event), event.getOldConfiguration().getAllow() != null ? "Allowed" : "Default", "Denied", false)));
    }

    @Override
    public void onUserAllowedAccessToSSOIEvent(UserAllowedAccessToSSOIEvent event) {
        // The new value is always "Allowed". Any non-null previous allow value is shown as
        // "Denied", and null is shown as "Default".
        executeWithinTransactionCustom(event, hsb -> hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(getDefaultSSOILabel(event), event.getOldConfiguration().getAllow() != null ? "Denied" : "Default", "Allowed", false)));
    }

    @Override
    public void onUserConfigChangedOfSSOIEvent(UserConfigChangedOfSSOIEvent event) {
        executeWithinTransactionCustom(event, hsb -> {
            SSOInstanceConfigRecord ssoConfigBaseObject = event.getSSOInstanceConfigRecord();
            // Logs only that the SSO instance configuration changed, naming the instance and its
            // object ID. It does not say which settings changed.
            hsb.addNewLineWithDash().append("Configuration was changed for SSO instance ").append(event.getSSOInstanceConfigRecord().getName()).append(" (").append(ssoConfigBaseObject.getObjectID()).append(")");
        });
    }

    @Override
    public void onUserDeactivatedEvent(UserDeactivatedEvent event) {
        // Fixed one-line entry. Unlike onUserReactivatedEvent, this handler reads no timestamp.
        executeWithinTransactionCustom(event, hsb -> {
            hsb.addNewLineWithDash();
            hsb.append("User was deactivated");
        });
    }

    @Override
    public void onUserPasswordUnblockedEvent(UserPasswordUnblockedEvent event) {
        // Fixed text that names no cause, while the blocked entry below does name one.
        executeWithinTransactionCustom(event, hsb -> {
            hsb.addNewLineWithDash();
            hsb.append("User was unblocked");
        });
    }

    @Override
    public void onUserPasswordBlockedEvent(UserPasswordBlockedEvent event) {
        // Fixed text. The event carries no attempt count, so none is recorded.
        executeWithinTransactionCustom(event, hsb -> {
            hsb.addNewLineWithDash();
            hsb.append("User was blocked after multiple consecutive failed login attempts");
        });
    }

    /**
     * The date is always read from the user's current active-until timestamp, formatted with
     * HistoryUtil.DATEFORMAT.
     */
    @Override
    public void onUserActiveUntilTimestampChangedEvent(UserDeactivatedActiveUntilTimestampChangedEvent event) {
        // The date comes from the user's new state and is formatted with the time zone.
        executeWithinTransactionCustom(event, hsb ->
                hsb.addNewLineWithDash().append("User will be deactivated on ").append(TimestampUtility.getFormattedDateTimeWithTimeZone(event.getUser().getActiveUntilTimestamp(), HistoryUtil.DATEFORMAT)));
    }

    @Override
    public void onUserActiveUntilTimestampRemovedEvent(UserReactivatedActiveUntilTimestampRemovedEvent event) {
        // Removing the timestamp produces the same sentence onUserReactivatedEvent writes when no
        // timestamp remains.
        executeWithinTransactionCustom(event, hsb ->
                hsb.addNewLineWithDash().append("User is configured to be permanently active"));
    }

    @Override
    public void onUserReactivatedEvent(UserReactivatedEvent event) {
        // After reactivation the entry says when the user will next be deactivated. If no
        // active-until timestamp remains, it says the user is permanently active.
        executeWithinTransactionCustom(event, hsb -> {
            hsb.addNewLineWithDash();
            if (event.getUser().getActiveUntilTimestamp() != null) {
                hsb.append("User will be deactivated on ").append(TimestampUtility.getFormattedDateTimeWithTimeZone(event.getUser().getActiveUntilTimestamp(), HistoryUtil.DATEFORMAT));
            } else {
                hsb.append("User is configured to be permanently active");
            }
        });
    }

    @Override
    public void onUserResetPasswordEvent(UserResetPasswordEvent event) {
        // Builds the text directly, without the "was changed:" header, and then uses the same
        // record and write helpers as the other handlers.
        HistoryStringBuilder hsb = new HistoryStringBuilder(HistoryUtil.DATEFORMAT);

        // The login name is preferred. The email is used only when the name has no value. If
        // neither has a value, the entry records a failed attempt instead of a target user.
        if (StringUtils.checkForValue(event.getUser().getName())) {
            hsb.append("Password was reset for User: ").append(event.getUser().getName());
        } else if (StringUtils.checkForValue(event.getUser().getEmail())) {
            hsb.append("Password was reset for User:").append(event.getUser().getEmail());
        } else {
            hsb.append("Password reset attempt failed");
        }

        UserManagementHistory history = getHistoryRecord(event, hsb.toString());
        writeToDB(history);
    }

    @Override
    public void onUserConnectedToLDAPEvent(UserConnectedToLDAPEvent event) {
        executeWithinTransactionCustom(event, hsb -> hsb.addNewLineWithDash().append("User is connected to LDAP"));
    }

    @Override
    public void onUserDisconnectedFromLDAPEvent(UserDisconnectedFromLDAPEvent event) {
        executeWithinTransactionCustom(event, hsb -> hsb.addNewLineWithDash().append("User is disconnected from LDAP"));
    }

    /**
     * Lets the caller pick a generic string from an AuditableObjectWriterUtil labelled "User". The
     * returned builder's text becomes the record's new value.
     */
    private void executeWithinTransactionStandard(UserEvent event, Function<AuditableObjectWriterUtil, HistoryStringBuilder> logic) {
        // The pattern uses h, the 1 to 12 hour of the half-day, so a change at 12:30 in the
        // afternoon reads "12:30 PM". The same pattern is repeated in every builder in this class.
        AuditableObjectWriterUtil util = new AuditableObjectWriterUtil("User", HistoryUtil.DATEFORMAT);

        UserManagementHistory history = getHistoryRecord(event, logic.apply(util).toString());
        writeToDB(history);
    }

    /**
     * Starts every custom entry with the user's current name, for example: User "jdoe" was
     * changed:. The writer then appends lines such as "- Email ...", and the whole text is stored
     * as one record.
     */
    private void executeWithinTransactionCustom(UserEvent event, Consumer<HistoryStringBuilder> hsbWriter) {
        HistoryStringBuilder hsb = new HistoryStringBuilder(HistoryUtil.DATEFORMAT)
                .append("User \"")
                .append(event.getUser().getName())
                .append("\" was changed:");

        hsbWriter.accept(hsb);
        UserManagementHistory history = getHistoryRecord(event, hsb.toString());
        writeToDB(history);
    }

    /**
     * Stores the record through HistoryUtil.chunkHistoryRecord with a new UserManagementHistoryDB,
     * inside a TransactionUtil transaction on the context's connection. The lambda returns null
     * only because exec expects a result.
     */
    private void writeToDB(UserManagementHistory history) {
        EjbSetup.withContextNoReturn(ctx -> TransactionUtil.with(logger, ctx.getConnection()).exec(t -> {
            HistoryUtil.chunkHistoryRecord(ctx, new UserManagementHistoryDB(), history);
            return null;
        }));
    }

    /**
     * Builds an unsaved record that holds the affected user's object ID, the event ID, the
     * operator from the event and the finished text. writeToDB stores it.
     */
    private UserManagementHistory getHistoryRecord(UserEvent event, String newValue) {
        UserManagementHistory history = new UserManagementHistory();
        history.setEventUserID(event.getUser().getObjectID());
        history.setEventID(event.getEventId());
        history.setOperator(event.getOperator());
        history.setNewValue(newValue);

        return history;
    }

    /**
     * Starts a dash line with the delegation type, then "<delegator> to <delegate> from <start
     * date>". " until <end date>" is added only when an end date converts to a calendar, and "
     * with comment \"...\"" only when the description has a value. The user is the delegator, and
     * all dates and the comment come from the changed delegation.
     */
    private void appendBaseDelegationHistoryMessage(HistoryStringBuilder hsb, DelegationSetupChangedEvent event, DelegationTypeEnum type) {
        hsb.addNewLineWithDash().append(type);

        //Example: <type> <delegator> to <delegate> from <start date>
        hsb.append(" ").append(event.getUser().getDisplayNameAndUserId()).append(" to ").append(event.getDelegate().getDisplayNameAndUserId());

        GregorianCalendar startDate = DelegationUtils.getDateAsGregorian(event.getChangedDelegation().getStartDate());
        hsb.append(" from ").append(HistoryUtil.formatDate(startDate.getTime()));

        GregorianCalendar endDate = DelegationUtils.getEndDateAsGregorian(event.getChangedDelegation().getEndDate());
        if (endDate != null) {
            hsb.append(" until ").append(HistoryUtil.formatDate(endDate.getTime()));
        }

        if (StringUtils.checkForValue(event.getChangedDelegation().getDescription())) {
            hsb.append(" with comment \"").append(event.getChangedDelegation().getDescription()).append("\"");
        }
    }

    /**
     * Used as the field name for the three SSO access changes, for example "Access to SSO
     * instance: Portal (42)", where 42 is the object ID.
     */
    private String getDefaultSSOILabel(UserSSOIEvent event) {
        SSOInstanceConfigRecord ssoConfigBaseObject = event.getSSOInstanceConfigRecord();
        return String.format("Access to SSO instance: %s (%s)", event.getSSOInstanceConfigRecord().getName(), ssoConfigBaseObject.getObjectID());
    }

    /**
     * Turns a missing calendar into an empty string so the field-change line can still be built. A
     * calendar that is present is formatted with HistoryUtil.formatDate.
     */
    private String getTimeStringNullSafe(@Nullable GregorianCalendar date) {
        if (date != null) {
            return HistoryUtil.formatDate(date.getTime());
        } else {
            return "";
        }
    }

    /**
     * Appends one new line per attribute. Last name and email are always written. First name,
     * phone, mobile and function are written only when they have a value, and automatic
     * deactivation only when a timestamp is set.
     */
    private void appendUserCreatedString(UserCreatedEvent event, HistoryStringBuilder hsb) {
        if (StringUtils.checkForValue(event.getUser().getFirstName()))
            hsb.addNewLine().append("With First Name: ").append(event.getUser().getFirstName());
        hsb.addNewLine().append("With Last Name: ").append(event.getUser().getLastName());
        hsb.addNewLine().append("With Email: ").append(event.getUser().getEmail());
        if (StringUtils.checkForValue(event.getUser().getPhoneNumber()))
            hsb.addNewLine().append("With Phone Number: ").append(event.getUser().getPhoneNumber());
        if (StringUtils.checkForValue(event.getUser().getMobileNumber()))
            hsb.addNewLine().append("With Mobile Number: ").append(event.getUser().getMobileNumber());
        if (StringUtils.checkForValue(event.getUser().getFunction()))
            hsb.addNewLine().append("With Function: ").append(event.getUser().getFunction());
        if (event.getUser().getActiveUntilTimestamp() != null) {
            hsb.addNewLine().append("With Automatic Deactivation at: ").append(event.getUser().getActiveUntilTimestamp());
        }
        // The user type check is the first match of regular user, then project creator, and
        // otherwise project manager. Only project managers get the task-type and user-creation
        // lines.
        try {
            if (event.getUser().isRegularUser()) {
                hsb.addNewLine().append("With User Type: Normal User");
            } else if (event.getUser().isProjectCreator()) {
                hsb.addNewLine().append("With User Type: Project Creator");
            } else {
                hsb.addNewLine().append("With User Type: Project Manager");
                if (event.getUser().getCanCreateTaskType()) {
                    hsb.addNewLine().append("User can Create Task Types");
                }
                if (event.getUser().getCanCreateUser()) {
                    hsb.addNewLine().append("User can Create Users");
                }
            }
        } catch (Exception e) {
            // Any failure while checking the type is logged, and the method goes on. The
            // max-sessions line can still follow.
            logger.log(Level.SEVERE, "UserHistoryWriterUtil:getUserCreatedString", e);
        }
        // A max sessions value of -1 leaves the line out. Any other value, including 0, is
        // written.
        if (event.getUser().getMaxSessions() != -1) {
            hsb.addNewLine().append("With Maximum Open Sessions of: ").append(event.getUser().getMaxSessions());
        }
    }
}
