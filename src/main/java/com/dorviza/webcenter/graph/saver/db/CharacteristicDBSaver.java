/*
 * Imports characteristics by insertion only: update returns the stored object untouched and writes
 * nothing, and only creation submits an event. Placeholders use the inherited behaviour of
 * inserting the source data.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicCreatedByImportEvent;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.ICharacteristicSaver;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CharacteristicDB;
import com.google.inject.Inject;

public class CharacteristicDBSaver extends AbstractDBSaver<Characteristic> implements ICharacteristicSaver {

    @Inject
    private CharacteristicDB db;

    @Override
    public Characteristic update(Characteristic newData, ImportData<Characteristic> existing) throws Exception {
        // Existing characteristics keep their stored state, and the incoming data is discarded.
        return existing.getData();
    }

    @Override
    public Characteristic insert(Characteristic data) throws Exception {
        db.insert(ctx, ctx.getIdGenerator().getNextCharacteristicID(ctx.getSiteID()), data);

        // Marked loaded only after the insert has gone through.
        data.setLoaded(true);

        return data;
    }

    @Override
    public void onCreate(Characteristic data) {
        eventBus.submitEvent(new CharacteristicCreatedByImportEvent(ctx, operator, comment, data));
    }
}
