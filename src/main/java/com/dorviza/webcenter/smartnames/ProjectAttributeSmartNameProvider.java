/*
 * Resolves the project attribute smart name, whose single argument is an attribute name, for the
 * project ID given at construction. Each lookup loads every attribute of that project through
 * ProjectAttributeMgrDB. The first attribute whose name matches is converted by the inherited
 * attributeValueToSmartNameValue, using its unit type ID.
 */
package com.dorviza.webcenter.smartnames;

import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

/**
 * Resolves a project attribute smart name, whose argument is the attribute name, from the
 * attribute values of the project.
 */
public class ProjectAttributeSmartNameProvider extends AbstractCachedSmartNameProvider {

	private static final long serialVersionUID = -237541185306813395L;

	private final String user;
	private final String projectId;

	public ProjectAttributeSmartNameProvider(String user, String projectId, int timeZoneOffsetMillies) {
		super(timeZoneOffsetMillies);
		this.user = user;
		this.projectId = projectId;
	}

	public ProjectAttributeSmartNameProvider(String user, String projectId) {
		this(user, projectId, 0);
	}

	@Override
	public Collection<String> lookupSmartName(AppContext ctx, SmartName name, SmartNameResolver resolver) {
		// Null means this provider does not answer for the name: there is no project, it is
		// another smart name, or the argument count is not one (for example "Project Attribute"
		// with no argument or with two).
		if (projectId == null || !name.getName().equals(SmartNameDictionary.PROJECT_ATTRIBUTE.getName())
				|| name.getArguments().size() != 1) {
			return null;
		}
		Vector<ProjectAttribute> attributes = new Vector<>();
		try {
			// loadAttributes fills the passed vector. An SQLException is rethrown as
			// WebCenterRemoteException with the generic SQL tag, so callers face no checked
			// exception.
			new ProjectAttributeMgrDB().loadAttributes(ctx, projectId, attributes);
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		for (ProjectAttribute attribute : attributes) {
			// Attributes without a definition are skipped. The comparison is exact and
			// case-sensitive, and if names repeat, the first match wins.
			if (attribute.getAttribute() != null && name.getArguments().get(0).equals(attribute.getAttribute().getName())) {
				return attributeValueToSmartNameValue(attribute.getAttribute().getUnitTypeID(), attribute);
			}
		}
		// A project without the named attribute gives an empty collection, not null.
		return Collections.emptyList();
	}
}
