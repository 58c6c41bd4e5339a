/*
 * Compares two PCMConfig objects for migration. Coded options are converted to readable text
 * before being recorded. String flags are reduced to booleans, and the global and local permission
 * lists each go into their own collection. The license difference is the only one this class marks
 * as blocking. createDifferences adds the keys in fields on top of the inherited ones.
 */
package com.dorviza.webcenter.migration.compare.preferences;

import com.dorviza.webcenter.comparator.PCMConfigurationBaseComparator;
import com.dorviza.webcenter.deploy.PCMConfig;
import com.dorviza.webcenter.history.util.PCMConfigurationHumanReadableUtil;
import com.dorviza.webcenter.migration.compare.ConfigWithSubListsComparison;
import com.dorviza.webcenter.migration.compare.ContentPermissionComparison;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.migration.compare.data.DifferenceLevel;
import com.dorviza.webcenter.src.root.ContentPermission;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public class PCMConfigurationComparison extends ConfigWithSubListsComparison<PCMConfig> implements
        PCMConfigurationBaseComparator {
    /**
     * PCM_LOCAL_PERMISSIONS and PCM_GLOBAL_PERMISSIONS also name the list collections built below.
     */
    public static final Collection<String> fields = ImmutableList.copyOf(new String[]{
            "PCM_CLEAR_OR_KEEP_COMMENTS",
            "PCM_RAISE_REVISION",
            "PCM_AUTO_ADDITION_OF_LANGUAGES",
            "PCM_ENABLE_SPELL_CHECK",
            "HAS_PCM_LICENSE",
            "HAS_PCM_TRANSLATION_KEY",
            "PCM_PERMISSIONS",
            "PCM_LOCAL_PERMISSIONS",
            "PCM_GLOBAL_PERMISSIONS"
    });

    public PCMConfigurationComparison(PCMConfig source, PCMConfig target) {
        super(source, target);
    }

    /**
     * Although declared after the constructor, this initializer still runs after super returns and
     * before the constructor body, in textual order.
     */
    private final DifferenceCollection globalPermissionDifferences =
            createListCollection("PCM_GLOBAL_PERMISSIONS",
                    ContentPermissionComparison.fields);

    /**
     * Local permissions use the PCMLocalPermissionsComparison keys, not those of
     * ContentPermissionComparison.
     */
    private final DifferenceCollection localPermissionDifferences =
            createListCollection("PCM_LOCAL_PERMISSIONS",
                    PCMLocalPermissionsComparison.fields);


    @Override
    protected DifferenceCollection createDifferences() {
        DifferenceCollection coll = super.createDifferences();
        coll.addFields(fields);
        return coll;
    }

    /**
     * Reduces a string setting to whether it equals whenTrue, reading the source and target held
     * by the base class rather than handler arguments; Objects.equals turns null into false.
     * Example: with whenTrue "1", values "1" and "0" record true against false, while "0" and null
     * both give false.
     */
    private void addProfileDefaultDifference(String languageTag, Function<PCMConfig, String> valueFunction, String whenTrue) {
        addDifference(languageTag,
                Objects.equals(valueFunction.apply(source), whenTrue),
                Objects.equals(valueFunction.apply(target), whenTrue));
    }

    @Override
    public void handlePCMClearOrKeepCommentsDifference(PCMConfig source, PCMConfig target) {
        // Both sides pass through the same lookup, so the recorded values read as option text
        // instead of stored codes.
        addDifference("PCM_CLEAR_OR_KEEP_COMMENTS",
                PCMConfigurationHumanReadableUtil.getPCMWhenCopyingContentDocumentOption(source.getPcmClearOrKeepComments()),
                PCMConfigurationHumanReadableUtil.getPCMWhenCopyingContentDocumentOption(target.getPcmClearOrKeepComments()));
    }

    @Override
    public void handlePCMRaiseRevisionDifference(PCMConfig source, PCMConfig target) {
        addDifference("PCM_RAISE_REVISION",
                PCMConfigurationHumanReadableUtil.getPCMRevisionRaiseOption(source.getPcmRaiseRevision()),
                PCMConfigurationHumanReadableUtil.getPCMRevisionRaiseOption(target.getPcmRaiseRevision()));
    }

	@Override
	public void handlePCMTranslationKeyDifference(PCMConfig source, PCMConfig target) {
		// DO NOTHING
	}

    @Override
    public void handlePCMAutoAddLangDifference(PCMConfig source, PCMConfig target) {
        addDifference("PCM_AUTO_ADDITION_OF_LANGUAGES",
                PCMConfigurationHumanReadableUtil.getPCMAutoAdditionLangOption(source.getPcmAutoAddLang()),
                PCMConfigurationHumanReadableUtil.getPCMAutoAdditionLangOption(target.getPcmAutoAddLang()));
    }

    @Override
    public void handlePCMPermissionDifference(PCMConfig source, PCMConfig target) {
        addDifference("PCM_PERMISSIONS",
                PCMConfigurationHumanReadableUtil.getPCMPermissionOption(source.getPcmPermission()),
                PCMConfigurationHumanReadableUtil.getPCMPermissionOption(target.getPcmPermission()));
    }

	@Override
	public void handleEnableSpellCheck(PCMConfig source, PCMConfig target) {
        // Spell check counts as enabled only when the stored value is exactly "1".
        addProfileDefaultDifference("PCM_ENABLE_SPELL_CHECK", PCMConfig::getEnableSpellCheck, "1");

	}

	@Override
	public void handlePCMLicenseDifference(boolean hasPCMLicense1, boolean hasPCMLicense2) {
		// withLevel raises only this difference to BLOCKING.
		addDifference("HAS_PCM_LICENSE",hasPCMLicense1,hasPCMLicense2).withLevel(DifferenceLevel.BLOCKING);
	}

	@Override
	public void handleHasTranslationKeyDifference(boolean hasTranslationKeySource, boolean hasTranslationKeyTarget) {
		// The flags arrive precomputed, and no level is set, unlike the license flag.
		addDifference("HAS_PCM_TRANSLATION_KEY",hasTranslationKeySource,hasTranslationKeyTarget);
	}

	@Override
	public void compareGlobalPermission(Optional<ContentPermission> obj1, Optional<ContentPermission> obj2) {
		// Global permissions are labeled by permission name and compared by
		// ContentPermissionComparison.
		addDifference(globalPermissionDifferences, obj1, obj2, ContentPermissionComparison::new, ContentPermission::getName);

	}

	@Override
	public void compareLocalPermissions(PCMConfig obj1, PCMConfig obj2) {
        // The whole configs are compared as a single list entry with the fixed label
        // PCM_LOCAL_PERMISSIONS; Optional.of throws NullPointerException if either config is null.
        addListDifference(localPermissionDifferences, Optional.of(obj1), Optional.of(obj2),
                PCMLocalPermissionsComparison::new, pcm -> "PCM_LOCAL_PERMISSIONS");
	}
}
