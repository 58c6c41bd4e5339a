package com.dorviza.webcenter.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.FolderTM;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import org.junit.jupiter.api.Test;

/**
 * Against the started program: ADMIN imports the bundled archive definition, the project
 * WebCenter Archive with its folders, whose version file then tells the imported version; a second
 * import finds the project (findProject, which a remote caller cannot call itself: its Optional
 * does not cross the wire) at that version and returns it unchanged. Without ADMIN's session the
 * archive is refused.
 */
class WebCenterArchiveProjectIT {

	@Test
	void theArchiveProjectIsImportedOnceAtTheBundledVersion() throws Exception {
		WebCenterArchiveProjectTM archive = RemoteBeanFinder.findException(WebCenterArchiveProjectTM.class);
		assertThrows(WebCenterRemoteException.class, archive::getProjectInfo);
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			EntityReference imported = archive.importArchive();
			assertEquals(EntityType.PROJECT, imported.getType());
			assertEquals("WebCenter Archive", imported.getKey());

			WebCenterArchiveInfoResponse info = archive.getProjectInfo();
			assertEquals(imported.getId(), info.getArchive().getId());
			assertEquals(Integer.valueOf(info.getTargetVersion()), info.getCurrentVersion());
			assertEquals(imported.getId(), archive.importArchive().getId());

			String key = AdminLogin.key();
			FolderTM folders = RemoteBeanFinder.findException(FolderTM.class);
			for (String folder : new String[] { "Login Tracking", "Version", "Failed Login Records" }) {
				assertTrue(folders.loadByFolderNameAndProject(key, folder, imported.getId()).isLoaded(), folder);
			}
		}
	}
}
