package com.dorviza.webcenter.search.model;

import java.io.Serializable;

/**
 * One configured column. sequence gives the display order, and the two visibility modes apply to
 * the column and to its cells.
 */
public class SearchDisplayColumn implements Serializable,Cloneable 
{
    private static final long serialVersionUID = 8563997074033276968L;
    private String fieldId;
    private boolean editable;
    private boolean required;
    // ORDER OF DISPLAY
    private int sequence;
    private String pinned;
    // HIDDEN,
    // VISIBLE,
    // AVAILABLE,
    // AVAILABLEVISIBLE,
    // READONLY,
    // VISIBILITYSCRIPT
    private SearchConfigurationItemVisibility visibilityMode = SearchConfigurationItemVisibility.HIDDEN;
    /**
     * Constructors without a cell visibility argument keep this READONLY default.
     */
    private SearchConfigurationItemVisibility cellVisibilityMode = SearchConfigurationItemVisibility.READONLY;

    public static final SearchConfigurationItemVisibility HIDDEN = SearchConfigurationItemVisibility.HIDDEN;
    public static final SearchConfigurationItemVisibility VISIBLE = SearchConfigurationItemVisibility.VISIBLE;
    public static final SearchConfigurationItemVisibility AVAILABLE = SearchConfigurationItemVisibility.AVAILABLE;

    /** Whether the column is shown; an AVAILABLE column is offered but shown only when enabled. */
    private boolean enabled;

    /**
     * A column that is shown (VISIBLE and enabled) or not (HIDDEN), as the stored form keeps it.
     */
    public SearchDisplayColumn(String fieldId, boolean viewable, int sequence, boolean editable)
    {
        this(fieldId, viewable ? VISIBLE : HIDDEN, sequence, editable);
        this.enabled = viewable;
    }

    /**
     * A column as the front end sends it; visibilityMode is the XML value of the visibility.
     */
    public SearchDisplayColumn(String fieldId, String visibilityMode, boolean enabled, int sequence, boolean editable, boolean required)
    {
        this(fieldId, SearchConfigurationItemVisibility.findItemByXmlValue(visibilityMode), sequence, editable, required);
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /** True when the column is shown in the results. */
    public boolean isViewable()
    {
        return enabled && visibilityMode != HIDDEN;
    }

    /**
     * Constructor of display column.
     * 
     * @param fieldId
     * @param visibility
     * @param sequence
     * @param editable
     */
    public SearchDisplayColumn(String fieldId, SearchConfigurationItemVisibility visibility, int sequence, boolean editable)
    {
        this.fieldId = fieldId;
        this.sequence = sequence;
        // pinned starts as an empty string, never null, in every constructor.
        this.pinned = "";
        this.editable = editable;
        // Replaces the HIDDEN default with the given column visibility.
        this.setVisibilityMode(visibility);
        this.enabled = visibility == VISIBLE;
    }

    /**
     * Constructor of display column.
     * 
     * @param fieldId
     * @param visibility
     * @param sequence
     * @param editable
     * @param required
     */
    public SearchDisplayColumn(String fieldId, SearchConfigurationItemVisibility visibility, int sequence, boolean editable, boolean required)
    {
        this.fieldId = fieldId;
        this.sequence = sequence;
        this.pinned = "";
        this.editable = editable;
        this.required = required;
        this.setVisibilityMode(visibility);
        this.enabled = visibility == VISIBLE;
    }
    
    /**
     * Constructor of display column.
     * 
     * @param fieldId
     * @param columnVisibility
     * @param cellVisibility
     * @param sequence
     * @param editable
     * @param required
     */
    public SearchDisplayColumn(String fieldId, SearchConfigurationItemVisibility columnVisibility, SearchConfigurationItemVisibility cellVisibility, int sequence, boolean editable, boolean required)
    {
        this.fieldId = fieldId;
        this.sequence = sequence;
        this.pinned = "";
        this.editable = editable;
        this.required = required;
        this.setVisibilityMode(columnVisibility);
        this.setCellVisibilityMode(cellVisibility);
        this.enabled = columnVisibility == VISIBLE;
    }

    /**
     * @return the fieldId
     */
    public String getFieldId()
    {
        return fieldId;
    }

    /**
     * @param fieldId the fieldId to set
     */
    public void setFieldId( String fieldId )
    {
        this.fieldId = fieldId;
    }

    /**
     * @return the editable
     */
    public boolean isEditable()
    {
        return editable;
    }

    /**
     * @param required the required to set
     */
    public void setRequired( boolean required )
    {
        this.required = required;
    }

    /**
     * @return the required
     */
    public boolean isRequired()
    {
        return required;
    }

    /**
     * @param editable the editable to set
     */
    public void setEditable( boolean editable )
    {
        this.editable = editable;
    }

    /**
     * @return the sequence
     */
    public int getSequence()
    {
        return sequence;
    }

    /**
     * @param sequence the sequence to set
     */
    public void setSequence( int sequence )
    {
        this.sequence = sequence;
    }

    /**
     * @return the pinned
     */
    public String getPinned()
    {
        return pinned;
    }

    /**
     * @param pinned the pinned to set
     */
    public void setPinned( String pinned )
    {
        this.pinned = pinned;
    }

    public SearchConfigurationItemVisibility getVisibilityMode()
    {
        return visibilityMode;
    }

    public SearchConfigurationItemVisibility getCellVisibilityMode()
    {
        return cellVisibilityMode;
    }
    
    public void setVisibilityMode( SearchConfigurationItemVisibility visibilityMode )
    {
        // The comparison reads the stored mode, so it must be non-null when this is called.
        if (!this.visibilityMode.equals(visibilityMode)) {
            this.visibilityMode = visibilityMode;
        }
        if (visibilityMode == HIDDEN) {
            this.enabled = false;
        }
    }

    public void setCellVisibilityMode( SearchConfigurationItemVisibility cellVisibilityMode )
    {
        if (!this.cellVisibilityMode.equals(cellVisibilityMode)) {
            this.cellVisibilityMode = cellVisibilityMode;
        }
    }

    /**
     * Only column visibility and editability count. required, sequence, pinned and the cell mode
     * are ignored.
     */
    public boolean isEmpty()
    {
        return visibilityMode == SearchConfigurationItemVisibility.HIDDEN && !editable;
    }

    
    /**
     * Shallow copy. The fields are strings, primitives and enums, so the copy does not share
     * mutable state.
     */
    @Override
    public SearchDisplayColumn clone() {
      SearchDisplayColumn searchDisplayColumn = null;
      try {
        searchDisplayColumn = (SearchDisplayColumn)super.clone();
      } catch (CloneNotSupportedException e) {

      }
      return searchDisplayColumn;
    }

}
