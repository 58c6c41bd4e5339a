/*
 * Lists the search result display styles, each with an id string, a flag saying whether the style
 * always needs thumbnails, and an optional toggle label and icon. lookupByStringId maps an id
 * string back to its style.
 */
package com.dorviza.webcenter.search;

/****************************************************
 * 
 * SearchDisplayStyleEnum
 *
 */
public enum SearchDisplayStyleEnum
{
	LIST ( "list", false, "ASLIST", "icon icon-WCR_Table-View-List12" ),
	GRID ( "grid", false, "ASGRID", "icon icon-WCR_Table-View-Grid12" ),
	CARD ( "card", true, "ASCARD", "icon icon-WCR_Table-View-Card12" ),
    /**
     * DISPLAY has no toggle label or icon, so getToggleLabel and getToggleIcon return null for it.
     */
    DISPLAY     ( "display", true, null, null ),
    FOCUS ( "focus", true, "ASFOCUS", "icon icon-WCR_Table-View-Single12" ),
    /**
     * Results shown as a dashboard: no toggle label or icon, as for DISPLAY.
     */
    DASHBOARD ( "dashboard", true, null, null ),
	/**
	 * SELECTION reuses the LIST toggle icon.
	 */
	SELECTION ( "selection", true, "ASSELECTION", "icon icon-WCR_Table-View-List12" );

	
	private String xmlId;
	private boolean alwaysNeedsThumbnails;
	private String toggleLabel;
	private String toggleIcon;	

    SearchDisplayStyleEnum( String xmlId, boolean alwaysNeedsThumbnails, String toggleLabel, String toggleIcon )
	{
		this.xmlId                = xmlId;
		this.alwaysNeedsThumbnails = alwaysNeedsThumbnails;
		this.toggleLabel = toggleLabel;
		this.toggleIcon = toggleIcon;
	}

	/*************************************************
	*
	*  getStringId
	*
	*/
	public String getStringId()
	{
		return this.xmlId;
	}
	
	/*************************************************
	*
	*  getModeAlwaysNeedsThumbnails
	*
	*/
	public boolean getModeAlwaysNeedsThumbnails()
    {
        return this.alwaysNeedsThumbnails;
    }
	
	public String getToggleLabel() {
		return toggleLabel;
	}
	
	public String getToggleIcon() {
		return toggleIcon;
	}

	/*************************************************
	*
	*  lookupByStringId
	*
	*/
	public static SearchDisplayStyleEnum lookupByStringId( String xmlId )
	{
		for ( SearchDisplayStyleEnum displayStyle : SearchDisplayStyleEnum.values() )
		{
			if ( displayStyle.getStringId().equals(xmlId) )
				return displayStyle;
		}
		
		return null;
	}	
}
