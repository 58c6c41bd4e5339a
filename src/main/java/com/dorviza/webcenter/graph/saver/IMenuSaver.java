/*
 * Gives menu savers a default createEmpty that builds a menu through EntityTypes.menu and names it
 * after the reference key.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.src.root.Menu;

import java.util.Optional;

/**
 * Interface to create and save menus
 */
public interface IMenuSaver extends IEntitySaver<Menu> {

	default Menu createEmpty(EntityReference ref, Optional<Menu> sourceData) {
		// The key is checked by IndexUtils before it becomes the menu name.
		IndexUtils.validateEntityKey(ref);

		Menu result = EntityTypes.menu.newInstance();
		result.setMenuName(ref.getKey());
		return result;
	}

}
