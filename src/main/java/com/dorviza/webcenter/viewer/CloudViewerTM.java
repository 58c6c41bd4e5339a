package com.dorviza.webcenter.viewer;

import com.dorviza.webcenter.src.dam.DAMConnection;

import jakarta.annotation.Nullable;

/**
 * Both methods may return null, so callers must check each result before use.
 */
public interface CloudViewerTM
{
    /**
     * A compile-time constant, so classes using it keep the old value until they are recompiled.
     */
    String JNDI_NAME = "CloudViewerTM";

    /**
     * Creates a connection session to DAM
     * WC endpoint will be derived from the token's organization info
     * @param token An OpenID token
     * @return null if token could not be retrieved
     */
    @Nullable
    DAMConnection getOpenIDDAMConnection(String token);

    /**
     * Converts name and type to nodeID which the viewer can use to find the DAM object
     * @param type FOLDER
     * @param name the name of the DAM object
     * @return string containing type and name in NodeID format
     */
    @Nullable
    String constructNodeId(String type, String name);

}
