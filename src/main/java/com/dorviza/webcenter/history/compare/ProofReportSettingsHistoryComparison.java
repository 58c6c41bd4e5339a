/*
 * Describes changes to the proof report settings held in a profile default blob. Unlike the other
 * comparisons, the handlers receive pieces of the settings instead of two whole objects: metadata
 * types, custom value lists, footer line lists, logo flags and logo ids. Both list handlers print
 * the old list and then the new list. Each entry is checked for membership in the other list with
 * List.contains, which relies on the elements' equals, and is marked Removed or Added when
 * missing. The logo handlers check the values themselves and write a line only on a real change.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.ProofReportSettingsComparator;
import com.dorviza.webcenter.enums.ProofReportCoverPageMetadata;
import com.dorviza.webcenter.profile.defaults.PDFProofReportSetting;
import com.dorviza.webcenter.src.root.ProfileDefaultBlob;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class ProofReportSettingsHistoryComparison extends HistoryComparison<ProfileDefaultBlob>
        implements ProofReportSettingsComparator {

    public ProofReportSettingsHistoryComparison(ProfileDefaultBlob oldValue, ProfileDefaultBlob newValue,
                                                boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    @Override
    public void handleCoverPageMetadataTypeDifferences(ProofReportCoverPageMetadata type1, ProofReportCoverPageMetadata type2) {
        // type1 is the old type and type2 the new one, matching the from/to order of the message;
        // each supplies its own history string.
        hsb.addNewLineWithDash().append(String.format("Cover page metadata changed from %s to %s",
                type1.getHistoryString(),
                type2.getHistoryString()));
    }

    @Override
    public void handleCustomMetadataValueDifference(List<PDFProofReportSetting.CustomValues> oldCustomValues,
                                                    List<PDFProofReportSetting.CustomValues> newCustomValues) {
        hsb.addNewLineWithDash().append("Custom Labels and/or Values were changed");
        hsb.addNewLineWithArrow().append("Old values:");
        // An empty old list prints "<empty>" under the "Old values:" header; an empty new list is
        // handled the same way below.
        if (oldCustomValues.isEmpty()) {
            hsb.addNewLineWithIndent().append("<empty>");
        } else {
            for (PDFProofReportSetting.CustomValues oldVal : oldCustomValues) {
                // Only membership is checked, so a reordered list gets no markers, and a duplicate
                // entry prints once per occurrence. Example: old [A, B] and new [B, C] print "A
                // (Removed)", "B" under old values, then "B", "C (Added)" under new values.
                if (!newCustomValues.contains(oldVal)) {
                    hsb.addNewLineWithIndent().append(String.format("%s (Removed)", oldVal.toString()));
                } else {
                    hsb.addNewLineWithIndent().append(oldVal.toString());
                }
            }
        }
        hsb.addNewLineWithArrow().append("New values:");
        if (newCustomValues.isEmpty()) {
            hsb.addNewLineWithIndent().append("<empty>");
        } else {
            for (PDFProofReportSetting.CustomValues newVal : newCustomValues) {
                if (!oldCustomValues.contains(newVal)) {
                    hsb.addNewLineWithIndent().append(String.format("%s (Added)", newVal.toString()));
                } else {
                    hsb.addNewLineWithIndent().append(newVal.toString());
                }
            }
        }
    }

    @Override
    public void handleFooterValueDifference(List<String> footerList1, List<String> footerList2) {
        hsb.addNewLineWithDash().append("Footer content changed");
        // An empty old footer gets a dashed "No old footer available" line and no "Old footer:"
        // header. An empty new footer prints only the "New footer:" header, with no entries under
        // it.
        if (footerList1.isEmpty()){
            hsb.addNewLineWithDash().append("No old footer available");
        } else {
            hsb.addNewLineWithArrow().append("Old footer:");
            for (String oldVal : footerList1) {
                if (!footerList2.contains(oldVal)) {
                    hsb.addNewLineWithIndent().append(String.format("%s (Removed)", oldVal));
                } else {
                    hsb.addNewLineWithIndent().append(oldVal);
                }
            }
        }
        hsb.addNewLineWithArrow().append("New footer:");
        // Entries in the new footer that are absent from the old one are tagged "(Added)"; the
        // rest print as-is.
        for (String newVal : footerList2) {
            if (!footerList1.contains(newVal)) {
                hsb.addNewLineWithIndent().append(String.format("%s (Added)", newVal));
            } else {
                hsb.addNewLineWithIndent().append(newVal);
            }
        }
    }

    @Override
    public void handleLogoEnabledStatusChange(boolean wasEnabled, boolean isEnabled) {
        // Writes only on a real transition; equal flags write nothing.
        if (wasEnabled && !isEnabled) {
            hsb.addNewLineWithDash().append("Footer logo was disabled");
        } else if (!wasEnabled && isEnabled) {
            hsb.addNewLineWithDash().append("Footer logo was enabled");
        }
    }

    @Override
    public void handleLogoUuidChange(String oldUuid, String newUuid) {
        // Objects.equals treats two nulls as equal, so null to null writes nothing, while null to
        // an id counts as a change.
        if (!Objects.equals(oldUuid, newUuid)) {
            hsb.addNewLineWithDash().append("Footer logo was changed");
        }
    }

    @Override
    protected Optional<String> getName() {
        return Optional.empty();
    }

    @Override
    protected boolean isPlural() {
        return false;
    }
}
