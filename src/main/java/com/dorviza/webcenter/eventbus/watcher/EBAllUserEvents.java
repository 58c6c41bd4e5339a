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

/**
 * Full set of user callbacks with no default bodies, so every implementer must provide all of
 * them. Adding a method here stops each implementer from compiling until it is added there too.
 * Events come from both the usagetracking and the user event packages.
 */
public interface EBAllUserEvents {

    void onUserCreatedEvent(UserCreatedEvent userCreatedEvent);

    void onUserCreatedBySSOEvent(UserCreatedBySSOEvent userCreatedBySSOEvent);

    void onUserDeletedEvent(UserDeletedEvent userDeletedEvent);

    void onUserReactivatedEvent(UserReactivatedEvent userReactivatedEvent);

    void onUserDeactivatedEvent(UserDeactivatedEvent userDeactivatedEvent);

    void onUserPasswordUnblockedEvent(UserPasswordUnblockedEvent userPasswordUnblockedEvent);

    void onUserPasswordBlockedEvent(UserPasswordBlockedEvent userPasswordBlockedEvent);

    /**
     * The method name says the timestamp changed, while its event type is the Deactivated one.
     * When overriding or wiring, match on the parameter type rather than the method name.
     */
    void onUserActiveUntilTimestampChangedEvent(UserDeactivatedActiveUntilTimestampChangedEvent action);

    /**
     * The same mismatch applies here: the event type is
     * UserReactivatedActiveUntilTimestampRemovedEvent, so the method and type names do not line
     * up.
     */
    void onUserActiveUntilTimestampRemovedEvent(UserReactivatedActiveUntilTimestampRemovedEvent action);

    void onUserPasswordChangedEvent(UserPasswordChangedEvent userPasswordChangedEvent);

    void onUserLoginNameChangedEvent(UserLoginNameChangedEvent userLoginNameChangedEvent);

    /**
     * The parameter is named first-last while the type is LastFirst, and both refer to the same
     * event.
     */
    void onUserLastFirstNameChangedEvent(UserLastFirstNameChangedEvent userFirstLastNameChangedEvent);

    void onUserEmailChangedEvent(UserEmailChangedEvent userEmailChangedEvent);

    void onDelegationAddedEvent(DelegationAddedEvent delegationAddedEvent);

    void onDelegationRemovedEvent(DelegationRemovedEvent delegationRemovedEvent);

    void onDelegationModifiedEvent(DelegationModifiedEvent delegationModifiedEvent);

    void onDelegatorReceivesMailsEvent(DelegatorReceivesMailsEvent delegatorReceivesMailsEvent);

    void onUserTypeChangedEvent(UserTypeChangedEvent userTypeChangedEvent);

    void onUserChangedToRegisteredUserEvent(UserChangedToRegisteredUserEvent userChangedToRegisteredUserEvent);

    void onUserAllowedAccessToSSOIEvent(UserAllowedAccessToSSOIEvent userAllowedAccessToSSOIEvent);

    void onUserDeniedAccessToSSOIEvent(UserDeniedAccessToSSOIEvent userDeniedAccessToSSOIEvent);

    void onUserDefaultAccessToSSOIEvent(UserDefaultAccessToSSOIEvent userDefaultAccessToSSOIEvent);

    void onUserConfigChangedOfSSOIEvent(UserConfigChangedOfSSOIEvent userConfigChangedOfSSOIEvent);

    void onUserResetPasswordEvent(UserResetPasswordEvent userResetPasswordEvent);

    void onUserConnectedToLDAPEvent(UserConnectedToLDAPEvent userConnectedToLDAPEvent);

    void onUserDisconnectedFromLDAPEvent(UserDisconnectedFromLDAPEvent userDisconnectedFromLDAPEvent);

    void onUserFunctionChangedEvent(UserFunctionChangedEvent userFunctionChangedEvent);

    /**
     * This callback lacks the "User" prefix the other callbacks use, although it takes
     * UserTimezoneChangedEvent. Search by the event type when looking for it.
     */
    void onTimezoneChangedEvent(UserTimezoneChangedEvent timezoneChangedEvent);
}
