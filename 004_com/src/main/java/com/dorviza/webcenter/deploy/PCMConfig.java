/*
 * Copies nine role-prefix, role-suffix and option values from a ProfileDefault into a typed
 * property map under fixed keys, and reads them back as strings through getters. The constructor
 * fills the keys that the getters read, and auditTrailEquals compares two instances through those
 * same getters.
 */
package com.dorviza.webcenter.deploy;

import com.dorviza.webcenter.audittrail.AuditableObject;
import com.dorviza.webcenter.shared.util.TypeAwareProperties;
import com.dorviza.webcenter.src.root.ProfileDefault;

import java.util.Objects;

public class PCMConfig extends TypeAwareProperties implements AuditableObject<PCMConfig> {
    private static final long serialVersionUID = 1L;

    /**
     * pd must be non-null, because every put dereferences it.
     */
    public PCMConfig(ProfileDefault pd) {
        put("WC_PCM_LANG_EDITOR_PREFIX", pd.getPcmLangEditorRolePrefix());
        put("WC_PCM_LANG_EDITOR_SUFFIX", pd.getPcmLangEditorRoleSuffix());
        put("WC_PCM_LANG_APPRVR_PREFIX", pd.getPcmLangApproverRolePrefix());
        put("WC_PCM_LANG_APPRVR_SUFFIX", pd.getPcmLangApproverRoleSuffix());
        put("WC_PCM_ADD_LANG_PREFIX", pd.getPcmAddLangRolePrefix());
        put("WC_PCM_ADD_LANG_SUFFIX", pd.getPcmAddLangRoleSuffix());
        put("WC_PCM_CLEAR_OR_KEEP_COMMENTS", pd.getPcmClearOrKeepComments());
        put("WC_PCM_RAISE_REVISION", pd.getPcmRaiseRevision());
        put("WC_PCM_TRANSLATION_KEY", pd.getPcmTranslationKey());
    }

    /**
     * Returns false at the first key whose values differ and true only if all nine match.
     * Objects.equals treats two nulls as equal, so a key missing on both sides is not a
     * difference. A key added to the constructor must also be compared here, or changes to it will
     * not count as an audit difference.
     */
    @Override
    public boolean auditTrailEquals(PCMConfig other) {
        if (!Objects.equals(getPcmLangEditorRolePrefix(), other.getPcmLangEditorRolePrefix())) return false;
        if (!Objects.equals(getPcmLangEditorRoleSuffix(), other.getPcmLangEditorRoleSuffix())) return false;
        if (!Objects.equals(getPcmLangApproverRolePrefix(), other.getPcmLangApproverRolePrefix())) return false;
        if (!Objects.equals(getPcmLangApproverRoleSuffix(), other.getPcmLangApproverRoleSuffix())) return false;
        if (!Objects.equals(getPcmAddLangRolePrefix(), other.getPcmAddLangRolePrefix())) return false;
        if (!Objects.equals(getPcmAddLangRoleSuffix(), other.getPcmAddLangRoleSuffix())) return false;
        if (!Objects.equals(getPcmRaiseRevision(), other.getPcmRaiseRevision())) return false;
        if (!Objects.equals(getPcmClearOrKeepComments(), other.getPcmClearOrKeepComments())) return false;
        if (!Objects.equals(getPcmTranslationKey(), other.getPcmTranslationKey())) return false;
        return true;
    }

    /**
     * Each getter asks get for a String and casts the result. Its key must match the constructor's
     * key exactly, or the getter reads a different entry.
     */
    public String getPcmLangEditorRolePrefix() { return (String) get("WC_PCM_LANG_EDITOR_PREFIX", String.class); }
    public String getPcmLangEditorRoleSuffix() { return (String) get("WC_PCM_LANG_EDITOR_SUFFIX", String.class); }
    public String getPcmLangApproverRolePrefix() { return (String) get("WC_PCM_LANG_APPRVR_PREFIX", String.class); }
    public String getPcmLangApproverRoleSuffix() { return (String) get("WC_PCM_LANG_APPRVR_SUFFIX", String.class); }
    public String getPcmAddLangRolePrefix() { return (String) get("WC_PCM_ADD_LANG_PREFIX", String.class); }
    public String getPcmAddLangRoleSuffix() { return (String) get("WC_PCM_ADD_LANG_SUFFIX", String.class); }
    public String getPcmRaiseRevision() { return (String) get("WC_PCM_RAISE_REVISION", String.class); }
    public String getPcmClearOrKeepComments() { return (String) get("WC_PCM_CLEAR_OR_KEEP_COMMENTS", String.class); }
    public String getPcmTranslationKey() { return (String) get("WC_PCM_TRANSLATION_KEY", String.class); }
}
