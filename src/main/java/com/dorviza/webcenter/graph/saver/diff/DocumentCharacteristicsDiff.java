package com.dorviza.webcenter.graph.saver.diff;

import com.dorviza.webcenter.src.root.DocumentCharacteristic;

/**
 * Pairs the characteristics of a document by the characteristic.
 */
public class DocumentCharacteristicsDiff extends ListDiff<DocumentCharacteristic> {

	@Override
	protected Object key(DocumentCharacteristic item) {
		return item.getCharacteristicID();
	}
}
