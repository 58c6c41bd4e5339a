/*
 * Keeps the user search index in step with changes announced on the event bus. Each handler picks
 * a scope: one user by ID, the members of a group, every user at a company's or a location's
 * locations, or every non-deleted user. Most handlers defer the work through the event's
 * afterTransaction hook. The login and group-membership handlers instead pass the event to the
 * index bean's updateUserIndexAfterTransaction. Single updates go through updateUserIndex. Company
 * and location work loads users inside an EjbSetup context and logs each failure, so the loop goes
 * on to the next user. Global changes send the full ID list to modifyIndex at low crawl priority.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.company.CompaniesMergedEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.GeneralPreferencesChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.PasswordSettingsChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.PasswordsForceExpiredEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupConvertedToRoleEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupFlexibleAdminRightChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberAdded;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberRemoved;
import com.dorviza.webcenter.eventbus.event.location.LocationInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.location.LocationsMergedEvent;
import com.dorviza.webcenter.eventbus.event.ssoinstance.SSOInstanceChangedEvent;
import com.dorviza.webcenter.eventbus.event.ssoinstance.SSOInstanceDeletedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.LoginEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserCreatedBySSOEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserCreatedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserDeactivatedActiveUntilTimestampChangedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserDeactivatedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserDeletedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserPasswordBlockedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserPasswordUnblockedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserReactivatedActiveUntilTimestampRemovedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserReactivatedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserChangedToRegisteredUserEvent;
import com.dorviza.webcenter.eventbus.event.user.UserEmailChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserFunctionChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserLastFirstNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserLoginNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserResetPasswordEvent;
import com.dorviza.webcenter.eventbus.event.user.UserTimezoneChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserTypeChangedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.search.CrawlPriority;
import com.dorviza.webcenter.src.util.EjbSetup;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bean-managed transactions mean the container starts no transaction around these handlers, so any
 * transactional scope comes from the event and EjbSetup.
 */
@Stateless(name = "UserIndexListener")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class UserIndexListener extends EventBusWatcherSpecificEvents {
    public static final String JNDI_NAME = "UserIndexListener";

    private static final Logger logger = LogMgr.getLogger(UserIndexListener.class);

    /**
     * Every index write in this class goes through this injected bean; the class keeps no other
     * state.
     */
    @EJB
    private IndexModifierBean indexModifierBean;

    @Override
    public void onGroupFlexibleAdminRightChanged(GroupFlexibleAdminRightChangedEvent event) {
        // Treated as a global change, so every non-deleted user is queued for re-indexing, not
        // only the group's members.
        reindexAllUsers(event);
    }

    @Override
    public void onUserResetPasswordEvent(UserResetPasswordEvent event) {
        // The user ID is read inside the lambda, so it is taken when the deferred task runs, not
        // when the event arrives.
        event.afterTransaction(() -> updateUserIndex(event.getUser().getObjectID()));
    }

    @Override
    public void onPasswordsForceExpiredEvent(PasswordsForceExpiredEvent event) {
        reindexAllUsers(event);
    }

    @Override
    public void onPasswordSettingsChangedEvent(PasswordSettingsChangedEvent event) {
        reindexAllUsers(event);
    }

    @Override
    public void onGeneralPreferencesChangedEvent(GeneralPreferencesChangedEvent event) {
        // Old and new defaults are both dereferenced directly, so the event must carry both.
        ProfileDefault oldProfileDefault = event.getOldDefault();
        ProfileDefault newProfileDefault = event.getNewDefault();
        // Only a change in profile language or homepage triggers the full reindex; other
        // preference changes are ignored. For example, language "en" to "de" with the same
        // homepage reindexes, while two null languages count as equal under Objects.equals.
        if (!Objects.equals(oldProfileDefault.getProfileLanguage(), newProfileDefault.getProfileLanguage()) ||
                !Objects.equals(oldProfileDefault.getProfileHomepage(), newProfileDefault.getProfileHomepage())) {
            reindexAllUsers(event);
        }
    }

    @Override
    public void onUserCreatedEvent(UserCreatedEvent event) {
        event.afterTransaction(() -> updateUserIndex(event.getUser().getObjectID()));
    }

    @Override
    public void onUserChangedToRegisteredUserEvent(UserChangedToRegisteredUserEvent event) {
        event.afterTransaction(() -> updateUserIndex(event.getUser().getObjectID()));
    }

    @Override
    public void onUserTypeChangedEvent(UserTypeChangedEvent event) {
        event.afterTransaction(() -> updateUserIndex(event.getUser().getObjectID()));
    }

    @Override
    public void onUserEmailChangedEvent(UserEmailChangedEvent event) {
        event.afterTransaction(() -> updateUserIndex(event.getUser().getObjectID()));
    }

    @Override
    public void onUserLastFirstNameChangedEvent(UserLastFirstNameChangedEvent event) {
        event.afterTransaction(() -> updateUserIndex(event.getUser().getObjectID()));
    }

    @Override
    public void onUserLoginNameChangedEvent(UserLoginNameChangedEvent event) {
        event.afterTransaction(() -> updateUserIndex(event.getUser().getObjectID()));
    }

    @Override
    public void onUserFunctionChangedEvent(UserFunctionChangedEvent event) {
        event.afterTransaction(() -> updateUserIndex(event.getUser().getObjectID()));
    }

    @Override
    public void onUserReactivatedEvent(UserReactivatedEvent event) {
        event.afterTransaction(() -> updateUserIndex(event.getUser().getObjectID()));
    }

    @Override
    public void onUserDeactivatedEvent(UserDeactivatedEvent event) {
        event.afterTransaction(() -> updateUserIndex(event.getUser().getObjectID()));
    }

    @Override
    public void onUserActiveUntilTimestampChangedEvent(UserDeactivatedActiveUntilTimestampChangedEvent event) {
        event.afterTransaction(() -> updateUserIndex(event.getUser().getObjectID()));
    }

    @Override
    public void onUserActiveUntilTimestampRemovedEvent(UserReactivatedActiveUntilTimestampRemovedEvent event) {
        event.afterTransaction(() -> updateUserIndex(event.getUser().getObjectID()));
    }

    @Override
    public void onUserDeletedEvent(UserDeletedEvent event) {
        // Deletion uses the same single-user update as creation rather than a separate removal
        // call on the index bean.
        event.afterTransaction(() -> updateUserIndex(event.getUser().getObjectID()));
    }

    @Override
    public void onUserCreatedBySSOEvent(UserCreatedBySSOEvent event) {
        event.afterTransaction(() -> updateUserIndex(event.getUser().getObjectID()));
    }

    @Override
    public void onSSOInstanceChangedEvent(SSOInstanceChangedEvent event) {
        // SSO instance changes and deletions both fall back to re-indexing all users.
        reindexAllUsers(event);
    }

    @Override
    public void onSSOInstanceDeletedEvent(SSOInstanceDeletedEvent event) {
        reindexAllUsers(event);
    }

    @Override
    public void onCompaniesMergedEvent(CompaniesMergedEvent event) {
        // After the transaction, every user at every location loaded for the event's company is
        // refreshed.
        event.afterTransaction(() -> updateUserIndicesForCompanyEvent(event.getCompany()));
    }

    @Override
    public void onCompanyInfoChangedEvent(CompanyInfoChangedEvent event) {
        event.afterTransaction(() -> updateUserIndicesForCompanyEvent(event.getCompany()));
    }

    @Override
    public void onLocationsMergedEvent(LocationsMergedEvent event) {
        event.afterTransaction(() -> updateUserIndicesForLocationEvent(event.getLocation()));
    }

    @Override
    public void onLocationInfoChangedEvent(LocationInfoChangedEvent event) {
        // Uses the location as it is after the change, so the users looked up are those tied to
        // the new state.
        event.afterTransaction(() -> updateUserIndicesForLocationEvent(event.getNewLocation()));
    }

    @Override
    public void onLoginEvent(LoginEvent event) {
        // The ID comes from the operator's getUserID, and the event is handed to the bean, which
        // schedules the update itself.
        indexModifierBean.updateUserIndexAfterTransaction(event, event.getOperator().getUserID());
    }

    @Override
    public void onGroupNameChangedEvent(GroupNameChangedEvent event) {
        // The member list comes from the new group when the deferred task runs. Each member gets
        // its own updateUserIndex call, so a group of 50 opens 50 EjbSetup contexts.
        event.afterTransaction(() -> event.getNewGroup()
                .getUserList()
                .forEach(user -> updateUserIndex(user.getUserID())));
    }

    @Override
    public void onGroupUserMemberAddedEvent(GroupUserMemberAdded event) {
        // Membership changes affect only the one user, so they use the bean's after-transaction
        // helper instead of afterTransaction here.
        indexModifierBean.updateUserIndexAfterTransaction(event, event.getUser().getObjectID());
    }

    @Override
    public void onGroupUserMemberRemovedEvent(GroupUserMemberRemoved event) {
        indexModifierBean.updateUserIndexAfterTransaction(event, event.getUser().getObjectID());
    }

    @Override
    public void onGroupConvertedToRoleEvent(GroupConvertedToRoleEvent event) {
        // Members are read from the group object the event carries, so they are known even though
        // the group has become a role.
        event.afterTransaction(() -> event.getGroup().getUserList().forEach(user -> updateUserIndex(user.getUserID())));
    }

    @Override
    public void onGroupDeletedEvent(GroupDeletedEvent event) {
        // The deleted group's member list still comes from the event's group object, so its former
        // members are re-indexed.
        event.afterTransaction(() -> event.getGroup().getUserList().forEach(user -> updateUserIndex(user.getUserID())));
    }

    @Override
    public void onUserPasswordUnblockedEvent(UserPasswordUnblockedEvent event) {
        event.afterTransaction(() -> updateUserIndex(event.getUser().getObjectID()));
    }

    @Override
    public void onUserPasswordBlockedEvent(UserPasswordBlockedEvent event) {
        event.afterTransaction(() -> updateUserIndex(event.getUser().getObjectID()));
    }

    @Override
    public void onTimezoneChangedEvent(UserTimezoneChangedEvent event) {
        event.afterTransaction(() -> updateUserIndex(event.getUser().getObjectID()));
    }

    private void updateUserIndex(String userId) {
        // The context is opened for each single update but is not passed to updateUser.
        EjbSetup.withContextNoReturn(ctx -> indexModifierBean.updateUser(userId));
    }

    private void updateUserIndicesForLocationEvent(Location location) {
        EjbSetup.withContextNoReturn((ctx) -> {
            List<User> users = new ArrayList<>();
            // The list is filled in place by the call; the null and the two false arguments are
            // passed exactly as here.
            new LocationDB().getAssociatedUsersList(ctx, location.getObjectID(), users, null, false, false);
            users.forEach(user -> {
                // Each user is updated in its own try block. If the 2nd of 5 users fails, the
                // error is logged at SEVERE with that user's ID, and users 3 to 5 are still
                // updated.
                try {
                    indexModifierBean.updateUser(user.getObjectID());
                } catch (Exception e) {
                    logger.log(Level.SEVERE, String.format("Unable to update the User Index for the User: %s for the Location event.", user.getObjectID()), e);
                }
            });
        });
    }

    private void updateUserIndicesForCompanyEvent(Company company) {
        EjbSetup.withContextNoReturn((ctx) -> {
            List<Location> locations = new ArrayList<>();
            // Locations are loaded into the list in place. Each one is then handled independently,
            // so users are looked up location by location rather than in one query.
            new CompanyDB().loadLocations(ctx, company.getObjectID(), locations, null, false);
            locations.forEach(location -> {
                List<User> users = new ArrayList<>();
                // A fresh list per location keeps one location's users out of the next one's
                // updates.
                try {
                    new LocationDB().getAssociatedUsersList(ctx, location.getObjectID(), users, null, false, false);
                } catch (SQLException e) {
                    logger.log(Level.SEVERE, String.format("Failed to load the list of users associated with the " +
                            "locationID: %s", location.getObjectID()), e);
                }
                users.forEach(user -> {
                    // A failure for one user is logged with the location ID, not the user ID, and
                    // the remaining users are still updated.
                    try {
                        indexModifierBean.updateUser(user.getObjectID());
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, String.format("Failed to update the User Search Index for the users" +
                                " associated with the locationID: %s", location.getObjectID()), e);
                    }
                });
            });
        });
    }

    private void reindexAllUsers(EBEvent event) {
        // Both the ID query and the index call run inside one EjbSetup context after the event's
        // transaction.
        event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> {
            // The IDs are copied into a new ArrayList before being handed to modifyIndex.
            List<String> users = new ArrayList<>(new UserDB().listNonDeletedIDs(ctx, false));
            // All users go in as a single modifyIndex call at VERY_LARGE_RECRAWL_LOW_PRIORITY
            // rather than one update per user.
            indexModifierBean.modifyIndex(RFDataObjectTypeEnum.USERS, users, CrawlPriority.VERY_LARGE_RECRAWL_LOW_PRIORITY);
        }));
    }
}
