package com.dorviza.webcenter.inttune;

import com.dorviza.webcenter.log.LogMgr;

import java.io.Serializable;
import java.util.logging.Logger;

public interface LicenseData extends Serializable {

    /**
     * An interface field is implicitly public static final, so every implementation shares this
     * logger.
     */
    static final Logger logger = LogMgr.getLogger(LicenseData.class);

	int getBaseLicenses();

	int getEditorLicenses();

	int getPowerLicenses();

	int getNamedAdminLicenses();

	int getNamedRegularLicenses();

	int getNamedProjectCreatorLicenses();

	int getNamedSDKLicenses();

	boolean checkOption(Option option);

	int getPcmLicenses();

	int getSCEditorLicenses();

	int getSCReviewerLicenses();

	int getSCConcurrentEditorLicenses();

	int getSCConcurrentReviewerLicenses();

	/**
	 * @return true when there are concurrent licenses (Base licenses, Power Licenses or Editor licenses)
	 */
	default boolean hasConcurrentLicenses() {
		// Only positive counts count. The -1 placed in base or power when the other is licensed
		// reads as absent.
		return getEditorLicenses() > 0 || getBaseLicenses() > 0 || getPowerLicenses() > 0;
	}

	/**
	 * @return true when there are named licenses (Project manager licenses, Project Creator Licenses or regular
	 *         user licenses)
	 */
	default boolean hasCountedLicenses() {
		// Named SDK licenses are not considered here.
		return getNamedAdminLicenses() > 0 || getNamedProjectCreatorLicenses() > 0 || getNamedRegularLicenses() > 0;
	}

	/**
	 * @return true when either the Task Management or simple Task license option is available
	 */
	default boolean hasTaskManagementLicense() {
		// Either option enables basic task management; CB_WC_TASKMANAGEMENT also covers the
		// advanced check below.
		return checkOption(Option.CB_WC_TASKMANAGEMENT) || checkOption(Option.CB_WC_SIMPLE_TASK);
	}

	/**
	 * @return true when either the Task Management or advanced Task license option is available
	 */
	default boolean hasAdvancedTaskManagementLicense() {
		return checkOption(Option.CB_WC_TASKMANAGEMENT) || checkOption(Option.CB_WC_ADVANCED_TASK);
	}

	/**
	 * @return true when you have the advanced approval license option
	 */
	default boolean hasAdvancedApprovalLicense() {
		return checkOption(Option.CB_WC_COMPLEXAPPROVAL);
	}

	/**
	 * @return true when you have the reporting license option
	 */
	default boolean hasReportingLicense() {
		return checkOption(Option.CB_WC_REPORTING);
	}

	/**
	 * @return true when you have the CHILI publisher integration license option
	 */
	default boolean hasCHILILicense() {
		return checkOption(Option.CB_WC_CHILI);
	}

	/**
	 * @return true when you have the Advanced plugin Integration Connector option
	 */
	default boolean hasAdvancedConnect() {
		return checkOption(Option.CB_WC_ADVANCED_CONNECT);
	}

	/**
	 * @return true when you have the advanced SSO license option
	 */
	default boolean hasSSOAdvancedLicense() {
		return checkOption(Option.CB_WC_ADVANCED_SSO);
	}

	/**
	 * @return true when you have the plugin Integration Connector option
	 */
	default boolean hasAdobeConnectLicense() {
		return checkOption(Option.CB_WC_PLUGIN);
	}

	/**
	 * @return true when you have the limited viewer Other file types license option
	 */
	default boolean hasViewableOtherLicense() {
		return checkOption(Option.CB_WC_DOC_OTHER);
	}

	/**
	 * @return true when you have the advanced color license option
	 */
	default boolean hasAdvancedColorLicense() {
		return checkOption(Option.CB_WC_ADV_COLOR);
	}

	/**
	 * @return true when you have the basic color proofing license option
	 */
	default boolean hasBasicColorLicense() {
		return checkOption(Option.CB_WC_BASIC_COLOR);
	}

	/**
	 * @return true when you have the cloud connection license option
	 */
	default boolean hasCloudConnectionLicense() {
		return checkOption(Option.CB_WC_CLOUD_ARCH);
	}

	/**
	 * @return true when you have the cloud packshots license option
	 */
	default boolean hasCloudPackshotsLicense() {
		return checkOption(Option.CB_WC_CLOUD_PACKSHOT);
	}

	/**
	 * @return true when you have the forward action license option
	 */
	default boolean hasForwardActionLicense() {
		return checkOption(Option.CB_WC_ANON_USERS);
	}

	/**
	 * @return true when you have the assisted QA license option
	 */
	default boolean hasAssistedQALicense() {
		return checkOption(Option.CB_WC_EXTERNAL_QC_LINK);
	}

	/**
	 * @return true when you have the automated artwork generation license option
	 */
	default boolean hasAutomatedArtworkLicense() {
		return checkOption(Option.CB_WC_AAG_SMALLTXTCHNG);
	}

	/**
	 * @return true when you have the cloud viewing license option
	 */
	default boolean hasCloudViewingLicense() {
		return checkOption(Option.CB_WC_CLOUD_VIEWING);
	}

	/**
	 * @return true when you have the cloud convert license option
	 */
	default boolean hasCloudConvertLicense() {
		return checkOption(Option.CB_WC_CLOUD_CONVERT);
	}

    /**
     * @return true when you have the cloud OBGE license option
     */
    default boolean hasCloudOBGELicense() {
        return checkOption(Option.CB_WC_CLOUD_OBGE);
    }

    /**
     * @return true when you have the WC Cloud video license option
     */
    default boolean hasCloudVideoLicense() {
        return checkOption(Option.CB_WC_CLOUD_VIDEO);
    }

	/**
	 * @return true when you have the VDP license option
	 */
	default boolean hasVDPLicense() {
		return checkOption(Option.CB_WC_VDP);
	}

	/**
	 * @return true when you have the visual AI license option
	 */
	default boolean hasVisualAILicense() {
		return checkOption(Option.CB_WC_VISUAL_AI);
	}

	/**
	 * @return true when you have the notification center license option
	 */
	default boolean hasNotificationCenterLicense() {
		return checkOption(Option.CB_WC_NOTIFICATION_CENTER);
	}

    /**
     * @return
     * 		true when you have either the concurrent structured content
     * 		or named structured content license
     */
    default boolean hasStructuredContentLicense(){
    	return hasStructuredContentConcurrentLicense() || hasStructuredContentNamedLicense();
    }

    /**
     * @return
     * 		true when you have the structured content concurrent editor
     * 		license or the structured content concurrent reviewer license
     */
    default boolean hasStructuredContentConcurrentLicense(){
    	return getSCConcurrentEditorLicenses() > 0 || getSCConcurrentReviewerLicenses() > 0;
    }

    /**
     * @return
     * 		true when you have the structured content
     * 		editor license or structured content reviewer license
     */
    default boolean hasStructuredContentNamedLicense(){
    	return getSCEditorLicenses() > 0 || getSCReviewerLicenses() > 0;
    }


	/**
	 * @return true when there are PCM licenses and, if named licenses exist, at least as many PCM licenses as named
	 *         admin, regular and project creator licenses together
	 */
	default boolean hasPCMLicenses() {
		// With no named licenses, any positive PCM count is enough. Otherwise PCM must cover admin
		// plus regular plus project creator, with SDK excluded. For example, 10 + 20 + 5 needs at
		// least 35 PCM licenses.
		int PCMLics = getPcmLicenses();
		if (PCMLics > 0) {
			if (hasCountedLicenses()) {
				int nrAdminPMLics = getNamedAdminLicenses();
				int nrRegularLics = getNamedRegularLicenses();
				int nrProjectCreatorLics = getNamedProjectCreatorLicenses();

				if (PCMLics >= nrAdminPMLics + nrRegularLics + nrProjectCreatorLics) {
					return true;
				} else {
					// These lines are logged on every failing call, not once.
					logger.severe("The number of PCM licenses is not the same as the number of counted user licenses, therefor, the PCM features are not available.");
					logger.severe("To correct this problem, you need to request the correct license file. ");
					return false;
				}
			} else {
				return true;
			}
		}
		return false;

	}

}
