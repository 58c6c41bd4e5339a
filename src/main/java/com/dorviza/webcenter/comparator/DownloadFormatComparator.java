/*
 * Checks eleven download preset properties: the graphic, image and other categories with their
 * extension lists, plus format, scale, dimension, factor and unit. It calls one handler for each
 * property that differs.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.downloadpresets.DownloadPresetsData;

import java.util.Objects;

/**
 * Compares two download format presets; each handler is called only for a property that differs.
 */
public interface DownloadFormatComparator extends ConfigurationComparator<DownloadPresetsData> {

	/**
	 * Both presets must be non-null. The category flags, scale and factor are compared with !=,
	 * and the rest with null-safe Objects.equals.
	 */
	@Override
	default void compare(DownloadPresetsData obj1, DownloadPresetsData obj2) {
		if (obj1.getGraphic() != obj2.getGraphic()) handleGraphicDifference(obj1, obj2);
		// A category flag and its extension list are reported separately: if both the graphic flag
		// and the graphic extensions differ, two handlers run, flag first.
		if (!Objects.equals(obj1.getGraphicExtensions(), obj2.getGraphicExtensions())) handleGraphicExtensionsDifference(obj1, obj2);
		if (obj1.getImage() != obj2.getImage()) handleImageDifference(obj1, obj2);
		if (!Objects.equals(obj1.getImageExtensions(), obj2.getImageExtensions())) handleImageExtensionsDifference(obj1, obj2);
		if (obj1.getOther() != obj2.getOther()) handleOtherDifference(obj1, obj2);
		if (!Objects.equals(obj1.getOtherExtensions(), obj2.getOtherExtensions())) handleOtherExtensionsDifference(obj1, obj2);
		if (!Objects.equals(obj1.getFormat(), obj2.getFormat())) handleFormatDifference(obj1, obj2);
		// Scale and factor are checked separately, so a preset differing in both produces two
		// calls, handleScaleDifference before handleFactorDifference. handleDimensionDifference
		// runs between them when the dimension differs too.
		if (obj1.getScale() != obj2.getScale()) handleScaleDifference(obj1, obj2);
		if (!Objects.equals(obj1.getDimension(), obj2.getDimension())) handleDimensionDifference(obj1, obj2);
		if (obj1.getFactor() != obj2.getFactor()) handleFactorDifference(obj1, obj2);
		if (!Objects.equals(obj1.getUnit(), obj2.getUnit())) handleUnitDifference(obj1, obj2);
	}

	void handleGraphicDifference(DownloadPresetsData obj1, DownloadPresetsData obj2);

	void handleGraphicExtensionsDifference(DownloadPresetsData obj1, DownloadPresetsData obj2);

	void handleImageDifference(DownloadPresetsData obj1, DownloadPresetsData obj2);

	void handleImageExtensionsDifference(DownloadPresetsData obj1, DownloadPresetsData obj2);

	void handleOtherDifference(DownloadPresetsData obj1, DownloadPresetsData obj2);

	void handleOtherExtensionsDifference(DownloadPresetsData obj1, DownloadPresetsData obj2);

	void handleFormatDifference(DownloadPresetsData obj1, DownloadPresetsData obj2);

	void handleScaleDifference(DownloadPresetsData obj1, DownloadPresetsData obj2);

	void handleDimensionDifference(DownloadPresetsData obj1, DownloadPresetsData obj2);

	void handleFactorDifference(DownloadPresetsData obj1, DownloadPresetsData obj2);

	void handleUnitDifference(DownloadPresetsData obj1, DownloadPresetsData obj2);
}
