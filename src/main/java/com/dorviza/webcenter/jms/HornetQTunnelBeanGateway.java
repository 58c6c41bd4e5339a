/*
 * A stateless remote entry point whose every method forwards unchanged to the single
 * HornetQTunnelBean. All remote callers therefore share its connection table, its locking and its
 * expiry.
 */
package com.dorviza.webcenter.jms;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/HornetQTunnel")
@LocalBean
@Remote(HornetQTunnel.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class HornetQTunnelBeanGateway implements HornetQTunnel {

    /**
     * Each pooled instance gets this reference injected, and all of them reach the same singleton.
     */
    @EJB
    private HornetQTunnelBean singleton;

    @Override
    public void close(String serverConnectionID) {
        singleton.close(serverConnectionID);
    }

    @Override
    public String createConnection(String clientID) {
        return singleton.createConnection(clientID);
    }

    @Override
    public String check(String clientID) {
        return singleton.check(clientID);
    }

    @Override
    public byte[] readWrite(String serverConnectionID, byte[] upStream) {
        return singleton.readWrite(serverConnectionID, upStream);
    }
}
