/*
 * Assigns one attribute category to every input document version. Execute accepts the category
 * parameter either as an id, checked by loading it, or as a name, resolved to its id; a missing or
 * deleted category aborts before any file is changed. checkParameterStringValue resolves plain
 * category values with the "attcat." prefix when the node is checked, and leaves smart-name values
 * to the base check.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.util.Map;
import java.util.Vector;

public class WFEngineAssignDocumentAttributeCategory extends WFEngineAbstractTaskExecuter {

	private static String sAttCat = "select.attcat";

	public String[] getParameterKeys() {
		return new String[] { sAttCat };
	}

	public Object[] getParameterClasses() {
		return new Object[] { "" };
	}

	public String[] getParameterTypes() {
		return new String[] { "AttributeCategory" };
	}

	public String getType() {
		return "assigndocattrcat";
	}

	public String getIcon() {
		return "/workflow/images/AutomaticTask-Edit-Project-Attributes.png";
	}

	public void Execute(WF_TTaskExecution task) throws Exception {
		String attCatID = (String) getParameter(task, sAttCat);
		if (attCatID == null) {
			throw new WFEngineNodeExecutionException("wferror.attcatnotfound");
		}

		CategoryDB categoryDB = new CategoryDB();

		// A value not in id format is taken as a category name; an empty value skips the lookup
		// and is passed on unchanged.
		if (!IdGenerator.isIDFormat(attCatID)) {
			if (!attCatID.equalsIgnoreCase("")) {

				Category acat = new Category();
				categoryDB.findByName(getWebCenterContext(),attCatID, acat);
				if (!acat.isLoaded() || acat.isDeleted()) {
					throw new WFEngineNodeExecutionException("wferror.attcatnotfound");
				}
				attCatID = acat.getObjectID();
			}
		} else {
			Category acat = new Category();
			categoryDB.load(getWebCenterContext(),attCatID, acat);
			if (!acat.isLoaded() || acat.isDeleted()) {
				throw new WFEngineNodeExecutionException("wferror.attcatnotfound");
			}
		}

		Vector<String> files = iData.getFiles();
		if (files.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}

		DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();

		for (int i = 0; i < files.size(); i++) {
			String fileID = files.get(i);
			// Every input version gets the same resolved category id.
			documentMgrTMBean.changeDocCategoryLocal(new Operator("SYSTEM_000000001"), fileID, attCatID, false, false);
		}
	}

	/**
	 * Values containing a smart name can only be resolved at run time, so they go to the base
	 * check; other values are resolved and stored now.
	 */
	protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {

		if (name.equals(sAttCat)) {
			if (getSmartNameResolver().containsSmartName(value)) {
				super.checkParameterStringValue(nodeParameters, name, value, logger);
			} else {
				resolveAndSetParameterValueOnly(nodeParameters, name, value, "attcat.", logger);
			}
		} else {
			super.checkParameterStringValue(nodeParameters, name, value, logger);
		}
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_AssignCategory";
	}
}
