/*
 * Records menu events as history. A change passes the old and new Menu to a MenuHistoryComparison
 * through compareWithinTransaction. Creation and deletion build their text through the util that
 * executewithinTransaction hands to the lambda.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.eventbus.event.menu.MenuChangedEvent;
import com.dorviza.webcenter.eventbus.event.menu.MenuCreatedEvent;
import com.dorviza.webcenter.eventbus.event.menu.MenuDeletedEvent;
import com.dorviza.webcenter.eventbus.event.menu.MenuEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllMenuEvents;
import com.dorviza.webcenter.history.compare.MenuHistoryComparison;
import com.dorviza.webcenter.src.root.Menu;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.function.BiFunction;
import java.util.function.Consumer;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class MenuHistoryListener extends EventBusWatcherAllMenuEvents implements GenericHistoryListener<MenuEvent, Menu> {

    @Override
    public String getHistoryTypeLabel(MenuEvent event) {
        return "Menu";
    }

    @Override
    public void onMenuChangedEvent(MenuChangedEvent event) {
        Menu newMenu = event.getNewMenu();
        Menu oldMenu =event.getOldMenu();
        // The event's import flag is forwarded so the comparison receives the same distinction the
        // create handler uses.
        compareWithinTransaction(event, ctx -> new MenuHistoryComparison(oldMenu, newMenu, event.isImport()));
    }

    @Override
    public void onMenuCreatedEvent(MenuCreatedEvent event) {
        Menu menu = event.getMenu();
        executewithinTransaction(event,
                (ctx, util) -> {
                    // Both util methods take a name and a detail consumer and return a
                    // HistoryStringBuilder. The import flag only decides which one is bound, and
                    // the single apply call below serves both cases.
                    BiFunction<String, Consumer<HistoryStringBuilder>, HistoryStringBuilder> createdStringSupplier = event.isImport() ?
                            util::getGenericCreatedByImportString : util::getGenericCreatedString;
                    // The description line is written unconditionally, even when the menu has no
                    // description.
                    return createdStringSupplier.apply(menu.getMenuName(), hsb -> hsb.addNewLine().append("With Description: ").append(menu.getMenuDescription()));
                }
        );
    }

    @Override
    public void onMenuDeletedEvent(MenuDeletedEvent event) {
        executewithinTransaction(event, (ctx, util) -> util.getGenericDeletedString(event.getMenu().getMenuName()));
    }
}
