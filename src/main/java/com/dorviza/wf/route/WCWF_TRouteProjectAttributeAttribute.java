/*
 * Router attribute with the fixed ID "WCWF_TProjectAttributeRouter", a translated display name and
 * a fixed UI layout class name; all other behaviour is inherited.
 */
package com.dorviza.wf.route;

import com.dorviza.webcenter.wfe.shared.Loc;

public class WCWF_TRouteProjectAttributeAttribute extends WCWF_TRouteAbstractAttributeAttribute
{
	public String getID()
	{
		return "WCWF_TProjectAttributeRouter";
	}

	public String getName()
	{
		return Loc.translate("router.projectattribute");
	}
	
	@Override
	public String getLayoutClassName() {
		return "com.dorviza.wf.ui.plugin.route.WCWF_TRouteProjectAttributeAttributeLayout";
	}
}
