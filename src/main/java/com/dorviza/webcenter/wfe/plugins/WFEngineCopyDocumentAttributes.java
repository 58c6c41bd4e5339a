/*
 * Copies attribute values from one source document version, chosen by a token tag, onto every
 * other input document version of a workflow task. Execute calls initializeParameters to split the
 * inputs into one source and its targets and load their views. It then calls
 * initializeSourceDocAttrStores to gather the source values into two maps, and
 * copyDocumentAttributes for each target, which copies reference attributes (optionally filtered
 * by scope values), then basic attributes, then saves. The steps share instance fields, so this
 * order is required. Saved targets go to "wfoutput.ok", and targets lacking a usable reference
 * attribute are reported as file errors.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.naming.NamingException;

import org.w3c.dom.Element;

/**
 * The three parameter methods return parallel arrays per menu: index i of keys, classes and types
 * describes one parameter, so reordering one array means reordering all three.
 */
public class WFEngineCopyDocumentAttributes extends WFEngineAbstractTaskExecuter {
	protected static final String TABGENERAL = "copydocumentattributes.tab.general";
	protected static final String TABDOCUMENTREFERENCES = "copydocumentattributes.tab.docreference";

	private Vector<DocVersionView> sourceDocVersionViews = null;
	private Vector<DocVersionView> targetDocVersionViews = null;
	private String defaultRefAttr = null;
	private Boolean filterBasedOnScopes = false;
	/**
	 * Holds object IDs of targets skipped because no reference attribute matched while a default
	 * was configured; the set keeps each target once.
	 */
	private Set<String> noTargetDocRefErrorFiles = null; // Report only one per target document if possible

	/**
	 * Keyed by source attribute object ID; the stored vector is the one returned for the first
	 * source value with that ID, and later source values with the same ID are appended to it.
	 */
	private Map<String, Vector<DocumentReferenceAttributeView>> sourceDocRefStore = null;
	/**
	 * Maps a non-reference attribute object ID to its string value; with several source values for
	 * one ID, the last one read wins.
	 */
	private Map<String, String> sourceBasicAttStore = null;

	private static final String sSourceDocumentTagLabel = "copydocumentattributes.general.sourcedoctag";
	private static final String sSourceDocumentFilterTagToInput = "copydocumentattributes.general.sourcedoctagfilterinput";
	private static final String sTargetDocumentsLabel = "copydocumentattributes.general.targetdoclabel";
	private static final String sTargetDocumentsInfo = "copydocumentattributes.general.targetdocInfo";
	private static final String sDefaultReferenceAttribute = "copydocumentattributes.docref.defaultrefattr";
	private static final String sFilterBasedOnScopes = "copydocumentattributes.docref.filterbasedonscope";

	@Override
	public String getType() {
		return "copydocumentattributes";
	}

	@Override
	public String[] getMenus() {
		return new String[] { TABGENERAL, TABDOCUMENTREFERENCES };
	}

	@Override
	public String[] getParameterKeys(String menu) {
		switch (menu) {
		case TABGENERAL:
			return new String[] { sSourceDocumentTagLabel, sSourceDocumentFilterTagToInput, sTargetDocumentsLabel };
		case TABDOCUMENTREFERENCES:
			return new String[] { sDefaultReferenceAttribute, sFilterBasedOnScopes };
		}
		return new String[0];
	}

	@Override
	public Object[] getParameterClasses(String menu) {
		switch (menu) {
		case TABGENERAL:
			// The third entry is the info text key shown by the ReadOnlyString parameter, not a
			// default value.
			return new Object[] { "", false, sTargetDocumentsInfo };
		case TABDOCUMENTREFERENCES:
			return new Object[] { "", false };
		}
		return new Object[0];
	}

	@Override
	public String[] getParameterTypes(String menu) {
		switch (menu) {
		case TABGENERAL:
			return new String[] { "TagSelector", "Boolean", "ReadOnlyString" };
		case TABDOCUMENTREFERENCES:
			return new String[] { "DocRefAttribute", "Boolean" };
		}
		return new String[0];
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_copy_document_attributes";
	}

	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-Copy-Document-Attributes.png";
	}

	@Override
	public boolean isTransparent() {
		return false;
	}

	@Override
	public void Execute(WF_TTaskExecution task) throws Exception {

		// 1. Initialize parameters
		initializeParameters(task);

		// 2. Initialize source document attribute stores
		initializeSourceDocAttrStores();

		// 3. Copy document attributes
		Set<String> successfullyUpdatedFiles = new HashSet<>();
		// Each target is handled on its own, so a target that returns null does not stop the rest;
		// an exception from loading or saving does abort the whole loop.
		for (DocVersionView targetDocVersionView : targetDocVersionViews) {
			String fileId = copyDocumentAttributes(targetDocVersionView);

			// A null or empty ID means the target was skipped, so only saved targets reach the ok
			// output.
			if (StringUtils.checkForValue(fileId)) {
				successfullyUpdatedFiles.add(fileId);
			}
		}

		// 4. Handle logical output
		if (!successfullyUpdatedFiles.isEmpty()) {
			// The output token carries only the updated files, named from the task's input data.
			WFEngineTokenData successData = new WFEngineTokenData(iData, true);

			for (String fileID : successfullyUpdatedFiles) {
				successData.addFile(fileID, iData.getFileName(fileID));
			}

			task.addOutData("wfoutput.ok", successData);
		}

		// 5. Handle any file errors
		handleErrorFilesInTask(task, noTargetDocRefErrorFiles, 99,
				"wferror.copydocumentattributes.targetdocrefattrnotfound");

		// 6. Consume token
		task.getWFToken().setConsumed();
	}

	// Step 1. Initialize parameters
	private void initializeParameters(WF_TTaskExecution task) throws Exception {
		// Fresh collections on every run keep views and error files from a previous execution out
		// of this one.
		sourceDocVersionViews = new Vector<DocVersionView>();
		targetDocVersionViews = new Vector<DocVersionView>();
		noTargetDocRefErrorFiles = new HashSet<>();

		// 1a. GeneralTab Parameters
		String sourceDocumentsIdentifierTag = (String) getParameter(task, sSourceDocumentTagLabel);
		if (!StringUtils.checkForValue(sourceDocumentsIdentifierTag)) {
			throw new WFEngineNodeExecutionException("wferror.copydocumentattributes.sourcetagnotfound");
		}

		Vector<String> allDocVersionIds = iData.getFiles();
		if (VectorUtils.isEmptyOrNull(allDocVersionIds)) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}

		// Source candidates are the files marked with the tag in this workflow; they need not be
		// among the current inputs.
		WFEngineTokenData tokenData = iTokenDataHandler.getMarkedTokens(task.getWFToken().getWFID(),
				sourceDocumentsIdentifierTag);
		Vector<String> sourceFileDocVersionIDs = tokenData.getFiles();
		
		boolean filterOnInputDocuments = Boolean.parseBoolean((String) getParameter(task, sSourceDocumentFilterTagToInput));
		// With filtering on, only marked files that are also inputs stay candidates; for example
		// marked {A, X} and inputs {A, B, C} leave {A}.
		if (filterOnInputDocuments) {
			Vector<String> filteredSourceFileDocVersionIDs = new Vector<>();
			for (String sourceFileDocVersionID : sourceFileDocVersionIDs) {
				if (allDocVersionIds.contains(sourceFileDocVersionID)) {
					filteredSourceFileDocVersionIDs.add(sourceFileDocVersionID);
				}
			}			
			sourceFileDocVersionIDs = filteredSourceFileDocVersionIDs;
		}
		
		// Exactly one source is required, so the source view vector used in later steps holds a
		// single entry.
		if (VectorUtils.isEmptyOrNull(sourceFileDocVersionIDs)) {
			throw new WFEngineNodeExecutionException("wferror.copydocumentattributes.sourcedocnotfound");
		} else if (sourceFileDocVersionIDs.size() > 1) {
			throw new WFEngineNodeExecutionException("wferror.copydocumentattributes.multiplesourcedocument");
		}

		// Targets are the inputs minus the source; for example inputs {A, B, C} with source A give
		// {B, C}, and with filtering off a source outside the inputs leaves every input a target.
		Vector<String> targetFileDocVersionIDs = new Vector<>();
		for (String docVersionId : allDocVersionIds) {
			if (!sourceFileDocVersionIDs.contains(docVersionId)) {
				targetFileDocVersionIDs.add(docVersionId);
			}
		}

		// Fails when the source is the only input.
		if (VectorUtils.isEmptyOrNull(targetFileDocVersionIDs)) {
			throw new WFEngineNodeExecutionException("wferror.copydocumentattributes.targetdocnotfound");
		}
		
		// 1b. Document references tab parameters
		defaultRefAttr = (String) getParameter(task, sDefaultReferenceAttribute);
		// The parameter arrives as a string, so anything other than "true" in any letter case
		// turns scope filtering off.
		filterBasedOnScopes = Boolean.parseBoolean((String) getParameter(task, sFilterBasedOnScopes));

		// 1c. Get document version views
		ProjectDocMgrDB db = new ProjectDocMgrDB();
		// Both vectors are filled in place as output arguments.
		db.loadProjectDocVersionViewListByIds(getWebCenterContext(), sourceFileDocVersionIDs, sourceDocVersionViews);
		db.loadProjectDocVersionViewListByIds(getWebCenterContext(), targetFileDocVersionIDs, targetDocVersionViews);
	}

	// Step 2. Initialize document reference store and basic attribute store
	private void initializeSourceDocAttrStores()
			throws WebCenterRemoteException, NamingException, Exception {
		sourceDocRefStore = new HashMap<>();
		sourceBasicAttStore = new HashMap<>();

		for (DocVersionView sourceDocVersionView : sourceDocVersionViews) {
			DocVersion sourceDocVersion = sourceDocVersionView.getDocVersion();
			Vector<DocVerAttrValue> sourceDocVerAttrValues = getDocumentMgrTMBean()
					.loadAttributeByCategoryLocal(sourceDocVersion.getDocumentID(), sourceDocVersion.getObjectID());

			for (DocVerAttrValue sourceDocVerAttrValue : sourceDocVerAttrValues) {
				// Empty source values are skipped, so they never overwrite or clear anything on
				// the targets.
				if (sourceDocVerAttrValue.isEmptyValue(true)) {
					continue;
				}
				if (sourceDocVerAttrValue.getAttribute().isDocReferenceType()) {
					Vector<DocumentReferenceAttributeView> sourceDocRefs = sourceDocVerAttrValue.getDocReferences();
					if (null == sourceDocRefs) {
						continue;
					}
					// Merging by attribute ID lets several source values of one reference
					// attribute share a single list.
					Vector<DocumentReferenceAttributeView> storedSourceDocRefs = sourceDocRefStore
							.get(sourceDocVerAttrValue.getAttribute().getObjectID());
					if (null == storedSourceDocRefs) {
						sourceDocRefStore.put(sourceDocVerAttrValue.getAttribute().getObjectID(), sourceDocRefs);
					} else {
						storedSourceDocRefs.addAll(sourceDocRefs);
					}
				} else {
					sourceBasicAttStore.put(sourceDocVerAttrValue.getAttribute().getObjectID(),
							sourceDocVerAttrValue.getValueAsString());
				}
			}
		}
	}

	// Step 3. Copy document attributes
	private String copyDocumentAttributes(DocVersionView targetDocVersionView)
			throws WebCenterRemoteException, NamingException, Exception {
		// Initialize variables
		DocVersion targetDocVersion = targetDocVersionView.getDocVersion();
		// Target values are loaded fresh for each target, edited in place by the copy methods,
		// then attached to the version before saving.
		Vector<DocVerAttrValue> targetDocVerAttrValues = getDocumentMgrTMBean()
				.loadAttributeByCategoryLocal(targetDocVersion.getDocumentID(), targetDocVersion.getObjectID());

		// Copy document references
		boolean isCopySuccessful = copyDocumentReference(targetDocVerAttrValues, targetDocVersion,
				targetDocVersionView);
		// A failed reference copy skips this target entirely: its basic attributes are not copied
		// and nothing is saved.
		if (!isCopySuccessful) {
			noTargetDocRefErrorFiles.add(targetDocVersion.getObjectID());
			return null;
		}

		// Copy basic attributes
		copyBasicAttributes(targetDocVerAttrValues);

		// Update File
		targetDocVersion.setAttributeList(targetDocVerAttrValues);
		// Saved under a fixed system operator.
		getDocumentMgrTMBean().saveLocal(getWebCenterContext(), targetDocVersionView.getDocVersion(), false,
				new Operator("SYSTEM_000000001"));

		// The object ID returned here is the same key used for the error set.
		return targetDocVersion.getObjectID();
	}

	// Copy Basic Attributes
	private void copyBasicAttributes(Vector<DocVerAttrValue> targetDocVerAttrValues) {
		for (DocVerAttrValue targetDocVerAttrValue : targetDocVerAttrValues) {
			// Matching is by attribute object ID; only non-empty source values overwrite, so
			// target attributes without a source value keep theirs.
			String attributeValue = sourceBasicAttStore.get(targetDocVerAttrValue.getAttribute().getObjectID());
			if (StringUtils.checkForValue(attributeValue)) {
				targetDocVerAttrValue.setStringValue(attributeValue);
			}
		}
	}

	// Copy Document Reference Attributes
	private boolean copyDocumentReference(Vector<DocVerAttrValue> targetDocVerAttrValues,
			DocVersion targetDocVersion, DocVersionView targetDocVersionView)
			throws WebCenterRemoteException, NamingException, Exception {
		// Several source attributes can fall back to the default target attribute; their
		// references are gathered into this one list with a running order and applied once after
		// the loop.
		DocVerAttrValue defaultDocVerAttrValue = null;
		Vector<DocumentReferenceAttributeView> defaultDocRefAttrViews = new Vector<>();
		int orderForDefault = 0;
		// HashMap iteration order is not defined, so the order in which merged lists fill the
		// default attribute is not fixed either.
		for (Map.Entry<String, Vector<DocumentReferenceAttributeView>> entry : sourceDocRefStore.entrySet()) {
			String docRefAttrId = entry.getKey();
			Vector<DocumentReferenceAttributeView> sourceDocRefAttrViews = entry.getValue();

			// Find target doc ref
			DocVerAttrValue targetDocVerAttrValue = findTargetDocRefAttr(targetDocVerAttrValues, docRefAttrId);
			// A null here means neither an exact match nor the default attribute exists on the
			// target: with a default configured the whole target fails, otherwise this source
			// attribute is ignored.
			if (targetDocVerAttrValue == null) {
				if (StringUtils.checkForValue(defaultRefAttr)) {
					return false;
				} else {
					continue;
				}
			}

			// Get scope datamodel for filtering
			Map<String, Pair<String, List<String>>> scopeDM = getScopeDataModel(
					targetDocVersionView.getProjectList().get(0), targetDocVerAttrValues,
					targetDocVerAttrValue);

			// Copy source document refs to target
			Vector<DocumentReferenceAttributeView> newDocRefAttrViews = new Vector<>();
			// Order restarts at zero for each ordinary attribute but continues from
			// orderForDefault for the default one.
			int order = 0;
			// equalsIgnoreCase on a null defaultRefAttr returns false, so with no default
			// configured every attribute takes the ordinary path.
			if (targetDocVerAttrValue.getAttribute().getObjectID().equalsIgnoreCase(defaultRefAttr)) {
				defaultDocVerAttrValue = targetDocVerAttrValue;
				newDocRefAttrViews = defaultDocRefAttrViews;
				order = orderForDefault;
			}
			for (DocumentReferenceAttributeView sourceDocRefAttrView : sourceDocRefAttrViews) {
				if (canCopyDocumentReference(sourceDocRefAttrView, scopeDM)) {
					// setOrder changes the stored source views themselves, so each target rewrites
					// the order; for example X with r1, r2 and Y with r3, both falling to the
					// default, give r1=0, r2=1, r3=2 when X is read first.
					sourceDocRefAttrView.setOrder(order++);
					newDocRefAttrViews.add(sourceDocRefAttrView);
				}
			}

			// Ordinary attributes get their filtered list at once, even when it is empty.
			if (!targetDocVerAttrValue.getAttribute().getObjectID().equalsIgnoreCase(defaultRefAttr)) {
				targetDocVerAttrValue.updateDocReferences(newDocRefAttrViews);
			} else {
				orderForDefault = order;
			}
		}
		// The default attribute is only updated when at least one reference was collected, so its
		// existing references stay if all were filtered out.
		if (null != defaultDocVerAttrValue && defaultDocRefAttrViews.size() > 0) {
			defaultDocVerAttrValue.updateDocReferences(defaultDocRefAttrViews);
		}
		return true;
	}

	private Map<String, Pair<String, List<String>>> getScopeDataModel(Project project,
			Vector<DocVerAttrValue> targetDocVerAttrValues, DocVerAttrValue docVerAttrValue)
			throws WebCenterRemoteException, NamingException, Exception {
		// An empty map makes canCopyDocumentReference accept every reference, which is how
		// disabled filtering and missing data both mean no filtering.
		Map<String, Pair<String, List<String>>> scopeDataModel = new HashMap<>();

		if (!filterBasedOnScopes) {
			return scopeDataModel;
		}

		// The attribute's reference category lists the property attributes that reference entries
		// carry; only those are used as scopes.
		Attribute attribute = getAttributeBean().findByIdLocal(docVerAttrValue.getAttributeID());
		if (null == attribute) {
			return scopeDataModel;
		}

		// Load all reference attributes for target document
		Vector<Attribute> refAttrs = getCategoryBean()
				.loadAttributeListLocal(attribute.getReferenceCategoryID());

		if (VectorUtils.isEmptyOrNull(refAttrs)) {
			return scopeDataModel;
		}

		// Read Document Level Attributes
		for (DocVerAttrValue targetDocVerAttrValue : targetDocVerAttrValues) {
			if (targetDocVerAttrValue.isDocRefValueType()) {
				continue;
			}

			for (Attribute property : refAttrs) {
				if (property.getObjectID().equals(targetDocVerAttrValue.getAttributeID())) {
					// Multi-values are joined with " | " and split back on whitespace, pipe,
					// whitespace; for example "EU | US" becomes [EU, US].
					String documentAttrValue = targetDocVerAttrValue.getValueAsString(true, " | ");
					if (StringUtils.checkForValue(documentAttrValue)) {
						List<String> values = Arrays.asList(documentAttrValue.split("\\s\\|\\s"));
						Pair<String, List<String>> pair = new Pair<String, List<String>>(
								targetDocVerAttrValue.getAttribute().getName(), values);
						scopeDataModel.put(targetDocVerAttrValue.getAttributeID(), pair);
					}
				}
			}
		}

		// Project attributes come from the target's first listed project.
		Vector<ProjectAttribute> prjtAttributeList = getProjectTMBean()
					.loadAttributeByCategoryLocal(project.getObjectID(), null);

		for (ProjectAttribute projectAttribute : prjtAttributeList) {
			if (!projectAttribute.isDocRefValueType() && !scopeDataModel.containsKey(projectAttribute.getAttributeID())) {
				for (Attribute property : refAttrs) {
					if (property.getObjectID().equals(projectAttribute.getAttributeID())) {
						String projAttrValue = projectAttribute.getValueAsString(true, " | ");
						if (StringUtils.checkForValue(projAttrValue)) {
							List<String> values = Arrays.asList(projAttrValue.split("\\s\\|\\s"));
							Pair<String, List<String>> pair = new Pair<String, List<String>>(
									projectAttribute.getAttribute().getName(), values);
							scopeDataModel.put(projectAttribute.getAttributeID(), pair);
						}
					}
				}
			}
		}
		return scopeDataModel;
	}

	private DocVerAttrValue findTargetDocRefAttr(Vector<DocVerAttrValue> targetDocVerAttrValues,
			String docRefAttrId) {
		// An exact, case-sensitive ID match wins and ends the loop; otherwise the default
		// attribute, matched ignoring case, is returned, or null when neither exists.
		DocVerAttrValue matchTargetDocVerAttrValue = null;
		DocVerAttrValue defaultTargetDocVerAttrValue = null;
		for (DocVerAttrValue targetDocVerAttrValue : targetDocVerAttrValues) {
			if (targetDocVerAttrValue.getAttribute().getObjectID().equalsIgnoreCase(this.defaultRefAttr)) {
				defaultTargetDocVerAttrValue = targetDocVerAttrValue;
			}
			if (targetDocVerAttrValue.getAttribute().getObjectID().equals(docRefAttrId)) {
				matchTargetDocVerAttrValue = targetDocVerAttrValue;
				break;
			}
		}
		if (matchTargetDocVerAttrValue == null) {
			matchTargetDocVerAttrValue = defaultTargetDocVerAttrValue;
		}
		return matchTargetDocVerAttrValue;
	}

	private boolean canCopyDocumentReference(DocumentReferenceAttributeView sourceDocRefAttrView,
			Map<String, Pair<String, List<String>>> scopeDM) {
		// References are accepted without checks when filtering is off, when no scope data exists,
		// or when the reference has no properties.
		if (!filterBasedOnScopes) {
			return true;
		}

		if (scopeDM.size() < 1) {
			return true;
		}

		Vector<DocumentRefAttrProperty> sourceDocRefProperties = sourceDocRefAttrView.getDocRefProperties();
		if (null == sourceDocRefProperties || sourceDocRefProperties.size() < 1) {
			return true;
		}

		// Each property that has both scope data and a value must share at least one value with
		// the scope; for example "EU | US" against scope [US] passes, against [APAC] the reference
		// is rejected.
		for (DocumentRefAttrProperty sourceDocRefAttrProperty : sourceDocRefProperties) {
			Pair<String, List<String>> scopeData = scopeDM.get(sourceDocRefAttrProperty.getAttributeID());
			if (null == scopeData) {
				continue;
			}
			String sourceDocRefValue = sourceDocRefAttrProperty.getValueAsString(true, " | ");
			if (!StringUtils.checkForValue(sourceDocRefValue)) {
				continue;
			}
			List<String> docRefPropertyValues = Arrays.asList(sourceDocRefValue.split("\\s\\|\\s"));
			List<String> scopeValues = scopeData.getRight();
			if (!containsMatchingValues(docRefPropertyValues, scopeValues)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Copying into a new ArrayList leaves both inputs unchanged and avoids calling retainAll on
	 * the fixed-size lists from Arrays.asList; matching is exact and case-sensitive.
	 */
	private boolean containsMatchingValues(List<String> list1, List<String> list2) {
		List<String> intersectionItems = new ArrayList<String>();
		intersectionItems.addAll(list1);
		intersectionItems.retainAll(list2);
		return intersectionItems.size() > 0;
	}

	@Override
	protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value,
			WF_TIteratorLogger logger) {
		// The default reference attribute value is resolved with the "docrefatt." prefix, while
		// all other parameters use the inherited check.
		if (name.equals(sDefaultReferenceAttribute)) {
			resolveAndSetParameterValueOnly(nodeParameters, name, value, "docrefatt.", logger);
		} else {
			super.checkParameterStringValue(nodeParameters, name, value, logger);
		}
	}
	
	@Override
	public Map<String, Element> getParameterCustomData(Element root) {
		// Layout hints are keyed by parameter: one labelOnTop element is shared by three
		// parameters, and each of the two Boolean parameters gets its own keepLeftAligned element.
		Map<String, Element> customData = new HashMap<String, Element>();
		Element labelOnTop = root.getOwnerDocument().createElement("labelOnTop");
		labelOnTop.setTextContent("1");
		customData.put(sDefaultReferenceAttribute, labelOnTop);
		customData.put(sSourceDocumentTagLabel, labelOnTop);
		customData.put(sTargetDocumentsLabel, labelOnTop);
		
		Element keepLeftAlignedScope = root.getOwnerDocument().createElement("keepLeftAligned");
		keepLeftAlignedScope.setTextContent("1");
		customData.put(sFilterBasedOnScopes, keepLeftAlignedScope);
		
		Element keepLeftAlignedSource = root.getOwnerDocument().createElement("keepLeftAligned");
		keepLeftAlignedSource.setTextContent("1");
		customData.put(sSourceDocumentFilterTagToInput, keepLeftAlignedSource);
		return customData;
	}
}
