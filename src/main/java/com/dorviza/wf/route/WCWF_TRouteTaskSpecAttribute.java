/*
 * Router attribute with the fixed ID "WCWF_TTaskSpecRouter", a translated display name and a fixed
 * UI layout class name; everything else is inherited.
 */
package com.dorviza.wf.route;

import com.dorviza.webcenter.wfe.shared.Loc;

public class WCWF_TRouteTaskSpecAttribute extends WCWF_TRouteAbstractAttributeAttribute {

	public String getID() {
		return "WCWF_TTaskSpecRouter";
	}

	public String getName() {
		return Loc.translate("router.workflowspec");
	}

	@Override
	public String getLayoutClassName() {
		return "com.dorviza.wf.ui.plugin.route.WCWF_TRouteTaskSpecAttributeLayout";
	}

}
