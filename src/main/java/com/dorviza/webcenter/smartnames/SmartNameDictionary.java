/*
 * Defines the known smart names as SmartName constants built from bare names, and puts each one
 * into exactly one Section. Sections match smart names by name alone, so one argument-free
 * constant stands for every use of that name with any arguments. Providers such as
 * ProjectSmartNameProvider use isAssociatedWith to decide which names they answer. SECTIONS fixes
 * the order in which getDetailedName searches the sections.
 */
package com.dorviza.webcenter.smartnames;

import com.dorviza.webcenter.src.util.AppContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The smart names the application knows, grouped in sections as the smart name dictionary shows
 * them.
 */
public class SmartNameDictionary {

	/**
	 * Providers compare these names through getName with equals, so changing one of these strings
	 * changes which smart names the providers match.
	 */
	public static final SmartName LIST_LOOKUP = new SmartName("ListLookup");

	public static final SmartName USER_ID = new SmartName("User ID");
	public static final SmartName USER_NAME = new SmartName("User Name");
	public static final SmartName USER_FULL_NAME = new SmartName("User Full Name");
	public static final SmartName USER_EMAIL = new SmartName("User Email");

	public static final SmartName PROJECT_ID = new SmartName("Project ID");
	public static final SmartName PROJECT_NAME = new SmartName("Project Name");
	public static final SmartName PROJECT_DESCRIPTION = new SmartName("Project Description");
	public static final SmartName PROJECT_DUE_DATE = new SmartName("Project Due Date");
	public static final SmartName PROJECT_ATTRIBUTE = new SmartName("Project Attribute");

	public static final SmartName DOCUMENT_VERSION_ID = new SmartName("Document Version ID");
	public static final SmartName DOCUMENT_ID = new SmartName("Document ID");
	public static final SmartName DOCUMENT_NAME = new SmartName("Document Name");
	public static final SmartName DOCUMENT_VERSION = new SmartName("Document Version");
	public static final SmartName DOCUMENT_ATTRIBUTE = new SmartName("Document Attribute");

	public static final SmartName CONTENT_SMART_REFERENCE = new SmartName("ContentSmartReference");
	public static final SmartName CONTENT_MAKE_SMART_REFERENCE = new SmartName("ContentMakeSmartReference");
	public static final SmartName CONTENT_DYNAMIC_SMART_REFERENCE = new SmartName("ContentDynamicSmartReference");
	public static final SmartName CONTENT_TEXT_VALUE = new SmartName("ContentTextValue");
	public static final SmartName CONTENT_TABLE_VALUE = new SmartName("ContentTableValue");
	public static final SmartName CONTENT_LANGUAGE_STATUS = new SmartName("ContentLanguageStatus");
	public static final SmartName CONTENT_STATUS = new SmartName("ContentStatus");
	public static final SmartName CONTENT_ELEMENT_TYPE = new SmartName("ContentElementType");
	public static final SmartName CONTENT_MASTER_LANGUGAES = new SmartName("ContentMasterLanguages");
	public static final SmartName CONTENT_TRANSLATION_LANGUGAES = new SmartName("ContentTranslationLanguages");
	public static final SmartName CONTENT_INVARIANT = new SmartName("ContentInvariant");
	public static final SmartName CONTENT_APPROVALTYPE = new SmartName("ContentApprovalType");

	/**
	 * A named group of smart names.
	 */
	public static class Section implements Serializable {

		private static final long serialVersionUID = 3925108733524458337L;

		private final String name;
		private final String langTag;
		private final List<SmartName> smartNames;

		public Section(String name, String langTag, SmartName... smartNames) {
			this.name = name;
			this.langTag = langTag;
			// List.of copies the varargs into an unmodifiable list and throws NullPointerException
			// if any element is null.
			this.smartNames = List.of(smartNames);
		}

		public String getName() {
			return name;
		}

		public String getLangTag() {
			return langTag;
		}

		/**
		 * Returns a fresh modifiable copy, so callers may sort or filter it without changing the
		 * section. The context is not consulted.
		 */
		public List<SmartName> getSmartNames(AppContext ctx) {
			return new ArrayList<>(smartNames);
		}

		/**
		 * True when the section holds a smart name of this name, whatever its arguments.
		 */
		public boolean isAssociatedWith(AppContext ctx, SmartName smartName) {
			// Linear, case-sensitive scan on the name part only. For example, a smart name named
			// "Project Attribute" with argument "Color" matches PROJECT_SMARTNAMES. The context
			// plays no part.
			for (SmartName sectionSmartName : smartNames) {
				if (sectionSmartName.getName().equals(smartName.getName())) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The sections hold the same SmartName instances as the constants above, but matching relies
	 * on names, not identity.
	 */
	public static final Section CONTENT_SMARTNAMES = new Section("Content", "SMARTNAME_SECTION_CONTENT", CONTENT_SMART_REFERENCE,
			CONTENT_MAKE_SMART_REFERENCE, CONTENT_DYNAMIC_SMART_REFERENCE, CONTENT_TEXT_VALUE, CONTENT_TABLE_VALUE,
			CONTENT_LANGUAGE_STATUS, CONTENT_STATUS, CONTENT_ELEMENT_TYPE, CONTENT_MASTER_LANGUGAES, CONTENT_TRANSLATION_LANGUGAES,
			CONTENT_INVARIANT, CONTENT_APPROVALTYPE);

	public static final Section OTHER_SMARTNAMES = new Section("Other", "SMARTNAME_SECTION_OTHER", LIST_LOOKUP);

	public static final Section USER_SMARTNAMES = new Section("User", "SMARTNAME_SECTION_USER", USER_ID, USER_NAME,
			USER_FULL_NAME, USER_EMAIL);

	public static final Section PROJECT_SMARTNAMES = new Section("Project", "SMARTNAME_SECTION_PROJECT", PROJECT_ID,
			PROJECT_NAME, PROJECT_DESCRIPTION, PROJECT_DUE_DATE, PROJECT_ATTRIBUTE);

	public static final Section DOCUMENT_SMARTNAMES = new Section("Document", "SMARTNAME_SECTION_DOCUMENT",
			DOCUMENT_VERSION_ID, DOCUMENT_ID, DOCUMENT_NAME, DOCUMENT_VERSION, DOCUMENT_ATTRIBUTE);

	/**
	 * getDetailedName searches the sections in this order, which differs from declaration order.
	 * No name occurs in two sections, so the order changes only the sequence callers iterate in,
	 * never which section matches.
	 */
	public static final List<Section> SECTIONS = List.of(USER_SMARTNAMES, PROJECT_SMARTNAMES, DOCUMENT_SMARTNAMES,
			CONTENT_SMARTNAMES, OTHER_SMARTNAMES);

	/**
	 * The full name of the smart name, after the name of its section.
	 */
	public static String getDetailedName(AppContext ctx, SmartName smartName) {
		// The first section that holds the name supplies the prefix. For example, Project Due Date
		// gives "Project - " followed by its full name.
		for (Section section : SECTIONS) {
			if (section.isAssociatedWith(ctx, smartName)) {
				return section.getName() + " - " + smartName.getFullName();
			}
		}
		// A name in no section gets its full name without a prefix.
		return smartName.getFullName();
	}
}
