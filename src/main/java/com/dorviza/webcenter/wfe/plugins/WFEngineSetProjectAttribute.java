/*
 * Writes attribute values onto the workflow's current project. Execute builds an attribute ID to
 * value map from the single name and value pair, or from all parameters when no name is set.
 * setAttributes then loads the project's attributes for its category, overwrites the matching
 * entries and saves the project once for the whole map. Unlike the document variant, this class
 * does not check for input files.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeMgrDB;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class WFEngineSetProjectAttribute extends WFEngineAbstractTaskExecuter {

	private static String sProjectAttName = "project.attname";
	private static String sProjectAttValue = "project.attvalue";

	@Override
	public String[] getParameterKeys() {
		return new String[] { sProjectAttName, sProjectAttValue };
	}

	@Override
	public Object[] getParameterClasses() {
		return new Object[] { "", "" };
	}

	@Override
	public String[] getParameterTypes() {
		return new String[] { "ProjectAttrName", "ProjectAttrValue" };
	}

	@Override
	public String getType() {
		return "setprojectattr";
	}

	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-Edit-Project-Attributes.png";
	}

	@Override
	public void Execute(WF_TTaskExecution task) throws Exception {
		String attid = (String) getParameter(task, sProjectAttName);
		String attvalue = (String) getParameter(task, sProjectAttValue);
		Map<String, Object> newattributes;

		// A null name switches to using every node parameter as an attribute ID to value pair.
		if (attid != null) {
			newattributes = new HashMap<String, Object>();
			newattributes.put(attid, attvalue);
		} else {
			newattributes = getParameters();
		}

		setAttributes(task, newattributes);
	}

	private void setAttributes(WF_TTaskExecution task, Map<String, Object> newattributes) throws Exception {
		ProjectAttributeMgrDB atDB = new ProjectAttributeMgrDB();
		boolean atleastoneisset = false;

		Project project = getCurrentProject();
		// Values are loaded for the project's category. A null result leaves nothing set and ends
		// in the attnotfound error.
		Vector<ProjectAttribute> attributes = atDB.loadAttributesByCategory(getWebCenterContext(), getCurrentProjectID(), project.getCategoryID());

		if (attributes != null) {
			for (Map.Entry<String, Object> newAttributesEntry : newattributes.entrySet()) {
				String newAttributeID = newAttributesEntry.getKey();
				String newAttributeValue = (String) newAttributesEntry.getValue();
				ProjectAttribute attr = null;
				// The first attribute with the requested ID is used.
				for (ProjectAttribute projectAttribute : attributes) {
					if (projectAttribute.getAttributeID().equals(newAttributeID)) {
						attr = projectAttribute;
						break;
					}
				}
				// A requested ID not in the category throws at once, so no entry of the map is
				// saved, including ones already applied to the list.
				if (attr == null) {
					Attribute attribute = AttributeDB.getAttribute(newAttributeID);
					if (attribute != null) {
						throw new WFEngineNodeExecutionException(attribute.getName() + " not found");
					} else {
						throw new WFEngineNodeExecutionException("wferror.attnotfound");
					}
				} else {
					// Values that T_TName does not report as fully resolved become empty, except
					// for attributes with unit type ID 00001_0000000021.
					if (!"00001_0000000021".equals(attr.getAttribute().getUnitTypeID()) && !T_TName.IsFullyResolved(newAttributeValue)) {
						newAttributeValue = "";
					}
					atleastoneisset = true;
					// Document-reference attributes are rebuilt from the raw parameter for this
					// key rather than from the resolved string.
					if (attr.getAttribute().isDocReferenceType()) {
						String rawParameter = getRawParameter(task, newAttributeID);
						Vector<DocumentReferenceAttributeView> docRefValues = getDocumentReferenceAttributeValueCopyFromRawParameter(rawParameter);
						attr.updateDocReferences(docRefValues);
					} else {
						attr.setStringValue(newAttributeValue);
					}
				}
			}
		}

		// The whole list, unchanged entries included, is written back to the project before it is
		// saved through the project bean.
		if (atleastoneisset) {
			getCurrentProject().setAttributeList(attributes);
			getProjectTMBean().save(getCurrentProject(), true);
		} else {
			throw new WFEngineNodeExecutionException("wferror.attnotfound");
		}
	}

	@Override
	protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
		// The rules match the document variant: the att. prefix for the name key, smart names for
		// the value key, and both for any other key.
		if (name.equals(sProjectAttName)) {
			resolveAndSetParameterValueOnly(nodeParameters, name, value, "att.", logger);
		} else if (name.equals(sProjectAttValue)) {
			resolveAndSetParameterValueOnlyWithSmartnames(nodeParameters, name, value, logger);
		} else {
			resolveAndSetParameterValueOnlyWithSmartnames(nodeParameters, name, value, logger);
			resolveAndSetParameterNameOnly(nodeParameters, name, "att.", logger);
		}
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_SetProjectAttrNode";
	}

}
