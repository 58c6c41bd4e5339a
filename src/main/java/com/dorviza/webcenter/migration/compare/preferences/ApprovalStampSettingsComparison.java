/*
 * Each handler is called through ApprovalStampSettingsComparator for one approval stamp setting
 * and records it under its field name. Only a getter is passed, so the inherited addDifference
 * reads the value from both profile defaults held by the comparison, and the source and target
 * parameters go unused. fields lists the four names in the order of the handlers.
 */
package com.dorviza.webcenter.migration.compare.preferences;

import com.dorviza.webcenter.comparator.ApprovalStampSettingsComparator;
import com.dorviza.webcenter.migration.compare.ConfigComparison;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

/**
 * Compares the approval stamp settings (approval information in downloaded PDFs) of two profile
 * defaults, one named field per handler.
 */
public class ApprovalStampSettingsComparison extends ConfigComparison<ProfileDefault> implements ApprovalStampSettingsComparator {

    /**
     * Holds the same four names the handlers pass to addDifference.
     */
    public static final Collection<String> fields = ImmutableList.of(
            "PDF_DOWNLOAD_APPROVAL",
            "PDF_DOWNLOAD_PAGE_ORIENTATION",
            "PDF_APPROVALPAGE_FIRST",
            "PDF_DOWNLOAD_LOCATION_COL");

    public ApprovalStampSettingsComparison(ProfileDefault source, ProfileDefault target) {
        super(source, target);
    }

    @Override
    public void handleAddApprovalInfoDifference(ProfileDefault source, ProfileDefault target) {
        addDifference("PDF_DOWNLOAD_APPROVAL", ProfileDefault::getAddApprovalInformation);
    }

    @Override
    public void handleApprovalInfoOrientationDifference(ProfileDefault source, ProfileDefault target) {
        // The field name and the getter differ in wording here; the field name,
        // PDF_DOWNLOAD_PAGE_ORIENTATION, is what the difference is recorded under.
        addDifference("PDF_DOWNLOAD_PAGE_ORIENTATION", ProfileDefault::getApprovalInformationOrientation);
    }

    @Override
    public void handlePrependApprovalInfoDifference(ProfileDefault source, ProfileDefault target) {
        addDifference("PDF_APPROVALPAGE_FIRST", ProfileDefault::getPrependApprovalInformation);
    }

    @Override
    public void handleApprovalInfoLocationDifference(ProfileDefault source, ProfileDefault target) {
        addDifference("PDF_DOWNLOAD_LOCATION_COL", ProfileDefault::getApprovalInformationLocation);
    }
}
