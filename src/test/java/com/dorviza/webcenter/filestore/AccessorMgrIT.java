package com.dorviza.webcenter.filestore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The storage locations job with ADMIN's session: two NTFS locations are added and listed with ids
 * of their own, not the fixed ids of the built-in temp, view cache and JDF hotfolder accessors; a
 * location on a relative folder is refused. Clearing the scheduled migrations when none is scheduled
 * leaves the queue empty.
 */
class AccessorMgrIT {

	@Test
	void adminAddsStorageLocations() throws Exception {
		String key = AdminLogin.key();
		AccessorMgr accessors = RemoteBeanFinder.findException(AccessorMgr.class);
		String prefix = "LOC" + System.nanoTime();
		String first = add(accessors, key, prefix + "A", Files.createTempDirectory("locA").toString());
		String second = add(accessors, key, prefix + "B", Files.createTempDirectory("locB").toString());
		assertNotEquals(first, second);
		Set<String> fixed = Set.of("00001_0000000007", "00001_0000000011", "00001_0000000012");
		assertTrue(!fixed.contains(first) && !fixed.contains(second), first + " " + second);

		Set<String> listed = StreamSupport.stream(new JSONObject(accessors.loadAllAccessors(key)).getJSONArray("accessors").spliterator(), false)
				.map(o -> ((JSONObject) o).getString("id")).collect(Collectors.toSet());
		assertTrue(listed.containsAll(List.of(first, second)), listed::toString);

		assertThrows(WebCenterRemoteException.class, () -> add(accessors, key, prefix + "C", "relative/folder"));
	}

	@Test
	void clearingMigrationsWithNoneScheduled() throws Exception {
		String key = AdminLogin.key();
		FileAPIMigrationTM migrations = RemoteBeanFinder.findException(FileAPIMigrationTM.class);
		migrations.clearScheduledMigrations(key, new HistoryVersionComment("nothing scheduled"));
		assertEquals(0, new JSONObject(migrations.getMigrationProgress(key)).getJSONArray("ongoing").length());
	}

	private static String add(AccessorMgr accessors, String key, String name, String folder) {
		String added = accessors.addNewAccessor(key, AccessorType.NTFS.getDBCode(), name, new JSONObject().put("UNC", folder).toString());
		JSONObject json = new JSONObject(added);
		assertEquals(name, json.getString("name"));
		return json.getString("id");
	}
}
