/*
 * Router on the number of documents; getNewRule always creates a numeric rule, whatever the
 * attribute's type or restricted set.
 */
package com.dorviza.wf.route;

import com.dorviza.webcenter.wfe.shared.Loc;

public class WCWF_TRouteNumberOfDocuments extends WCWF_TWCBaseRoute
{
	@Override
	public String getLayoutClassName()
	{
		return "com.dorviza.wf.ui.plugin.route.WCWF_TRouteNumberOfDocumentsLayout";
	}
	
	public String getID()
	{
		return "WCWF_TNumberOfDocumentsRouter";
	}
	
	public String getName()
	{
		return Loc.translate("router.numberOfDocuments");
	}
	
	public WFR_TRouteRule getNewRule()
	{
		return new WCWF_TRouteNumericRule(this);
	}
}
