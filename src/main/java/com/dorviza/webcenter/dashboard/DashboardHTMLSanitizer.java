package com.dorviza.webcenter.dashboard;

import com.dorviza.webcenter.security.HTMLSanitizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class for checking if Dashboard configurations contain HTML that would be sanitized.
 */
public final class DashboardHTMLSanitizer {

	/**
	 * Block types are matched exactly; any other type string is never checked or sanitized.
	 */
	private static final String HTML_BLOCK_TYPE = "dashboard/blocks/HTMLBlock";
	private static final String DETAILS_BLOCK_TYPE = "dashboard/blocks/DetailsBlock";

	private DashboardHTMLSanitizer() {
		// Utility class - prevent instantiation
	}

	/**
	 * Check if the Dashboard configuration contains HTML that would be sanitized.
	 * @param dashboardJson the Dashboard JSON configuration
	 * @return true if any HTMLBlock or DetailsBlock would have its html content altered by sanitization
	 */
	public static boolean wouldSanitize(JSONObject dashboardJson) {
		// The default disallows the <style> tag.
		return wouldSanitize(dashboardJson, false);
	}

	/**
	 * Check if the Dashboard configuration contains HTML that would be sanitized.
	 * @param dashboardJson the Dashboard JSON configuration
	 * @param canUseDashboardStyle allow the <code>&lt;style&gt;</code> tag
	 * @return true if any HTMLBlock or DetailsBlock would have its html content altered by sanitization
	 */
	public static boolean wouldSanitize(JSONObject dashboardJson, boolean canUseDashboardStyle) {
		// A missing or non-object "blocks" entry means there is nothing to sanitize.
		JSONObject blocks = dashboardJson.optJSONObject("blocks");
		if (blocks == null) {
			return false;
		}

		// Stops at the first block that would change, so the result does not depend on key order.
		for (String blockKey : blocks.keySet()) {
			JSONObject block = blocks.optJSONObject(blockKey);
			if (block == null) continue;

			// A missing type becomes "" and matches neither block type.
			String blockType = block.optString("type", "");

			if (HTML_BLOCK_TYPE.equals(blockType)) {
				// Both the top-level field and every i18n entry are checked, mirroring what
				// sanitizeHTMLBlocks rewrites.
				if (fieldWouldChange(block, "html", canUseDashboardStyle) ||
					i18nFieldWouldChange(block, "html", canUseDashboardStyle)) {
					return true;
				}
			} else if (DETAILS_BLOCK_TYPE.equals(blockType)) {
				// DetailsBlock.placeholder is sanitized like HTMLBlock.html
				if (fieldWouldChange(block, "placeholder", canUseDashboardStyle) ||
					i18nFieldWouldChange(block, "placeholder", canUseDashboardStyle)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Check if a JSON field would change after sanitization.
	 * @param block the JSON block
	 * @param fieldName the field to check
	 * @param canUseDashboardStyle allow the <code>&lt;style&gt;</code> tag
	 * @return true if the field would change after sanitization
	 */
	private static boolean fieldWouldChange(JSONObject block, String fieldName, boolean canUseDashboardStyle) {
		// optString returns the default for an absent or JSON-null field; any other non-string
		// value is compared as its toString form.
		String html = block.optString(fieldName, null);
		if (html == null) {
			return false;
		}
		String sanitized = HTMLSanitizer.sanitizeHTMLForRichTextAttribute(html, canUseDashboardStyle);
		// Plain string comparison: any difference in the sanitizer output counts as a change.
		return !html.equals(sanitized);
	}

	/**
	 * Check if any i18n language field would change after sanitization.
	 * @param block the JSON block
	 * @param fieldName the field name (e.g., "html" or "placeholder")
	 * @param canUseDashboardStyle allow the <code>&lt;style&gt;</code> tag
	 * @return true if any i18n field would change after sanitization
	 */
	private static boolean i18nFieldWouldChange(JSONObject block, String fieldName, boolean canUseDashboardStyle) {
		// Entries that are not objects or lack the field are skipped.
		JSONArray i18n = block.optJSONArray("i18n");
		if (i18n == null) {
			return false;
		}

		for (int i = 0; i < i18n.length(); i++) {
			JSONObject langEntry = i18n.optJSONObject(i);
			if (langEntry == null) continue;

			String html = langEntry.optString(fieldName, null);
			if (html != null) {
				String sanitized = HTMLSanitizer.sanitizeHTMLForRichTextAttribute(html, canUseDashboardStyle);
				if (!html.equals(sanitized)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Sanitize HTML in HTMLBlock and DetailsBlock html/placeholder fields if user lacks DashboardScripting permission.
	 * This mutates the input JSON object directly.
	 * @param dashboardJson the Dashboard JSON configuration
	 * @param hasDashboardScripting whether the user has the DashboardScripting role
	 */
	public static void sanitizeHTMLBlocks(JSONObject dashboardJson, boolean hasDashboardScripting) {
		// The default disallows the <style> tag.
		sanitizeHTMLBlocks(dashboardJson, hasDashboardScripting, false);
	}

	/**
	 * Sanitize HTML in HTMLBlock and DetailsBlock html/placeholder fields if user lacks DashboardScripting permission.
	 * This mutates the input JSON object directly.
	 * @param dashboardJson the Dashboard JSON configuration
	 * @param hasDashboardScripting whether the user has the DashboardScripting role
	 * @param canUseDashboardStyle whether to allow the <code>&lt;style&gt;</code> tag
	 */
	public static void sanitizeHTMLBlocks(JSONObject dashboardJson, boolean hasDashboardScripting, boolean canUseDashboardStyle) {
		// If user has DashboardScripting, allow all HTML
		if (hasDashboardScripting) {
			// Holders of the role get the JSON back untouched; canUseDashboardStyle is then
			// ignored.
			return;
		}

		JSONObject blocks = dashboardJson.optJSONObject("blocks");
		if (blocks == null) {
			return;
		}

		// Only the nested block objects are modified, never the "blocks" object whose keys are
		// being iterated.
		for (String blockKey : blocks.keySet()) {
			JSONObject block = blocks.optJSONObject(blockKey);
			if (block == null) continue;

			String blockType = block.optString("type", "");

			if (HTML_BLOCK_TYPE.equals(blockType)) {
				sanitizeHtmlField(block, "html", canUseDashboardStyle);
				sanitizeI18nField(block, "html", canUseDashboardStyle);
			} else if (DETAILS_BLOCK_TYPE.equals(blockType)) {
				// DetailsBlock.placeholder is sanitized like HTMLBlock.html
				sanitizeHtmlField(block, "placeholder", canUseDashboardStyle);
				sanitizeI18nField(block, "placeholder", canUseDashboardStyle);
			}
		}
	}

	/**
	 * Sanitize a JSON field with HTML content.
	 * @param block the JSON block
	 * @param fieldName the field to sanitize
	 * @param canUseDashboardStyle allow the <code>&lt;style&gt;</code> tag
	 */
	private static void sanitizeHtmlField(JSONObject block, String fieldName, boolean canUseDashboardStyle) {
		String html = block.optString(fieldName, null);
		if (html != null) {
			// Overwrites in place; a non-string value, such as a number, is written back as its
			// sanitized string form.
			block.put(fieldName, HTMLSanitizer.sanitizeHTMLForRichTextAttribute(html, canUseDashboardStyle));
		}
	}

	/**
	 * Sanitize i18n language fields with HTML content.
	 * @param block the JSON block
	 * @param fieldName the field name (e.g., "html" or "placeholder")
	 * @param canUseDashboardStyle allow the <code>&lt;style&gt;</code> tag
	 */
	private static void sanitizeI18nField(JSONObject block, String fieldName, boolean canUseDashboardStyle) {
		JSONArray i18n = block.optJSONArray("i18n");
		if (i18n == null) {
			return;
		}

		for (int i = 0; i < i18n.length(); i++) {
			JSONObject langEntry = i18n.optJSONObject(i);
			if (langEntry == null) continue;

			String html = langEntry.optString(fieldName, null);
			if (html != null) {
				// Each i18n entry is overwritten in place, like the top-level field.
				langEntry.put(fieldName, HTMLSanitizer.sanitizeHTMLForRichTextAttribute(html, canUseDashboardStyle));
			}
		}
	}
}
