/*
 * Sets values of task specifications on the current workflow task, taking either one named
 * specification and value or every node parameter as a specification-ID-to-value map. Execute
 * builds that map and passes it to setSpecifications. setSpecifications matches each entry against
 * the specifications defined for the task's type, then updates the task's stored attribute value
 * or creates a new one. It saves the task once, after all entries have matched.
 * checkParameterStringValue prepares the node parameters that Execute later reads.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationMgrDB;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class WFEngineSetSpecification extends WFEngineAbstractTaskExecuter {

    private static final String sTaskSpecName = "task.specname";
    private static final String sTaskSpecValue = "task.specvalue";


    /**
     * The keys returned here line up by index with the arrays from getParameterClasses and
     * getParameterTypes.
     */
    @Override
    public String[] getParameterKeys() {
        return new String[]{sTaskSpecName, sTaskSpecValue};
    }

    @Override
    public Object[] getParameterClasses() {
        return new Object[]{"", ""};
    }

    @Override
    public String[] getParameterTypes() {
        return new String[]{"TaskSpecName", "TaskSpecValue"};
    }

    @Override
    public String getType() {
        return "settaskspec";
    }

    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-Set-Workflow-Specification.png";
    }

    @Override
    public void Execute(WF_TTaskExecution wffe) throws Exception {
        // When task.specname is set, only that one pair is applied, for example {"X": "v"}.
        // Otherwise every parameter of the node is treated as a specification ID mapped to its
        // value.
        Map<String, Object> newspecs;
        String specID = (String) getParameter(wffe, sTaskSpecName);
        String specValue = (String) getParameter(wffe, sTaskSpecValue);
        if (specID != null) {
            newspecs = new HashMap<>();
            newspecs.put(specID, specValue);
        } else {
            newspecs = getParameters();
        }
        setSpecifications(wffe, newspecs);
    }

    @SuppressWarnings("unchecked")
    private void setSpecifications(WF_TTaskExecution task,
                                   Map<String, Object> newSpecifications) throws Exception {
        // Entries of the map must hold String values, because each one is cast to String when it
        // is read.
        ProjectWcTaskSpecificationMgrDB specDB = new ProjectWcTaskSpecificationMgrDB();
        Vector<AttributeValueView> taskAttributeList = specDB.loadAttributesViewByTask(getWebCenterContext(), getCurrentProjectID(), getCurrentTask().getObjectID(), getCurrentTask().getTaskTypeID(), null);

        Map<String, AttributeValueView> attributeValues = new HashMap<>();
        if (taskAttributeList.size() > 0) {
            for (AttributeValueView attVal : taskAttributeList) {
                // Existing values are keyed by attribute object ID. If two entries share an ID,
                // the later one replaces the earlier.
                attributeValues.put(attVal.getAttribute().getObjectID(), attVal);
            }
        }
        // Most important : Only existing specifications (TaskTypeSpec)
        // can be set, for which a ProjectSpec Object exist as Storage.
        WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
        Vector<WcTaskTypeSpecificationView> specificationList = new Vector<>();
        taskTypeDB.loadSpecifications(getWebCenterContext(), getCurrentTask().getTaskTypeID(), specificationList, null);

        boolean atleastonefound = false;
        if (specificationList != null) {
            // The loop stops at the first entry that matches no specification. Because the save
            // only happens after the loop, an error leaves the task unsaved and nothing is partly
            // applied.
            for (Map.Entry<String, Object> newspecEntry : newSpecifications.entrySet()) {
                String newSpecificationID = newspecEntry.getKey();
                String newSpecificationValue = (String) newspecEntry.getValue();
                boolean wasSet = false;
                // Check if this specView exists for the task
                for (WcTaskTypeSpecificationView specView : specificationList) {
                    String attrID = specView.getSpecification().getObjectID();
                    // The parameter key is compared to the specification ID without regard to
                    // case. The later lookup in attributeValues uses the specification's own ID,
                    // so it follows that ID's exact case.
                    if (!attrID.equalsIgnoreCase(newSpecificationID)) {
                        continue;
                    }
                    // Match found we can set the value
                    AttributeValueView taskAttrView = attributeValues.get(attrID);
                    // If the task has no stored value for this specification yet, a new one is
                    // created, bound to the current project and task. It is put in the map so that
                    // it is saved together with the existing values.
                    if (taskAttrView == null) {
                        taskAttrView = new AttributeValueView();
                        taskAttrView.setAttribute(specView.getSpecification());
                        ProjectWcTaskSpecification spec = new ProjectWcTaskSpecification();
                        spec.setAttributeID(specView.getSpecification().getObjectID());
                        spec.setProjectID(getCurrentProjectID());
                        spec.setTaskID(getCurrentTask().getObjectID());
                        taskAttrView.setValue(spec);
                        if (specView.getTaskTypeSpecification() != null) {
                            taskAttrView.setRequired(specView.getTaskTypeSpecification().isRequired());
                        }
                        attributeValues.put(attrID, taskAttrView);
                    }
                    // Unless the specification has this unit type, a value that
                    // T_TName.IsFullyResolved rejects is stored as an empty string instead of the
                    // given text.
                    if (!"00001_0000000021".equals(specView.getSpecification().getUnitTypeID())
                            && !T_TName.IsFullyResolved(newSpecificationValue)) {
                        newSpecificationValue = "";
                    }
                    // Document reference specifications take their values from the raw parameter
                    if (specView.getSpecification().isDocReferenceType()) {
                        // For document references, the unresolved raw parameter is used, looked up
                        // by the key as it was given, not the resolved string value.
                        String rawParameter = getRawParameter(task,
                                newSpecificationID);
                        Vector<DocumentReferenceAttributeView> docRefValues = getDocumentReferenceAttributeValueCopyFromRawParameter(rawParameter);
                        taskAttrView.getValue().updateDocReferences(docRefValues);
                    } else {
                        taskAttrView.getValue().setStringValue(newSpecificationValue);
                    }
                    atleastonefound = true;
                    wasSet = true;
                    break;
                }
                // If the task type has a specification with this ID, the error names the
                // attribute. Otherwise it carries the generic message key.
                if (!wasSet) {
                    Attribute attribute = AttributeDB.getAttribute(newSpecificationID);
                    if (attribute != null) {
                        throw new WFEngineNodeExecutionException(
                                attribute.getName() + " not found");
                    } else {
                        throw new WFEngineNodeExecutionException(
                                "wferror.specnotfound");
                    }
                }
            }
            // This is false only when the map was empty, since any entry that fails to match has
            // already thrown.
            if (atleastonefound) {
                // Update modified attribute values (inside task)
                getCurrentTask().setAttrAsSpecifications(new Vector<>(attributeValues.values()));
                // Save the task to update the specs
                getProjectWcTaskMgr().doSaveProjectWcTask(getWebCenterContext(), getCurrentTask(), getCurrentProjectID(), new Operator("00001_0000000001"));
            } else {
                throw new WFEngineNodeExecutionException("wferror.specnotfound");
            }

        }
    }

    @Override
    protected void checkParameterStringValue(Map<String, Object> nodeParameters,
                                             String name, String value, WF_TIteratorLogger logger) {
        // The specification name is resolved with the "spec." prefix, and the specification value
        // with smartnames. Any other parameter has its value resolved with smartnames and its name
        // with the "spec." prefix, which prepares it for the path in Execute that uses every
        // parameter.
        if (name.equals(sTaskSpecName)) {
            resolveAndSetParameterValueOnly(nodeParameters, name, value, "spec.", logger);
        } else if (name.equals(sTaskSpecValue)) {
            resolveAndSetParameterValueOnlyWithSmartnames(nodeParameters,
                    name, value, logger);
        } else {
            resolveAndSetParameterValueOnlyWithSmartnames(nodeParameters,
                    name, value, logger);
            resolveAndSetParameterNameOnly(nodeParameters, name, "spec.", logger);
        }

    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_SetWFSpecNode";
    }

}
