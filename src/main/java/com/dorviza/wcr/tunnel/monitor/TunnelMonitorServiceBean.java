package com.dorviza.wcr.tunnel.monitor;

import com.dorviza.wcr.tunnel.tcp.api.Binding;
import com.dorviza.wcr.tunnel.tcp.api.Connection;
import com.dorviza.wcr.tunnel.tcp.api.Tunnel;
import com.dorviza.wcr.tunnel.tcp.wcrhttp.HttpTunnelBean;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.src.util.EjbSetup;

import java.util.ArrayList;
import java.util.List;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Remote, admin-only view of live tunnels. It returns info snapshots built from the tunnel
 * objects.
 */
@Stateless(mappedName = "webcenter/ejb/TunnelMonitorService")
@LocalBean
@Remote(TunnelMonitorService.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class TunnelMonitorServiceBean implements TunnelMonitorService {

    protected EjbSetup _setupUtil = new EjbSetup();

    @EJB
    private HttpTunnelBean httpTunnelBean = null;

    /**
     * get the tunnel information
     * <p/>
     * see classes for details
     */
    public List<TunnelInfo> getTunnelInfoByName(String userIdentity, String name) {

        // check that the user identity belongs to an administrator
        EjbSetup.validateAdministrator(userIdentity);

        // get all tunnels matching the name
        List<Tunnel> tunnels = new ArrayList<>();
        // The name match is exact and case-sensitive. Several tunnels may share a name, and the
        // result is empty when none match.
        for (Tunnel tunnel : httpTunnelBean.getTunnels()) {
            if (tunnel.name().equals(name)) {
                tunnels.add(tunnel);
            }
        }

        // create all the tunnel info objects, with binding and connection information
        List<TunnelInfo> tunnelsInfo = new ArrayList<>();
        for (Tunnel tunnel : tunnels) {

            // set the tunnel id, name and status
            String tunnelId = tunnel.id().toString();
            String tunnelName = tunnel.name();
            Tunnel.TunnelStatus tunnelStatus = tunnel.status();
            String tunnelErrorMsg = tunnel.errorMessage();

            // initialize the bindings list
            List<BindingInfo> bindingsInfo = new ArrayList<>();

            // look at all bindings within this tunnel
            for (Binding binding : tunnel.bindings()) {

                // set the binding id, name, remote address, local address, upstream and status
                String bindingId = binding.id().toString();
                String bindingName = binding.name();
                String remoteAddressBinding = binding.remoteAddressString();
                String localAddressBinding = binding.localAddressString();
                boolean isUpStreamBinding = binding.isUpstream();
                Binding.BindingStatus bindingStatus = binding.status();

                // initialize the connection list
                List<ConnectionInfo> connectionInfo = new ArrayList<>();

                // look at all connection for this binding
                for (Connection connection : binding.connections()) {

                    // set the connection id and bandwidth and packets (up and down)
                    String connectionId = connection.id().toString();
                    long connectionBwUp = connection.getBandWidthUp();
                    long connectionPacketsUp = connection.getPacketsUp();
                    long connectionBwDown = connection.getBandWidthDown();
                    long connectionPacketsDown = connection.getPacketsDown();

                    // create the connection information object
                    connectionInfo.add(new ConnectionInfo(connectionId, connectionBwUp,
                            connectionBwDown, connectionPacketsUp, connectionPacketsDown));
                }

                // create the binding information object
                bindingsInfo.add(new BindingInfo(bindingId, bindingName, bindingStatus.toString(),
                        remoteAddressBinding, localAddressBinding, isUpStreamBinding, connectionInfo));
            }

            // create the tunnel information object
            tunnelsInfo.add(new TunnelInfo(tunnelId, tunnelName, tunnelStatus.toString(), tunnelErrorMsg, bindingsInfo));

        }

        return (tunnelsInfo);
    }

    /**
     * get the binding smart names
     * <p/>
     * see classes for details
     */
    public List<SmartName> getBindingSmartNames(String userIdentity) {

        // check that the user identity belongs to an administrator
        EjbSetup.validateAdministrator(userIdentity);

        // create a list for all tunnel binding smart names
        List<SmartName> tunnelBindinsSmartNames = new ArrayList<>();

        // add all tunnel bindings & sub binding smart names
        for (Tunnel tunnel : httpTunnelBean.getTunnels()) {
            for (Binding binding : tunnel.bindings()) {
                // Each binding gives one smart name under "tunnel", with the tunnel name and
                // binding name as parts. Tunnels without bindings add nothing.
                tunnelBindinsSmartNames.add(
                        new BindingSmartName("tunnel", new String[]{tunnel.name(), binding.name()}));
            }
        }

        return tunnelBindinsSmartNames;
    }
}
