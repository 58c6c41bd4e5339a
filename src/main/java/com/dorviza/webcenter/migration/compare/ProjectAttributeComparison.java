/*
 * Compares project attributes, finding for each side, through that side's graph, the category
 * whose XML holds the attribute's reference properties.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.Template;

import java.util.Collections;
import java.util.Set;

public class ProjectAttributeComparison extends AbstractAttributeComparison<ProjectAttribute> {

	public ProjectAttributeComparison(ProjectAttribute source, ProjectAttribute target) {
		super(source, target);
	}

	@Override
	public Set<EntityReference> getReferenceCategoryAttributes(ProjectAttribute a) {
		// Looks up the project ID first as a project, then as a template. The template lookup runs
		// even when a project is found, because orElse evaluates its argument eagerly, and the
		// assignment compiles only because Template is a Project.
		Project project = 
		(getGraph(a).flatMap(g->g.getByKey(EntityType.PROJECT, a.getProjectID())).map(Project.class::cast)
				.orElse(getGraph(a).flatMap(g->g.getByKey(EntityType.TEMPLATE, a.getProjectID())).map(Template.class::cast).orElse(null)));
		
		if (project == null) return Collections.emptySet();
		Category category=getGraph(a).flatMap(g->g.getByKey(EntityType.CATEGORY, project.getCategoryID()))
				.map(Category.class::cast).orElse(null);
		// A missing graph, project, category or category XML each gives an empty set rather than
		// an error.
		if (category == null || category.getCategoryXML() == null) return Collections.emptySet();
		return getRefPropertyAttributesFromXML(category::getCategoryXML, a.getAttributeID());
	}
}
