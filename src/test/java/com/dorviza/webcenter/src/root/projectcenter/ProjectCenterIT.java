package com.dorviza.webcenter.src.root.projectcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Against the started deployment: the web tier's feature-flag refresh and server-start check
 * (WebServerFeatureFlags, DBTMUtils) find ProjectCenter by its JNDI name and read the stored
 * profile defaults from it.
 */
class ProjectCenterIT {

	@Test
	void webTierReadsProfileDefaultsAndStartTime() throws Exception {
		ProjectCenter projectCenter = RemoteBeanFinder.findException(ProjectCenter.class);

		Map<String, String> flags = projectCenter.loadProfileDefaultFlags();
		// the start stores the archive database URL among the profile defaults
		assertEquals("jdbc:sqlserver://127.0.0.1:1433;databaseName=wcarchive;user=sa", flags.get("wc_archivedb_jdbc"));
		assertTrue(projectCenter.lastStart() <= System.currentTimeMillis());
		assertThrows(WebCenterRemoteException.class, () -> projectCenter.getCloudOpenIDConnectLicense("00000000-0000-0000-0000-000000000000"));
	}
}
