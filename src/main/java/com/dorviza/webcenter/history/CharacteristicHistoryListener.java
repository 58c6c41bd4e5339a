/*
 * Writes history entries for characteristic events and labels each characteristic by its readable
 * full path rather than a bare name. A change gives compareWithinTransaction a factory for a
 * CharacteristicHistoryComparison of the old and new characteristic; this comparison is built
 * without the context. Creation, import creation, deletion and force deletion each produce one
 * generic line through executewithinTransaction.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicChangedEvent;
import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicCreatedEvent;
import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicDeletedEvent;
import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicEvent;
import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicForceDeletedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllCharacteristicEvents;
import com.dorviza.webcenter.history.compare.CharacteristicHistoryComparison;
import com.dorviza.webcenter.src.root.Characteristic;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class CharacteristicHistoryListener extends EventBusWatcherAllCharacteristicEvents implements GenericHistoryListener<CharacteristicEvent, Characteristic> {
		
	@Override
	public String getHistoryTypeLabel(final CharacteristicEvent event) {
		return "Characteristic";
	}

	@Override
	public void onCharacteristicChangedEvent(final CharacteristicChangedEvent event) {
		final Characteristic oldCharacteristic = event.getOldCharacteristic();
		final Characteristic newCharacteristic = event.getNewCharacteristic();		
		// The factory ignores ctx; the false flag matches the one the other listeners pass for
		// non-import changes.
		compareWithinTransaction(
			event, 
			ctx -> new CharacteristicHistoryComparison(oldCharacteristic, newCharacteristic, false)
		);
	}

	@Override
	public void onCharacteristicCreatedEvent(final CharacteristicCreatedEvent event) {
		executewithinTransaction(
			event,
			(ctx, util) -> util.getGenericCreatedString(
				event.getCharacteristic().getReadableFullPath()
			)
		);
	}
	
	@Override
	public void onCharacteristicCreatedByImportEvent(CharacteristicCreatedByImportEvent event) {
		// Same text source as a normal create; only the import variant of the generic string
		// differs.
		executewithinTransaction(
			event,
			(ctx, util) -> util.getGenericCreatedByImportString(
				event.getCharacteristic().getReadableFullPath()
			)
		);
	}

	@Override
	public void onCharacteristicDeletedEvent(final CharacteristicDeletedEvent event) {
		executewithinTransaction(
			event,
			(ctx, util) -> util.getGenericDeletedString(
				event.getCharacteristic().getReadableFullPath()
			)
		);
	}

	@Override
	public void onCharacteristicForceDeletedEvent(final CharacteristicForceDeletedEvent event) {
		executewithinTransaction(
			event,
			(ctx, util) -> util.getGenericForceDeletedString(
				event.getCharacteristic().getReadableFullPath()
			)
		);
	}	
}
