package com.dorviza.webcenter.src.root.indesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.indesign.InDesignServerSetupDetails;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up: with the server url of
 * appconfig.xml the InDesign Server is available; asked for its status, the client runs the status
 * script on the InDesign stand-in, which no server answers, so the server has no state. A made-up
 * session is refused.
 */
class InDesignServerIT {

	@Test
	void theConfiguredServerIsTriedAndReportedUnreachable() throws Exception {
		InDesignServerTM inDesign = RemoteBeanFinder.findException(InDesignServerTM.class);
		assertTrue(inDesign.isAvailable());

		InDesignServerSetupDetails details = inDesign.getDetails(AdminLogin.key(), true);
		InDesignServerSetupDetails.InDesignServerDetails server = details.getServerDetails().get(0);
		assertEquals("http://127.0.0.1:18383/", server.getServerUrl());
		assertTrue(server.getScriptHistory().getEntries().stream().anyMatch(entry -> "SERVER_STATUS".equals(entry.getRight())));
		assertNull(server.getServerState());

		assertThrows(WebCenterRemoteException.class, () -> inDesign.getDetails(UUID.randomUUID().toString(), true));
	}
}
