/*
 * Sets the current project's status from one parameter that holds either a status ID or a status
 * name. Execute uses the value directly when IdGenerator accepts it as ID format; otherwise it
 * looks the name up as a custom project status. The project is saved only when the status actually
 * changes. checkParameterStringValue resolves the parameter through smart names when it contains
 * one, and with the projectstatus. prefix otherwise.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.util.Map;

public class WFEngineSetProjectStatus extends WFEngineAbstractTaskExecuter {

	private static final String sNewStatus = "setps.newstatus";

	@Override
	public String[] getParameterKeys() {
		return new String[] { sNewStatus };
	}

	@Override
	public Object[] getParameterClasses() {
		// Default value offered for the status parameter.
		return new Object[] { "00001_0000000001" };
	}

	@Override
	public String[] getParameterTypes() {
		return new String[] { "ProjectStatus" };
	}

	@Override
	public String getType() {
		return "setprojectstatus";
	}

	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-Set-Project-Status.png";
	}

	@Override
	public void Execute(WF_TTaskExecution wftte) throws Exception {

		String newStatus = (String) getParameter(wftte, sNewStatus);
		// An empty status fails with the same error as an unknown name.
		if (StringUtils.checkForValue(newStatus)) {
			String newStatusId;
			if (IdGenerator.isIDFormat(newStatus)) {
				newStatusId = newStatus;
			} else {
				ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();
				// A lookup by name that returns null or an unloaded status fails the node.
				CustomProjectStatus status = projectStatusesDB.findCustomProjectStatusByName(getWebCenterContext(), newStatus, true);
				if (status == null || !status.isLoaded()) {
					throw new WFEngineNodeExecutionException("wferror.projectStatusNotFound");
				}

				newStatusId = status.getObjectID();
			}

			Project p = getCurrentProject();
			// Saving is skipped when the project already has this status, so running the node
			// again writes nothing.
			if (!p.getStatusID().equals(newStatusId)) {
				p.setStatusID(newStatusId);
				getProjectTMBean().save(p, true);
			}
		} else {
			throw new WFEngineNodeExecutionException("wferror.projectStatusNotFound");
		}
	}

	@Override
	protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
		if (name.equals(sNewStatus)) {
			if (getSmartNameResolver().containsSmartName(value)) {
				resolveAndSetParameterValueOnlyWithSmartnames(nodeParameters, name, value, logger);
			} else {
				resolveAndSetParameterValueOnly(nodeParameters, name, value, "projectstatus.", logger);
			}
		}
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_SetProjStatusNode";
	}

}
