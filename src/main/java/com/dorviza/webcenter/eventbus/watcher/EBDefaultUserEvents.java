/*
 * Gives all 28 user handlers inherited from EBAllUserEvents empty default bodies, so a watcher
 * that mixes this in reacts only to the user events it overrides and drops the rest. The handlers
 * cover account lifecycle, password state, profile fields, delegation, SSOI access and LDAP
 * connection. Several lifecycle event types are imported from the usagetracking package, yet their
 * handlers are defaulted here and not in EBDefaultUsageTrackingEvents. Each @Override makes the
 * compiler reject a default whose name or parameter type no longer matches EBAllUserEvents.
 */
package com.dorviza.webcenter.eventbus.watcher;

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
import com.dorviza.webcenter.eventbus.event.user.DelegatorReceivesMailsEvent;
import com.dorviza.webcenter.eventbus.event.user.UserAllowedAccessToSSOIEvent;
import com.dorviza.webcenter.eventbus.event.user.UserChangedToRegisteredUserEvent;
import com.dorviza.webcenter.eventbus.event.user.UserConfigChangedOfSSOIEvent;
import com.dorviza.webcenter.eventbus.event.user.UserConnectedToLDAPEvent;
import com.dorviza.webcenter.eventbus.event.user.UserDefaultAccessToSSOIEvent;
import com.dorviza.webcenter.eventbus.event.user.UserDeniedAccessToSSOIEvent;
import com.dorviza.webcenter.eventbus.event.user.UserDisconnectedFromLDAPEvent;
import com.dorviza.webcenter.eventbus.event.user.UserEmailChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserFunctionChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserLastFirstNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserLoginNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserPasswordChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserResetPasswordEvent;
import com.dorviza.webcenter.eventbus.event.user.UserTimezoneChangedEvent;
import com.dorviza.webcenter.eventbus.event.user.UserTypeChangedEvent;

public interface EBDefaultUserEvents extends EBAllUserEvents {
    /**
     * The first nine handlers take event types from the usagetracking package; from
     * onUserPasswordChangedEvent on, every event type comes from the user package.
     */
    @Override
    default void onUserCreatedEvent(UserCreatedEvent userCreatedEvent) {}

    @Override
    default void onUserCreatedBySSOEvent(UserCreatedBySSOEvent userCreatedBySSOEvent) {}

    @Override
    default void onUserDeletedEvent(UserDeletedEvent userDeletedEvent) {}

    /**
     * Reactivation, deactivation and the two active-until timestamp changes are four separate
     * events; overriding one of them leaves the other three as no-ops.
     */
    @Override
    default void onUserReactivatedEvent(UserReactivatedEvent reactivatedEvent) {}

    @Override
    default void onUserDeactivatedEvent(UserDeactivatedEvent deactivatedEvent) {}

    /**
     * Unblocking and blocking each have their own handler, so a watcher that follows password lock
     * state has to override both or one of the two transitions is dropped.
     */
    @Override
    default void onUserPasswordUnblockedEvent(UserPasswordUnblockedEvent passwordUnblockedEvent) {}

    @Override
    default void onUserPasswordBlockedEvent(UserPasswordBlockedEvent userPasswordBlockedEvent) {}

    /**
     * The method name leaves out the Deactivated part of its event type name, so an override must
     * be called onUserActiveUntilTimestampChangedEvent while taking a
     * UserDeactivatedActiveUntilTimestampChangedEvent.
     */
    @Override
    default void onUserActiveUntilTimestampChangedEvent(UserDeactivatedActiveUntilTimestampChangedEvent userDeactivatedActiveUntilTimestampChangedEvent) {}

    /**
     * This name likewise leaves out Reactivated: an override is
     * onUserActiveUntilTimestampRemovedEvent with a
     * UserReactivatedActiveUntilTimestampRemovedEvent parameter.
     */
    @Override
    default void onUserActiveUntilTimestampRemovedEvent(UserReactivatedActiveUntilTimestampRemovedEvent userReactivatedActiveUntilTimestampRemovedEvent) {}

    @Override
    default void onUserPasswordChangedEvent(UserPasswordChangedEvent userPasswordChangedEvent) {}

    @Override
    default void onUserLoginNameChangedEvent(UserLoginNameChangedEvent userLoginNameChangedEvent) {}

    @Override
    default void onUserLastFirstNameChangedEvent(UserLastFirstNameChangedEvent userLastFirstNameChangedEvent) {}

    @Override
    default void onUserEmailChangedEvent(UserEmailChangedEvent userEmailChangedEvent) {}

    /**
     * The three delegation handlers and onDelegatorReceivesMailsEvent default independently;
     * overriding one of them does not route the others anywhere.
     */
    @Override
    default void onDelegationAddedEvent(DelegationAddedEvent delegationAddedEvent) {}

    @Override
    default void onDelegationRemovedEvent(DelegationRemovedEvent delegationRemovedEvent) {}

    @Override
    default void onDelegationModifiedEvent(DelegationModifiedEvent delegationModifiedEvent) {}

    @Override
    default void onDelegatorReceivesMailsEvent(DelegatorReceivesMailsEvent delegatorReceivesMailsEvent) {}

    @Override
    default void onUserTypeChangedEvent(UserTypeChangedEvent userTypeChangedEvent) {}

    @Override
    default void onUserChangedToRegisteredUserEvent(UserChangedToRegisteredUserEvent userChangedToRegisteredUserEvent) {}

    /**
     * The four SSOI handlers each default to nothing, and allowed, denied and default access come
     * as different event types, so a watcher must override each one it needs.
     */
    @Override
    default void onUserAllowedAccessToSSOIEvent(UserAllowedAccessToSSOIEvent userAllowedAccessToSSOIEvent) {}

    @Override
    default void onUserDeniedAccessToSSOIEvent(UserDeniedAccessToSSOIEvent userDeniedAccessToSSOIEvent) {}

    @Override
    default void onUserDefaultAccessToSSOIEvent(UserDefaultAccessToSSOIEvent userDefaultAccessToSSOIEvent) {}

    @Override
    default void onUserConfigChangedOfSSOIEvent(UserConfigChangedOfSSOIEvent userConfigChangedOfSSOIEvent) {}

    @Override
    default void onUserResetPasswordEvent(UserResetPasswordEvent userResetPasswordEvent) {}

    /**
     * Connecting to and disconnecting from LDAP are separate events with separate no-op defaults.
     */
    @Override
    default void onUserConnectedToLDAPEvent(UserConnectedToLDAPEvent userConnectedToLDAPEvent) {}

    @Override
    default void onUserDisconnectedFromLDAPEvent(UserDisconnectedFromLDAPEvent userDisconnectedFromLDAPEvent) {}

    @Override
    default void onUserFunctionChangedEvent(UserFunctionChangedEvent userFunctionChangedEvent) {}

    /**
     * Unlike its parameter type UserTimezoneChangedEvent, this method name has no User prefix, so
     * an override has to use onTimezoneChangedEvent exactly.
     */
    @Override
    default void onTimezoneChangedEvent(UserTimezoneChangedEvent userTimezoneChangedEvent) {}
}
