package com.dorviza.wcr.tunnel.monitor;

import com.dorviza.webcenter.smartnames.SmartName;

import java.util.List;

/**
 * Remote service interface; clients look it up through JNDI_NAME instead of creating an
 * implementation themselves.
 */
public interface TunnelMonitorService {

    /**
     * Clients look up the bean under this string, so it has to stay equal to the name the
     * implementation is bound under.
     */
    static final String JNDI_NAME = "webcenter/ejb/TunnelMonitorService";

    /**
     * This method checks if tunnel name is valid and if so, returns all active tunnels for that server. If the
     * specified user is passed then {@link List} will be returned which is provided are filled with smartnames for the
     * matching users. Otherwise return empty.
     * 
     * @param server - name of server for which do wants to receive the tunnel info
     * @param userFilter - will include user smartnames only for those who match the specified name
     * @return non-null {@link List}.
     */
    List<TunnelInfo> getTunnelInfoByName(String server, String userFilter);

    /**
     * Method assumes listener name passed as {@link String} argument and checks for existing stream bindings. If match
     * for that name is found then method will collect smartnames from all bindings to WCR and return as a {@link List}
     * 
     * @param listener the listener for which this method will return smartnames
     * @return sorted {@link List} of smartnames
     */
    List<SmartName> getBindingSmartNames(String listener);
}
