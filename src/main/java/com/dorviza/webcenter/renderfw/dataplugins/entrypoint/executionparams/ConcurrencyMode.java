package com.dorviza.webcenter.renderfw.dataplugins.entrypoint.executionparams;

/**
 * Type safe enumeration to indicate to the Connector instance whether it may execute code in additional threads.
 *
 */
public enum ConcurrencyMode
{
    /** The connector is forced to be single threaded. No concurrency in the same execution thread is allowed */
    FORCE_SINGLE_THREADED("forceSingleThreaded"),

    /** The Connector may (internally) use multithreading */
    ALLOW_MULTI_THREADED("allowMultiThreaded");
    
    /**
     * The name used in serialized form, which fromString matches against; the constant name itself
     * is never matched.
     */
    private String serializedName;
    private ConcurrencyMode(String serializedName)
    {
        this.serializedName = serializedName;
    }
    
    /**
     * Matching ignores case, so "ALLOWMULTITHREADED" gives ALLOW_MULTI_THREADED. An unknown name
     * or null throws IllegalArgumentException.
     */
    public static ConcurrencyMode fromString(String name)
    {
        for (ConcurrencyMode concurrencyMode : ConcurrencyMode.values()) 
        {
            if (concurrencyMode.serializedName.equalsIgnoreCase(name)) 
            {
                return concurrencyMode;
            }
        }
        throw new IllegalArgumentException("This concurrencyMode does not exist!" + name); 
    }
}
