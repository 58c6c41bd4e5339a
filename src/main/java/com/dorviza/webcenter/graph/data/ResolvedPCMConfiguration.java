/*
 * PCM configuration built from a ProfileDefault, extended with two flags and with setters that
 * write values into the inherited key-value storage under fixed keys. The role prefix and suffix,
 * revision, comment, language, permission and spell check setters each put a string under their
 * own key, while setGlobalPermissionConfig stores the permission list itself.
 */
package com.dorviza.webcenter.graph.data;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.deploy.PCMConfig;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ContentPermission;

import java.util.List;

public class ResolvedPCMConfiguration extends PCMConfig {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean hasPCMLicense = false;
	private boolean hasTranslationKey = false;

	public ResolvedPCMConfiguration(ProfileDefault pd) {
		super(pd);
	}

	public boolean hasTranslationKey() {
		return hasTranslationKey;
	}
	
	/**
	 * Besides storing the flag, this removes the WC_PCM_TRANSLATION_KEY entry, so after the call
	 * the configuration keeps only whether a key existed, not the key itself.
	 */
	public void setHasTranslationKey(boolean hasTranslationKey) {
		this.hasTranslationKey = hasTranslationKey;
		this.remove("WC_PCM_TRANSLATION_KEY");
	}
	
	/**
	 * Derives the flag from getPcmTranslationKey before the overload removes the entry, so the
	 * check sees the value present at the time of the call; the flag is whatever
	 * StringUtils.checkForValue reports for it.
	 */
	public void setHasTranslationKey() {
		setHasTranslationKey(StringUtils.checkForValue(getPcmTranslationKey()));
	}

	public boolean hasPCMLicense() {
		return hasPCMLicense;
	}
	
	public void setHasPCMLicense(boolean hasLicense) {
		this.hasPCMLicense = hasLicense;
	}
	
	public void setPcmLangEditorRolePrefix(String editorRolePrefix) {
		this.put("WC_PCM_LANG_EDITOR_PREFIX", editorRolePrefix);
	}
	
	public void setPcmLangEditorRoleSuffix(String editorRoleSuffix) {
		this.put("WC_PCM_LANG_EDITOR_SUFFIX", editorRoleSuffix);
	}
	
	public void setPcmLangApproverRolePrefix(String approverRolePrefix) {
		this.put("WC_PCM_LANG_APPRVR_PREFIX", approverRolePrefix);
	}
	
	public void setPcmLangApproverRoleSuffix(String approverRoleSuffix) {
		this.put("WC_PCM_LANG_APPRVR_SUFFIX", approverRoleSuffix);
	}
	
	public void setPcmAddLangRolePrefix(String addLangRolePrefix) {
		this.put("WC_PCM_ADD_LANG_PREFIX", addLangRolePrefix);
	}
	
	public void setPcmAddLangRoleSuffix(String addLangRoleSuffix) {
		this.put("WC_PCM_ADD_LANG_SUFFIX", addLangRoleSuffix);
	}
	
	public void setPcmRaiseRevision(String pcmRaiseRevision) {
		this.put("WC_PCM_RAISE_REVISION", pcmRaiseRevision);
	}
	
	public void setPcmClearOrKeepComments(String cleanOrKeepComments) {
		this.put("WC_PCM_CLEAR_OR_KEEP_COMMENTS", cleanOrKeepComments);
	}
	
	public void setPcmAutoAddLang(String pcmAutoAddLang) {
		this.put("WC_PCM_AUTO_ADD_LANG", pcmAutoAddLang);
	}
	
	public void setPcmPermission(String pcmPermissionConfig) {
		this.put("WC_PCM_PERMISSION_CONFIG", pcmPermissionConfig);
	}
	
	public void setEnableSpellCheck(String enableSpellCheck) {
		this.put("WC_ENABLE_SPELL_CHECK", enableSpellCheck);
	}

	public void setGlobalPermissionConfig(List<ContentPermission> globalPermissions) {
		this.put("WC_GLOBAL_PERMISSION_CONFIG", globalPermissions);
	}
}
