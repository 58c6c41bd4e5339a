/*
 * Records changes to a menu's name and description, showing old and new values via `HistoryUtil`.
 * Any change to the menu's XML configuration is noted as one line without its content. The
 * reported name is the new menu's name.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.MenuComparator;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.Menu;

import java.util.Optional;

public class MenuHistoryComparison extends HistoryComparison<Menu> implements MenuComparator {

    public MenuHistoryComparison(Menu oldValue, Menu newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    @Override
    protected Optional<String> getName() {
        return Optional.of(newValue.getMenuName());
    }

    @Override
    protected boolean isPlural() {
        return false;
    }

    public void handleNameDifference(Menu oldMenu, Menu newMenu) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Name", oldMenu::getMenuName, newMenu::getMenuName));
    }

    public void handleDescriptionDifference(Menu oldMenu, Menu newMenu) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Description", oldMenu::getMenuDescription, newMenu::getMenuDescription));
    }

    /**
     * The XML configuration is not compared or shown here. Only the fact that it changed is
     * recorded.
     */
    public void handleXMLStringDifference(Menu oldMenu, Menu newMenu) {
        hsb.addNewLineWithDash().append("The Menu configuration was modified");
    }
}
