/*
 * Fills a ValueData object with sample values for search fields, with one static builder per field
 * kind, each writing named keys through setValue. Readable text comes from the
 * TranslationProvider's t lookup by key, while ids, numbers and codes are fixed literals such as
 * "EXAMPLE", "1" or "6.5". List entries also get uids built by getExampleUid from an
 * RFDataObjectTypeEnum value. The builders keep no state of their own, so the caller owns the
 * example object and decides which builder fills it.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

public class DisplayExampleUtils {

	/**
	 * Passes a fixed one-key JSON string to the given type's toTypedId, so each example uid comes
	 * from the same converter as the type named; the builders below use PROJECTS, DOCVERSIONS and
	 * DOCUMENTS.
	 */
	private static String getExampleUid(RFDataObjectTypeEnum type) {
		return type.toTypedId("{\"EXAMPLE\":\"1\"}");
	}

	/**
	 *  DATE FORMAT
	 */
	public static void buildDateExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// Ignores i18n and writes a literal marker string rather than a formatted date.
		example.setValue("value", "EXAMPLE");
	}

	/**
	 *  REVISION
	 */
	public static void buildRevisionExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// A literal revision code that is not translated, like the other numeric and code builders
		// that leave i18n unused.
		example.setValue("value", "A");
	}

	/**
	 *  VERSION NUMBER
	 */
	public static void buildVersionNumberExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("value", "1");
	}

	/**
	 *  VERSION SIZE
	 */
	public static void buildVersionSizeExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// Numbers are passed as strings here, as is every value written in this class.
		example.setValue("value", "76");
	}

	/**
	 * NUMBER
	 */
	public static void buildNumberExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("value", "0");
	}

	/**
	 * TEXT
	 */
	public static void buildTextExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// The text is looked up by key through i18n.t, so the example text comes from the
		// translation provider rather than from a literal.
		example.setValue("value", i18n.t("EXAMPLE_TEXT"));
	}

	/**
	 * RICHTEXT
	 */
	public static void buildRichTextExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// Uses a separate translation key from the plain text builder above.
		example.setValue("value", i18n.t("EXAMPLE_HTML"));
	}

	/**
	 * PROJECTTHUMBNAIL
	 */
	public static void buildProjectThumbnailExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// Thumbnail examples write three keys, a translated thumbnail_url and name plus a literal
		// id; the document variant below writes the same three keys.
		example.setValue("thumbnail_url", i18n.t("EXAMPLE_PROJECT_THUMBNAIL"));
		example.setValue("name", i18n.t("EXAMPLE_PROJECT_NAME"));
		example.setValue("id", "EXAMPLE");
	}

	/**
	 * DOCUMENTTHUMBNAIL
	 */
	public static void buildDocumentThumbnailExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("thumbnail_url", i18n.t("EXAMPLE_DOCUMENT_THUMBNAIL"));
		example.setValue("name", i18n.t("EXAMPLE_DOCUMENT_NAME"));
		example.setValue("id", "EXAMPLE");
	}

	
	/**
	 * COMPANYLOCATION
	 */
	public static void buildCompanyLocationExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// Location examples use location_id, location_name and company_name instead of a value
		// key; only the id is a literal.
		example.setValue("location_id", "EXAMPLE");
		example.setValue("location_name", i18n.t("EXAMPLE_LOCATION_NAME"));
		example.setValue("company_name", i18n.t("EXAMPLE_COMPANY_NAME"));
	}

	/**
	 * DESCRIPTION
	 */
	public static void buildDescriptionExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_DESCRIPTION"));
	}

	/**
	 * PROJECTLIST
	 */
	public static void buildProjectListExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// List entries carry a display value and two identifiers, a literal id and a uid from
		// getExampleUid.
		example.setValue("value", i18n.t("EXAMPLE_PROJECT_NAME"));
		example.setValue("id", "EXAMPLE");
		example.setValue("uid", getExampleUid(RFDataObjectTypeEnum.PROJECTS));
	}

	/**
	 * TEMPLATELIST
	 */
	public static void buildTemplateListExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// Writes the same three keys as buildProjectListExample and differs only in the
		// translation key for the name.
		example.setValue("value", i18n.t("EXAMPLE_TEMPLATE_NAME"));
		example.setValue("id", "EXAMPLE");
		example.setValue("uid", getExampleUid(RFDataObjectTypeEnum.PROJECTS));
	}

	/**
	 * DOCUMENTLIST
	 */
	public static void buildDocumentListExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_DOCUMENT_NAME"));
		// Document list entries have two uids, uid built from DOCVERSIONS and docuid from
		// DOCUMENTS, with docversionid as the literal id.
		example.setValue("docversionid", "EXAMPLE");
		example.setValue("uid", getExampleUid(RFDataObjectTypeEnum.DOCVERSIONS));
		example.setValue("docuid", getExampleUid(RFDataObjectTypeEnum.DOCUMENTS));
	}

	/**
	 * TASKICON
	 */
	public static void buildTaskIconExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// Writes an icon key instead of value, and its text comes from translation.
		example.setValue("icon", i18n.t("EXAMPLE_TASK_ICON"));
	}

	/**
	 * TASKNAME
	 */
	public static void buildTaskNameExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_TASK_NAME"));
	}

	/**
	 * TASKTYPE
	 */
	public static void buildTaskTypeExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_TASK_TYPE"));
	}

	/**
	 * STAGE
	 */
	public static void buildStageExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_STAGE"));
	}

	/**
	 * ATTRIBUTECATEGORY
	 */
	public static void buildAttributeCategoryExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_ATTRIBUTE_CATEGORY"));
	}

	/**
	 * APPROVALCOMMENT
	 */
	public static void buildApprovalCommentExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_APPROVALCOMMENT"));
	}

	/**
	 * VERSIONCOMMENT
	 */
	public static void buildVersionCommentExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_VERSIONCOMMENT"));
	}

	/**
	 * Writes category and reason keys, both translated, and no value key.
	 */
	public static void buildRejectionReasonExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("category", i18n.t("EXAMPLE_REJECTIONREASON_CATEGORY"));
		example.setValue("reason", i18n.t("EXAMPLE_REJECTIONREASON_REASON"));
	}

	/**
	 * TASKSTATUS
	 */
	public static void buildTaskStatusExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_TASKSTATUS"));
		// icon_available holds a literal marker rather than translated text.
		example.setValue("icon_available", "EXAMPLE");
	}

	/**
	 * USER
	 */
	public static void buildUserExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// obj_type is the literal "user". The flags user_is_active and user_is_registered are
		// stored as the strings "true", and the name, login and email fields come from translation
		// keys.
		example.setValue("obj_type", "user");
		example.setValue("id", "EXAMPLE");
		example.setValue("user_lastname", i18n.t("EXAMPLE_USER_LASTNAME"));
		example.setValue("user_firstname", i18n.t("EXAMPLE_USER_FIRSTNAME"));
		example.setValue("user_loginname", i18n.t("EXAMPLE_USER_LOGINNAME"));
		example.setValue("user_email", i18n.t("EXAMPLE_USER_EMAIL"));
		example.setValue("user_is_active", "true");
		example.setValue("user_is_registered", "true");
	}

	/**
	 * FOLDER
	 */
	public static void buildFolderExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_FOLDER_NAME"));
	}

	/**
	 * PROJECTSTATUS
	 */
	public static void buildProjStatusExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// The id is a fixed literal, while the label, icon URL and colour all come from
		// translation keys.
		example.setValue("id", "00001_0000000001");
		example.setValue("translation",i18n.t("EXAMPLE_PROJECTSTATUSLABEL"));
		example.setValue("icon_url", i18n.t("EXAMPLE_PROJECTSTATUSICON"));
		example.setValue("color_rgb", i18n.t("EXAMPLE_PROJECTSTATUSCOLOR"));
	}

	/**
	 * DURATION
	 */
	public static void buildDurationExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// A fractional literal, so this kind of field is shown with a decimal value; the lead time
		// builder below uses the same number.
		example.setValue("value", "6.5");
	}

	/**
	 * CHARACTERISTICS
	 */
	public static void buildCharacteristicsExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_CHARACTERISTIC"));
	}

	/**
	 * APPROVALSTATUS
	 */
	public static void buildApprovalStatusExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// empty block
	}

	/**
	 * VERSIONUSEDIN
	 */
	public static void buildVersionUsedInExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// value holds the raw code "project" and translation holds its display text; the yes/no
		// and PCM element type builders use the same value and translation pair.
		example.setValue("value", "project");
		example.setValue("translation", i18n.t("SEARCH_VERSIONUSEDIN_RESULTS_PROJECT"));
	}

	/**
	 * BILLOFMATERIALS
	 */
	public static void buildBillOfMaterialsExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// The three status counts add up to the total: 3 approved + 1 pending + 1 rejected = 5,
		// which is written as deliverables_total.
		int total = 5;
		int approved = 3;
		int pending = 1;
		int rejected = 1;
		
		// The variable is set to the object that each addNewItemToList call on "deliverables"
		// returns and is then filled, in the order approved, pending, rejected.
		ValueData deliverableItem = example.addNewItemToList("deliverables");
		// Concatenating with "" turns the int into its decimal text, so 3 becomes "3".
		deliverableItem.setValue("count", "" + approved);
		deliverableItem.setValue("icon", "approved.gif");
		deliverableItem.setValue("label", i18n.t("APPROVAL_APPROVED"));
		
		deliverableItem = example.addNewItemToList("deliverables");
		deliverableItem.setValue("count", "" + pending);
		deliverableItem.setValue("icon", "pending.gif");
		deliverableItem.setValue("label", i18n.t("APPROVAL_PENDING"));
		
		deliverableItem = example.addNewItemToList("deliverables");
		deliverableItem.setValue("count", "" + rejected);
		deliverableItem.setValue("icon", "rejected.gif");
		deliverableItem.setValue("label", i18n.t("APPROVAL_REJECTED"));

		example.setValue("deliverables_total", "" + total);
		example.setValue("show_all", "1");
	}

	/**
	 * VERSIONS
	 */
	public static void buildVersionsExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("value", "");
	}

	/**
	 * SEARCHACTIONMENUDATA
	 */
	public static void buildActionTagsExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// Writes the tags key rather than value.
		example.setValue("tags", "");
	}
	
	

	/**
	 * YES/NO
	 */
	public static void buildYesNoExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// The code "1" pairs with the translated YESUSEKEYWORD text as its label.
		example.setValue("value", "1");
		example.setValue("translation", i18n.t("YESUSEKEYWORD"));
	}

	/**
	 * LEAD TIME
	 */
	public static void buildLeadTimeExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("value", "6.5");
	}

	/**
	 * PCM ELEMENT TYPE
	 */
	public static void buildPCMElementTypeExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		example.setValue("value", "text_content");
		example.setValue("translation", i18n.t("TEXT_CONTENT"));
	}

	/**
	 * PCM DOCUMENT STATUS
	 */
	public static void buildPCMDocumentStatusExample(ValueData example, SearchFieldDataDescription.TranslationProvider i18n) {
		// Writes only the literal status code, with no translation key, unlike the element type
		// builder above.
		example.setValue("value", "draft");
	}
}
