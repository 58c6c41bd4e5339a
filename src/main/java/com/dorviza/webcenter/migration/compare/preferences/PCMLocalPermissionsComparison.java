/*
 * compare checks the six role prefixes and suffixes in a fixed order, each through compareField,
 * which reads the value from both configurations and records a difference only when Objects.equals
 * says they differ. So two nulls count as equal, while a null source against a target value of
 * "LE_" is recorded. The recorded values are read again by the inherited addDifference through the
 * same getter.
 */
package com.dorviza.webcenter.migration.compare.preferences;

import com.dorviza.webcenter.deploy.PCMConfig;
import com.dorviza.webcenter.migration.compare.ConfigComparison;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Function;

/**
 * Compares the local permissions of two PCM configurations: the prefixes and suffixes of the
 * language editor, language approver and add-language roles.
 */
public class PCMLocalPermissionsComparison extends ConfigComparison<PCMConfig> {

    /**
     * The same six names compare passes to compareField, in the same order.
     */
    public static final Collection<String> fields = ImmutableList.copyOf(new String[]{
            "PCM_LANG_EDITOR_ROLE_PREFIX",
            "PCM_LANG_EDITOR_ROLE_SUFFIX",
            "PCM_LANG_APPROVER_ROLE_PREFIX",
            "PCM_LANG_APPROVER_ROLE_SUFFIX",
            "PCM_ADD_LANG_ROLE_PREFIX",
            "PCM_ADD_LANG_ROLE_SUFFIX"
    });

    public PCMLocalPermissionsComparison(PCMConfig source, PCMConfig target) {
        super(source, target);
    }

    @Override
    public void compare(PCMConfig obj1, PCMConfig obj2) {
        compareField(obj1, obj2, "PCM_LANG_EDITOR_ROLE_PREFIX", PCMConfig::getPcmLangEditorRolePrefix);
        compareField(obj1, obj2, "PCM_LANG_EDITOR_ROLE_SUFFIX", PCMConfig::getPcmLangEditorRoleSuffix);
        compareField(obj1, obj2, "PCM_LANG_APPROVER_ROLE_PREFIX", PCMConfig::getPcmLangApproverRolePrefix);
        compareField(obj1, obj2, "PCM_LANG_APPROVER_ROLE_SUFFIX", PCMConfig::getPcmLangApproverRoleSuffix);
        compareField(obj1, obj2, "PCM_ADD_LANG_ROLE_PREFIX", PCMConfig::getPcmAddLangRolePrefix);
        compareField(obj1, obj2, "PCM_ADD_LANG_ROLE_SUFFIX", PCMConfig::getPcmAddLangRoleSuffix);
    }

    /**
     * languageTag is the field name the difference is recorded under, one of fields.
     */
    private void compareField(PCMConfig obj1, PCMConfig obj2, String languageTag, Function<PCMConfig, String> value) {
        if (!Objects.equals(value.apply(obj1), value.apply(obj2))) {
            addDifference(languageTag, value);
        }
    }
}
