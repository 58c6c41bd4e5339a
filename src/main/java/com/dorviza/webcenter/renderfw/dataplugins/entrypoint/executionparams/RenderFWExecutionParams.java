package com.dorviza.webcenter.renderfw.dataplugins.entrypoint.executionparams;

import com.dorviza.wcr.sso.mgmt.PasswordRecheckCallScope;

/**
 * Holds parameters describing the execution context wherein a connector engine is executed (and thus also wherein connector instances
 * are instantiated) This may be used by the connector to make some decisions on how it works on results.<br/>
 * This could for example be the Timezone offset to take into account, whether the connector may multi-thread, from
 * where it is called (search or from a workflow node)...
 *
 */
public class RenderFWExecutionParams
{
    /**
     * All fields are final, so an instance is immutable once constructed.
     */
    private final int timeZoneOffsetMillis;
    private final ConcurrencyMode concurrencyMode;
    private final CallerOrigin callerOrigin;
    private final PasswordRecheckCallScope passwordRecheckCallScope;

    /**
     * Instantiates a new set of execution parameters.
     *
     * @param timeZoneOffsetMillis the time zone offset, applicable to all date/time values, in milliseconds.
     * @param concurrencyMode indicates to the Connector Instance whether it may or may not make use of multi threading
     * @param callerOrigin indicates the origin of the caller (search or workflow node)
     */
    public RenderFWExecutionParams(final int timeZoneOffsetMillis, final ConcurrencyMode concurrencyMode,
        final CallerOrigin callerOrigin)
    {
        this.timeZoneOffsetMillis = timeZoneOffsetMillis;
        this.concurrencyMode = concurrencyMode;
        this.callerOrigin = callerOrigin;
        // Each params instance creates its own scope, so every caller holding the same params
        // object shares one PasswordRecheckCallScope.
        this.passwordRecheckCallScope = new PasswordRecheckCallScope();
    }

    /**
     * See description of the constructor
     *
     * @return the time zone offset in milliseconds
     */
    public int getTimeZoneOffsetMillis()
    {
        return timeZoneOffsetMillis;
    }

    /**
     * @return indicates to the Connector Instance whether it may or may not make use of multi threading
     */
    public ConcurrencyMode getConcurrencyMode()
    {
        return concurrencyMode;
    }

    /**
     * See description of the constructor
     *
     * @return the callerOrigin (from search or workflow node)
     */
    public CallerOrigin getCallerOrigin()
    {
        return callerOrigin;
    }

    public PasswordRecheckCallScope getPasswordRecheckCallScope()
    {
        return passwordRecheckCallScope;
    }
    
    /**
     * Zero time zone offset, single threaded, and caller origin WORFKLOW_NODE.
     */
    public static RenderFWExecutionParams forExecutingFromWorkflowNode()
    {
        return new RenderFWExecutionParams(0, ConcurrencyMode.FORCE_SINGLE_THREADED, CallerOrigin.WORFKLOW_NODE);
    }
}
