/*
 * Loads folders by id or key, and for a given folder its user permissions and group permissions as
 * two separate collections.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderGroupPermission;
import com.dorviza.webcenter.src.root.FolderUserPermission;

import java.util.Collection;

public interface IFolderLoader extends IEntityLoader<Folder> {

	Collection<FolderUserPermission> loadUserPermissions(Folder folder);

	Collection<FolderGroupPermission> loadGroupPermissions(Folder folder);
}
