/*
 * Adds each attached document version to the current project's bill of materials, or updates its
 * existing entries, setting the version's revision and a count. The count comes from the
 * addtobom.count parameter, resolved per file and parsed as a number. The remaining overrides give
 * the node type, icon, help topic, the single parameter with default "1", and enable the node only
 * when BOM is enabled.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.bom.ProjectDocBOMMgrDB;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class WFEngineAddToBOM extends WFEngineAbstractTaskExecuter {
	private static String sCount = "addtobom.count";

	/**
	 * New entries get orders after the existing BOM: with 3 entries and two new documents, they
	 * get 4 and 5. Versions that fail to load are skipped without using an order number. Every
	 * existing entry of a document is updated, and a failure on a later file leaves earlier saves
	 * in place.
	 */
	@Override
	public void Execute(WF_TTaskExecution task) throws Exception {

		// get the inputs
		String countS = getRawParameter(task, sCount);

		// get the project bom
		ProjectDocBOMMgrDB bomdbmgr = new ProjectDocBOMMgrDB();
		Vector<ProjectDocBOM> projectBOM = new Vector<ProjectDocBOM>();
		bomdbmgr.loadByProjectId(getWebCenterContext(), getCurrentProjectID(), projectBOM);
		// new entries are appended after the existing ones
		int order = projectBOM.size();

		// get the list of docversion ids.
		DocVersionMgrDB docverdb = new DocVersionMgrDB();
		Vector<String> docversionids = iData.getFiles();
		for (int i = 0; i < docversionids.size(); i++) {
			String docversion = docversionids.get(i);
			DocVersion dvObject = new DocVersion();
			if (!docverdb.load(getWebCenterContext(), docversion, dvObject)) {
				continue;
			}
			// load the BOM entries of this document in the current project
			List<ProjectDocBOM> projectDocBOMList = new ArrayList<ProjectDocBOM>();
			bomdbmgr.loadByDocumentAndProject(getWebCenterContext(), getCurrentProjectID(), dvObject.getDocumentID(),
					projectDocBOMList);
			if (projectDocBOMList.isEmpty()) {
				// document not yet in the BOM: add a new entry
				ProjectDocBOM projectDocBOM = new ProjectDocBOM();
				projectDocBOM.setProjectID(getCurrentProjectID());
				projectDocBOM.setDocumentID(dvObject.getDocumentID());
				order++;
				projectDocBOM.setDocOrder(order);
				projectDocBOMList.add(projectDocBOM);
			}
			double count = 1;
			// The file name list is read by the same index as the version ID list.
			String countF = resolveFileSmartName(countS, iData.getFileNames().get(i), docversion);
			if (!T_TName.IsFullyResolved(countF)) {
				// The fallback resolves the original parameter text, not the partly resolved
				// result.
				countF = resolveString(countS);
			}
			if (!T_TName.IsFullyResolved(countF)) {
				throw new WFEngineNodeExecutionException("wferror.attnotfound");
			}
			try {
				// A count that resolves fully but is not numeric, such as "two", fails the node.
				count = Double.parseDouble(countF);
			} catch (NumberFormatException ex) {
				throw new WFEngineNodeExecutionException("wferror.badnumber");
			}
			for (ProjectDocBOM bom : projectDocBOMList) {
				bom.setRevision(dvObject.getRevision());
				bom.setCount(count);
				getProjectBOMBean().saveProjectDocBOMLocal(new Operator("SYSTEM_000000001"), bom);
			}

		}
	}

	@Override
	public boolean isEnabled() {
		return isBomEnabled();
	}

	@Override
	public String getType() {
		return "addtobom";
	}

	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-Add-to-BOM.png";
	}

	@Override
	public String[] getParameterKeys() {
		String[] retval = { sCount, };
		return retval;
	}

	@Override
	public Object[] getParameterClasses() {
		Object[] retval = { "1", };
		return retval;
	}

	@Override
	public String[] getParameterTypes() {
		String[] retval = { "String", };
		return retval;
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_AddtoBOMNode";
	}

}
