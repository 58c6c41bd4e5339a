/*
 * Holds the layout options of one search configuration, keyed by the Setting enum, where each
 * constant pairs an XML id with a data type, a default string and sometimes an entity type. Every
 * typed getter and setter first checks the setting's data type and throws IllegalArgumentException
 * on a mismatch. STRING and BOOLEAN values share one map of strings, ANY values live in a map of
 * ValueData, and STRINGARRAY values in a map of string lists. When nothing is stored, a simple
 * option falls back to its default, a complex option returns null and a sequence returns an empty
 * list. getByXmlId maps an XML id back to its setting.
 */
package com.dorviza.webcenter.search.model;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchLayoutOptions implements Serializable {
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * The data type of each constant decides which of the three maps holds its value and which
	 * accessor pair may read or write it. The default string is used only by the STRING and
	 * BOOLEAN accessors.
	 */
	public enum Setting {
		SEARCHTITLE_USE("chkbox_SearchTitle", DataType.BOOLEAN, "0"),
		SEARCHTITLE_TITLE("selectSearchTitle", DataType.STRING, ""),
		SHOW_KEYWORDSEARCH("view_KeywordSearch", DataType.BOOLEAN, "0"),
		SHOW_SAVESEARCH("chkbox_SaveSearch", DataType.BOOLEAN, "1"),
		
		SHOW_SAVEEXCEL("exportResultsButton", DataType.BOOLEAN, "1"),
		
		SELECT_SAVEEXCELUNITS("selectSaveExcelUnits", DataType.STRING, "metric"),
		
		
		/* buttons, fixes */
		SHOW_CLEARTHISFORM("clearFormButton", DataType.BOOLEAN, "1"),
		SHOW_THUMBNAILTOGGLE("showThumbnailsButtons", DataType.BOOLEAN, "1"), //xml element: showThumbnailsButtons
		SHOW_RESULTSSTYLETOGGLE("resultStyleButtons", DataType.BOOLEAN, "1"),
		SHOW_GRID_LABELS("showLabels", DataType.BOOLEAN, "1"),
		SHOW_GRID_BOLDLABELS("boldLabels", DataType.BOOLEAN, "0"),
		SHOW_SEARCHBUTTON("showSearchButton", DataType.BOOLEAN, "0"),
		SHOW_CART("chkbox_ShowCart", DataType.BOOLEAN, "0"),
		
		/* layout options */
		BACKGROUND_COLOR("backgroundColor", DataType.STRING, "#f5f5f5"),
		LINK_AVAILABLE("linkAvailableVisibility", DataType.BOOLEAN, "0"), 
		
		/* options */
		OPTION_ALLOWIMAGEAREACHANGE("chkbox_ImageAreaAllowChange", DataType.BOOLEAN, "1"),
		OPTION_IMAGEAREASTYLE("SelectImageAreaStyle", DataType.STRING, "LeftPanelOnly"),
		OPTION_TREEPANELWIDTH("SelectTreePanelWidth", DataType.STRING, "300"),
		OPTION_INITIALRESULTSSTYLE("resultsStyle", DataType.STRING, ""),
		OPTION_EXCELORDERTYPE("selectExcelOrderType", DataType.STRING, "config"),
		
		/**
		 * This constant has type ANY and a null default, so getComplexOption returns null for it
		 * until setComplexOption stores a ValueData.
		 */
		OPTION_CASCADING_ATTRIBUTE_TREES("cascading_attribute_trees", DataType.ANY, null),
		OPTION_LIMIT_CELL_HEIGHT("limitCellHeight", DataType.BOOLEAN, "0"),
		OPTION_SHOWTHUMBNAILSBYDEFAULT("showThumbnails", DataType.STRING, ""),
		
		
		SHOW_SEARCH_PANEL_DESIGN("chkbox_ShowSearchPanelDesign", DataType.BOOLEAN, "0"), 

		SHOW_PROJECTCREATION("chkbox_ShowProjectCreation", DataType.BOOLEAN, "0"),
		OPTION_PROJECTCREATION_USE_TEMPLATE("chkbox_ProjectCreationUseTemplate", DataType.BOOLEAN, "0"),
		OPTION_PROJECTCREATION_USE_NOTEMPLATE("chkbox_ProjectCreationUseNoTemplate", DataType.BOOLEAN, "1"),
		OPTION_PROJECTCREATION_TEMPLATEID("selectProjectCreationTemplate", DataType.STRING, ""),

		/**
		 * The four-argument form also records the entity type the stored value refers to, which
		 * getDatabaseObjectType returns. Constants built with three arguments return null there.
		 */
		OPTION_CATEGORY_ID_ATTRS("category_id", DataType.STRING, "", EntityType.CATEGORY),
		OPTION_CATEGORY_ID_ATTRS_EXT("extended_category_id", DataType.STRING, "",
				EntityType.CATEGORY),
		
		OPTION_FILTERBYTASKTYPE_SPECS("chkbox_FilterSpecsByTaskType", DataType.BOOLEAN, "1"),
		

		/**
		 * The null defaults of STRINGARRAY settings are never read, because getSequenceOption
		 * returns an empty list when nothing is stored.
		 */
		OPTION_SEQUENCE_ATTRIBUTES("attr_search_screen_sequence", DataType.STRINGARRAY, null, EntityType.ATTRIBUTE),
		OPTION_SEQUENCE_EXT_ATTRIBUTES("extended_attr_search_screen_sequence", DataType.STRINGARRAY, null, EntityType.ATTRIBUTE),
		OPTION_SEQUENCE_ROLES("roles_search_screen_sequence", DataType.STRINGARRAY, null, EntityType.ROLE),
		OPTION_SEQUENCE_DURATION_PROJSTATUS("duration_projstatus_search_screen_sequence", DataType.STRINGARRAY, null, EntityType.PROJECT_STATUS),
		OPTION_SEQUENCE_DURATION_TIMELEFT_PROJSTATUS("timeLeft_projstatus_search_screen_sequence", DataType.STRINGARRAY, null, EntityType.PROJECT_STATUS),
		OPTION_SEQUENCE_STARTDATE_PROJSTATUS("startDate_projstatus_search_screen_sequence", DataType.STRINGARRAY, null, EntityType.PROJECT_STATUS),
		OPTION_SEQUENCE_COMPLETEDDATE_PROJSTATUS("completedDate_projstatus_search_screen_sequence", DataType.STRINGARRAY, null, EntityType.PROJECT_STATUS),
		OPTION_SEQUENCE_DUEDATE_PROJSTATUS("dueDate_projstatus_search_screen_sequence", DataType.STRINGARRAY, null, EntityType.PROJECT_STATUS),

		OPTION_DRILLDOWN_PCM_NFT("chkbox_ShowDrillDownColumnInPCMNFT", DataType.BOOLEAN, "0"),
		OPTION_SHOW_DRILLDOWN_COLUMN("showDrilldownButton", DataType.BOOLEAN, "0"),
		OPTION_SHOW_DRILLDOWN_IN_DASHBOARD("chkbox_ShowDrillDownColumnInDashboard", DataType.BOOLEAN, "0"),
		OPTION_DRILLDOWN_DASHBOARD_ID("selectDrillDownDashboardId", DataType.STRING, "", EntityType.DASHBOARD),

		OPTION_MERGE_DRILLDOWN("chkbox_mergeDrilldown", DataType.BOOLEAN, "0"),
		OPTION_MERGE_DRILLDOWN_SELECTION("chkbox_shareDrilldownSelection", DataType.BOOLEAN, "0"),
		OPTION_DRILLDOWN_SAVEDSEARCH_NAME("selectDrillDownSavedSearchName", DataType.STRING, "", EntityType.SAVED_SEARCH),
		
		
		OPTION_DASHBOARD_RESULT_LAYOUT_PAGE_SIZE("dashboardResultLayoutPageSize", DataType.STRING, "5"),		// result layout widget - # rows to display
		
		OPTION_SMALLBULKEDITINGBUTTONS_ENABLED("bulkEditHeaderButtons", DataType.BOOLEAN, "1"),
		OPTION_DROPZONE_STYLING_SHOW("dropzoneStylingShowOption", DataType.STRING, "standard"),			
		OPTION_DROPZONE_STYLING_LAYOUT("dropzoneStylingLayoutOption", DataType.STRING, "standard"),			
		OPTION_DROPZONE_STYLING_SPACING("dropzoneStylingSpacingOption", DataType.STRING, "standard"),			
		OPTION_DROPZONE_STYLING_ICON_TYPE("dropzoneStylingIconType", DataType.STRING, ""),			
		OPTION_DROPZONE_STYLING_ICON_SRC("dropzoneStylingIconSrc", DataType.STRING, ""),			
		OPTION_DROPZONE_STYLING_LABEL("dropzoneStylingLabel", DataType.STRING, ""),			
		OPTION_DROPZONE_STYLING("dropzoneStyling", DataType.STRING, "dropzoneInTable"),			
		OPTION_DROPZONE_COUNTER_COLOR("dropzoneStylingCounterColor", DataType.STRING, "#5cb85c"),			
		
		OPTION_EXTENDEDCRITERIAEXPANDED("extendedcriteria_expanded", DataType.BOOLEAN, "0"),
		OPTION_SEQUENCE_TEXT_SEARCH_SETUP("text_search_setup_screen_sequence", DataType.STRINGARRAY, null),

		OPTION_LANGUAGE_LOOK_IN_PARENTCONTEXT_MASTER("language_find_in_parent_context_master", DataType.BOOLEAN, "0"),
		OPTION_LANGUAGE_LOOK_IN_PARENTCONTEXT_TRANSLATON("language_find_in_parent_context_translation", DataType.BOOLEAN, "0"),
		OPTION_ALLOW_REORDERING("allowReordering", DataType.BOOLEAN, "0"), // 0/1

		/**
		 * This semicolon ends the constant list and must stay before the fields and methods of the
		 * enum.
		 */
		; // Setting enum
	
	
		private final String xmlId;
		private final DataType dataType;
		private final String defaultValue;
		private final EntityType databaseObjectType;
	
		private Setting(String xmlId, DataType type, String defaultValue) {
			this.xmlId = xmlId;
			this.dataType = type;
			this.defaultValue = defaultValue;
			// A three-argument constant has no entity type, so getDatabaseObjectType returns null
			// for it.
			this.databaseObjectType = null;
		}
		
		private Setting(String xmlId, DataType type, String defaultValue, EntityType databaseObjectType) {
			this.xmlId = xmlId;
			this.dataType = type;
			this.defaultValue = defaultValue;
			this.databaseObjectType = databaseObjectType;
		}
	
		public EntityType getDatabaseObjectType() {
			return this.databaseObjectType;
		}
	
		public String getXmlId() {
			return xmlId;
		}
	
	
		public String getDefaultValue() {
			return defaultValue;
		}
	
		public DataType getDataType() {
			return dataType;
		}


		/**
		 * Each value selects one accessor pair of the outer class. ANY goes with the complex
		 * methods and STRINGARRAY with the sequence methods.
		 */
		public static enum DataType {
			STRING, BOOLEAN,
			STRINGARRAY,
			ANY;//don't care. The value is stored in the object, not converted.

			/** The names the search readers and writers give ANY and STRINGARRAY. */
			public static final DataType VALUEDATA = ANY, COMPLEXVALUE = ANY, ITEMSEQUENCE = STRINGARRAY;
		}


		/**
		 * This map is filled once in the static block, after every constant has been constructed.
		 * If two constants shared an xmlId, the later one in declaration order would replace the
		 * earlier one.
		 */
		private final static HashMap<String, Setting> lookupByXmlId = new HashMap<String, Setting>();
	
		static {
			for (Setting setting : Setting.values()) {
				lookupByXmlId.put(setting.getXmlId(), setting);
			}
		}
	
		/**
		 * The result is null for an unknown id. Callers must check for null before calling any
		 * accessor, because each accessor reads the setting's data type.
		 */
		public static Setting getByXmlId(String xmlid) {
			if (lookupByXmlId.containsKey(xmlid))
				return lookupByXmlId.get(xmlid);
			return null;
		}
	}


	
	/**
	 * Holds the values of STRING and BOOLEAN settings as strings. Boolean values are stored as "0"
	 * or "1".
	 */
	private final Map<Setting, String> simpleLayoutOptions = new HashMap<Setting, String>();
	
	/**
	 * Holds the values of ANY settings. An entry exists only after setComplexOption has been
	 * called for that setting.
	 */
	private final Map<Setting, ValueData> complexLayoutOptions = new HashMap<Setting, ValueData>();
	
	/**
	 * Holds the values of STRINGARRAY settings as private copies made by setSequenceOption.
	 */
	private final Map<Setting, List<String>> sequenceLayoutOptions = new HashMap<Setting, List<String>>();
	
	/**
	 * The check uses containsKey rather than a null result. A null stored through setStringOption
	 * is therefore returned as null instead of falling back to the default.
	 */
	private String getSimpleOption(Setting which) {
		if (this.simpleLayoutOptions.containsKey(which)) {
			return this.simpleLayoutOptions.get(which);
		} else {
			return which.getDefaultValue();
		}
		
	}
	
	/**
	 * For example, SELECT_SAVEEXCELUNITS returns "metric" until another value is stored. A BOOLEAN
	 * setting passed here throws before any map is read.
	 */
	public String getStringOption(Setting which) {
		if (!which.dataType.equals(Setting.DataType.STRING)) {
			throw new IllegalArgumentException(which.getXmlId() + " is not a string setting.");
		}
	
		return getSimpleOption(which);
	}
	
	public void setStringOption(Setting which, String value) {
		if (!which.dataType.equals(Setting.DataType.STRING)) {
			throw new IllegalArgumentException(which.getXmlId() + " is not a string setting.");
		}
		this.simpleLayoutOptions.put(which, value);
	}
	
	/**
	 * The stored string or the default decides the result: "0" gives false and "1" gives true. For
	 * example, an unset SHOW_SAVESEARCH reads its default "1" and returns true.
	 */
	public boolean getBooleanOption(Setting which) {
		if (!which.dataType.equals(Setting.DataType.BOOLEAN)) {
			throw new IllegalArgumentException(which.getXmlId() + " is not a boolean setting.");
		}
	
		String value = getSimpleOption(which);
		if ("0".equals(value)) {
			return false;
		} else if ("1".equals(value)) {
			return true;
		} else {
			throw new IllegalStateException(which.getXmlId() + " is a boolean option without a boolean value.");
		}
	}
	
	/**
	 * For example, SHOW_CART with "yes" is neither "0" nor "1" and differs from the default "0".
	 * The method then calls itself with "0", which stores "0".
	 */
	public void setBooleanOption(Setting which, String value) {
		if (!which.dataType.equals(Setting.DataType.BOOLEAN)) {
			throw new IllegalArgumentException(which.getXmlId() + " is not a boolean setting.");
		}
		
		if ("0".equals(value) || "1".equals(value)) {
			//"0" and "1" are allowed values for boolean data. Any other value is ignored and used "0" or "1" instead according to the default setting.
			this.simpleLayoutOptions.put(which, value);
		} else {
			// Without this check, a default that is neither "0" nor "1" would make the recursive
			// call below repeat with the same value endlessly. With the check, that case ends in
			// an IllegalStateException instead.
			if (which.getDefaultValue().equals(value)) {
				throw new IllegalStateException("Default value of boolean setting is not a boolean.");
			}
			
			//just set the default - as long as the default is "0" or "1" this will work.
			setBooleanOption(which, which.getDefaultValue());
		}
	}
	
	/**
	 * Converts the boolean to the same "1" or "0" strings the string overload accepts, so both
	 * overloads store identical values.
	 */
	public void setBooleanOption(Setting which, boolean value) {
		setBooleanOption(which, value?"1":"0");
	}
	
	
	
	
	/**
	 * There is no default fallback here. The result is null until a value has been stored for the
	 * setting.
	 */
	public ValueData getComplexOption(Setting which) {
		if (!which.dataType.equals(Setting.DataType.ANY)) {
			throw new IllegalArgumentException(which.getXmlId() + " is not a complex-value setting.");
		}
		
		return this.complexLayoutOptions.get(which);
	}
	/**
	 * The ValueData is stored as the given reference, and a null value is stored like any other.
	 */
	public void setComplexOption(Setting which, ValueData value) {
		if (!which.dataType.equals(Setting.DataType.ANY)) {
			throw new IllegalArgumentException(which.getXmlId() + " is not a complex-value setting.");
		}
		
		this.complexLayoutOptions.put(which, value);
	}
	
	/**
	 * Returns a read-only view of the stored copy, so callers cannot change the stored sequence
	 * through it.
	 */
	public List<String> getSequenceOption(Setting which) {
		if (!which.dataType.equals(Setting.DataType.STRINGARRAY)) {
			throw new IllegalArgumentException(which.getXmlId() + " is not a item-sequence setting.");
		}
		
		if (this.sequenceLayoutOptions.containsKey(which)) {
			return Collections.unmodifiableList(this.sequenceLayoutOptions.get(which));
		} else {
			return Collections.emptyList();
		}
	}
	
	/**
	 * The list is copied, so later changes to the caller's list do not affect the stored one. A
	 * null value removes the entry, after which the getter returns an empty list again.
	 */
	public void setSequenceOption(Setting which, List<String> value) {
		if (!which.dataType.equals(Setting.DataType.STRINGARRAY)) {
			throw new IllegalArgumentException(which.getXmlId() + " is not a item-sequence setting.");
		}
		
		if (value == null) {
			this.sequenceLayoutOptions.remove(which);
		} else {
			this.sequenceLayoutOptions.put(which, new ArrayList<String>(value));
		}
	}
}
