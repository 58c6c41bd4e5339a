/*
 * Runs ProjectAttributesDiff over a source list and an existing list and records every listener
 * callback. Attributes are matched by attribute id: one found only in the source is inserted, one
 * found only among the existing is removed, and one found in both is updated. Two empty lists give
 * no callbacks and report no change.
 */
package com.dorviza.webcenter.graph.saver.diff;

import com.dorviza.webcenter.src.root.ProjectAttribute;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The nested-object diff the import savers write through. */
class ListDiffTest {

	/**
	 * Source attributes get a null object id, as they are not yet stored; existing attributes
	 * carry one.
	 */
	private static ProjectAttribute attribute(String attributeId, String objectId) {
		ProjectAttribute attribute = new ProjectAttribute();
		attribute.setAttributeID(attributeId);
		attribute.setObjectID(objectId);
		return attribute;
	}

	@Test
	void pairsByAttributeAndHandsTheExistingIdToTheUpdate() {
		List<String> steps = new ArrayList<>();
		DiffListener<ProjectAttribute> listener = new DiffListener<>() {
			public void onInsert(ProjectAttribute data) {
				steps.add("insert " + data.getAttributeID());
			}

			public void onRemove(ProjectAttribute existing) {
				steps.add("remove " + existing.getAttributeID());
			}

			public void onUpdate(ProjectAttribute source, ProjectAttribute existing) {
				steps.add("update " + source.getAttributeID() + " " + source.getObjectID());
			}
		};
		// A appears only in the source, so it is inserted. B is matched, and its update already
		// shows the existing id 00001_0000000007 on the source, so the diff hands that id over
		// before the callback. C appears only among the existing, so it is removed.
		boolean changed = new ProjectAttributesDiff().diff(
				List.of(attribute("A", null), attribute("B", null)),
				List.of(attribute("B", "00001_0000000007"), attribute("C", "00001_0000000008")), listener);

		assertTrue(changed);
		assertEquals(List.of("insert A", "update B 00001_0000000007", "remove C"), steps);
		assertFalse(new ProjectAttributesDiff().diff(List.of(), List.of(), listener));
	}
}
