/*
 * Calls the migration and user-field mapping beans with the admin key and checks their XML
 * feedback and their read-back results. The category part depends on its order of calls: one
 * category is imported first, so the file check sees one existing and one new category, and the
 * project import then adds the missing one. The dashboard part creates a user who owns a
 * dashboard, then imports two global dashboards; the one with the same name is refused in the
 * feedback, and the other still appears in the dashboard list. Every created name carries a
 * per-run suffix, so data left by earlier runs cannot match.
 */
package com.dorviza.webcenter.src.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardMgr;
import com.dorviza.webcenter.migration.ImportCategory;
import com.dorviza.webcenter.migration.ImportDashboard;
import com.dorviza.webcenter.migration.ImportSelfContainedProject;
import com.dorviza.webcenter.migration.compare.ConfigResolverTM;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeTM;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.MigrationMgrTM;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserTM;
import com.dorviza.webcenter.src.root.UserfieldAttributeMap;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The migration beans job with ADMIN's session, as the import pages call them: of two categories
 * one is imported first, the check of the import file finds it and not the other, which the
 * project import then brings; both are read back. Two legacy user fields are mapped to an
 * attribute and listed; all characteristic maps are listed. An import without categories and a mapping without a user field are
 * refused. Of two dashboards imported, one bears the name of a user's own dashboard and is refused,
 * the next is created.
 */
class MigrationBeansIT {

	@Test
	void adminImportsCategoriesAndMapsUserfields() throws Exception {
		String key = AdminLogin.key();
		// Base 36 keeps the nanosecond suffix short inside names.
		String suffix = Long.toString(System.nanoTime(), 36);
		MigrationTM migration = RemoteBeanFinder.findException(MigrationTM.class);
		ImportCategory box = category("Box " + suffix);
		ImportCategory tube = category("Tube " + suffix);

		// Only Box is imported here; Tube must stay absent for the exists=false check below.
		assertTrue(migration.importCategories(key, new ArrayList<>(List.of(box))).contains("<status>created</status>"));
		ImportSelfContainedProject file = new ImportSelfContainedProject();
		file.setCategories(new ArrayList<>(List.of(box, tube)));
		// The asserted fragments require the name element to be followed directly by the exists
		// element, with no whitespace in between.
		String items = migration.getItemsInXML(key, file);
		assertTrue(items.contains("<name>Box " + suffix + "</name><exists>true</exists>"));
		assertTrue(items.contains("<name>Tube " + suffix + "</name><exists>false</exists>"));
		ImportSelfContainedProject rest = new ImportSelfContainedProject();
		rest.setCategories(new ArrayList<>(List.of(tube)));
		// Importing the rest through a project import also proves that path creates categories;
		// the null argument is passed as the import pages would leave it.
		assertTrue(migration.importProjects(key, new MigrationChangeComment("imported"), null, rest).getFeedbackXML().contains("<status>created</status>"));
		Map<String, String> imported;
		// The resolver read runs inside an asAdmin scope; try-with-resources closes that scope
		// even if the read throws.
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			// Filtering by suffix ignores other runs' categories. toMap throws on a duplicate key,
			// so two categories sharing a name would fail the test here.
			imported = RemoteBeanFinder.findException(ConfigResolverTM.class).loadCategories(key).stream()
					.filter(category -> category.getName().endsWith(suffix)).collect(Collectors.toMap(Category::getName, Category::getDescription));
		}
		// The descriptions show that both import paths kept the description set by category().
		assertEquals(Map.of("Box " + suffix, "imported Box " + suffix, "Tube " + suffix, "imported Tube " + suffix), imported);
		assertEquals("INVALIDPARAMETER_TAG", assertThrows(WebCenterRemoteException.class, () -> migration.importCategories(key, null)).getErrorCode());

		Attribute grammage = new Attribute();
		grammage.setName("Grammage " + suffix);
		grammage.setUnitTypeID("00001_0000000001");
		String grammageId = RemoteBeanFinder.findException(AttributeTM.class).save(key, grammage).getObjectID();
		MigrationMgrTM mappings = RemoteBeanFinder.findException(MigrationMgrTM.class);
		// Yields a user-field id from 1 to 100000 when nanoTime is positive; for example, a
		// reading ending in 12345 maps fields 12346 and 12347. The +1 avoids 0, which is refused
		// below.
		int firstUserfield = (int) (System.nanoTime() % 100000) + 1;
		for (int userfield : new int[] { firstUserfield, firstUserfield + 1 }) {
			assertTrue(mappings.mapUserfieldToAttribute(key, userfieldMap(userfield, grammageId), null));
		}
		List<Integer> mapped = new ArrayList<>();
		// The list is untyped, so each element is cast; only the maps to this run's attribute are
		// collected.
		for (Object map : mappings.getUserfieldAttributeMapList(key, "00001_0000000001", false, 0)) {
			if (grammageId.equals(((UserfieldAttributeMap) map).getAttributeId())) {
				mapped.add(((UserfieldAttributeMap) map).getUserfieldId());
			}
		}
		// Sorting makes the check independent of the order in which the bean returns the maps.
		assertEquals(List.of(firstUserfield, firstUserfield + 1), mapped.stream().sorted().toList());
		// Only a non-null result is checked; the contents depend on the deployment's data.
		assertNotNull(mappings.getCharacteristicsMapList(key, null, true, 0));
		// User field 0 counts as missing and is refused with the invalid-parameter code.
		assertEquals("INVALIDPARAMETER_TAG", assertThrows(WebCenterRemoteException.class,
				() -> mappings.mapUserfieldToAttribute(key, userfieldMap(0, grammageId), null)).getErrorCode());
	}

	@Test
	void aDashboardNamedAsAUsersOwnIsRefusedAndTheNextImported() throws Exception {
		String key = AdminLogin.key();
		String suffix = Long.toString(System.nanoTime(), 36);
		String config = "{\"blocks\":{}}";
		User user = new User();
		user.setName("DSH" + suffix);
		user.setLastName("Tester");
		user.setEmail("dsh" + suffix + "@example.com");
		user.setPassword("Secret-" + suffix);
		Dashboard own = new Dashboard();
		// The saved user's object id makes the dashboard that user's own, which is what the
		// clashing import name is matched against.
		own.setUserID(RemoteBeanFinder.findException(UserTM.class).save(key, user).getObjectID());
		own.setName("Own " + suffix);
		own.setConfiguration("{\"type\":\"dashboard/Dashboard\",\"config\":{\"title\":\"Work\",\"blocks\":[]}}");
		RemoteBeanFinder.findException(DashboardMgr.class).saveDashboard(key, own);

		ImportSelfContainedProject file = new ImportSelfContainedProject();
		// Both imported dashboards share the same configuration, so only the name decides whether
		// an import is refused.
		file.setDashboards(new ArrayList<>(List.of(new ImportDashboard("Own " + suffix, config, null, null, null, null),
				new ImportDashboard("Shared " + suffix, config, null, null, null, null))));
		String feedback = RemoteBeanFinder.findException(MigrationTM.class).importProjects(key, new MigrationChangeComment("imported"), null, file).getFeedbackXML();
		assertTrue(feedback.contains("It is only allowed to import Global dashboards"));
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			// Only the second dashboard's existence is checked; the refusal is shown by the
			// feedback text alone.
			assertTrue(RemoteBeanFinder.findException(ConfigResolverTM.class).loadDashboards(key).stream()
					.anyMatch(dashboard -> ("Shared " + suffix).equals(dashboard.getName())));
		}
	}

	private static ImportCategory category(String name) {
		ImportCategory category = new ImportCategory();
		// Categories are filled through the generic set(key, value) with the keys "name" and
		// "description".
		category.set("name", name);
		category.set("description", "imported " + name);
		return category;
	}

	private static UserfieldAttributeMap userfieldMap(int userfield, String attributeId) {
		UserfieldAttributeMap map = new UserfieldAttributeMap();
		map.setUserfieldId(userfield);
		// The document-type and location ids are the same literal, also used as the unit type
		// above.
		map.setDocTypeId("00001_0000000001");
		map.setLocationId("00001_0000000001");
		map.setAttributeId(attributeId);
		return map;
	}
}
