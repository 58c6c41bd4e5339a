package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Parameters;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The templates and attributes job with ADMIN's session.
 */
class TemplatesAndAttributesIT {

	@Test
	void projectSavedAsTemplateMakesProjects() throws Exception {
		String key = AdminLogin.key();
		ProjectTM projects = RemoteBeanFinder.findException(ProjectTM.class);
		ProjectMgrTM projectMgr = RemoteBeanFinder.findException(ProjectMgrTM.class);
		String admin = RemoteBeanFinder.findException(UserTM.class).findByUsername(key, "ADMIN").getObjectID();
		String prefix = "TJOB" + System.nanoTime();
		Project source = projects.save(key, ProjectsIT.project(prefix + "SRC", admin));

		Template template = projectMgr.createTemplateFromProject(key, copy(source.getObjectID(), prefix + "TPL", admin));
		assertTrue(projects.findById(key, template.getObjectID()).isTemplate());
		Project first = projectMgr.createProjectFromTemplate(key, copy(template.getObjectID(), prefix + "P1", admin));
		Project second = projectMgr.createProjectFromTemplate(key, copy(template.getObjectID(), prefix + "P2", admin));
		assertEquals(List.of(prefix + "P1", prefix + "P2"), List.of(projects.findById(key, first.getObjectID()).getName(),
				projects.findById(key, second.getObjectID()).getName()));
		assertEquals(template.getObjectID(), projectMgr.getOriginallyUsedTemplateId(key, first.getObjectID()));

		assertThrows(WebCenterRemoteException.class, () -> projectMgr.createProjectFromTemplate(key, copy(template.getObjectID(), prefix + "P1", admin)));
	}

	@Test
	void attributesCategoriesAndRestrictedSets() throws Exception {
		String key = AdminLogin.key();
		String prefix = "AJOB" + System.nanoTime();
		RestrictedSetTM sets = RemoteBeanFinder.findException(RestrictedSetTM.class);
		RestrictedSet colours = new RestrictedSet();
		colours.setName(prefix + "COLOURS");
		colours.setAttributeTypeID(TEXT);
		colours = sets.save(key, colours);
		sets.setValuesFromString(key, colours.getObjectID(), "Red;Green;Blue", ";");
		assertEquals(List.of("Red", "Green", "Blue"), sets.loadRestrictedSetWithValues(key, colours.getObjectID()).getValuesList().stream()
				.map(RestrictedSetValue::getValueAsString).toList());
		assertTrue(RemoteBeanFinder.findException(RestrictedSetMgrTM.class).loadList(key, null).stream()
				.anyMatch(set -> set.getName().equals(prefix + "COLOURS")));

		AttributeTM attributes = RemoteBeanFinder.findException(AttributeTM.class);
		Attribute colour = attributes.save(key, attribute(prefix + "COLOUR", colours.getObjectID()));
		Attribute size = attributes.save(key, attribute(prefix + "SIZE", null));
		Criteria byName = new Criteria();
		byName.setCategory(Parameters.Category.ATTRIBUTES);
		byName.setField(2);
		byName.setFromValue(prefix + "*");
		assertEquals(List.of(prefix + "COLOUR", prefix + "SIZE"), RemoteBeanFinder.findException(AttributeMgrTM.class)
				.loadList(key, new Vector<>(List.of(byName))).stream().map(Attribute::getName).sorted().toList());

		CategoryTM categories = RemoteBeanFinder.findException(CategoryTM.class);
		Category category = new Category();
		category.setName(prefix + "CAT");
		category = categories.save(key, category);
		categories.addAttribute(key, category.getObjectID(), colour.getObjectID());
		categories.addAttribute(key, category.getObjectID(), size.getObjectID());
		assertEquals(List.of(prefix + "COLOUR", prefix + "SIZE"),
				categories.loadAttributeList(key, category.getObjectID()).stream().map(Attribute::getName).toList());
		assertEquals(colours.getObjectID(), attributes.findById(key, colour.getObjectID()).getRestrictedSetID());

		assertThrows(WebCenterRemoteException.class, () -> attributes.save(key, attribute(prefix + "SIZE", null)));
	}

	private static final String TEXT = "00001_0000000001";

	private static Attribute attribute(String name, String restrictedSet) {
		Attribute attribute = new Attribute();
		attribute.setName(name);
		attribute.setDescription("attribute " + name);
		attribute.setUnitTypeID(TEXT);
		if (restrictedSet != null) {
			attribute.setRestrictedSetID(restrictedSet);
		}
		return attribute;
	}

	private static CopyProject copy(String from, String name, String manager) {
		CopyProject copy = new CopyProject();
		copy.setFromProjectID(from);
		copy.setProjectName(name);
		copy.setManagerId(manager);
		copy.setCopyAll();
		return copy;
	}
}
