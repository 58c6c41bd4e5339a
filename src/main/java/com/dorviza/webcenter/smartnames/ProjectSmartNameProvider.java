/*
 * Resolves the Project section smart names, except Project Attribute, for the project ID given at
 * construction. Project ID is answered from that ID without touching the database. The other names
 * load the project through ProjectDB and read its name, description or due date. The due date is
 * formatted by the inherited formatDateSmartNameValue.
 */
package com.dorviza.webcenter.smartnames;

import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

/**
 * Resolves the project smart names from the project the smart names are resolved in.
 */
public class ProjectSmartNameProvider extends AbstractCachedSmartNameProvider {

	private static final long serialVersionUID = -6402465245839871330L;

	private final String userId;
	private final String projectId;

	public ProjectSmartNameProvider(String userId, String projectId, int timeZoneOffsetMillies) {
		super(timeZoneOffsetMillies);
		this.userId = userId;
		this.projectId = projectId;
	}

	@Override
	public Collection<String> lookupSmartName(AppContext ctx, SmartName name, SmartNameResolver resolver) {
		// Project Attribute is in the same section but is left to
		// ProjectAttributeSmartNameProvider. Null tells the caller this provider does not handle
		// the name, which differs from an empty collection for a handled name without a value.
		if (projectId == null || !SmartNameDictionary.PROJECT_SMARTNAMES.isAssociatedWith(ctx, name)
				|| name.getName().equals(SmartNameDictionary.PROJECT_ATTRIBUTE.getName())) {
			return null;
		}
		if (name.getName().equals(SmartNameDictionary.PROJECT_ID.getName())) {
			return Collections.singletonList(projectId);
		}
		Project project = new Project();
		try {
			// A project that ProjectDB does not load gives an empty collection rather than an
			// error.
			if (!new ProjectDB().load(ctx, projectId, project)) {
				return Collections.emptyList();
			}
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		if (name.getName().equals(SmartNameDictionary.PROJECT_NAME.getName())) {
			return valueOf(project.getName());
		} else if (name.getName().equals(SmartNameDictionary.PROJECT_DESCRIPTION.getName())) {
			return valueOf(project.getDescription());
		} else {
			// Only Project Due Date reaches this branch, because the section's other four names
			// are handled above. A missing due date gives an empty collection.
			return project.getDueDate() != null ? formatDateSmartNameValue(project.getDueDate()) : Collections.emptyList();
		}
	}

	/**
	 * A null project field becomes an empty collection, so the result never holds a null element.
	 */
	private static Collection<String> valueOf(String value) {
		return value != null ? Collections.singletonList(value) : Collections.emptyList();
	}
}
