/*
 * Writes history lines for changes to a push-through configuration: its name, file naming,
 * workflow type, destination UNC path and active flag. Plain string fields pass getter method
 * references straight to HistoryUtil.getGenericFieldChangeString. Coded fields are mapped to
 * labels through PushThroughConfigHumanReadableUtil first. Each handler appends one dashed line to
 * the inherited builder hsb. Unlike the other settings comparisons here, getName returns a value:
 * the new configuration's name, or empty when that name is null.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.PushThroughConfigComparator;
import com.dorviza.webcenter.history.util.PushThroughConfigHumanReadableUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.PushThroughconfig;

import java.util.Optional;

public class PushThroughConfigHistoryComparison extends HistoryComparison<PushThroughconfig>
        implements PushThroughConfigComparator {

    public PushThroughConfigHistoryComparison(PushThroughconfig oldValue, PushThroughconfig newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    @Override
    public void handleNameDifference(PushThroughconfig oldConfig, PushThroughconfig newConfig) {
        // The method references bind to oldConfig and newConfig now; getName runs only when the
        // generic change method calls the supplier.
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Name",
                oldConfig::getName, newConfig::getName));
    }

    @Override
    public void handleFileNamingDifference(PushThroughconfig oldConfig, PushThroughconfig newConfig) {
        // The rename-to values are shown through their file-naming labels instead of as raw
        // values.
        hsb.addNewLineWithDash()
                .append(
                        HistoryUtil.getGenericFieldChangeString("The File Naming",
                                () -> PushThroughConfigHumanReadableUtil.getPushThroughFileNaming(oldConfig.getRenameTo()),
                                () -> PushThroughConfigHumanReadableUtil.getPushThroughFileNaming(newConfig.getRenameTo())));
    }

    @Override
    public void handleWFTypeDifference(PushThroughconfig oldConfig, PushThroughconfig newConfig) {
        // Type codes are mapped to workflow type labels for both sides.
        hsb.addNewLineWithDash()
                .append(
                        HistoryUtil.getGenericFieldChangeString("The Workflow Type",
                                () -> PushThroughConfigHumanReadableUtil.getPushThroughWFType(oldConfig.getType()),
                                () -> PushThroughConfigHumanReadableUtil.getPushThroughWFType(newConfig.getType())));
    }

    @Override
    public void handleDestinationUNCDifference(PushThroughconfig oldConfig, PushThroughconfig newConfig) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Destination UNC",
                oldConfig::getDestinationUNC, newConfig::getDestinationUNC));
    }

    @Override
    public void handleActiveDifference(PushThroughconfig oldConn, PushThroughconfig newConn) {
        hsb.addNewLineWithDash().append("The Configuration is ");
        // Only the new active flag is read; false inserts "not ".
        if (!newConn.isActive()) {
            hsb.append("not ");
        }
        hsb.append("active");
    }

    @Override
    protected Optional<String> getName() {
        // Uses the inherited newValue, so after a rename the new name is returned and the old name
        // is not. Optional.ofNullable turns a null name into an empty result.
        return Optional.ofNullable(newValue.getName());
    }

    @Override
    protected boolean isPlural() {
        return false;
    }

}
