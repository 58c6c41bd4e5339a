/*
 * Routes on a task specification value. It reads a parameter key from the task-spec attribute,
 * resolves "spec.<key>" against a name bag filled with the current task's info, splits the result
 * into multiple values and routes each one. The resolveParameterValue override resolves keys
 * through the router with the same "spec." prefix and falls back to the raw key.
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
import com.dorviza.wf.route.WCWF_TRouteTaskSpecAttribute;
import com.dorviza.wf.route.WCWF_TRouteUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

public class WCWF_TTaskSpecRouter extends WCWF_TBaseRouter {
	@Override
	public Vector<String> Route(WFEngineTokenData iToken, AppContext appCntxt) throws Exception {
		setAttribute(new WCWF_TRouteTaskSpecAttribute(), appCntxt);
		String val = "";
		try {
			String jp = ((WCWF_TRouteTaskSpecAttribute)this.mAttribute).getParameterKey();
			T_TName bag = new T_TName();
			WFEngineTNameUtl.fillBagWithTaskInfo(bag, iTask, appCntxt);
			val = bag.ResolveKey("spec." + jp);
		} catch (T_ENoSuchKeyException ex) {
			this.sLogger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		if (!T_TName.IsFullyResolved(val)) {
			throw new WFEngineNodeExecutionException( "router.taskspecnotset");
		}
		// Each piece gets one routeObject call, in the order the split returns them.
		String[] pieces = WCWF_TRouteUtils.getMultiValuesFromAttribute(val);
		for (int i = 0; i < pieces.length; i++) {			
			String valLocal = pieces[i];
			this.routeObject(valLocal);		
		}
		return this.mOutputs;
	}
	
	@Override
	protected String resolveParameterValue(String iKey, WF_TIteratorLogger logger, WFEngineRouter iRouter) {

		Map<String, Object> map = new HashMap<String, Object>();
		// The resolved value is stored in the map under "value"; when nothing is stored, the
		// original key is returned unchanged.
		iRouter.resolveAndSetParameterValueOnly(map, "value", iKey, "spec.", logger);
		String resolvedKey = (String) map.get("value");
		if (resolvedKey != null) {
			return resolvedKey;
		}
		return iKey;
	}
}
