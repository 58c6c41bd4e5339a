/*
 * Compares two menus by name, description and XML configuration, recording each under a key from
 * fields. The configuration entry uses a placeholder instead of the XML itself.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.MenuComparator;
import com.dorviza.webcenter.src.root.Menu;

public class MenuComparison extends ConfigComparison<Menu> implements MenuComparator {
    public static final String[] fields = new String[] { "NAME", "DESCRIPTION", "CONFIGURATION" };

    public MenuComparison(Menu source, Menu target) {
        super(source, target);
    }

    @Override
    public void handleNameDifference(Menu object1, Menu object2) {
        addDifference("NAME", Menu::getMenuName);
    }

    @Override
    public void handleDescriptionDifference(Menu object1, Menu object2) {
        addDifference("DESCRIPTION", Menu::getMenuDescription);
    }

    @Override
    public void handleXMLStringDifference(Menu object1, Menu object2) {
        // The XML string is recorded under CONFIGURATION with placeholder text on both sides, so
        // its content is not copied into the collection.
        addDifference("CONFIGURATION", "BINARY_DATA", "BINARY_DATA");
    }
}
