/*
 * Selects documents for a workflow node and sends them on as token data on the wfoutput.ok output.
 * Execute reads a project name and a radio choice, then fills a WFEngineTokenData from one source:
 * the project's BOM entries, documents in matching folders whose names match a pattern, or
 * document-reference attribute values from project attributes or from the current task's
 * specification. The key, type and class methods describe the form that supplies these parameters,
 * and getParameterClasses builds the sub-parameters shown under each radio option. When nothing is
 * selected the node can fail; otherwise the incoming token is consumed.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.bom.ProjectDocBOMMgrDB;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttributeMgrDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationMgrDB;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.root.view.ProjectDocFolderView;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;

public class WFEngineSelectFile extends WFEngineAbstractTaskExecuter {

	/**
	 * Each key is used as the lookup key for getParameter, and the select.* option keys are also
	 * the radio values that Execute compares against the choice, ignoring case.
	 */
	private static String sProjectName = "select.projectname";
	private static String sFolderName = "select.foldername";
	private static String sRegEx = "select.regex";
	private static String sFailIfNoFilesFound = "select.failifnofilesfound";
	private static String sSelect = "select.choice";
	private static String sSelectBOM = "select.thebom";
	private static String sSelectDocument = "select.adocument";
	private static String sSelectProjectAttribute = "select.projectAttribute";
	private static String sProjectAttributeDocRef = "select.projectAttribute.docref";
	private static String sSelectTaskSpecification = "select.taskSpecification";
	private static String sTaskSpecificationDocRef = "select.taskSpecification.DocRef";

	@Override
	public String getType() {
		return "selectfiletask";
	}

	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-Select-Document.png";
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_SelectDocNode";
	}

	@Override
	public boolean isTransparent() {
		return false;
	}

	@Override
	public Object[] getParameterClasses() {
		// Maps each radio option to the sub-parameters shown under it. Each wrapper pairs a key
		// with a type name and a default, so the document option defaults to pattern * in folder
		// [root].
		Hashtable<String, WFEngineParameterWrapper[]> select = new Hashtable<String, WFEngineParameterWrapper[]>();

		WFEngineParameterWrapper name = new WFEngineParameterWrapper(sRegEx, "String", "*");
		WFEngineParameterWrapper folder = new WFEngineParameterWrapper(sFolderName, "String", "[root]");

		select.put(sSelectDocument, new WFEngineParameterWrapper[] { name, folder });
		select.put(sSelectProjectAttribute, new WFEngineParameterWrapper[] { new WFEngineParameterWrapper(sProjectAttributeDocRef, "DocRefAttribute", "") });
		select.put(sSelectTaskSpecification, new WFEngineParameterWrapper[] { new WFEngineParameterWrapper(sTaskSpecificationDocRef, "String", "") });

		// The BOM option takes no sub-parameters and is offered only when BOM support is enabled.
		if (isBomEnabled()) {
			select.put(sSelectBOM, new WFEngineParameterWrapper[] {});
		}

		// The entries follow the order of getParameterKeys and getParameterTypes: the project name
		// default for the String, the options table for the radio, and TRUE for the fail-if-none
		// Boolean.
		return new Object[] { "<projname/>", select, Boolean.TRUE };
	}

	@Override
	public Map<String, String> getParameterCustomUrls() {
		Map<String, String> customURLs = new HashMap<String, String>();
		// Only the task specification reference gets a custom editor panel URL.
		customURLs.put(sTaskSpecificationDocRef, "WFEditorWCR/workflow/panel/TaskDocumentReferencesPanel");
		return customURLs;
	}

	@Override
	public String[] getParameterKeys() {
		return new String[] { sProjectName, sSelect, sFailIfNoFilesFound };
	}

	@Override
	public String[] getParameterTypes() {
		return new String[] { "String", "radio", "Boolean" };
	}

	@Override
	public void Execute(WF_TTaskExecution task) throws Exception {
		String projectName = (String) getParameter(task, sProjectName);
		WFEngineTokenData data = new WFEngineTokenData();
		// The output token carries the task ID taken from iData.
		data.setTaskID(iData.getTaskID());
		ProjectDB pdb = new ProjectDB();
		Project p = new Project();
		String select = (String) getParameter(task, sSelect);

		// A missing project is tolerated only for the task specification choice, whose branch
		// reads the current project and task instead of p. For any other value, including an empty
		// choice that later defaults to document selection, the node fails here.
		if (!pdb.findByName(getWebCenterContext(), projectName, p) && !sSelectTaskSpecification.equalsIgnoreCase(select)) {
			throw new WFEngineNodeExecutionException("wferror.projectnotfound");
		}

		// An empty choice falls back to selecting documents by folder and name pattern.
		if (!StringUtils.checkForValue(select)) {
			select = sSelectDocument;
		}

		if (select.equalsIgnoreCase(sSelectBOM)) {
			ProjectDocBOMMgrDB bomDB = new ProjectDocBOMMgrDB();
			Vector<ProjectDocBOM> boms = new Vector<ProjectDocBOM>();

			// Each BOM entry is resolved to the document version at its recorded revision. Nothing
			// is added when no BOM loads or when it has no entries.
			if (bomDB.loadByProjectId(getWebCenterContext(), p.getObjectID(), boms) && boms.size() > 0) {
				for (ProjectDocBOM projectDocBom : boms) {
					DocVersionView doc = getDocumentMgrTMBean().loadDocVersionViewByRevisionLocal(projectDocBom.getProjectID(), projectDocBom.getDocumentID(),
							projectDocBom.getRevision());
					data.addFile(doc.getDocVersion().getObjectID(), doc.getDoc().getName());
				}
			}
		} else if (select.equalsIgnoreCase(sSelectDocument)) {
			// The folder parameter may list several folders separated by semicolons, so "a;b"
			// gives [a, b]. A folder is kept when isFolderMatchingPattern accepts it against this
			// list.
			ArrayList<String> fNames = new ArrayList<String>(Arrays.asList(((String) getParameter(task, sFolderName)).split(";")));
			Vector<ProjectDocFolderView> objectList = new Vector<ProjectDocFolderView>();

			// Documents are loaded grouped by folder. In each kept folder, every entry of its
			// checkout list whose document name passes isDocumentNameMatching with the pattern
			// parameter is added.
			if (pdb.loadDocuments(getWebCenterContext(), p.getObjectID(), objectList, null)) {
				String regEx = (String) getParameter(task, sRegEx);
				for (int i = 0; i < objectList.size(); i++) {
					ProjectDocFolderView folderView = objectList.get(i);
					boolean include = isFolderMatchingPattern(folderView.getFolder(), fNames);
					if (include) {
						Vector v = folderView.getDocVersionCheckoutList();
						for (int j = 0; j < v.size(); j++) {
							DocVersionCheckoutView doc = (DocVersionCheckoutView) v.get(j);
							if (isDocumentNameMatching(doc.getDoc().getName(), regEx)) {
								data.addFile(doc.getDocVersion().getObjectID(), doc.getDoc().getName());
							}
						}
					}
				}
			}
		} else {
			// Any choice other than BOM or document lands here. Only the project attribute choice
			// reads the project-attribute reference key; every other value reads the
			// task-specification key.
			String attributeId = (String) getParameter(task, select.equalsIgnoreCase(sSelectProjectAttribute) ? sProjectAttributeDocRef : sTaskSpecificationDocRef);

			// The literal AnyDocumentReference skips validation and matches every
			// document-reference attribute below. Any other ID must name an existing attribute of
			// document-reference type.
			if (!"AnyDocumentReference".equals(attributeId)) {
				Attribute attribute = AttributeDB.getAttribute(attributeId);
				if (attribute == null || !attribute.isDocReferenceType()) {
					throw new WFEngineNodeExecutionException("wferror.attnotfound");
				}
			}

			Vector<AttributeValueView> attributesViews;
			// Project attributes come from the found project p, while task specifications come
			// from the current project and current task, so the task branch does not need p.
			if (select.equalsIgnoreCase(sSelectProjectAttribute)) {
				ProjectAttributeMgrDB projAttrMgr = new ProjectAttributeMgrDB();
				attributesViews = new Vector<AttributeValueView>();
				projAttrMgr.loadAttributesViewByCategory(getWebCenterContext(), p.getObjectID(), attributesViews, null);
			} else {
				ProjectWcTaskSpecificationMgrDB specDB = new ProjectWcTaskSpecificationMgrDB();
				attributesViews = specDB.loadAttributesViewByTask(getWebCenterContext(), getCurrentProjectID(), getCurrentTask().getObjectID(), getCurrentTask().getTaskTypeID(), null);
			}

			for (Iterator<AttributeValueView> it = attributesViews.iterator(); it.hasNext();) {
				AttributeValueView attrValueView = it.next();

				// Only document-reference attributes are read, and a null reference list is
				// skipped. Each reference adds its version ID and its document name.
				if (attrValueView.getAttribute().isDocReferenceType() && ("AnyDocumentReference".equals(attributeId) || attributeId.equals(attrValueView.getAttribute().getObjectID()))) {
					Vector<DocumentReferenceAttributeView> docReferenceViews = attrValueView.getValue().getDocReferences();
					if (docReferenceViews != null) {
						for (int i = 0; i < docReferenceViews.size(); i++) {
							DocumentReferenceAttributeView docReferenceAttr = docReferenceViews.elementAt(i);
							data.addFile(docReferenceAttr.getDocVersionID(), docReferenceAttr.getDocumentName());
						}
					}
				}
			}
		}

		// The flag is stored as a string, and only "true" in any case enables failing. A null or
		// any other value lets an empty selection succeed.
		boolean fail = Boolean.parseBoolean((String) getParameter(task, sFailIfNoFilesFound));

		if (data.getFiles().size() == 0 && fail) {
			throw new WFEngineNodeExecutionException("wferror.docnotfound");
		}

		// Every failure above throws before this point, so the files go out on the ok output and
		// the token is consumed only on success.
		task.addOutData("wfoutput.ok", data);
		task.getWFToken().setConsumed();
	}

	@Override
	public Map<String, Element> getParameterCustomData(Element root) {
		Map<String, Element> customData = new HashMap<String, Element>();
		// The same labelOnTop element, with text 1, is mapped to both document-reference
		// parameters.
		Element labelOnTop = root.getOwnerDocument().createElement("labelOnTop");
		labelOnTop.setTextContent("1");
		customData.put(sProjectAttributeDocRef, labelOnTop);
		customData.put(sTaskSpecificationDocRef, labelOnTop);
		return customData;
	}
}
