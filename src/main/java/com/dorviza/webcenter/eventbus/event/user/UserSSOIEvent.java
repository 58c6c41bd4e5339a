/*
 * Abstract base for user events that also carry an SSO instance configuration record. Subclasses
 * pass context, operator, event ID and user up to UserEvent, and the record is kept here for
 * listeners to read.
 */
package com.dorviza.webcenter.eventbus.event.user;

import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class UserSSOIEvent extends UserEvent
{
    private static final long serialVersionUID = 1L;

    @Mandatory
    private final SSOInstanceConfigRecord config;

    protected UserSSOIEvent(final AppContext context,
                            final Operator operator,
                            final String eventId,
                            User user,
                            final SSOInstanceConfigRecord config)
    {
        super(context, operator, eventId, user);
        this.config = config;
    }


    /**
     * Returns the record exactly as it was given to the constructor, null included.
     */
    public SSOInstanceConfigRecord getSSOInstanceConfigRecord()
    {
        return this.config;
    }

}
