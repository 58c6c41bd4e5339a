package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.deploy.PCMConfig;
import com.dorviza.webcenter.graph.data.ResolvedPCMConfiguration;
import com.dorviza.webcenter.src.root.ContentPermission;

import java.util.Objects;
import java.util.Optional;

/** 
 * Generic comparator interface to compare PCM configurations. 
 *
 */
public interface PCMConfigurationBaseComparator extends ConfigurationComparator<PCMConfig> {
	
	/**
	 * Compares two PCM configurations and is using callback functions to hand over differences in the properties
	 * 
	 */
	@Override
	default void compare(PCMConfig obj1, PCMConfig obj2) {
		// Nothing else is compared unless both sides have a PCM license; a license mismatch is
		// reported, and two unlicensed sides are skipped with no callback.
		if(!validPCMLicensesFound(obj1, obj2)) {
			return;
		}

		// Objects.equals treats two nulls as equal, so a handler fires only on a real difference,
		// and each handler gets both whole configs.
		if(!Objects.equals(obj1.getPcmClearOrKeepComments(), obj2.getPcmClearOrKeepComments())) {
			handlePCMClearOrKeepCommentsDifference(obj1, obj2);
		}
		
		if(!Objects.equals(obj1.getPcmRaiseRevision(), obj2.getPcmRaiseRevision())) {
			handlePCMRaiseRevisionDifference(obj1, obj2);
		}
		
		if(!Objects.equals(obj1.getPcmTranslationKey(), obj2.getPcmTranslationKey())) {
			handlePCMTranslationKeyDifference(obj1, obj2);
		}
		
		if(!Objects.equals(obj1.getPcmAutoAddLang(), obj2.getPcmAutoAddLang())) {
			handlePCMAutoAddLangDifference(obj1, obj2);
		}
		
		if(!Objects.equals(obj1.getPcmPermission(), obj2.getPcmPermission())) {
			handlePCMPermissionDifference(obj1, obj2);
		}
		
		if(!Objects.equals(obj1.getEnableSpellCheck(), obj2.getEnableSpellCheck())) {
			handleEnableSpellCheck(obj1, obj2);
		}
		
		// Translation-key presence is checked only when both sides are ResolvedPCMConfiguration,
		// since only that type exposes it.
		if(obj1 instanceof ResolvedPCMConfiguration && obj2 instanceof ResolvedPCMConfiguration) {
			boolean hasTranslationKey1 = ((ResolvedPCMConfiguration) obj1).hasTranslationKey();
			boolean hasTranslationKey2 = ((ResolvedPCMConfiguration) obj2).hasTranslationKey();
			if(hasTranslationKey1 != hasTranslationKey2) {
				handleHasTranslationKeyDifference(hasTranslationKey1, hasTranslationKey2);
			}
		}
		
		// Global permissions are paired by ContentPermission name, and compareGlobalPermission is
		// called with each pair as Optionals.
		CollectionUtils.compareCollections(obj1.getGlobalPermission(), obj2.getGlobalPermission(), ContentPermission::getName, this::compareGlobalPermission);
		// Local permissions are compared last, and this does nothing unless an implementation
		// overrides it.
		compareLocalPermissions(obj1, obj2);
	}
	
	/**
	 * Handles differences in the 'clear or keep comments flag' in both PCM configuration objects
	 * @param configSource {@link PCMConfig} source config which should be published
	 * @param configTarget existing {@link PCMConfig} configuration, e.g. from Target
	 */
	public void handlePCMClearOrKeepCommentsDifference(PCMConfig configSource, PCMConfig configTarget);
	
	/**
	 * Handles differences in the 'raise revision flag' in both PCM configuration objects
	 * @param dataSource source config which should be published
	 * @param dataTarget existing {@link PCMConfig} configuration, e.g. from Target
	 */
	public void handlePCMRaiseRevisionDifference(PCMConfig dataSource, PCMConfig dataTarget);
	
	/**
	 * Handles differences in the 'translation key'  in both PCM configuration objects
	 * @param dataSource source config which should be published
	 * @param dataTarget existing {@link PCMConfig} configuration, e.g. from Target
	 */
	public void handlePCMTranslationKeyDifference(PCMConfig dataSource, PCMConfig dataTarget);
	
	/**
	 * Handles differences in the 'auto add lang'  in both PCM configuration objects
	 * @param dataSource source config which should be published
	 * @param dataTarget existing {@link PCMConfig} configuration, e.g. from Target
	 */
	public void handlePCMAutoAddLangDifference(PCMConfig dataSource, PCMConfig dataTarget);
	
	/**
	 * Handles differences in the 'PCM permission'  in both PCM configuration objects
	 * @param source source config which should be published
	 * @param target existing {@link PCMConfig} configuration, e.g. from Target
	 */
	public void handlePCMPermissionDifference(PCMConfig source, PCMConfig target);
	
	/**
	 * Handles differences in the 'enable spell check'  in both PCM configuration objects
	 * @param source source
	 * @param target target
	 */
	public void handleEnableSpellCheck(PCMConfig source, PCMConfig target);
	
	/**
	 * Handles differences for the two given set of single global permissions
	 * @param source {@link ContentPermission} global permission from source config
	 * @param target existing {@link ContentPermission} global permission from target config
	 */
	default void compareGlobalPermission(Optional<ContentPermission> source, Optional<ContentPermission> target) {
		
	}
	
	/**
	 * Handles differences regarding PCM licence presence in both PCM configuration objects
	 * @param pcmLicenseSource flag if source has a PCM license
	 * @param pcmLicenseTarget flag if target has a PCM license
	 */
	default void handlePCMLicenseDifference(boolean pcmLicenseSource, boolean pcmLicenseTarget) {
		// no-op by default
	}
	
	/**
	 * Checks if the WC instance has a valid PCM license
	 * @param pcmConfig {@link PCMConfig} PCM configuration
	 * @return true if license found, otherwise false;
	 */
	default boolean hasPCMLicense(PCMConfig pcmConfig) {
		// A resolved configuration carries its own license flag, while any other config falls back
		// to the instance-wide PCMLicense state.
		if(pcmConfig instanceof ResolvedPCMConfiguration) {
			return ((ResolvedPCMConfiguration) pcmConfig).hasPCMLicense();
		}
		return PCMLicense.hasLicense();
	}
	
	/**
	 * Handles differences regarding the 'has translation key' in both PCM configuration objects
	 * @param hasTranslationKeySource flag if source has the key
	 * @param hasTranslationKeyTarget flag if target has the key
	 * 
	 */
	default void handleHasTranslationKeyDifference(boolean hasTranslationKeySource, boolean hasTranslationKeyTarget) {
		// no-op by default
	}
	
	/**
	 * Compares local permission from both PCM configuration objects
	 * @param configSource source config which should be published
	 * @param configTarget existing {@link PCMConfig} configuration, e.g. from Target
	 */
	default void compareLocalPermissions(PCMConfig configSource, PCMConfig configTarget) {
		// no-op by default
	}
	
	/**
	 * Checks that both PCM configurations agree on PCM license presence and that a license is present;
	 * a mismatch is reported via {@link #handlePCMLicenseDifference(boolean, boolean)}
	 * 
	 * @param configSource {@link PCMConfig} PCM configuration
	 * @param configTarget {@link PCMConfig} PCM configuration
	 * @return true if both have a license, otherwise false;
	 */
	default boolean validPCMLicensesFound(PCMConfig configSource, PCMConfig configTarget) {
		// Three outcomes: flags differ gives a report and false, both unlicensed gives false with
		// no report, and both licensed gives true.
		if(hasPCMLicense(configSource) != hasPCMLicense(configTarget)) {
			handlePCMLicenseDifference(hasPCMLicense(configSource), hasPCMLicense(configTarget));
			return false;
		}
		
		if(!hasPCMLicense(configSource)) {
			return false;
		}
		
		return true;
	}
}
