/*
 * Routes a token once by how many files it carries, and reports that it treats the whole route as
 * one token.
 */
package com.dorviza.webcenter.wfe.plugins.router;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.route.WCWF_TRouteNumberOfDocuments;

import java.util.Vector;

public class WCWF_TNumberOfDocumentsRouter extends WCWF_TBaseRouter{

	@Override
	public Vector<String> Route(WFEngineTokenData inToken, AppContext ctx) throws Exception {
		setAttribute(new WCWF_TRouteNumberOfDocuments(), ctx); //create a new instance each time
		
		int size = inToken.getFiles().size();
		// The count is boxed to an Integer, so routeObject's string resolution check does not
		// apply. A token with no files routes the value 0 rather than throwing.
		routeObject(size);
		
		return mOutputs;
	}

	@Override
	public boolean isHandlingRouteAsOneToken() {
		return true;
	}
}
