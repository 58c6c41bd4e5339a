/*
 * Project-status router whose rules are enum rules over a list of status IDs supplied through
 * setStatusses. That call stores the IDs and an ID-to-localized-name table, clears every rule and
 * output, and then reruns initAfterConstruction. Output names passed to addOutput or renameOutput
 * have a contained status ID replaced by its localized text before the base class stores them.
 */
package com.dorviza.wf.route;

import com.dorviza.webcenter.wfe.shared.Loc;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class WCWF_TRouteProjectStatusAttribute extends WCWF_TWCBaseRoute {
	private ArrayList<String> iIDs = new ArrayList<String>();

	@Override
	public String getLayoutClassName() {
		return "com.dorviza.wf.ui.plugin.route.WCWF_TRouteProjectStatusAttributeLayout";
	}

	private Hashtable<String, String> iIDsWithLocs = new Hashtable<String, String>();

	/**
	 * Picks the first non-empty key, in the table's enumeration order, that occurs in inName, then
	 * replaces every occurrence of that key. For example, with "s1" mapped to "Approved", "Job s1"
	 * becomes "Job Approved". The enumeration order is not defined, so when several keys match,
	 * which one wins is unspecified.
	 */
	public String getLocName(String inName) {
		if (iIDsWithLocs != null) {
			String keyStr = null;
			Enumeration<String> keys = iIDsWithLocs.keys();
			int i = 0;
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				if (key.equals("") || !inName.contains(key)) {
					i++;
					continue;
				} else {
					keyStr = key;
					break;
				}
			}
			if (keyStr != null)
				inName = inName.replace(keyStr, iIDsWithLocs.get(keyStr));
			return inName;
		} else {
			return inName;
		}

	}

	@Override
	public String addOutput(String inName) {
		inName = getLocName(inName);

		return super.addOutput(inName);
	}

	@Override
	public String renameOutput(String inID, String inName) {
		inName = getLocName(inName);

		return super.renameOutput(inID, inName);
	}

	public String getID() {
		return "WCWF_TProjectStatusRouter";
	}

	public String getName() {
		return Loc.translate("router.projectstatus");
	}

	public void setStatusses(String[] idarray, Hashtable<String, String> ids) {
		iIDsWithLocs = ids;

		iIDs = new ArrayList<String>();
		for (int i = 0; i < idarray.length; i++) {
			iIDs.add(idarray[i]);
		}
		mRules.clear();
		mOutputs.clear();
		initAfterConstruction();
	}

	protected void initAfterConstruction() {
		super.initAfterConstruction();
		for (int i = 0; i < mRules.size(); i++) {
			if (mRules.get(i) == null) {
				mRules.remove(i);
			}
		}
	}

	public WFR_TRouteRule getNewRule() {
		// A null table is replaced by one holding only an empty key, which getLocName skips, and
		// no rule is created.
		if (iIDsWithLocs == null) {
			iIDsWithLocs = new Hashtable<String, String>();
			iIDsWithLocs.put("", "");
			return null;
		} else {
			WFR_TRouteEnumRule rule = new WCWF_TRouteEnumRule(iIDs, this, "");
			return rule;
		}

	}
}
