/*
 * Compares two PCM configurations for migration and records a difference per setting under a fixed
 * field key. The comparator interface's handlers each make one addDifference call. Plain settings
 * pass a getter reference, while option-valued settings pass two labels made by
 * PCMConfigurationHumanReadableUtil from the source and target values. createDifferences adds the
 * field keys to the collection the superclass builds. The translation key is recorded only as a
 * masked string on both sides.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.PCMConfigurationComparator;
import com.dorviza.webcenter.deploy.PCMConfig;
import com.dorviza.webcenter.history.util.PCMConfigurationHumanReadableUtil;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;

public class PCMComparison extends ConfigComparison<PCMConfig> implements PCMConfigurationComparator {

    /**
     * Keys added to the difference collection in this order. Each string must match the key used
     * by its handler below, or that handler's difference is recorded under a different name.
     */
    public static final String[] fields = new String[]{
        "PCM_LANG_EDITOR_ROLE_PREFIX",
        "PCM_LANG_EDITOR_ROLE_SUFFIX",
        "PCM_LANG_APPROVER_ROLE_PREFIX",
        "PCM_LANG_APPROVER_ROLE_SUFFIX",
        "PCM_ADD_LANG_ROLE_PREFIX",
        "PCM_ADD_LANG_ROLE_SUFFIX",
        "PCM_CLEAR_OR_KEEP_COMMENTS",
        "PCM_RAISE_REVISION",
        "PCM_TRANSLATION_KEY",
        "PCM_AUTO_ADDITION_OF_LANGUAGES"
    };

    public PCMComparison(PCMConfig source, PCMConfig target) {
        super(source, target);
    }

    @Override
    protected DifferenceCollection createDifferences() {
        // The superclass collection is extended rather than replaced, so any fields it already
        // registers are kept.
        DifferenceCollection coll = super.createDifferences();
        coll.addFields(fields);
        return coll;
    }

    @Override
    public void handlePCMLangEditorRolePrefixDifference(PCMConfig source, PCMConfig target) {
        // The role prefix and suffix settings pass a getter reference, so no label mapping is
        // applied to them.
        addDifference("PCM_LANG_EDITOR_ROLE_PREFIX", PCMConfig::getPcmLangEditorRolePrefix);
    }

    @Override
    public void handlePCMLangEditorRoleSuffixDifference(PCMConfig source, PCMConfig target) {
        addDifference("PCM_LANG_EDITOR_ROLE_SUFFIX", PCMConfig::getPcmLangEditorRoleSuffix);
    }

    @Override
    public void handlePCMLangApproverRolePrefixDifference(PCMConfig source, PCMConfig target) {
        addDifference("PCM_LANG_APPROVER_ROLE_PREFIX", PCMConfig::getPcmLangApproverRolePrefix);
    }

    @Override
    public void handlePCMLangApproverRoleSuffixDifference(PCMConfig source, PCMConfig target) {
        addDifference("PCM_LANG_APPROVER_ROLE_SUFFIX", PCMConfig::getPcmLangApproverRoleSuffix);
    }

    @Override
    public void handlePCMAddLangRolePrefixDifference(PCMConfig source, PCMConfig target) {
        addDifference("PCM_ADD_LANG_ROLE_PREFIX", PCMConfig::getPcmAddLangRolePrefix);
    }

    @Override
    public void handlePCMAddLangRoleSuffixDifference(PCMConfig source, PCMConfig target) {
        addDifference("PCM_ADD_LANG_ROLE_SUFFIX", PCMConfig::getPcmAddLangRoleSuffix);
    }

    @Override
    public void handlePCMClearOrKeepCommentsDifference(PCMConfig source, PCMConfig target) {
        // Each side's stored option is turned into its readable label before it is recorded, so
        // the difference shows text instead of the raw code.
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
      // The same mask is recorded for both sides and neither config is read, so the translation
      // key values never appear in the difference output.
      addDifference("PCM_TRANSLATION_KEY","********","********");
    }

    @Override
    public void handlePCMAutoAddLangDifference(PCMConfig source, PCMConfig target) {
        addDifference("PCM_AUTO_ADDITION_OF_LANGUAGES",
                PCMConfigurationHumanReadableUtil.getPCMAutoAdditionLangOption(source.getPcmAutoAddLang()),
                PCMConfigurationHumanReadableUtil.getPCMAutoAdditionLangOption(target.getPcmAutoAddLang()));

    }

    @Override
    public void handlePCMPermissionDifference(PCMConfig source, PCMConfig target) {
        // Permission settings are shown through labels from getPCMPermissionOption for each side.
        addDifference("PCM_PERMISSIONS",
                PCMConfigurationHumanReadableUtil.getPCMPermissionOption(source.getPcmPermission()),
                PCMConfigurationHumanReadableUtil.getPCMPermissionOption(target.getPcmPermission()));
    }

    @Override
    public void handleGlobalPermissionDifference(PCMConfig source, PCMConfig target) {
        // Both sides are recorded as empty strings, so only the field key appears for global
        // permissions and no value is shown.
        addDifference("PCM_GLOBAL_PERMISSIONS", "", "");
    }

}
