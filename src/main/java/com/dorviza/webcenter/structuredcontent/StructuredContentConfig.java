/*
 * Keeps structured content settings as entries in a TypeAwareProperties map, keyed by the public
 * constants below, each of which holds its own name as its value. The constructor copies twelve
 * settings from a ProfileDefault in one pass, and each getter reads its key back as a String;
 * subclasses can overwrite entries through the same keys. Two flags are derived rather than
 * stored: the resolve-comments and permission-elevation settings count as enabled only when their
 * stored string matches "1".
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.shared.util.TypeAwareProperties;

/**
 * Holder class for structured content settings
 */
public class StructuredContentConfig extends TypeAwareProperties {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Key for the saved search ID returned by getStructContentSavedSearchIDReuse; key names and
	 * getter names differ, so check this mapping when adding a setting.
	 */
	public static final String WC_STRUCTCONT_SEARCH_DOC = "WC_STRUCTCONT_SEARCH_DOC";
	
	public static final String WC_STRUCTCONT_SEARCH_DOC_NEW = "WC_STRUCTCONT_SEARCH_DOC_NEW";
	
	public static final String WC_STRUCTCONT_SEARCH_ARTWORK_TEMPLATE = "WC_STRUCTCONT_SEARCH_ARTWORK_TEMPLATE";
	
	public static final String WC_STRUCTCONT_SEARCH_MAPPED_ARTWORK_TEMPLATE = "WC_STRUCTCONT_SEARCH_MAPPED_ARTWORK_TEMPLATE";
	
	public static final String WC_STRUCTCONT_SEARCH_GRAPHICS = "WC_STRUCTCONT_SEARCH_GRAPHICS";
	
	public static final String WC_STRUCTCONT_SEARCH_PCM = "WC_STRUCTCONT_SEARCH_PCM";
	
	public static final String WC_STRUCTCONT_SEARCH_SEGMENTS = "WC_STRUCTCONT_SEARCH_SEGMENTS";
	
	public static final String WC_STRUCTCONT_SEARCH_CONREF = "WC_STRUCTCONT_SEARCH_CONREF";
	
	public static final String WC_STRUCTCONT_DASHBOARD_ROOT = "WC_STRUCTCONT_DASHBOARD_ROOT";
	
	public static final String WC_STRUCTCONT_DASHBOARD_FOCUS = "WC_STRUCTCONT_DASHBOARD_FOCUS";
	
	public static final String WC_STRUCTCONT_ALLOW_RESOLVE_COMMENTS = "WC_STRUCTCONT_ALLOW_RESOLVE_COMMENTS";
	
	public static final String WC_STRUCTCONT_PARENT_MAP_PERMISSION_ESCALATION = "WC_STRUCTCONT_PARENT_MAP_PERMISSION_ESCALATION";
	
	/**
	 * The profile is read only here; a null pd throws NullPointerException at its first getter
	 * call.
	 */
	public StructuredContentConfig(ProfileDefault pd) {
		put(WC_STRUCTCONT_SEARCH_DOC, pd.getStructContentSavedSearchIDReuse());		
		put(WC_STRUCTCONT_SEARCH_DOC_NEW, pd.getStructContentSavedSearchIDNew());		
		put(WC_STRUCTCONT_SEARCH_ARTWORK_TEMPLATE, pd.getStructContentSavedSearchIDArtworkTemplate());		
		put(WC_STRUCTCONT_SEARCH_MAPPED_ARTWORK_TEMPLATE, pd.getStructContentSavedSearchIDMappedArtworkTemplate());
		
		put(WC_STRUCTCONT_SEARCH_GRAPHICS, pd.getStructContentSavedSearchIDGraphic());		
		put(WC_STRUCTCONT_SEARCH_PCM, pd.getStructContentSavedSearchIDPCM());		
		put(WC_STRUCTCONT_SEARCH_SEGMENTS, pd.getStructContentSavedSearchIDSegments());		
		put(WC_STRUCTCONT_SEARCH_CONREF, pd.getStructContentSavedSearchIDConref());
		
		put(WC_STRUCTCONT_DASHBOARD_ROOT, pd.getStructuredContentDashboardRoot());
		put(WC_STRUCTCONT_DASHBOARD_FOCUS, pd.getStructuredContentDashboardFocus());
		
		put(WC_STRUCTCONT_ALLOW_RESOLVE_COMMENTS, pd.getStructuredContentAllowResolveComments());
		
		put(WC_STRUCTCONT_PARENT_MAP_PERMISSION_ESCALATION, pd.getStructuredContentOwnersPermissionElevation());				
	}
	
	public String getStructContentSavedSearchIDReuse() {
		return get(WC_STRUCTCONT_SEARCH_DOC, String.class);
	}
	
	public String getStructContentSavedSearchIDNew() {
		return get(WC_STRUCTCONT_SEARCH_DOC_NEW, String.class);
	}
	
	public String getStructContentSavedSearchIDArtworkTemplate() {
		return get(WC_STRUCTCONT_SEARCH_ARTWORK_TEMPLATE, String.class);
	}
	
	public String getStructContentSavedSearchIDMappedArtworkTemplate() {
		return get(WC_STRUCTCONT_SEARCH_MAPPED_ARTWORK_TEMPLATE, String.class);
	}
	
	public String getStructContentSavedSearchIDGraphic() {
		return get(WC_STRUCTCONT_SEARCH_GRAPHICS, String.class);
	}
	
	public String getStructContentSavedSearchIDPCM() {
		return get(WC_STRUCTCONT_SEARCH_PCM, String.class);
	}
	
	public String getStructContentSavedSearchIDSegments() {
		return get(WC_STRUCTCONT_SEARCH_SEGMENTS, String.class);
	}
	
	public String getStructContentSavedSearchIDConref() {
		return get(WC_STRUCTCONT_SEARCH_CONREF, String.class);
	}
	
	public String getDashboardRoot() {
		return get(WC_STRUCTCONT_DASHBOARD_ROOT, String.class);
	}
	
	public String getDashboardFocus() {
		return get(WC_STRUCTCONT_DASHBOARD_FOCUS, String.class);
	}
	
	/**
	 * Returns the raw stored string, while isAllowResolveComments reduces the same entry to a
	 * boolean.
	 */
	public String getStructContentAllowResolveComments() {
		return get(WC_STRUCTCONT_ALLOW_RESOLVE_COMMENTS, String.class);		
	}
	
	/**
	 * The key says permission escalation while the getter says owners permission elevation; both
	 * refer to one entry, filled from getStructuredContentOwnersPermissionElevation.
	 */
	public String getStructContentOwnersPermissionElevation() {
		return get(WC_STRUCTCONT_PARENT_MAP_PERMISSION_ESCALATION, String.class);		
	}
	
	/**
	 * Enabled only when the stored value matches "1" by StringUtils.valueEquals; for example, "1"
	 * yields true and "0" yields false.
	 */
	public boolean isAllowResolveComments() {
	    String value = get(WC_STRUCTCONT_ALLOW_RESOLVE_COMMENTS, String.class);
	    return StringUtils.valueEquals(value, "1");   
	}
	
	/**
	 * Same rule as isAllowResolveComments, applied to the permission-elevation entry.
	 */
	public boolean isOwnersPermissionElevation() {
	    String value = get(WC_STRUCTCONT_PARENT_MAP_PERMISSION_ESCALATION, String.class);
	    return StringUtils.valueEquals(value, "1");
	}
}
