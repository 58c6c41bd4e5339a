package com.dorviza.webcenter.src.dam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.viewer.S2BridgeIntegrationTM;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, as ADMIN: a DAM connection and a
 * cloud (OpenID Connect) connection are saved; the cloud viewer picks the cloud one, the DAM
 * provider stops at the advanced-connect licence check (an empty form), and a malformed document
 * version is refused.
 */
class CloudAndDAMIT {

	@Test
	void connectionsAreSavedAndRoutedToTheLicenceCheck() throws Exception {
		String key = AdminLogin.key();
		String suffix = Long.toString(System.currentTimeMillis());
		DAMConnectionMgr connections = RemoteBeanFinder.findException(DAMConnectionMgr.class);
		connections.saveDAMConnection(key, connection("assets " + suffix, "MediaBeacon"));
		connections.saveDAMConnection(key, connection("cloud " + suffix, "EskoCloud-OpenID-Connect"));
		List<String> names = connections.getDAMConnections(key).stream().map(DAMConnection::getName).toList();
		assertTrue(names.containsAll(List.of("assets " + suffix, "cloud " + suffix)), names.toString());

		S2BridgeIntegrationTM cloudViewer = RemoteBeanFinder.findException(S2BridgeIntegrationTM.class);
		assertEquals("EskoCloud-OpenID-Connect", cloudViewer.getOpenIDDAMConnection(key).getProvider());
		assertEquals("", RemoteBeanFinder.findException(DAMProviderTM.class).getConfigXHTML(key, "MediaBeacon"));
		assertThrows(WebCenterRemoteException.class, () -> cloudViewer.constructNodeId(key, "not an id"));
	}

	private static DAMConnection connection(String name, String provider) {
		DAMConnection connection = new DAMConnection();
		connection.setName(name);
		connection.setProvider(provider);
		connection.setUrl("http://127.0.0.1:1/" + provider);
		return connection;
	}
}
