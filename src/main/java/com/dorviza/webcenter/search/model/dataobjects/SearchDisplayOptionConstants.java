/*
 * Gathers, as public static final String constants, the names of search display options and the
 * values those options accept, grouped by the kind of attribute, facet or column they serve. There
 * is no state and there are no methods. Each constant is a compile-time String, so classes that
 * use one copy its text in when they are compiled, and a changed value needs those classes rebuilt
 * as well. Within a group, the first constant is usually the option name and the ones after it are
 * its accepted values.
 */
package com.dorviza.webcenter.search.model.dataobjects;

/**
 * DisplayOptions can be set in
 *   display/config/ui/metadata.lang and
 *   display/config/ui/metadataoptions
 */
public abstract class SearchDisplayOptionConstants {

	/* for USERNAME facets only: when set user can only select users when filter options for USERNAME are set */
	public static final String DISPOPT_USER_SHOWICON = "show_icon";
	public static final String DISPOPT_EXCEL_SHOWROLEWHENROLEASSIGNMENTS = "excel_show_role_when_roleassignments";
	public static final String DISPOPT_USER_CANONLYBEUSER = "only_user";
	
	public static final String DISPOPT_APPROVAL_ASSIGNEE = "approval_assignee";
	
	/**
	 * A separate key from approval_assignee; the two texts differ only by the _detail suffix, so
	 * both can be set side by side.
	 */
	public static final String DISPOPT_DETAIL_APPROVAL_ASSIGNEE = "approval_assignee_detail";
	
	/* for FLOAT attributes only */
	public static final String DISPOPT_ATTR_FLOAT_DECIMALS_MODE = "float_decimals_mode";
	/**
	 * This is a value for float_decimals_mode, not a key of its own.
	 */
	public static final String DISPOPT_ATTR_FLOAT_DECIMALS_NO_ROUNDOFF = "no_roundoff";
	
	/* for DATE attributes only */
	public static final String DISPOPT_DATE_RENDERTYPE = "date_render_type";
	/**
	 * These three are the values for date_render_type, declared straight after their key.
	 */
	public static final String DISPOPT_DATE_RENDERTYPE_DATE = "date";
	public static final String DISPOPT_DATE_RENDERTYPE_DATETIME = "date_time";
	public static final String DISPOPT_DATE_RENDERTYPE_ATTRPREF = "attribute_preference";
	/**
	 * The key text is just mode; the DATE in the Java name does not appear in the text itself.
	 */
	public static final String DISPOPT_DATE_MODE 					= "mode";
	/**
	 * These two are the values for mode, and supports_milestones below is a separate key.
	 */
	public static final String DISPOPT_DATE_MODE_PAST 				= "past";
	public static final String DISPOPT_DATE_MODE_PASTANDFUTURE 		= "past_and_future";
	public static final String DISPOPT_DATE_EDIT_SUPPORTS_MILESTONES = "supports_milestones";

	/* for PROJECTS attribute only */
	public static final String DISPOPT_PROJECTS_LINKTO = "linkto";
	public static final String DISPOPT_PROJECTS_LINKTO_DECIDEFOLDER = "linkto_decidefolder";
	public static final String DISPOPT_PROJECTS_LINKTO_ROOTFOLDER   = "linkto_rootfolder";

	/* for LOCATIONINFO attribute only */
	public static final String DISPOPT_LOCATION_FIELDTOWATCH = "field_to_watch";
	
	

	/* for PROJSTATUS attribute */
	public static final String DISPOPT_PROJSTATUS_SHOWICON                         = "show_status_icon";
	public static final String DISPOPT_PROJSTATUS_SHOWLABEL                        = "show_label";
	public static final String DISPOPT_PROJSTATUS_SHOWCOLORLABEL                   = "show_color_label";
	/**
	 * Yes and no are the String texts 1 and 0, not numbers or booleans, so a check against them
	 * compares text. The preference and auto constants are further String values in the same
	 * group.
	 */
	public static final String DISPOPT_PROJSTATUS_VALUE_YES                        = "1";
	public static final String DISPOPT_PROJSTATUS_VALUE_NO                         = "0";
	public static final String DISPOPT_PROJSTATUS_VALUE_FROM_PREFERENCE            = "preference";
	public static final String DISPOPT_PROJSTATUS_VALUE_SHOWICON_AUTO              = "auto";

	/* for thumbnail attribute */
	public static final String DISPOPT_THUMBNAIL_RESULTSCOLUMNKEY = "resultscolumnkey";
	public static final String DISPOPT_THUMBNAIL_ZOOMURL      = "zoomurl";
	public static final String DISPOPT_THUMBNAIL_ZOOMSIZE     = "zoomsize";
	/**
	 * This holds the same text, linkto, as DISPOPT_PROJECTS_LINKTO, so one config key name serves
	 * both the project and the thumbnail groups. The three values after it belong to this key.
	 */
	public static final String DISPOPT_THUMBNAIL_LINKTOTYPE   = "linkto";
	public static final String DISPOPT_THUMBNAIL_LINKTOTYPE_PROJDETAILS = "projdetails";
	public static final String DISPOPT_THUMBNAIL_LINKTOTYPE_DOCDETAILS  = "docdetails";
	public static final String DISPOPT_THUMBNAIL_LINKTOTYPE_DOCVIEW     = "viewdoc";
	
	public static final String DISPOPT_THUMBNAIL_SIZE         = "thumbnailsize";
	/**
	 * default is the only value declared for thumbnailsize.
	 */
	public static final String DISPOPT_THUMBNAIL_SIZE_DEFAULT  = "default";
	
	public static final String DISPOPT_THUMBNAIL_TYPE             = "thumbnailtype";
	/**
	 * Both type values carry DEFAULT in their Java names, and the second one has the text
	 * docversion.
	 */
	public static final String DISPOPT_THUMBNAIL_TYPE_DEFAULT_DOC = "doc";
	public static final String DISPOPT_THUMBNAIL_TYPE_DEFAULT_APP = "docversion";
	
	/**
	 * thumbnailpopout has three declared values: always, never and button.
	 */
	public static final String DISPOPT_THUMBNAIL_POPOUT        = "thumbnailpopout";
	public static final String DISPOPT_THUMBNAIL_POPOUT_ALWAYS = "always";
	public static final String DISPOPT_THUMBNAIL_POPOUT_NEVER  = "never";
	public static final String DISPOPT_THUMBNAIL_POPOUT_BUTTON = "button";
		
	/* for label/icon attributes */
	public static final String DISPOPT_FIRST_ICON = "first_icon";
	/**
	 * The first, any and none cases are six separate keys, one for each case for icons and one for
	 * each case for tooltips, rather than one key with values.
	 */
	public static final String DISPOPT_ANY_ICON   = "any_icon";
	public static final String DISPOPT_NONE_ICON  = "none_icon";
	
	public static final String DISPOPT_FIRST_TOOLTIP = "first_tooltip";
	public static final String DISPOPT_ANY_TOOLTIP   = "any_tooltip";
	public static final String DISPOPT_NONE_TOOLTIP  = "none_tooltip";
	
	/* for TEXTSEARCHSTATEMENT and GLOBALTEXTSEARCH */
	public static final String DISPOPT_EDITFETCHED_URL = "SDropURL";
	
	/* for drilldown triggers */
	public static final String DISPOPT_DRILLDOWN_CONTEXTPARAM = "contextparam";
	public static final String DISPOPT_DRILLDOWN_CONTEXTSOURCE = "contextsource";
	
	/**
	 * This text is in mixed case, unlike most keys in this class.
	 */
	public static final String DISPOPT_DRILLDOWN_NOMERGE_DEFAULTTYPE = "defaultNoMergeDrilldownType";
	public static final String DISPOPT_DOCREF_SHOWEMPTYOPTION = "showemptyoption";

	public static final String DISPOPT_DOCREF_MULTILEVEL = "showmultileveloption";

	/* triggerable perspective toggle attribute */
	public static final String DISPOPT_PERSTOGGLE_DELEGATE_FALLBACK = "delegatefallback";

	public static final String DISPOPT_PERSTOGGLE_INVERTED_INDEX = "invertedindex";
	
	/* for reasonforrejectioneditcomponent */
	public static final String DISOPT_REASONFORREJECTIONEDITCOMPONENT_COMBINEDFIELDNAME = "reasonforrejectioncombinedfacetid";

	/* for some metadata attributes */
	public static final String DISPOPT_SIMPLEMULTIMODE_DEFAULTMODE = "defaultmode";
	/**
	 * modes and defaultmode sit beside three per-mode keys; label and value are short, general
	 * texts that appear only in this group.
	 */
	public static final String DISPOPT_SIMPLEMULTIMODE_MODELIST = "modes";
	public static final String DISPOPT_SIMPLEMULTIMODE_MODE_LABEL = "label";
	public static final String DISPOPT_SIMPLEMULTIMODE_MODE_VALUE = "value";
	public static final String DISPOPT_SIMPLEMULTIMODE_MODE_INDEXSUFFIX = "indexsuffix";

	public static final String DISPOPT_TEXTSTATEMENT_LANGUAGECODE = "langcode";
	/**
	 * fontFamily and noSupportForAny are in camel case while langcode is all lower case, so each
	 * must be written exactly as declared.
	 */
	public static final String DISPOPT_TEXTSTATEMENT_FONTFAMILY = "fontFamily";
	public static final String DISPOPT_TEXTSTATEMENT_NOANY = "noSupportForAny";

	/* for one or more perspective columns */
	public static final String DISPOPT_RIGHTTOLEFT = "righttoleft";
	public static final String DISPOPT_ISMAINRESULTCOLUMN = "ismainresultcolumn";
	
	/* for USERMEGROUP attributes */
	public static final String DISPOPT_USERMEGROUP_SEARCHBYIDS = "searchbyids";
	
	/* for DURATION attributes */
	public static final String DISPOPT_DURATION_RENDERTYPE = "duration_render_type";
	/**
	 * These are the four values for duration_render_type, from fractionaldays up to
	 * dayshoursminutes.
	 */
	public static final String DISPOPT_DURATION_RENDERTYPE_FRACTIONALDAYS = "fractionaldays";
	public static final String DISPOPT_DURATION_RENDERTYPE_DAYS	= "days";
	public static final String DISPOPT_DURATION_RENDERTYPE_DAYSHOURS	= "dayshours";
	public static final String DISPOPT_DURATION_RENDERTYPE_DAYSHOURSMINUTES	= "dayshoursminutes";

	/*
	 * For inlineactions
	 * if false then the action is not shown to the user
	 *     e.g. the user for which the results are fetched
	 *          or he does not has the rights to execute these
	 */
	public static final String DISPOPT_INLINEACTION_DOC_VIEW3D      = "opt_view3D";
	/**
	 * Each inline action key in this group, including the custom and approval ones below, starts
	 * with opt_.
	 */
	public static final String DISPOPT_INLINEACTION_DOC_VIEW        = "opt_view";
	public static final String DISPOPT_INLINEACTION_DOC_ACAD        = "opt_acad";
	public static final String DISPOPT_INLINEACTION_DOC_DOWNLOAD    = "opt_download";
	public static final String DISPOPT_INLINEACTION_DOC_DEFINEATTRS = "opt_attr";
	public static final String DISPOPT_INLINEACTION_DOC_APPRINFO    = "opt_apprinfo";
	public static final String DISPOPT_INLINEACTION_DOC_MAILDOWNLOAD = "opt_maildownload";
	public static final String DISPOPT_INLINEACTION_DOC_MAILLINKTO   = "opt_maillinkto";
	public static final String DISPOPT_INLINEACTION_DOC_NEWVERSION   = "opt_newversion";
	public static final String DISPOPT_INLINEACTION_DOC_LOCK         = "opt_lock";
	public static final String DISPOPT_INLINEACTION_DOC_RENAME       = "opt_rename";
	public static final String DISPOPT_INLINEACTION_DOC_ADDTOCART   = "opt_addtocart";	
	public static final String DISPOPT_INLINEACTION_DOC_DELETE	    = "opt_delete";
	
	/**
	 * opt_custom and opt_customtags are two distinct keys, and neither belongs to the DOC set
	 * above.
	 */
	public static final String DISPOPT_INLINEACTION_CUSTOM = "opt_custom";
	public static final String DISPOPT_INLINEACTION_CUSTOMTAGS = "opt_customtags";
	
	public static final String DISPOPT_INLINEACTION_DOC_APPROVE	    = "opt_approve";
	public static final String DISPOPT_INLINEACTION_DOC_REJECT	    = "opt_reject";
	public static final String DISPOPT_INLINEACTION_DOC_COMMENT     = "opt_comment";

	/*
	 * For showing the Focus Layout if true is selected 
	 */
	public static final String DISPOPT_FOCUS_LAYOUT_ENABLED = "enabled";
	/**
	 * This uses the opt_ prefix like the inline actions, though it belongs to the focus layout
	 * group; the key on the line before it is just enabled.
	 */
	public static final String DISPOPT_FOCUS_LAYOUT_DEFAULT_DASHBOARD_KEY = "opt_defaultDashboardKey";
	public static final String DISPOPT_FOCUS_LAYOUT_DEFAULT_DASHBOARD_KEY_DOC = "focusLayoutDefaultDashboardDoc";
	
	/**
	 * The private constructor, together with the abstract modifier, stops any instance from being
	 * made. It also keeps any subclass from being declared outside this class's own body.
	 */
	private SearchDisplayOptionConstants() { /* make it not instantiatable */ }
}
