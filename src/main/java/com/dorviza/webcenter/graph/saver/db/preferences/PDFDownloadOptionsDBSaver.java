/*
 * Imports PDF download options as two independent parts: approval stamp settings first, then proof
 * report settings. Each part is written and gets its own change event only when it differs from
 * the existing value. Approval stamps are compared with ApprovalStampSettingsComparison, and proof
 * report settings by their string value. When the import matches, nothing is written or reported,
 * and the passed preferences are returned either way.
 */
package com.dorviza.webcenter.graph.saver.db.preferences;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.event.pdfdownloadoptions.ApprovalStampSettingsChangedEvent;
import com.dorviza.webcenter.eventbus.event.pdfdownloadoptions.ProofReportSettingsChangedEvent;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.db.GlobalPreferencesDBSaver;
import com.dorviza.webcenter.migration.compare.preferences.ApprovalStampSettingsComparison;
import com.dorviza.webcenter.profile.defaults.ApprovalStampSettingsMigrationDB;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.PDFDownloadOptions;
import com.dorviza.webcenter.src.root.ProfileDefaultBlob;
import com.dorviza.webcenter.src.root.ProfileDefaultBlobDB;
import com.google.inject.Inject;

import java.sql.SQLException;

public class PDFDownloadOptionsDBSaver extends GlobalPreferencesDBSaver {

    @Inject protected ApprovalStampSettingsMigrationDB approvalStampSettingsDB;
    @Inject protected ProfileDefaultBlobDB profileDefaultBlobDB;

    @Override
    public GlobalPreferences update(GlobalPreferences data, ImportData<GlobalPreferences> existing) throws SQLException {
        PDFDownloadOptions existingPDFDownloadOptions = existing.getData().getPdfDownloadOptions();
        PDFDownloadOptions newPDFDownloadOptions = data.getPdfDownloadOptions();

        // Approval stamps are handled first. If that step throws SQLException, the proof report
        // settings are not processed.
        updateApprovalStampSettings(existingPDFDownloadOptions, newPDFDownloadOptions);
        updateProofReportSettings(existingPDFDownloadOptions, newPDFDownloadOptions);

        return data;
    }

    /**
     * Compares the proof report blobs by value. For example, a stored value "A" with an imported
     * "B" triggers the write and the event, while equal values skip both.
     */
    private void updateProofReportSettings(PDFDownloadOptions existingPDFDownloadOptions, PDFDownloadOptions newPDFDownloadOptions)
            throws SQLException {
        ProfileDefaultBlob existingProofReportSettings = existingPDFDownloadOptions.getProofReportSetting();
        ProfileDefaultBlob newProofReportSettings = newPDFDownloadOptions.getProofReportSetting();

        if (!StringUtils.equals(existingProofReportSettings.getValue(), newProofReportSettings.getValue())) {
            // The new blob is flagged modified before it is written and before it is handed to the
            // event.
            newProofReportSettings.setModified(true);
            profileDefaultBlobDB.updateProfile(ctx, newProofReportSettings);

            eventBus.submitEvent(new ProofReportSettingsChangedEvent(ctx, operator, comment,
                    existingProofReportSettings, newProofReportSettings, true));
        }
    }

    private void updateApprovalStampSettings(PDFDownloadOptions existingPDFDownloadOptions, PDFDownloadOptions newPDFDownloadOptions)
            throws SQLException {
        ProfileDefault existingApprovalStampSettings = existingPDFDownloadOptions.getApprovalStampSettings();
        ProfileDefault newApprovalStampSettings = newPDFDownloadOptions.getApprovalStampSettings();
        ApprovalStampSettingsComparison comparison = new ApprovalStampSettingsComparison(existingApprovalStampSettings, newApprovalStampSettings);
        // A present differences list counts as a change. An empty Optional means the stamp
        // settings match, and nothing is written or submitted.
        if (comparison.getDifferencesList().isPresent()) {
            // Like the proof report blob, the new settings are flagged modified before the write
            // and the event.
            newApprovalStampSettings.setModified(true);
            approvalStampSettingsDB.update(ctx, newApprovalStampSettings);

            eventBus.submitEvent(new ApprovalStampSettingsChangedEvent(ctx, operator, comment,
                    existingApprovalStampSettings, newApprovalStampSettings, true));
        }
    }
}
