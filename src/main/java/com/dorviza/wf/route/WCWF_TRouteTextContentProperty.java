/*
 * String-rule router with the fixed ID "WCWF_TTextContentPropertyRouter" and a translated name;
 * its layout class name is empty.
 */
package com.dorviza.wf.route;

import com.dorviza.webcenter.wfe.shared.Loc;

public class WCWF_TRouteTextContentProperty extends WCWF_TWCBaseRoute
{
	@Override
	public String getLayoutClassName() {
		return "";
	}
	
	public String getID() {
		return "WCWF_TTextContentPropertyRouter";
	}

	public String getName() {
		return Loc.translate("router.textcontentproperty");
	}
}
