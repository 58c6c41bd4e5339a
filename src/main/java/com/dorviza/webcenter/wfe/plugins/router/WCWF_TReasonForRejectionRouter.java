/*
 * For each document version in the token, loads its approval records for cycle state 2 and keeps
 * the one with the highest stage counter. It calls error() when no record exists or the record's
 * state does not match the expected value. Otherwise it gathers the rejection reasons submitted at
 * that stage and routes them in one of three ways: an empty string, each reason separately, or the
 * first configured rule that any reason satisfies. Outputs from all files build up in mOutputs,
 * which is returned.
 */
package com.dorviza.webcenter.wfe.plugins.router;

import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.SubmittedApprovalDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.route.WCWF_TRouteReasonForRejection;
import com.dorviza.wf.route.WCWF_TRouteUtils;
import com.dorviza.wf.route.WFR_TRouteRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WCWF_TReasonForRejectionRouter extends WCWF_TBaseRouter {

	@Override
	public Vector<String> Route(WFEngineTokenData iToken, AppContext appCntxt) throws Exception {
		WCWF_TRouteReasonForRejection attr = new WCWF_TRouteReasonForRejection();
		this.setAttribute(attr, appCntxt);
		Vector<String> vDocVersionIds = iToken.getFiles();
		SubmittedApprovalDB oSubmittedApprovalDB = new SubmittedApprovalDB();
		for(int i = 0; i < vDocVersionIds.size(); i++) {
			String fileid = vDocVersionIds.elementAt(i);
			List<DocVersionApprovalInfo> laInfo = new ArrayList<DocVersionApprovalInfo>();
			DocVersionApprovalInfoDB dviDB = new DocVersionApprovalInfoDB();
			dviDB.loadByDocVersionAndCycleState(appCntxt, fileid, 2, laInfo);
			// highest stage counter first
			Collections.sort(laInfo, new Comparator<DocVersionApprovalInfo>() {
				@Override
				public int compare(DocVersionApprovalInfo on1, DocVersionApprovalInfo on2) {
					return (on2.getStageCounter() - on1.getStageCounter());
				}
			});
			if(laInfo.size() > 0) {
				DocVersionApprovalInfo on = laInfo.get(0);
				// the latest stage must carry the rejected approval state
				if (!"00001_0000000001".equals(on.getApprovalState())) {
					error();
				}
				else {
					// Only reasons submitted at the stage of that latest record are loaded.
					Vector<PageListUserApproval> vReasons = oSubmittedApprovalDB.loadAllSubmittedApprovalStatusesWithReasonsForRejection(appCntxt, fileid, null, null, null, on.getStageCounter());
					List<String> arrValues = new ArrayList<String>();
					for(int j = 0 ; j < vReasons.size(); j++) {
						// Each submitted reason field can hold several values, so it is split and
						// all the pieces go into one flat list.
						Collections.addAll(arrValues, WCWF_TRouteUtils.getMultiValuesFromAttribute(vReasons.get(j).getReasonsForRejection()));
					}
					if (arrValues.size() == 0) {
						// When no reasons were found, an empty string is routed instead of
						// skipping the file.
						this.routeObject("");
					}
					else if (attr.shouldRouteReasonsSeperately()) {
						Iterator<String> iValues = arrValues.iterator();
						while(iValues.hasNext()) {					
							this.routeObject(iValues.next());
						}
					}
					else {
						boolean bComplied = false;
						int RULE_COUNT = mAttribute.getRulesCount();
						// Rules form the outer loop, so rule order wins. With reasons [A, B],
						// where rule 0 accepts B and rule 1 accepts A, the output is rule 0's.
						// Each file gets at most one output, and none if no rule accepts a reason.
						for (int j = 0; j < RULE_COUNT && !bComplied; j++) {
							Iterator<String> iValues = arrValues.iterator();
							WFR_TRouteRule rule = mAttribute.getRule(j);
							while (iValues.hasNext() && !bComplied) {
								String sValue = iValues.next();
								if (rule.valueComplies(sValue)) {
									mOutputs.add(rule.getOutputID());
									bComplied = true;
								}
							}
						}
					}
				}
			}
			else {
				error();
			}
		}
		return this.mOutputs;
	}
}
