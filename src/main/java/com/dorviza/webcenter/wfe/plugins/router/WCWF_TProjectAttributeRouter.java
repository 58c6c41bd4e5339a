/*
 * Routes by one attribute of the current project. It fills a name bag with that project's info,
 * resolves att.<key>, splits multiple values and routes each piece. iProject must be set before
 * Route. Filter parameters resolve with the "att." prefix.
 */
package com.dorviza.webcenter.wfe.plugins.router;

import com.barco.bg.core.server.templatenames.T_ENoSuchKeyException;
import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFEngineTNameUtl;
import com.dorviza.webcenter.wfe.plugins.WFEngineRouter;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.dorviza.wf.route.WCWF_TRouteProjectAttributeAttribute;
import com.dorviza.wf.route.WCWF_TRouteUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

public class WCWF_TProjectAttributeRouter extends WCWF_TBaseRouter{
	
	@Override
	public Vector<String> Route(WFEngineTokenData inToken, AppContext ctx) throws Exception {
		setAttribute(new WCWF_TRouteProjectAttributeAttribute(), ctx); //create a new instance each time
		
		String val = "";
		try {
			String parameterKey = ((WCWF_TRouteProjectAttributeAttribute)mAttribute).getParameterKey();
			T_TName bag = new T_TName();
			WFEngineTNameUtl.fillBagWithProjectInfo(bag, iProject.getObjectID(), false, true, ctx);
			// A missing key is caught below and logged, which leaves val as its initial empty
			// string.
			val = bag.ResolveKey("att." + parameterKey);
		} catch (T_ENoSuchKeyException e) {
			sLogger.log(Level.SEVERE, e.getMessage(), e);
		}

		// The check comes before splitting, so an unresolved value throws before any piece is
		// routed.
		if (!T_TName.IsFullyResolved(val))
			throw new WFEngineNodeExecutionException("router.projattrnotset");
		

		//the function getMultiValuesFromAttribute here takes care of multi value attributes. 
		//incase the attribute is not a multivalue, it automatically return the attribute value back
		String[] pieces = WCWF_TRouteUtils.getMultiValuesFromAttribute(val); 

		for (int i=0 ; i < pieces.length ; i++) {
			String piece = pieces[i];						
			routeObject(piece);			
		}
							
		return mOutputs;
	}

	@Override
	protected String resolveParameterValue(String paramValue, WF_TIteratorLogger logger, WFEngineRouter router) {
		
		Map<String, Object> params = new HashMap<String, Object>();
		router.resolveAndSetParameterValueOnly(params, "value", paramValue, "att.", logger);
		String out = (String) params.get("value");
		if (out != null) {
			return out;
		} else {
			return paramValue;
		}
		
	} //resolveParameterValue
}
