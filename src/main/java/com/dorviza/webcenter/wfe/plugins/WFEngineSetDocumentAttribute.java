/*
 * Writes attribute values onto each document version carried by the incoming token. Execute builds
 * a map from attribute ID to value, taken either from the single name and value pair or, when no
 * name is set, from the whole parameter map. It then resolves each incoming version ID to its
 * documents and calls setAttributes on each. setAttributes loads the version and the attribute
 * values of its category, overwrites the matching ones and saves the version when anything
 * changed.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class WFEngineSetDocumentAttribute extends WFEngineAbstractTaskExecuter {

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
		return "setdocattr";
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

		// With no single attribute name, every node parameter is used as an attribute ID to value
		// pair. Parameters other than the two fixed keys also get their names resolved with the
		// att. prefix in checkParameterStringValue.
		if (attid != null) {
			newattributes = new HashMap<String, Object>();
			newattributes.put(attid, attvalue);
		} else {
			newattributes = getParameters();
		}

		Vector<String> files = iData.getFiles();

		// A node with no input documents fails instead of succeeding with nothing done.
		if (files.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}

		boolean atLeastOneIsSet = false;

		// One version ID can map to several documents, and each gets the same attributes. A
		// version ID that loads no documents fails the node, even when earlier files were already
		// saved.
		for (int i = 0; i < files.size(); i++) {
			String fileID = files.get(i);
			ProjectDocMgrDB db = new ProjectDocMgrDB();
			Vector<ProjectDoc> docs = new Vector<ProjectDoc>();
			if (!db.loadByDocVersionId(getWebCenterContext(), fileID, docs))
				throw new WFEngineNodeExecutionException("wferror.docVersionNotFound");
			for (int j = 0; j < docs.size(); j++) {
				boolean oneset = setAttributes(task, newattributes, docs.get(j));
				// Stays true once any document has had an attribute set.
				if (!atLeastOneIsSet) {
					atLeastOneIsSet = oneset;
				}
			}
		}

		// This is reached with false only when the map was empty or every document's attribute
		// list was null, because a missing attribute already throws inside setAttributes.
		if (!atLeastOneIsSet) {
			throw new WFEngineNodeExecutionException("wferror.attnotfound");
		}
	}

	private boolean setAttributes(WF_TTaskExecution task, Map<String, Object> newAttributes, ProjectDoc doc) throws Exception {
		boolean atLeastOneIsSet = false;
		DocVerAttrMgrDB atDB = new DocVerAttrMgrDB();
		DocVersion docVersion = new DocVersion();
		DocVersionDB docVersionDB = new DocVersionDB();

		// The version supplies its attribute category and is the object saved below, and the save
		// runs only if this load succeeded.
		docVersionDB.load(getWebCenterContext(), doc.getVersionID(), docVersion);

		Vector<DocVerAttrValue> list = atDB.loadAttributesByCategory(getWebCenterContext(), doc.getDocumentID(), doc.getVersionID(), docVersion.getAttributeCategoryID());

		if (list != null) {
			for (Map.Entry<String, Object> newAttributesEntry : newAttributes.entrySet()) {
				String newAttributeID = newAttributesEntry.getKey();
				String newAttributeValue = (String) newAttributesEntry.getValue();
				DocVerAttrValue attr = null;
				// Linear search of the loaded values by attribute ID, using the first match.
				for (DocVerAttrValue attValue : list) {
					if (attValue.getAttributeID().equals(newAttributeID)) {
						attr = attValue;
						break;
					}
				}
				// An ID that is absent from the document's category fails the node. The message
				// names the attribute when AttributeDB knows it.
				if (attr == null) {
					Attribute attribute = AttributeDB.getAttribute(newAttributeID);
					if (attribute != null) {
						throw new WFEngineNodeExecutionException(attribute.getName() + " not found");
					} else {
						throw new WFEngineNodeExecutionException("wferror.attnotfound");
					}
				} else {
					// For attributes whose unit type ID is not 00001_0000000021, a value that
					// T_TName does not report as fully resolved is stored as empty.
					if (!"00001_0000000021".equals(attr.getAttribute().getUnitTypeID()) && !T_TName.IsFullyResolved(newAttributeValue)) {
						newAttributeValue = "";
					}
					atLeastOneIsSet = true;
					// Document-reference attributes ignore the resolved string and are rebuilt
					// from the raw parameter text for the same key.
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

		// The whole loaded list, unchanged entries included, is attached to the version, which is
		// saved with the fixed SYSTEM operator.
		if (atLeastOneIsSet && docVersion.isLoaded()) {
			docVersion.setAttributeList(list);
			getDocumentMgrTMBean().saveLocal(getWebCenterContext(), docVersion, false, new Operator("SYSTEM_000000001"));
		}

		return atLeastOneIsSet;
	}

	@Override
	protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
		// The name key is resolved with the att. prefix and the value key with smart names. Any
		// other key gets its value resolved with smart names and its name with the att. prefix.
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
		return "common/wc/reference/re_wc_SetDocAttrNode";
	}

}
