/*
 * A stateless remote and local endpoint that forwards every tunnel call unchanged to the singleton
 * HttpTunnelBean. Remote clients can therefore reach any pooled instance, while all session state
 * stays in the single shared bean.
 */
package com.dorviza.wcr.tunnel.tcp.wcrhttp;

import com.dorviza.util.actors.ID;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.hacks.ResolverHack;

import java.security.Key;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/HttpTunnel")
@LocalBean
@Remote(HttpTunnel.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class HttpTunnelBeanGateway implements HttpTunnel, ResolverHack.Resolver{

    @EJB private HttpTunnelBean singleton;
    
    public HttpProtocol.Challenge hello(String username, long httpVersion, long minHttpVersion, long tunnelVersion, long minTunnelVersion, int maxContentLength, int maxSendWindow) {
        return singleton.hello(username, httpVersion, minHttpVersion, tunnelVersion, minTunnelVersion, maxContentLength, maxSendWindow);
    }

    public Key auth(ID id, byte[] answer) {
        return singleton.auth(id, answer);
    }

    public boolean init(ID id) {
        return singleton.init(id);
    }

    public void close(ID id) {
        singleton.close(id);
    }

    public HttpProtocol.Data data(ID id, HttpProtocol.Data upStream) {
        return singleton.data(id, upStream);
    }

    public String resolve(String in) {
        return singleton.resolve(in);
    }

    /**
     * Looks up this gateway bean through LocalBeanFinder and returns it as a resolver, so resolve
     * calls go to the singleton's tunnel manager.
     */
    @Deprecated
    public static ResolverHack.Resolver fetch() {
        return LocalBeanFinder.find(HttpTunnelBeanGateway.class);
    }
    
}
