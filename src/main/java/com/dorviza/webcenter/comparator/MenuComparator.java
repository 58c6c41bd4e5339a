package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.configuration.comparison.XmlComparator;
import com.dorviza.webcenter.src.root.Menu;

import java.util.Objects;

/**
 * Specialized Comparator interface for comparing Menu definitions.
 * Implement this class to create a Comparator that verifies only the specified Menu.
 */
public interface MenuComparator extends ConfigurationComparator<Menu> {

    /**
     * Name and description use Objects.equals, so null equals null. All three checks run, and each
     * one can fire independently.
     */
    default void compare(Menu obj1, Menu obj2) {
        if (!Objects.equals(obj1.getMenuName(), obj2.getMenuName())) {
            handleNameDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getMenuDescription(), obj2.getMenuDescription())) {
            handleDescriptionDifference(obj1, obj2);
        }
        // The menu XML goes through XmlComparator rather than string equality, so only XML that
        // XmlComparator considers unequal fires the handler.
        if (!new XmlComparator().isEqual(obj1.getMenuXML(), obj2.getMenuXML())) {
            handleXMLStringDifference(obj1, obj2);
        }
    }

    /**
     * Callback method for benefit of menu obj1 or obj2 when the menu names are different.
     * @param obj1 - the menu object 1.
     * @param obj2 - the menu object 2.
     */
    void handleNameDifference(Menu obj1, Menu obj2);

    /**
    * Callback method for benefit of menu obj1 or obj2 when the menu description are different.
    * @param obj1 - the menu object 1.
    * @param obj2 - the menu object 2.
    */
    void handleDescriptionDifference(Menu obj1, Menu obj2);

    /**
     * Callback method for benefit of menu obj1 or obj2 when the menu XML String is different.
     * Please see {@link XmlComparator} 
     * @param obj1 - the menu object 1.
     * @param obj2 - the menu object 2.
     */
    void handleXMLStringDifference(Menu obj1, Menu obj2);
}
