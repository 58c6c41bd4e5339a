package com.dorviza.webcenter.wfe.plugins.router;

import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.plugins.WFEngineRouter;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.dorviza.wf.route.WCWF_TRouteProjectStatusAttribute;
import com.dorviza.wf.route.WFR_TRouteEnumRule;
import com.dorviza.wf.route.WFR_TRouteRule;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Routes on the name of the project's current status. Enum rules that hold a status ID are
 * rewritten to that status name, so both sides compare names.
 */
public class WCWF_TProjectStatusRouter extends WCWF_TBaseRouter{

	@Override
	public Vector<String> Route(WFEngineTokenData inToken, AppContext ctx) throws Exception {
		setAttribute(new WCWF_TRouteProjectStatusAttribute(), ctx);
		
		String statusId = iProject.getStatusID();
		String statusName = getProjectStatusName(ctx, statusId);
		routeObject(statusName);
		return mOutputs;
	}

	@Override
	protected String resolveRuleValue(String ruleValue, WF_TIteratorLogger logger, WFEngineRouter router) {
		
		Map<String, Object> params = new HashMap<String, Object>();
		// Values holding another router's smartname resolve without a prefix. Plain values resolve
		// against "projectstatus."-prefixed keys.
		if (router.getSmartNameResolver().containsSmartName(ruleValue)) {
			// If rule value contains a smartname for another router, then resolve the value without prefix
			router.resolveAndSetParameterValueOnlyWithSmartnames(params, "value", ruleValue, logger);
		} else {
		    router.resolveAndSetParameterValueOnly(params, "value", ruleValue, "projectstatus.", logger);
		}
		String out = (String) params.get("value");
		if (out != null) {
			return out;
		} else {
			return ruleValue;
		}
		
	} //resolveRuleValue
	
	/**
	 * Runs after the generic pass, so the ID check sees values that pass already resolved.
	 */
	@Override
	protected void resolveRouterSmartnamesInRules(AppContext ctx) {
		super.resolveRouterSmartnamesInRules(ctx);

		for (int i = 0; i < mAttribute.getRulesCount(); i++) {
			WFR_TRouteRule rule = mAttribute.getRule(i);

			// In case the enum rule contains a project status by ID, then replace the ID by the project status name
			if (rule instanceof WFR_TRouteEnumRule) {
				WFR_TRouteEnumRule enumRule = (WFR_TRouteEnumRule) rule;
				String enumValue = enumRule.getValue();
				if (IdGenerator.isIDFormat(enumValue)) {
					// The enum rule contains a project status ID, get the status name
					String statusName = getProjectStatusName(ctx, enumValue);
					enumRule.setValue(statusName);
				}
			}
		}
	}

	/**
	 * Maps a status ID to its custom status name. If the statuses fail to load, the ID itself is
	 * returned, so routing goes on instead of throwing.
	 */
	private String getProjectStatusName(AppContext ctx, String statusId) {
		ProjectStatusesDB db = new ProjectStatusesDB();
		Map<String, CustomProjectStatus> projectStatuses;
		try {
			projectStatuses = db.getCustomProjectStatuses(ctx);
			CustomProjectStatus status = projectStatuses.get(statusId);
			if (status == null) {
				// No project status found with given id, return the 'statusId' value as is
				// This 'statusId' value will not match any status, which should result in 'unmatched' output
				return statusId; 
			} else {
				// Found a status by id, return the status name
				return status.getStatusName();
			}
		}
		catch (SQLException e) {
			sLogger.log(Level.SEVERE, "Failed to load custom project statuses", e);
		} catch (Exception e) {
			sLogger.log(Level.SEVERE, "Failed to load custom project statuses", e);
		}

		return statusId;
	}

}
