package com.dorviza.webcenter.graph.saver.diff.result;

import com.dorviza.webcenter.src.root.DocumentCharacteristic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The characteristics of a document before and after an import, for the audit trail. An initial
 * change is the one of a document the import created.
 */
public class DocumentCharacteristicChanges {

	private final boolean initialEvent;
	private final List<DocumentCharacteristic> oldValues;
	private final List<DocumentCharacteristic> newValues;

	public DocumentCharacteristicChanges(boolean initialEvent, Collection<DocumentCharacteristic> oldValues,
			Collection<DocumentCharacteristic> newValues) {
		this.initialEvent = initialEvent;
		this.oldValues = new ArrayList<>(oldValues);
		this.newValues = new ArrayList<>(newValues);
	}

	public boolean isInitialEvent() {
		return initialEvent;
	}

	public List<DocumentCharacteristic> getOldValues() {
		return oldValues;
	}

	public List<DocumentCharacteristic> getNewValues() {
		return newValues;
	}
}
