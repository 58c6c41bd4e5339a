/*
 * Compares two menu lists whose same-named menus differ only in their description. The result
 * sorts names into equal, local-only and remote-only sets, and holds one nested difference per
 * changed menu, keyed by the field that changed.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.migration.compare.data.ObjectDifference;
import com.dorviza.webcenter.migration.compare.data.PrimitiveDifference;
import com.dorviza.webcenter.src.root.Menu;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Two configurations' menus compared as the graph comparator compares a type's lists. */
class MenuListComparisonTest {

	/**
	 * Every menu gets the same XML, so the XML never shows up as a difference.
	 */
	private static Menu menu(String name, String description) {
		Menu menu = new Menu();
		menu.setMenuName(name);
		menu.setMenuDescription(description);
		menu.setMenuXML("<menu/>");
		return menu;
	}

	@Test
	void menusArePairedByNameIntoChangedEqualLocalAndRemote() {
		List<Menu> local = List.of(menu("Main", "old"), menu("Tools", "same"), menu("Local only", ""));
		List<Menu> remote = List.of(menu("Main", "new"), menu("Tools", "same"), menu("Remote only", ""));

		DifferenceCollection result = new MenuListComparison(local, remote).getDifferences();

		assertEquals(Set.of("Tools"), result.getEqual());
		assertEquals(Set.of("Local only"), result.getLocal());
		assertEquals(Set.of("Remote only"), result.getRemote());
		assertEquals(1, result.getDifferences().size());
		// Main differs only in its description, so its single nested entry is the DESCRIPTION key,
		// with old on the local side and new on the remote.
		ObjectDifference main = (ObjectDifference) result.getDifferences().get(0);
		assertEquals("Main", main.getName());
		PrimitiveDifference<?> description = (PrimitiveDifference<?>) main.getDifferences().get(0);
		assertEquals("DESCRIPTION", description.getKey());
		assertEquals("old", description.getLocal());
		assertEquals("new", description.getRemote());
	}
}
