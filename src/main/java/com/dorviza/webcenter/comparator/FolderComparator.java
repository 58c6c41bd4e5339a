/*
 * Compares two folders by name, description, project ID, thumbnail hash, total document count and
 * LAN configuration. Every check runs, and each mismatch goes to its own abstract handler.
 * Thumbnails are compared through hashes from an overridable method that returns null by default.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.Folder;

import java.util.Objects;

/**
 * Specific interface to compare folders.
 *
 */
public interface FolderComparator extends ConfigurationComparator<Folder> {

	@Override
	default void compare(Folder obj1, Folder obj2) {
		if (!Objects.equals(obj1.getName(), obj2.getName())) {
			handleNameDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getDescription(), obj2.getDescription())) {
			handleDescriptionDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getProjectID(), obj2.getProjectID())) {
			handleProjIDDifference(obj1, obj2);
		}
		// Compared with StringUtils.valueEquals rather than Objects.equals. With the default hash
		// method both sides are null, so whether a thumbnail difference is ever reported depends
		// on how valueEquals treats two nulls.
		if (!StringUtils.valueEquals(getThumbnailHash(obj1), getThumbnailHash(obj2))) {
			handleThumbnailDifference(obj1, obj2);
		}
		// Objects.equals works here whether the count is boxed or primitive, because a primitive
		// is autoboxed.
		if (!Objects.equals(obj1.getTotalDocs(), obj2.getTotalDocs())) {
			handleTotalDocsDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getLanConfig(), obj2.getLanConfig())) {
			handleLANConfigDifference(obj1, obj2);
		}
	}

	/**
	 * Calculate the thumbnail hash for comparison
	 *
	 * @param source the folder from which to retrieve the thumbnail
	 * @return the hash of the thumbnail, or null
	 */
	default String getThumbnailHash(Folder source) {
		// Gives no hash unless an implementation overrides this method.
		return null;
	}

	void handleNameDifference(Folder obj1, Folder obj2);

	void handleDescriptionDifference(Folder obj1, Folder obj2);

	void handleProjIDDifference(Folder obj1, Folder obj2);

	void handleThumbnailDifference(Folder obj1, Folder obj2);

	void handleTotalDocsDifference(Folder obj1, Folder obj2);

	void handleLANConfigDifference(Folder obj1, Folder obj2);

}
