/*
 * Extends the structured content settings loaded from a ProfileDefault with resolved values. After
 * the parent constructor fills each key from the profile, the setters here overwrite those same
 * keys, so the inherited getters then return the resolved value instead of the profile one. It
 * also adds a license flag under its own key, HAS_SCM_LICENSE, which the parent constructor never
 * fills.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.webcenter.src.root.ProfileDefault;

/**
 * Holder for Resolved values for structured content settings
 */
public class ResolvedStructuredContentConfig extends StructuredContentConfig {
	private static final long serialVersionUID = 1L;
	
	private static final String HAS_SCM_LICENSE = "HAS_SCM_LICENSE";

	public ResolvedStructuredContentConfig(ProfileDefault pd) {
		super(pd);
	}

	/**
	 * The flag is read back unboxed from Boolean, so setStructContentLicense needs to run before
	 * hasScmLicense is called.
	 */
	public boolean hasScmLicense() {
		return get(HAS_SCM_LICENSE, Boolean.class);
	}
	
	public void setStructContentLicense(boolean hasLicense) {
		put(HAS_SCM_LICENSE, hasLicense);
	}
	
	/**
	 * Each setter writes under a key shared with StructuredContentConfig and replaces the profile
	 * value; for example, after this call getStructContentSavedSearchIDReuse returns id.
	 */
	public void setStructContentSavedSearchIDReuse(String id) {
		put(WC_STRUCTCONT_SEARCH_DOC, id);
	}

	public void setStructContentSavedSearchIDNew(String id) {
		put(WC_STRUCTCONT_SEARCH_DOC_NEW, id);
	}
	
	public void setStructContentSavedSearchIDArtworkTemplate(String id) {
		put(WC_STRUCTCONT_SEARCH_ARTWORK_TEMPLATE, id);
	}
	
	public void setStructContentSavedSearchIDMappedArtworkTemplate(String id) {
		put(WC_STRUCTCONT_SEARCH_MAPPED_ARTWORK_TEMPLATE, id);
	}
	
	public void setStructContentSavedSearchIDGraphic(String id) {
		put(WC_STRUCTCONT_SEARCH_GRAPHICS, id);
	}
	
	public void setStructContentSavedSearchIDPCM(String id) {
		put(WC_STRUCTCONT_SEARCH_PCM, id);
	}
	
	public void setStructContentSavedSearchIDSegments(String id) {
		put(WC_STRUCTCONT_SEARCH_SEGMENTS, id);
	}
	
	public void setStructContentSavedSearchIDConref(String id) {
		put(WC_STRUCTCONT_SEARCH_CONREF, id);
	}

	public void setDashboardRoot(String root) {
		put(WC_STRUCTCONT_DASHBOARD_ROOT, root);
	}
	
	public void setDashboardFocus(String focus) {
		put(WC_STRUCTCONT_DASHBOARD_FOCUS, focus);
	}

    public void setStructContentAllowResolveComments(String allowResolveComments) {
        put(WC_STRUCTCONT_ALLOW_RESOLVE_COMMENTS, allowResolveComments);
    }
	
	public void setStructContentOwnersPermissionElevation(String permissionElevation) {
	    put(WC_STRUCTCONT_PARENT_MAP_PERMISSION_ESCALATION, permissionElevation);
	}
}
