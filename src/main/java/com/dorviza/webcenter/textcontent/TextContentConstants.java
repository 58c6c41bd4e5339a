/*
 * Collects shared string constants for the text content features: attribute and request keys,
 * change-summary messages, status, action and condition values, list column names, document type
 * names and file extensions. It also holds a nested enum of XLIFF translation results and a nested
 * holder of comment-copy option codes. Nothing here runs logic. The values matter because other
 * code compares against them or writes them out, so changing a value changes what is stored or
 * matched, while renaming a constant does not.
 */
package com.dorviza.webcenter.textcontent;

/**
 * Holds only static constants and nested types, so nothing here needs an instance to be used.
 */
public class TextContentConstants {

    /**
     * Lower-case keys for text content attributes and flags. Several values differ from their
     * constant names (TEXT_TYPE is "type"), so search for the value when tracing stored data.
     */
    public static final String CONTENT = "content";
    public static final String APPROVAL = "approval";
    public static final String COMMENT = "comment";
    public static final String PERMISSION = "permission";
    public static final String LANGUAGE = "language";
    public static final String PASSWORD = "password";
    public static final String VALUE = "value";
    public static final String ID = "id";
    public static final String INVARIANT = "invariant";
    public static final String SEARCH_SOURCE = "searchsource";
    public static final String AUTO_SUGGEST = "autosuggest";
    public static final String AUTO_SUGGESTION = "autosuggestion";
    public static final String APPROVAL_TYPE = "approvaltype";
    public static final String ELEMENT_TYPE = "elementtype";
    public static final String SMARTTEXT_SEARCH = "smarttextsearch";
    public static final String TABLE_PREVIEW = "tablepreview";
    public static final String MAX_CHARS = "maxchars";
    public static final String TEXT_TYPE = "type";
    /**
     * The camelCase keys on these lines and the spaced labels such as "Allow Inherit Content"
     * further down are separate strings and are not interchangeable.
     */
    public static final String ALLOW_INHERIT_CONTENT_FRM = "allowInheritContent";
    public static final String INHERIT_CONTENT_FRM = "inheritContentFrom";
    public static final String ALLOW_SINGLE_SMARTTEXT = "allowsinglesmarttext";
    public static final String ALLOW_INHERIT_CONTENT = "Allow Inherit Content";
    public static final String INHERIT_ONLY_SMARTTEXT = "inheritonlysmarttext";
    public static final String INHERIT_CONTENT_FROM = "Inherit Content From";
    public static final String ELEMENT_INHERIT_CONTENT_FROM = "Element Inherit Content From";
    public static final String LAYOUT_TYPE = "layoutType";
    public static final String LAYOUT = "layout";
    public static final String MASTER = "master";
    public static final String DELETE = "deletion";
    public static final String ROLE = "role";
    public static final String TCP = "tcp";
    public static final String LANG = "lang";
    /**
     * LANG_SMART_NAME and OTHER_LANG_SMART_NAME hold the same text, "[LANGUAGE]", so equals cannot
     * tell them apart; ALL_LANG_SMART_NAME is a distinct placeholder.
     */
    public static final String LANG_SMART_NAME = "[LANGUAGE]";
    /**
     * Human-readable change summaries, one per kind of change; the bracketed plural lets one
     * message cover one or many changes.
     */
    public static final String CONTENT_UPDATED = "Content(s) updated";
    public static final String SMARTNAME_RESOLVED = "Value(s) resolved";
    public static final String TABLE_PREVIEW_UPDATED = "Preview(s) updated";
    public static final String COMMENT_ADDED = "Comment(s) added";
    public static final String APPROVAL_STATUS_UPDATED = "Approval status updated";
    public static final String PERMISSION_UPDATED = "Permission(s) updated";
    public static final String ELEMENT_TYPE_REMOVED = "ElementType(s) Removed";
    public static final String ELEMENT_TYPE_ADDED = "ElementType(s) Added";
    public static final String INVARIANT_FLAG_UPDATED = "Invariant flag(s) is updated";
    public static final String SEARCH_SOURCE_UPDATED = "Search Source(s) updated";
    public static final String AUTO_SUGGEST_FLAG_UPDATED = "Auto Suggest(s) updated";
    public static final String TEXT_TYPE_UPDATED = "Text type(s) updated";
    public static final String ALLOW_SINGLE_SMARTTEXT_UPDATED = "Allow Single SmartText(s) updated";
    public static final String ALLOW_INHERIT_CONTENT_UPDATED = "Allow Inherit Content(s) updated";
    public static final String INHERIT_ONLY_SMARTTEXT_UPDATED = "Inherit Only SmartText updated";
    public static final String INHERIT_CONTENT_FROM_UPDATED = "Inherit Content From updated";
    public static final String ELEMENT_INHERIT_CONTENT_FROM_UPDATED = "Element Inherit Content From updated";
    /**
     * Key for a newly added language, next to the messages for added and deleted languages.
     */
    public static final String NEW_LANGUAGE = "new_language";
    public static final String NEW_LANGUAGE_ADDED = "New language(s) added";
    public static final String LANGUAGE_DELETED = "Language(s) deleted";
    public static final String ELEMENT_TYPE_UPDATED = "Element type(s) updated";
    public static final String APPROVAL_TYPE_UPDATED = "Approval type(s) updated";
    public static final String MAX_CHARS_UPDATED = "Character Limit(s) updated";
    public static final String LAYOUT_TYPE_UPDATED = "Layout type(s) updated";
    public static final String LAYOUT_UPDATED = "Layout(s) Updated";
    public static final String ELEMENT = "element";
    public static final String STATE = "state";
    public static final String OTHER_LANG_SMART_NAME = "[LANGUAGE]";
    public static final String ALL_LANG_SMART_NAME = "[ALL_LANGUAGE]";
    /**
     * Boolean values held as strings; compare with equals against text, since they are not Boolean
     * objects.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String MASTER_TO_TRANSLATION_UPDATED = "Master element(s) converted to translation";
    public static final String TRANSLATION_TO_MASTER_UPDATED = "Translation element converted to Master";
    /**
     * Option values, matched as exact, case-sensitive strings.
     */
    public static final String DEFAULT = "Default";
    public static final String NONE = "None";
    public static final String ALWAYSMASTER = "AlwaysMaster";
    public static final String CREATED = "created";
    public static final String UPDATED = "updated";
    public static final String USER = "user";
    public static final String DELEGATE = "delegate";
    public static final String SMARTNAME = "smartName";
    public static final String STATUS = "status";
    public static final String RESOLVED_SMART_OBJECTS = "resolvedsmartobjects";
    public static final String RESOLVED_SMART_OBJECT = "resolvedsmartobject";
    /**
     * The stored key is "resolvedDocVersion", not the constant's name, and the expiry key is
     * "expiryDate".
     */
    public static final String DOC_VERSION_ID = "resolvedDocVersion";
    public static final String RESOLVED_EXPIRY_DATE = "expiryDate";
    /**
     * Upper-case column names for the language list; a lookup by one of these matches only a
     * column with exactly this spelling.
     */
    public static final String LANGLIST_COLUMN_LANGUAGE_CODE = "LANGUAGE_CODE";
    public static final String LANGLIST_COLUMN_DESCRIPTOR = "DESCRIPTOR";
    public static final String LANGLIST_COLUMN_FLAG_FILENAME = "FLAG_FILENAME";
    public static final String LANGLIST_COLUMN_LANGUAGE_INDEX = "LANGUAGE_INDEX";
    public static final String LANGLIST_COLUMN_ISO_LANGUAGE_CODE = "ISO_LANGUAGE_CODE";
    public static final String LANGLIST_COLUMN_DIRECTION = "DIRECTION";
    public static final String LANGLIST_COLUMN_FONT_FAMILY = "FONT_FAMILY";
    public static final String LANGLIST_COLUMN_DICTIONARY_CODE = "DICTIONARY_CODE";
    public static final String LANGLIST_COLUMN_INDESIGN_LANGUAGE = "INDESIGN_LANGUAGE";
    public static final String LANGLIST_COLUMN_FOLLOW = "FOLLOW";
    /**
     * A row limit of -1 for the language list, the same value the element type lists use below.
     */
    public static final int LANGLIST_MAX_ROW_NUMBER = -1;
    /**
     * The element type list name and the column holding the element type code share the string
     * "ELEMENT_TYPES".
     */
    public static final String ELEMLIST_NAME = "ELEMENT_TYPES";
    /**
     * Row limits for reading the element type lists: -1 reads all rows, as for the language lists.
     */
    public static final int ELEMLIST_MAX_ROWS = -1;
    public static final int TABLE_ELEMLIST_MAX_ROWS = -1;
    public static final String ELEMLIST_COLUMN_ELEMENTTYPE_CODE = "ELEMENT_TYPES";
    public static final String ELEMLIST_COLUMN_ELEMENTTYPE_HUMANREADABLE = "HUMAN_READABLE_FORM";
    public static final String ELEMLIST_COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String ELEMLIST_COLUMN_EXAMPLE = "EXAMPLE";
    public static final String ELEMLIST_COLUMN_INSTRUCTION = "INSTRUCTION";
    /**
     * Role names inside a text content permission, upper case and, for adding a language,
     * containing a space.
     */
    public static final String TCP_APPROVER = "APPROVER";
    public static final String TCP_EDITOR = "EDITOR";
    public static final String TCP_ADD_LANGUAGE = "ADD LANGUAGE";
    /**
     * Lower-case action names, together with the two values for converting between master and
     * translation elements.
     */
    public static final String ADD_ACTION = "add";
    public static final String REMOVE_ACTION = "remove";
    public static final String UPDATE_ACTION = "update";
    public static final String INHERIT_ACTION = "inherit";
    public static final String MASTER_TO_TRANSLATION = "master_to_translation";
    public static final String TRANSLATION_TO_MASTER = "translation_to_master";
    /**
     * Condition values: each string states its own test on the current value, the new value or
     * both, while ALWAYS carries no test.
     */
    public static final String ALWAYS = "always";
    public static final String NEW_VAL_IS_NOT_EMPTY = "if_new_value_is_not_empty";
    public static final String CURR_VAL_IS_EMPTY_OR_NOT_AVAIL = "if_current_value_is_empty_or_not_available";
    public static final String CURR_VAL_EMPTY_AND_NEW_VAL_NOT_EMPTY = "current_value_is_empty_and_new_value_is_not_empty";
    public static final String CURR_VAL_EMPTY = "if_current_value_is_empty";
    public static final String CURR_VAL_UNAVAILABLE = "if_current_value_is_not_available";
    public static final String NEW_ELEMENT_TYPE = "new_element_type";
    public static final String ADD_ELEMENT_TYPE = "ElementType Added";
    /**
     * Status strings. The stored text for approved and rejected is "signed-off" and
     * "signoff-rejected", unlike the constant names, so compare through these constants rather
     * than through literals.
     */
    public static final String STATUS_RESET = "resetstatus";
    public static final String DRAFT = "draft";
    public static final String READY_FOR_APPROVAL = "ready-for-approval";
    public static final String APPROVED = "signed-off";
    public static final String REJECTED = "signoff-rejected";
    /**
     * Upper-case attribute keys, many for graphic, barcode and preview elements; CHILI_VARIABLE
     * stores "ARTWORK_VARIABLE", not its own name.
     */
    public static final String EMPTY = "EMPTY";
    public static final String EXPIRY_DATE = "EXPIRY_DATE";
    public static final String MASTER_TEXT_LANGUAGE = "MASTER_TEXT_LANGUAGE";
    public static final String TRANSLATION_LANGUAGE = "TRANSLATION_LANGUAGE";
    public static final String SMART_TEXT_REFERENCES = "SMART_TEXT_REFERENCES";
    public static final String GRAPHIC_LANGUAGE = "GRAPHIC_LANGUAGE";
    public static final String BARCODE_LANGUAGE = "BARCODE_LANGUAGE";
    public static final String ENTIRE_ATTRIBUTE_LIST = "ENTIRE_ATTRIBUTE_LIST";
    public static final String SELECTED_ATTRIBUTE_LIST = "SELECTED_ATTRIBUTE_LIST";
    public static final String LOCATION_LIST = "LOCATION_LIST";
    public static final String INSTANCE_SEQUENCE = "INSTANCE_SEQUENCE";
    public static final String EXPECTED_NUMBER_OF_OCCURRENCES = "EXPECTED_NUMBER_OF_OCCURRENCES";
    public static final String EXTERNAL_IMAGE_PATH = "EXTERNAL_IMAGE_PATH";
    public static final String CHILI_VARIABLE = "ARTWORK_VARIABLE";
    public static final String SYMBOL_NAME = "SYMBOL_NAME";
    public static final String BARCODE_TYPE = "BARCODE_TYPE";
    public static final String BARCODE_BASECODE = "BARCODE_BASECODE";
    public static final String BARCODE_COMPOSITE_COMPONENT = "BARCODE_COMPOSITE_COMPONENT";
    public static final String BARCODE_PARAMETERS = "BARCODE_PARAMETERS";
    public static final String PREVIEW_TYPE = "PREVIEW_TYPE";
    public static final String PREVIEW_DOCUMENT = "PREVIEW_DOCUMENT";
    /**
     * File extensions include the leading dot, so they join a base name directly, e.g. "report"
     * plus TABLE_FILE_EXT gives "report.wtc".
     */
    public static final String BARCODE_FILE_EXT = ".wbc";
    public static final String TABLE_FILE_EXT = ".wtc";
    public static final String TEXTDOC_EXT = ".wcc";
    /**
     * Lower-case document kinds; the capitalised type names below are a separate set, and
     * STRUCTURED_DOC has no capitalised counterpart.
     */
    public static final String BARCODE_DOC = "barcode";
    public static final String IMAGES_DOC = "images";
    public static final String SYMBOLS_DOC = "symbols";
    public static final String TABLE_DOC = "table";
    public static final String TEXT_DOC = "text";
    public static final String STRUCTURED_DOC = "structure";
    public static final String BARCODE_DOC_TYPE = "Barcode";
    public static final String IMAGES_DOC_TYPE = "Image";
    public static final String SYMBOLS_DOC_TYPE = "Symbol";
    public static final String TABLE_DOC_TYPE = "Table";
    public static final String TEXT_DOC_TYPE = "Text";
    public static final String NUTRITION_FACTS = "NUTRITION_FACTS";
    public static final String DESIGN_GRAPHIC = "DESIGN_GRAPHIC";
    public static final String BARCODE = "BARCODE";
    public static final String ICON = "ICON";
    public static final String XLIFF_FILE_EXTENSION = ".xlf";
    /**
     * Prefix and suffix strings in two pairs: each prefix ends with an underscore and each suffix
     * begins with one.
     */
    public static final String TEXT_CONTENT_PREFIX = "textcontent_";
    public static final String TEXT_CONTENT_SUFFIX = "_Any";
    public static final String LANGUAGE_MODIFIED_PREFIX = "languagemodified_";
    public static final String LANGUAGE_MODIFIED_SUFFIX = "_updated";
    public static final String NOT_A_TEXT_CONTENT_DOCUMENT = "Document is not a Text Content document.";
    /**
     * Scope values; LOCAL_AND_GLOBAL is a third value of its own, not a combination built from the
     * other two strings.
     */
    public static final String LOCAL = "local";
    public static final String GLOBAL = "global";
    public static final String LOCAL_AND_GLOBAL = "localandglobal";

    /**
     * Six result values for an XLIFF translation, one for success and five for other outcomes, so
     * a switch over it has six cases to cover.
     */
    public enum XliffTranslation {
        FILE_UPDATE_SUCCESSFUL,
        FILE_IS_INVARIANT,
        TEXTCONTENT_DELETED,
        LANGUAGE_NOT_CREATED,
        CONTENT_APPROVED,
        FILE_UPDATE_FAILED
    }

    /**
     * A non-static inner class, yet its compile-time constant fields can be read as
     * TextContentConstants.TextContentCopyCommentOption.KEEP_COMMENTS without any instance.
     */
    public class TextContentCopyCommentOption {

        /**
         * The option codes are the strings "1", "2" and "3", not numbers, so a numeric option has
         * to be turned into text before comparing.
         */
        public static final String KEEP_COMMENTS = "1";
        public static final String REMOVE_COMMENTS_STATE_REVERTED_TO_DRAFT = "2";
        public static final String REMOVE_COMMENTS_ALWAYS = "3";
    }
}
