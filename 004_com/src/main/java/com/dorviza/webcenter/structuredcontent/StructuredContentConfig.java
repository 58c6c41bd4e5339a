package com.dorviza.webcenter.structuredcontent;

import com.dorviza.webcenter.audittrail.AuditableObject;
import com.dorviza.webcenter.shared.util.TypeAwareProperties;
import com.dorviza.webcenter.src.root.ProfileDefault;

import java.util.Objects;

/**
 * Class that reads settings specifically for the structured content module.
 */
public class StructuredContentConfig extends TypeAwareProperties implements AuditableObject<StructuredContentConfig> {
    private static final long serialVersionUID = 1L;
    
    /**
     * Copies the structured content settings from the profile defaults once, at construction, so
     * later reads go through this object's properties.
     */
    public StructuredContentConfig(ProfileDefault pd)
    {
        // Each key here must match the one its getter reads exactly, or that getter finds nothing
        // under its key.
        put("WC_STRUCTCONT_SEARCH_DOC", pd.getStructContentSavedSearchIDReuse());
        put("WC_STRUCTCONT_SEARCH_DOC_NEW", pd.getStructContentSavedSearchIDNew());
        put("WC_STRUCTCONT_SEARCH_GRAPHICS", pd.getStructContentSavedSearchIDGraphic());
        put("WC_STRUCTCONT_SEARCH_PCM", pd.getStructContentSavedSearchIDPCM());
        put("WC_STRUCTCONT_SEARCH_CONREF", pd.getStructContentSavedSearchIDConref());
        put("WC_STRUCTCONT_DASHBOARD_ROOT", pd.getStructuredContentDashboardRoot());
        put("WC_STRUCTCONT_DASHBOARD_FOCUS", pd.getStructuredContentDashboardFocus());
    }
    
    /**
     * @return "id" of the saved search used for the content selection dialog in the document editor (contributor view)
     * , which lists the docs which are eligible for reuse
     */
    public String getStructContentSavedSearchIDReuse()
    {
        return get ("WC_STRUCTCONT_SEARCH_DOC", String.class);
    }

    /**
     * @return "id" of the saved search used for the content selection dialog in the document editor (contributor view)
     * , which lists the folders which are eligible for adding new docs
     */
    public String getStructContentSavedSearchIDNew()
    {
        return get ("WC_STRUCTCONT_SEARCH_DOC_NEW", String.class);
    }


    /**
     * @return "id" of the saved search for graphics, used in the CKEDITOR image plugin for structured content docs
     */
    public String getStructContentSavedSearchIDGraphic()
    {
        return get ("WC_STRUCTCONT_SEARCH_GRAPHICS", String.class);
    }

    /**
     * @return "id" of the saved search for PCDs, which are available for embedding as snippets inside other DITA topics
     */
    public String getStructContentSavedSearchIDPCM()
    {
        return get ("WC_STRUCTCONT_SEARCH_PCM", String.class);
    }

    /**
     * @return "id" of the saved search for topics, which are available for embedding as references inside other DITA
     * topics, which will then be inline embedded using a "conref"
     */
    public String getStructContentSavedSearchIDConref()
    {
        return get ("WC_STRUCTCONT_SEARCH_CONREF", String.class);
    }

    /**
     * Dashboard root setting as copied from the profile defaults.
     */
    public String getDashboardRoot()
    {
        return get ("WC_STRUCTCONT_DASHBOARD_ROOT", String.class);
    }


    /**
     * Dashboard focus setting as copied from the profile defaults.
     */
    public String getDashboardFocus()
    {
        return get ("WC_STRUCTCONT_DASHBOARD_FOCUS", String.class);
    }

    /**
     * Reports equal only when all seven settings match. A setting added to the constructor must
     * also get a check here, or a change to it will not show as an audit difference.
     * Objects.equals treats two missing values as equal, and a null other throws
     * NullPointerException.
     */
    @Override
    public boolean auditTrailEquals(StructuredContentConfig other) {
        if (!Objects.equals(this.getStructContentSavedSearchIDReuse(), other.getStructContentSavedSearchIDReuse())) {
            return false;
        }

        if (!Objects.equals(this.getStructContentSavedSearchIDNew(), other.getStructContentSavedSearchIDNew())) {
            return false;
        }

        if (!Objects.equals(this.getStructContentSavedSearchIDGraphic(), other.getStructContentSavedSearchIDGraphic())) {
            return false;
        }

        if (!Objects.equals(this.getStructContentSavedSearchIDPCM(), other.getStructContentSavedSearchIDPCM())) {
            return false;
        }

        if (!Objects.equals(this.getStructContentSavedSearchIDConref(), other.getStructContentSavedSearchIDConref())) {
            return false;
        }

        if (!Objects.equals(this.getDashboardRoot(), other.getDashboardRoot())) {
            return false;
        }

        if (!Objects.equals(this.getDashboardFocus(), other.getDashboardFocus())) {
            return false;
        }

        return true;
    }
}
