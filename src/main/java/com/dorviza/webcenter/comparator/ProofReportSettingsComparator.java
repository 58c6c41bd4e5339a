package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.enums.ProofReportCoverPageMetadata;
import com.dorviza.webcenter.profile.defaults.PDFProofReportSetting;
import com.dorviza.webcenter.src.root.ProfileDefaultBlob;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/** 
 *  Generic comparator interface for proof report settings.
 * 
 *
 */
public interface ProofReportSettingsComparator extends ConfigurationComparator<ProfileDefaultBlob> {

	/**
	 * Compares two Proof report settings and is using callback functions to hand over differences in the properties
	 * 
	 */
	@Override
	default void compare(ProfileDefaultBlob obj1, ProfileDefaultBlob obj2) {
		// Each blob value is parsed as proof report XML.
		PDFProofReportSetting proofReportSettings1 = PDFProofReportSetting.fromXml(obj1.getValue());
		PDFProofReportSetting proofReportSettings2 = PDFProofReportSetting.fromXml(obj2.getValue());

		// If either side does not parse, no handler is called at all.
		if (proofReportSettings1 == null || proofReportSettings2 == null) {
			return;
		}
		
		// Cover page metadata is dereferenced with no check, so a parsed setting must carry it.
		PDFProofReportSetting.CoverPageMetadata coverPageMetadata1 = proofReportSettings1.getCoverPageMetadata();
		PDFProofReportSetting.CoverPageMetadata coverPageMetadata2 = proofReportSettings2.getCoverPageMetadata();
		
		ProofReportCoverPageMetadata type1 = coverPageMetadata1.getType();
		ProofReportCoverPageMetadata type2 = coverPageMetadata2.getType();
		
		if(!Objects.equals(type1, type2)) {
			handleCoverPageMetadataTypeDifferences(type1, type2);
		}

		List<PDFProofReportSetting.CustomValues> customValueList1 = coverPageMetadata1.getCustomValues();
		List<PDFProofReportSetting.CustomValues> customValueList2 =  coverPageMetadata2.getCustomValues();
		
		// A difference in the whole list is reported first, and the per-entry comparison below
		// runs anyway.
		if(!Objects.equals(customValueList1, customValueList2)) {
			handleCustomMetadataValueDifference(customValueList1, customValueList2);
		}
		
		// Custom values are paired by their order as a string, for example order 3 becomes key
		// "3", so entries with equal order are matched.
		CollectionUtils.compareCollections(customValueList1, customValueList2, s -> Integer.toString(s.getOrder()), this::compareCustomValues);
		
		List<PDFProofReportSetting.FooterLine> footerList1 = proofReportSettings1.getFooterLines();
		List<PDFProofReportSetting.FooterLine> footerList2 = proofReportSettings2.getFooterLines(); 
		
		// Both footer lists are streamed when they differ, so neither may be null at that point.
		if(!Objects.equals(footerList1, footerList2)) {
			// The handler gets each footer line's toString, not the FooterLine objects.
			handleFooterValueDifference(footerList1.stream().map(PDFProofReportSetting.FooterLine::toString).toList(), footerList2.stream().map(PDFProofReportSetting.FooterLine::toString).toList());
		}

		// Without logo settings the logo counts as enabled, as the proof report shows it.
		PDFProofReportSetting.LogoSettings logo1 = proofReportSettings1.getLogoSettings();
		PDFProofReportSetting.LogoSettings logo2 = proofReportSettings2.getLogoSettings();
		boolean logoEnabled1 = logo1 == null || logo1.isEnabled();
		boolean logoEnabled2 = logo2 == null || logo2.isEnabled();
		if (logoEnabled1 != logoEnabled2) {
			handleLogoEnabledStatusChange(logoEnabled1, logoEnabled2);
		}
		handleLogoUuidChange(logo1 != null ? logo1.getUuid() : null, logo2 != null ? logo2.getUuid() : null);

	}
	
	/**
	 * Handles differences in the 'proof report cover page metadata type' in both proof report settings
	 * @param source source config which should be published
	 * @param target existing {@link ProofReportCoverPageMetadata} configuration, e.g. from Target
	 */
	void handleCoverPageMetadataTypeDifferences(ProofReportCoverPageMetadata source, ProofReportCoverPageMetadata target);
	
	/**
	 * Handles differences in the 'proof report custom cover page metadata' in both proof report settings
	 * @param source source config which should be published
	 * @param target existing {@link PDFProofReportSetting} configuration, e.g. from Target
	 */
	default void handleCustomMetadataValueDifference(List<PDFProofReportSetting.CustomValues> source, List<PDFProofReportSetting.CustomValues> target) {
		
	}
	
	/**
	 * Handles differences in the 'proof report footer line value' in both proof report settings
	 * @param footerList1 footer lines of the source config which should be published
	 * @param footerList2 footer lines of the existing configuration, e.g. from Target
	 */
	default void handleFooterValueDifference(List<String> footerList1, List<String> footerList2) {
		
	}
	
	/**
	 * Handles a change of the 'footer logo enabled' flag between both proof report settings
	 * @param wasEnabled flag of the source config
	 * @param isEnabled flag of the existing configuration
	 */
	default void handleLogoEnabledStatusChange(boolean wasEnabled, boolean isEnabled) {
		
	}
	
	/**
	 * Handles the footer logo UUIDs of both proof report settings (null when there is none)
	 * @param oldUuid logo UUID of the source config
	 * @param newUuid logo UUID of the existing configuration
	 */
	default void handleLogoUuidChange(String oldUuid, String newUuid) {
		
	}
	
	/**
	 * Handles differences in the 'proof report custom values' in both proof report settings
	 * @param source custom value which should be published
	 * @param target custom value, e.g. from Target
	 */
	default void compareCustomValues(Optional<PDFProofReportSetting.CustomValues> source, Optional<PDFProofReportSetting.CustomValues> target) {
		
	}
	
}
