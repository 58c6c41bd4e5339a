/*
 * Maps one text content document to and from XML and answers the current user's permission
 * questions about it. With field-only access switched off, only the annotated version, segment,
 * smart-text flags and permission list travel through XML. The user's rights are transient and
 * must be set through the setters before any can or has check runs. Each check returns a pair of a
 * granted flag and an error tag, and the tag is null only on success. A check reports
 * CONTENT_PERM_NOT_CALCULATED when the rights it needs were never set.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.ErrorTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A text content document: one text content with its own version, permissions and the user's
 * rights on it. A text content of a table takes these from its table instead.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "")
@XmlRootElement(name = "wcc")
public class SingleTextContent extends TextContent implements Serializable, Cloneable {

	private static final long serialVersionUID = 8741623086470112095L;

	/**
	 * Null when the attribute is absent from the XML; getVersionCompatible turns that null into an
	 * empty string.
	 */
	@XmlAttribute(name = "version")
	@XmlSchemaType(name = "NMTOKEN")
	protected String version;

	/**
	 * Set on a segment of a structured content, which is read as a SegmentTextContent.
	 */
	@XmlAttribute(name = "segment")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected Boolean segment;

	/**
	 * Read through BooleanAdapter and may stay null; the is...Enabled getter treats null and false
	 * alike.
	 */
	@XmlAttribute(name = "inheritOnlySmartText")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected Boolean inheritOnlySmartText;

	@XmlAttribute(name = "allowSingleSmartText")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected Boolean allowSingleSmartText;

	/**
	 * May still be null after unmarshalling; getPermission creates the list on first use, so
	 * callers never see null.
	 */
	@XmlElement
	protected List<TextContentPermission> permission;

	/**
	 * None of these five fields is written to or read from XML, so a freshly read or cloned
	 * content carries no rights until the caller sets them.
	 */
	@XmlTransient
	protected TextContentLanguageSet projectLanguages;
	@XmlTransient
	protected TextContentLanguageSet nonProjectLanguages;
	@XmlTransient
	protected UserContentManagerPermissions userContentManagerPermissions;
	@XmlTransient
	protected Map<String, UserLanguagePermissions> userLanguagePermissions;
	@XmlTransient
	protected UserWCRPermissions userWCRPermissions;

	/**
	 * The no-argument constructor leaves version null, which JAXB needs; create() supplies the
	 * latest version instead.
	 */
	public SingleTextContent() {
	}

	public SingleTextContent(String version) {
		this.version = version;
	}

	public static SingleTextContent create() {
		return new SingleTextContent(TableContent.LATEST_VESION);
	}

	/**
	 * An unset version reads as an empty string.
	 */
	@Override
	public String getVersionCompatible() {
		return version == null ? "" : version;
	}

	@Override
	public void setVersionCompatible(String version) {
		this.version = version;
	}

	@Override
	public List<TextContentPermission> getPermission() {
		// addPermission goes through this getter, so adding to content whose list was never read
		// or set still works.
		if (permission == null) {
			permission = new ArrayList<TextContentPermission>();
		}
		return permission;
	}

	@Override
	public void setPermission(List<TextContentPermission> permission) {
		this.permission = permission;
	}

	@Override
	public void addPermission(TextContentPermission permission) {
		getPermission().add(permission);
	}

	/**
	 * Unset means disabled.
	 */
	@Override
	public Boolean isInheritOnlySmartTextEnabled() {
		return Boolean.TRUE.equals(inheritOnlySmartText);
	}

	@Override
	public void setInheritOnlySmartText(Boolean inheritOnlySmartText) {
		this.inheritOnlySmartText = inheritOnlySmartText;
	}

	/**
	 * Unset means disabled.
	 */
	@Override
	public Boolean isAllowSingleSmartTextEnabled() {
		return Boolean.TRUE.equals(allowSingleSmartText);
	}

	@Override
	public void setAllowSingleSmartText(Boolean allowSingleSmartText) {
		this.allowSingleSmartText = allowSingleSmartText;
	}

	public TextContentLanguageSet getProjectLanguages() {
		return projectLanguages;
	}

	@Override
	public void setProjectLanguages(TextContentLanguageSet projectLanguages) {
		this.projectLanguages = projectLanguages;
	}

	public TextContentLanguageSet getNonProjectLanguages() {
		return nonProjectLanguages;
	}

	@Override
	public void setNonProjectLanguages(TextContentLanguageSet nonProjectLanguages) {
		this.nonProjectLanguages = nonProjectLanguages;
	}

	@Override
	public void setUserLanguagePermissions(Map<String, UserLanguagePermissions> userLanguagePermissions) {
		this.userLanguagePermissions = userLanguagePermissions;
	}

	@Override
	public void setUserWCRPermissions(UserWCRPermissions userWCRPermissions) {
		this.userWCRPermissions = userWCRPermissions;
	}

	@Override
	public void setUserContentManagerPermissions(UserContentManagerPermissions userContentManagerPermissions) {
		this.userContentManagerPermissions = userContentManagerPermissions;
	}

	public UserContentManagerPermissions getUserContentManagerPermissions() {
		return userContentManagerPermissions;
	}

	/**
	 * Managing needs the latest document version, document rights and the content manager role.
	 */
	@Override
	public Pair<Boolean, ErrorTag> canManage() {
		// The latest-version test runs before the WCR test, so an older version reports
		// DOC_NOT_LATEST even when WCR rights were never calculated.
		if (!isLatestDocVersion()) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NOT_LATEST);
		}
		Pair<Boolean, ErrorTag> result = hasProperWcrPermissions();
		if (!result.getLeft()) {
			return result;
		}
		// Missing content manager rights give the no-role error, not CONTENT_PERM_NOT_CALCULATED.
		if (userContentManagerPermissions != null && userContentManagerPermissions.hasContentManagerPermissions()) {
			return new Pair<Boolean, ErrorTag>(true, null);
		}
		return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NO_CONTENT_MANAGER_ROLE);
	}

	/**
	 * A content manager may add any language; others need the add right on the language.
	 */
	@Override
	public Pair<Boolean, ErrorTag> canAdd(String langCode) {
		// A content manager passes before the language map is consulted; if managing fails, its
		// error tag is dropped and the language path decides the answer.
		if (canManage().getLeft()) {
			return new Pair<Boolean, ErrorTag>(true, null);
		}
		// Either a null map or a language missing from it counts as not calculated, and this is
		// checked before the version and WCR tests.
		UserLanguagePermissions languagePermissions = userLanguagePermissions == null ? null : userLanguagePermissions.get(langCode);
		if (languagePermissions == null) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}
		if (!isLatestDocVersion()) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NOT_LATEST);
		}
		Pair<Boolean, ErrorTag> result = hasProperWcrPermissions();
		if (!result.getLeft()) {
			return result;
		}
		if (languagePermissions.hasAddPermission()) {
			return new Pair<Boolean, ErrorTag>(true, null);
		}
		return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NO_ADD_LANGUAGE_ROLE);
	}

	/**
	 * True when any master or translation language of the project may be added.
	 */
	@Override
	public Boolean hasAdd() {
		// projectLanguages must be set beforehand. The loop returns on the first language that
		// canAdd accepts, and each call repeats the canManage check.
		List<TextContentLanguage> languages = new ArrayList<TextContentLanguage>(projectLanguages.getMasterLanguages());
		languages.addAll(projectLanguages.getTranslationLanguages());
		for (TextContentLanguage language : languages) {
			if (canAdd(language.getLanguageCode()).getLeft()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Pair<Boolean, ErrorTag> hasReview(String langCode) {
		// Role is checked before WCR and version; for example, a user with no review right on an
		// older version gets NO_APPROVAL_ROLE rather than DOC_NOT_LATEST.
		UserLanguagePermissions languagePermissions = userLanguagePermissions == null ? null : userLanguagePermissions.get(langCode);
		if (languagePermissions == null) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}
		if (!languagePermissions.hasReviewPermission()) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NO_APPROVAL_ROLE);
		}
		return onLatestWithWcrPermissions();
	}

	@Override
	public Pair<Boolean, ErrorTag> hasEdit(String langCode) {
		UserLanguagePermissions languagePermissions = userLanguagePermissions == null ? null : userLanguagePermissions.get(langCode);
		if (languagePermissions == null) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}
		if (!languagePermissions.hasEditPermission()) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NO_EDITOR_ROLE);
		}
		return onLatestWithWcrPermissions();
	}

	/**
	 * Unlike canManage, this tests WCR rights before the version, so an older version without a
	 * WCR check-in right reports DOC_NO_WCR_CHECKIN here.
	 */
	private Pair<Boolean, ErrorTag> onLatestWithWcrPermissions() {
		Pair<Boolean, ErrorTag> result = hasProperWcrPermissions();
		if (!result.getLeft()) {
			return result;
		}
		if (!isLatestDocVersion()) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NOT_LATEST);
		}
		return new Pair<Boolean, ErrorTag>(true, null);
	}

	protected Pair<Boolean, ErrorTag> hasProperWcrPermissions() {
		// Unset rights are told apart from refused ones: null gives CONTENT_PERM_NOT_CALCULATED,
		// while a refusal gives DOC_NO_WCR_CHECKIN.
		if (userWCRPermissions == null) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}
		if (userWCRPermissions.hasProperWcrPermissions()) {
			return new Pair<Boolean, ErrorTag>(true, null);
		}
		return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NO_WCR_CHECKIN);
	}
}
