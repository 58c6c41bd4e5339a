package com.dorviza.webcenter.backstage;

public interface BackStageAdmin {

    /**
     * Clients look up the bean under this string, so it must match the binding.
     */
    public static final String JNDI_NAME = "webcenter/ejb/BackStageAdmin";

    /**
     * Check the availability of the given server if exists.
     *
     * @param serverName
     * @return true if the given server is accessible
     */
    public boolean CheckServerAccessibility(String serverName);

 }
