package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.customization.Color;

import java.util.Objects;

/**
 * Compares two customization colors of the same ID by their hex value.
 */
public class ColorComparison extends ConfigComparison<Color> {

	public static final String[] fields = new String[] { "COLOR_VALUE" };

	public ColorComparison(Color source, Color target) {
		super(source, target);
	}

	@Override
	public void compare(Color obj1, Color obj2) {
		if (!Objects.equals(obj1.getHexVal(), obj2.getHexVal())) {
			addDifference("COLOR_VALUE", Color::getHexVal);
		}
	}
}
