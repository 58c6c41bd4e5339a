/*
 * Compares two lists of menus keyed by menu name. Each source and target pair is compared with a
 * MenuComparison, and the menu field keys are registered on the resulting collection.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.src.root.Menu;

import java.util.List;

public class MenuListComparison extends ConfigListComparison<Menu> {
    public MenuListComparison(List<Menu> source, List<Menu> target) {
        // The menu name is the key function given to the base list comparison, so two menus that
        // share a name also share a key.
        super(source, target, Menu::getMenuName);
    }

    @Override
    protected ConfigComparison<Menu> getComparison(Menu source, Menu target) {
        return new MenuComparison(source, target);
    }

    @Override
    protected DifferenceCollection createDifferences() {
        var coll = super.createDifferences();
        coll.addFields(MenuComparison.fields);
        return coll;
    }
}
