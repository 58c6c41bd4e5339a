/*
 * Persists imported menus through MenuMigrationDB and publishes created and changed events. update
 * first checks that the menu name is unique. On a duplicate, it reports to the import listener and
 * throws before anything is written. insert and insertPlaceholder each draw a new site-scoped menu
 * ID. Placeholders are written through db.insertPlaceholder, rather than being inserted and then
 * marked deleted as other savers do. onCreate and onUpdate only publish events.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.configuration.migration.db.MenuMigrationDB;
import com.dorviza.webcenter.eventbus.event.menu.MenuChangedEvent;
import com.dorviza.webcenter.eventbus.event.menu.MenuCreatedEvent;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.saver.IMenuSaver;
import com.dorviza.webcenter.src.root.Menu;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.util.Optional;

public class MenuDBSaver extends AbstractDBSaver<Menu> implements IMenuSaver {

    @Inject
    private MenuMigrationDB db;

    @Override
    public Menu update(Menu data, ImportData<Menu> existing) throws Exception {
        // The uniqueness check is told whether the stored menu is only a placeholder.
        boolean isMenuNameUnique = db.isMenuNameUnique(ctx, data.getMenuName(), existing.isPlaceHolder());
        if(!isMenuNameUnique){
            String errorMessage = String.format("Multiple menus found with the same name \"%s\"", data.getMenuName());
            // The duplicate-name error goes to the import listener, when one is present, as well
            // as being thrown.
            importer.getImportListener().ifPresent(listener -> listener.onEvent(ImportEvent.ERROR, EntityTypes.menu.reference(data), errorMessage));
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, errorMessage);
        }
        db.update(ctx, data);
        return data;
    }

    @Override
    public Menu insert(Menu data) throws Exception {
       db.insert(ctx, ctx.getIdGenerator().getNextMenuID(ctx.getSiteID()), data);
        return data;
    }

    @Override
    public Menu insertPlaceholder(EntityReference ref, Optional<Menu> sourceData) throws Exception {
        final Menu data = createEmpty(ref, sourceData);
        db.insertPlaceholder(ctx, ctx.getIdGenerator().getNextMenuID(ctx.getSiteID()), data);
        return data;
    }

    @Override
    public void onUpdate(Menu data, Menu existingData){
        eventBus.submitEvent(
            new MenuChangedEvent(ctx, operator, comment, existingData, data, true));
    }

    @Override
    public void onCreate(Menu data){
        eventBus.submitEvent(
            new MenuCreatedEvent(ctx, operator, comment, data, true));
    }
}
