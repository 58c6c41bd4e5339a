package com.dorviza.wf.route;

import com.dorviza.webcenter.wfe.shared.Loc;

/**
 * Router attribute on a document attribute of each input document.
 */
public class WCWF_TRouteDocumentAttribute extends WCWF_TRouteAbstractAttributeAttribute
{
	public String getID()
	{
		return "WCWF_TDocumentAttributeRouter";
	}

	public String getName()
	{
		return Loc.translate("router.documentattribute");
	}

	@Override
	public String getLayoutClassName() {
		return "com.dorviza.wf.ui.plugin.route.WCWF_TRouteDocumentAttributeLayout";
	}
}
