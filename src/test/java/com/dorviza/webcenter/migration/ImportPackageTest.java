/*
 * Builds a self-contained import package, a restricted set and a landing page model in memory, and
 * checks each through its getters or its written JSON, with no server involved. The project helper
 * wraps a named Project in an ImportProject, which is the shape the package's project list holds.
 * Each test builds its own objects, so the tests share no state and can run in any order.
 */
package com.dorviza.webcenter.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

import com.dorviza.webcenter.landingpage.LandingPage;
import com.dorviza.webcenter.landingpage.LandingPageModel;
import com.dorviza.webcenter.landingpage.LandingPageType;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetValue;

/**
 * The rules the migration beans' import rests on: a package files its items by kind and lists
 * templates before the projects made from them; imported restricted set values replace the old
 * ones; a template's landing page rows are read by their type code.
 */
class ImportPackageTest {

	/**
	 * Only the name and the template flag are set, because the ordering test reads nothing else.
	 */
	private static ImportProject project(String name, boolean template) {
		Project project = new Project();
		project.setName(name);
		project.setIsTemplate(template);
		ImportProject importProject = new ImportProject();
		importProject.setProject(project);
		return importProject;
	}

	@Test
	void itemsAreFiledByKindAndTemplatesComeFirst() {
		ImportSelfContainedProject pack = new ImportSelfContainedProject();
		// One setItem method takes items of different kinds; the assertions below show that a
		// characteristic is filed under getCharacteristics and a dashboard script under
		// getDashboardScripts.
		pack.setItem(new ImportCharacteristic("ROOT/Shape"));
		pack.setItem(new ImportDashboardScript("Sum", null, null, null, "return 1;"));
		// A mutable ArrayList is passed so that the package is free to reorder the list it was
		// given; a bare List.of would reject changes.
		pack.setProjects(new ArrayList<>(List.of(project("Box", false), project("Box template", true), project("Lid", false))));

		pack.putTemplateProjectsFirst();

		assertEquals("ROOT/Shape", pack.getCharacteristics().get(0).getReadableFullPath());
		assertEquals("Sum", pack.getDashboardScripts().get(0).getScriptName());
		// Box template moves to the front while Box and Lid keep their given order. The input Box,
		// Box template, Lid becomes Box template, Box, Lid.
		assertEquals(List.of("Box template", "Box", "Lid"),
				pack.getProjects().stream().map(p -> p.getProject().getName()).collect(Collectors.toList()));
		// No credentials were set, and the getter still returns an empty collection rather than
		// null.
		assertTrue(pack.getDBCredentials().isEmpty());
	}

	@Test
	void importedValuesReplaceTheOldOnes() {
		RestrictedSet set = new RestrictedSet();
		set.setValuesFromString("red;green", ";");

		// The import brings blue, blue and red. The duplicate blue ends up as a single current
		// value.
		set.setValuesFromStrings(new String[] { "blue", "blue", "red" });

		List<String> current = set.getValuesList().stream().filter(v -> !v.isDeleted())
				.map(RestrictedSetValue::getValueAsString).collect(Collectors.toList());
		List<String> deleted = set.getValuesList().stream().filter(RestrictedSetValue::isDeleted)
				.map(RestrictedSetValue::getValueAsString).collect(Collectors.toList());
		// Worked through: the old red and green are both marked deleted, and the current values
		// are blue then red. So the old red entry is kept as deleted, and a new red is added
		// rather than the old one being reused.
		assertEquals(List.of("blue", "red"), current);
		assertEquals(List.of("red", "green"), deleted);
	}

	@Test
	void landingPageRowsAreReadByTypeCode() {
		// Type code 6 is read as DASHBOARD and 3 as SAVED_SEARCH; 42 matches no type.
		LandingPageModel model = LandingPageModel.fromJson(
				"[{\"type\":6,\"details\":\"Overview\",\"role\":\"\"},{\"type\":3,\"details\":\"Open jobs\",\"role\":\"\"},{\"type\":42,\"role\":\"\"}]");

		LandingPage dashboard = model.get(0);
		assertEquals(LandingPageType.DASHBOARD, dashboard.getType());
		assertEquals(LandingPageType.SAVED_SEARCH, model.get(1).getType());
		// An unknown code gives a null type rather than an exception, and the row is kept: the
		// written array still has 3 entries.
		assertNull(model.get(2).getType());
		dashboard.setDetails("00001_0000000601");
		model.get(1).setDetails(null);

		// The output is parsed back so that the presence of a key can be checked; a null detail is
		// written with no details key at all.
		JSONArray written = new JSONArray(model.toJson());
		assertEquals("00001_0000000601", written.getJSONObject(0).getString("details"));
		assertFalse(written.getJSONObject(1).has("details"));
		assertEquals(3, written.length());
	}
}
