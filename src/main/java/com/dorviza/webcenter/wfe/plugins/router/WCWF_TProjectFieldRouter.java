/*
 * Routes by one field of the current project, routing exactly one value. The project manager and
 * salesperson keys are built from the user or group records. The due-date key routes an empty
 * string. Any other key is resolved as given from a bag filled with project info.
 */
package com.dorviza.webcenter.wfe.plugins.router;

import com.barco.bg.core.server.templatenames.T_ENoSuchKeyException;
import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.WFEngineTNameUtl;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.route.WCWF_TRouteProjectFieldAttribute;

import java.util.Vector;
import java.util.logging.Level;

public class WCWF_TProjectFieldRouter extends WCWF_TBaseRouter{
	@Override
	public Vector<String> Route(WFEngineTokenData inToken, AppContext ctx) throws Exception {
		setAttribute(new WCWF_TRouteProjectFieldAttribute(), ctx); //create a new instance each time
		
		// Used as the bag key as is, without a prefix.
		String parameterKey = ((WCWF_TRouteProjectFieldAttribute)mAttribute).getParameterKey();

		String val = "";
		T_TName bag = new T_TName();

		// special case for project manager / salesperson
		if ( parameterKey.equals("projmanager") || parameterKey.equals("projsalesmgr")) {
			User user=null;
			Group theGroup=null;
			if(parameterKey.equals("projmanager")) {
				if(this.iProject.isGroupPM()) {
					theGroup = WFEngineTNameUtl.getGroup(this.iProject.getManagerID(), ctx);
				} else {
					user = WFEngineTNameUtl.getUser(this.iProject.getManagerID(), ctx);	
				}
			} else {
					user = WFEngineTNameUtl.getUser(this.iProject.getSalespersonID(), ctx);
			}
			if (user != null) {
				val = user.getLastName() + ", " + user.getFirstName()  + " (" + user.getName() + ")";
			} else if(theGroup!=null) {
					val = theGroup.getName();
			} else {
				val = "";
			}
		}
		else if (parameterKey.equals("projduedate")) {

			// The due date is not resolved; the value stays empty

		} else {
			WFEngineTNameUtl.fillBagWithProjectInfo(bag, iProject.getObjectID(), true, false, ctx);
			try {
				// A missing key is logged, and the empty value is still routed.
				val = bag.ResolveKey(parameterKey);
			} catch (T_ENoSuchKeyException e) {
				sLogger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		
		routeObject(val);
		
		return mOutputs;
	}

}
