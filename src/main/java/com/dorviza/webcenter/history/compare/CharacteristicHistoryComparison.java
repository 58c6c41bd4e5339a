/*
 * Produces history entries for a characteristic: a name change and a readable full path change are
 * each written as one dash-prefixed old/new line. The characteristic is identified in the history
 * by the new value's readable full path rather than by its name.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.CharacteristicComparator;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.Characteristic;

import java.util.Optional;

public class CharacteristicHistoryComparison extends HistoryComparison<Characteristic> implements CharacteristicComparator {
    public CharacteristicHistoryComparison(Characteristic oldValue, Characteristic newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    @Override
    protected boolean isPlural() {
        return false;
    }

    /**
     * Optional.of requires getReadableFullPath to return a non-null path for the new value.
     */
    @Override
    protected Optional<String> getName() {
        return Optional.of(newValue.getReadableFullPath());
    }

    public void handleNameDifference(Characteristic oldValue, Characteristic newValue) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Name",
                oldValue::getName, newValue::getName
        ));
    }

    public void handleReadableFullPathDifference(Characteristic oldValue, Characteristic newValue) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Path",
                oldValue::getReadableFullPath, newValue::getReadableFullPath
        ));
    }
}
