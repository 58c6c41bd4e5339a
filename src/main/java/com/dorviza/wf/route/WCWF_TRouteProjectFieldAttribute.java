/*
 * String-rule router with the fixed ID "WCWF_TProjectFieldRouter", a translated display name and a
 * fixed UI layout class name; everything else comes from its base class.
 */
package com.dorviza.wf.route;

import com.dorviza.webcenter.wfe.shared.Loc;

public class WCWF_TRouteProjectFieldAttribute extends WCWF_TWCBaseRoute
{
	public String getID()
	{
		return "WCWF_TProjectFieldRouter";
	}

	public String getName()
	{
		return Loc.translate("router.projectfields");
	}
	
	@Override
	public String getLayoutClassName() {
		return "com.dorviza.wf.ui.plugin.route.WCWF_TRouteProjectFieldAttributeLayout";
	}
}
