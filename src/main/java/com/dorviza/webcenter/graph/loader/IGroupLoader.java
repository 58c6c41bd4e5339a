package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.src.root.Group;

import java.util.Collection;

public interface IGroupLoader extends IEntityLoader<Group> {

	/**
	 * Loads the admin rights of the group and sets them on the resolved group.
	 */
	Collection<FlexibleAdminRight> loadAdminRights(Group group);
}
