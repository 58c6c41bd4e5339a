/*
 * Holds the PCM-related settings and the global content permissions as typed properties, copied
 * from a ProfileDefault at construction. Each setting lives in a value wrapper carrying its
 * property key and a default: an empty string, or an empty list for the global permissions.
 * initValueWrappers hands the wrappers to the TypeAwareProperties base, and the getters read each
 * wrapper's current value.
 */
package com.dorviza.webcenter.deploy;

import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ContentPermission;
import com.dorviza.webcenter.typeaware.TypeAwareProperties;
import com.dorviza.webcenter.typeaware.valuewrapper.AValueWrapper;
import com.dorviza.webcenter.typeaware.valuewrapper.StringValueWrapper;

import io.jsonwebtoken.lang.Collections;

import java.util.Arrays;
import java.util.List;

public class PCMConfig extends TypeAwareProperties{

	private static final long serialVersionUID = 1L;

	/**
	 * Field initializers run before the constructor body, so each wrapper already exists with its
	 * default when the constructor assigns the profile values.
	 */
	protected final StringValueWrapper langEditorRolePrefix = new StringValueWrapper("WC_PCM_LANG_EDITOR_PREFIX", "");
	protected final StringValueWrapper langEditorRoleSuffix = new StringValueWrapper("WC_PCM_LANG_EDITOR_SUFFIX", "");
	protected final StringValueWrapper langApproverRolePrefix = new StringValueWrapper("WC_PCM_LANG_APPRVR_PREFIX", "");
	protected final StringValueWrapper langApproverRoleSuffix = new StringValueWrapper("WC_PCM_LANG_APPRVR_SUFFIX", "");
	protected final StringValueWrapper addLangRolePrefix = new StringValueWrapper("WC_PCM_ADD_LANG_PREFIX", "");
	protected final StringValueWrapper addLangRoleSuffix = new StringValueWrapper("WC_PCM_ADD_LANG_SUFFIX", "");
	protected final StringValueWrapper clearOrKeepComments = new StringValueWrapper("WC_PCM_CLEAR_OR_KEEP_COMMENTS", "");
	protected final StringValueWrapper raiseRevision = new StringValueWrapper("WC_PCM_RAISE_REVISION", "");
	protected final StringValueWrapper translationKey = new StringValueWrapper("WC_PCM_TRANSLATION_KEY", "");
	protected final StringValueWrapper autoAddLang = new StringValueWrapper("WC_PCM_AUTO_ADD_LANG", "");
	protected final StringValueWrapper permissionConfig = new StringValueWrapper("WC_PCM_PERMISSION_CONFIG", "");
	/**
	 * Unlike the other settings, this one holds a list of ContentPermission objects rather than a
	 * string.
	 */
	protected final ContentPermissionListValueWrapper globalPermissionConfig = new ContentPermissionListValueWrapper("WC_GLOBAL_PERMISSION_CONFIG", Collections.emptyList());
	protected final StringValueWrapper enableSpellCheck = new StringValueWrapper("WC_ENABLE_SPELL_CHECK", "");

	/**
	 * Copies each profile value into its wrapper, replacing the declared default. A null pd throws
	 * a NullPointerException on the first getter call.
	 */
	public PCMConfig(ProfileDefault pd){
		langEditorRolePrefix.set(pd.getPcmLangEditorRolePrefix());
		langEditorRoleSuffix.set(pd.getPcmLangEditorRoleSuffix());
		langApproverRolePrefix.set(pd.getPcmLangApproverRolePrefix());
		langApproverRoleSuffix.set(pd.getPcmLangApproverRoleSuffix());

		addLangRolePrefix.set(pd.getPcmAddLangRolePrefix());
		addLangRoleSuffix.set(pd.getPcmAddLangRoleSuffix());
		clearOrKeepComments.set(pd.getPcmClearOrKeepComments());
		raiseRevision.set(pd.getPcmRaiseRevision());
		translationKey.set(pd.getPcmTranslationKey());
		autoAddLang.set(pd.getPcmAutoAddLang());
		permissionConfig.set(pd.getPcmPermissionConfig());
		globalPermissionConfig.set(pd.getglobalPermissionConfig());
		enableSpellCheck.set(pd.getEnableSpellCheck());
	}

	/**
	 * Lists all thirteen wrappers. A new setting needs a field, an assignment in the constructor,
	 * an entry here and a getter before it is fully wired.
	 */
	@Override
	protected List<AValueWrapper<?>> initValueWrappers() {
		return Arrays.asList(
				langEditorRolePrefix, langEditorRoleSuffix,
				langApproverRolePrefix, langApproverRoleSuffix,
				addLangRolePrefix, addLangRoleSuffix,
				clearOrKeepComments, raiseRevision,
				translationKey, autoAddLang,
				permissionConfig, globalPermissionConfig,
				enableSpellCheck
			);
	}

	public String getPcmLangEditorRolePrefix() {
		return langEditorRolePrefix.get();
	}

	public String getPcmLangEditorRoleSuffix() {
		return langEditorRoleSuffix.get();
	}

	public String getPcmLangApproverRolePrefix() {
		return langApproverRolePrefix.get();
	}

	public String getPcmLangApproverRoleSuffix() {
		return langApproverRoleSuffix.get();
	}

	public String getPcmAddLangRolePrefix() {
		return addLangRolePrefix.get();
	}

	public String getPcmAddLangRoleSuffix() {
		return addLangRoleSuffix.get();
	}

	public String getPcmRaiseRevision() {
		return raiseRevision.get();
	}

	public String getPcmClearOrKeepComments() {
		return clearOrKeepComments.get();
	}

	public String getPcmTranslationKey() {
		return translationKey.get();
	}

	public String getPcmAutoAddLang() {
		return autoAddLang.get();
	}

	/**
	 * Returns the raw WC_PCM_PERMISSION_CONFIG string, not the typed list that getGlobalPermission
	 * returns.
	 */
	public String getPcmPermission() {
		return permissionConfig.get();
	}

	public List<ContentPermission> getGlobalPermission() {
		return globalPermissionConfig.get();
	}

	public String getEnableSpellCheck() {
		return enableSpellCheck.get();
	}

}
