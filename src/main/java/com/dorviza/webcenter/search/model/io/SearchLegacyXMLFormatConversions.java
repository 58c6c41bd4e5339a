package com.dorviza.webcenter.search.model.io;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchFieldUnit.UseLocation;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig.Type;
import com.dorviza.webcenter.search.model.criteria.types.ApprovalSearchCriterion.ApprovalStatus;
import com.dorviza.webcenter.search.model.criteria.types.InkSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeORGroupSearchCriterion;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.search.querylogic.SearchTextQueryLogic;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.Conversion;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetValue;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLDomParser;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Utility Class that reads and writes Search XML to conform to the latest XML spec
 * for the version of WebCenter this class is in.  
 */
public class SearchLegacyXMLFormatConversions {

	private static Logger log = LogMgr.getLogger(SearchLegacyXMLFormatConversions.class);
	
	private SearchInformationProvider info;
	private SearchFieldFeaturesInfo features;
	private SearchDependenciesRemapData remapData;
	private RemapErrorHandler errorLogger;
	/**
	 * Written as the root "v" attribute on every save; upgradeFormat skips documents already at
	 * this version.
	 */
	public static final int CURRENTVERSION = 6;
	
	/**
	 * remapData may be null, which turns off id remapping in the lookups.
	 */
	public SearchLegacyXMLFormatConversions(SearchInformationProvider info, SearchFieldFeaturesInfo features,
			SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger) {
		this.info = info;
		this.features = features;
		this.remapData = remapData;
		this.errorLogger = errorLogger;
	}

	/**
	 * Returns null for a null id. With remap data, the id is translated first, so ids carried in
	 * the saved xml are resolved against the current configuration.
	 */
	public SearchField findFieldBySectionAndLocalName(SearchFieldSectionEnum section, String localFieldId) {
		if (localFieldId == null) {
			return null;
		}
		if (remapData != null) {
			localFieldId = info.getFields().remapInFieldId(section, localFieldId, remapData, errorLogger); 
		}
		return info.getFields().findFieldBySectionAndLocalName(section, localFieldId);
	}
	
	/**
	 * Check if the attribute is valid and existing.
	 * @param attrId
	 * @return true if the attribute exists.
	 */
	public boolean attributeExists(String attrId) {
		// A failed remap gives null, which counts as not existing.
		if (remapData != null) {
			attrId = remapData.lookup(SearchFieldDatabaseReference.ATTRIBUTE, attrId);
		}
		if (attrId != null) {
			Attribute attribute = info.getConfigApi().getAttribute(attrId);
			if (attribute != null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Read in criteria from older XML format and add it to the current search object to be executed against the DB.
	 * Conversion to the XmlBuilderBase maps is left up to the appropriate subclasses of that class.  DO THIS FIRST
	 * when reading in so that it doesn't mess up the determination of what 'sections' need to be written out.
	 * @param fullCriteriaXml the criteria xml
	 */
	public void readAndMergeCriteria(Document fullCriteriaXml) {
		// is it < 12 format, if so convert it
		if (getCurrentSavedSearchVersion(fullCriteriaXml) == 0) {
			// A root without a usable "v" attribute reads as version 0, so the pre-12 layout
			// upgrade runs here, before any section is merged. That step moves project criteria
			// from the main section into the extended section, and the loop below must see them in
			// their final section. It must also run before processTextSearchCriteria decides the
			// isDropdown flags.
			upgradeFormatPre12StyleSearch(fullCriteriaXml);
		}

		//now process over known sections.
		String[] nodeProcessingOrder = {
				"attr_search_criteria", //handle as a 'merged' section
				"extended_attr_search_criteria", //handle as a 'merged' section
				"char_search_criteria", //handle as a 'merged' section, process before other merged types
				"extended_char_search_criteria", //handle as a 'merged' section, process before other merged types
				"deliverables", //handle as a 'merged' section, process before other merged types
				"ink_search_criteria", //handle as a 'merged' section, process before other merged types
				"main_search_criteria", //handle as multi node section
				"extended_search_criteria", //handle as multi node section
				"keyword_search_criteria" //moved into the main section
		};
		// Only direct children of the root are indexed. If a tag repeats, the later element
		// replaces the earlier one, and only that one is processed.
		Map<String, Element> sectionNodesByName = new HashMap<>();
		for (Element sectionNode : XMLDomParser.getElementNodes(fullCriteriaXml.getDocumentElement())) {
			sectionNodesByName.put(sectionNode.getTagName(), sectionNode);
		}
		// The order of nodeProcessingOrder matters. The attribute, characteristic, deliverable and
		// ink sections are folded into the main and extended sections first, so their criteria are
		// in place when those sections are processed. The keyword section comes last, so its
		// criteria join the main section only after readMainAndExtendCriteria has run on it, and
		// they skip those per-type conversions.
		for (String doSection : nodeProcessingOrder) {
			Element sectionNode = sectionNodesByName.get(doSection);
			if (sectionNode == null) {
				continue;
			}
			SearchFieldSectionEnum sectionName = null;
			if (sectionNode.getTagName().equals("attr_search_criteria")) {
				readAttributes(fullCriteriaXml, sectionNode, "main_search_criteria", SearchFieldSectionEnum.NORMAL);
				continue;
			}
			if (sectionNode.getTagName().equals("extended_attr_search_criteria")) {
				readAttributes(fullCriteriaXml, sectionNode, "extended_search_criteria", SearchFieldSectionEnum.EXTENDED);
				continue;
			}
			if (sectionNode.getTagName().equals("char_search_criteria")) {
				readCharacteristics(fullCriteriaXml, sectionNode, "main_search_criteria");
				continue;
			}	
			if (sectionNode.getTagName().equals("extended_char_search_criteria")) {
				readCharacteristics(fullCriteriaXml, sectionNode, "extended_search_criteria");
				continue;
			}
			if (sectionNode.getTagName().equals("deliverables")) {
				readDeliverables(fullCriteriaXml, sectionNode, "main_search_criteria");
				continue;
			}	
			if (sectionNode.getTagName().equals("ink_search_criteria")) {
				readInks(fullCriteriaXml, sectionNode, "main_search_criteria");
				continue;
			}	
			if (sectionNode.getTagName().equals("main_search_criteria") ||
					sectionNode.getTagName().equals("extended_search_criteria")) {
				if (sectionNode.getTagName().equals("main_search_criteria")) {
					sectionName = SearchFieldSectionEnum.NORMAL;
				} else if (sectionNode.getTagName().equals("extended_search_criteria")) {
					sectionName = SearchFieldSectionEnum.EXTENDED;
				}
				readMainAndExtendCriteria(sectionNode, fullCriteriaXml, sectionName);
				continue;
			}
			if (sectionNode.getTagName().equals("keyword_search_criteria")) {
				// replace the "search_criteria/displayPreferences" section by one holding only the keyword view option
				Element displayPreferences = (Element) XMLDomParser.getNode(fullCriteriaXml,
						XMLDomParser.getXPathExpr("search_criteria/displayPreferences"));
				// The whole displayPreferences block is dropped, not merged, so a keyword search
				// keeps only view_KeywordSearch=1. writeMergeCriteriaSection reverses this when
				// that flag is "1": it removes displayPreferences again and moves db_keyword back
				// into keyword_search_criteria.
				if (displayPreferences != null) {
					displayPreferences.getParentNode().removeChild(displayPreferences);
				}
				displayPreferences = getOrMakeXmlSection(fullCriteriaXml, "displayPreferences");
				Element keywordViewOption = fullCriteriaXml.createElement("view_KeywordSearch");
				keywordViewOption.setTextContent("1");
				displayPreferences.appendChild(keywordViewOption);
				//then move the criteria into the main search criteria section
				Element mainSection = getOrMakeXmlSection(fullCriteriaXml, "main_search_criteria");
				for (Element child : XMLDomParser.getElementNodes(sectionNode)) {
					mainSection.appendChild(child);
				}
				// The keyword section was emptied by the loop above and is removed, so no
				// keyword_search_criteria element remains in the internal form.
				sectionNode.getParentNode().removeChild(sectionNode);
			}
		}

		
		// Only the first matching column, saved-search and sorting node is renamed;
		// writeMergeCriteriaSection applies the reverse rename before writing.
		renameOtherCriteriaNodes(fullCriteriaXml, "db_approval_status", "db_approval");
		moveSpecialOptionsToDisplayPrefs(fullCriteriaXml);
		// Runs after all sections are merged, so the attribute text criteria moved into the main
		// and extended sections are also seen. It sets isDropdown and folds display_value into
		// value.
		processTextSearchCriteria(fullCriteriaXml, true);
		migrateCascadingAttributeTreesXmlFormat(fullCriteriaXml);
		
		//  Pre-process the column sequence in the OLD Task Savedsearch XML 
		//  because OLD Task Savedsearch XML works only with Fixed Sequence
		preProcessTaskSearchColumnSequences(fullCriteriaXml);
		
		// Runs last, on the merged layout. It relies on the column sequences numbered just above
		// and can override isDropdown flags set by processTextSearchCriteria. The "v" attribute is
		// not changed here; only writing sets it.
		upgradeFormat(fullCriteriaXml);
		try {
			// The log dump is best effort: a transformer failure is logged and the converted
			// document is kept.
			prettyPrintToLogger(fullCriteriaXml);
		} catch (Exception e) {
			log.log(Level.SEVERE, "An error occured in SearchXmlReadWriteUtil while trying to read the Search xml!", e);
		}
	}

	/**
	 *  Pre-process the column sequence in the OLD Task Savedsearch XML
	 *  because OLD Task Savedsearch XML works only with Fixed Sequence
	 */
	private void preProcessTaskSearchColumnSequences(Document fullCriteriaXml) {
		
		// column display criteria without a 'sequence' attribute come from the old fixed sequence format
		Element mainCriteriaSection = (Element) fullCriteriaXml.getElementsByTagName("main_search_criteria").item(0);
		// Only the first main and the first extended section found in the document are renumbered.
		Element extendedCriteriaSection = (Element) fullCriteriaXml.getElementsByTagName("extended_search_criteria").item(0);
		String xPathColumnDisplayCriterion = "column_display_criterion";
		
		// The counter is shared by both sections and pre-incremented, so numbering starts at 2 and
		// the extended section continues where the main one stopped. Three matched main columns
		// get 2, 3 and 4, and the first extended column then gets 5.
		int legacyColumnSequence = 1;
		
		// process the NORMAL/main_search_criteria section
		if (mainCriteriaSection != null) {
			NodeList columnDisplayCriterionList = XMLDomParser.getNodes(mainCriteriaSection, XMLDomParser.getXPathExpr(xPathColumnDisplayCriterion));
			if(columnDisplayCriterionList.getLength() > 0) {
				Element firstColumnDisplay = (Element) columnDisplayCriterionList.item(0);
				// Only the first column criterion decides. If it already has a sequence, the whole
				// section counts as numbered and is left alone.
				if(!firstColumnDisplay.hasAttribute("sequence")) {
				  List<String> legacyColumnSequenceList = normalSectionTaskColumnFixedSequenceInLegacyXML();
				  legacyColumnSequence = preProcessTaskSearchColumnSequencesImpl(columnDisplayCriterionList, legacyColumnSequence, SearchFieldSectionEnum.NORMAL, legacyColumnSequenceList);
				}
			}		
		}
		//process the EXTENDED/extended_search_criteria section
		if (extendedCriteriaSection != null) {
			NodeList columnDisplayCriterionExtendedList = XMLDomParser.getNodes(extendedCriteriaSection, XMLDomParser.getXPathExpr(xPathColumnDisplayCriterion));
			if(columnDisplayCriterionExtendedList.getLength() > 0) {
				Element firstColumnDisplay = (Element) columnDisplayCriterionExtendedList.item(0);
				if(!firstColumnDisplay.hasAttribute("sequence")) {
				  List<String> legacyColumnSequenceList = extendedSectionTaskColumnFixedSequenceInLegacyXML();
				  legacyColumnSequence = preProcessTaskSearchColumnSequencesImpl(columnDisplayCriterionExtendedList, legacyColumnSequence, SearchFieldSectionEnum.EXTENDED, legacyColumnSequenceList);
				}
			}		
		}
	}

	/**
	 * Numbers the column display criteria in the fixed legacy column order.
	 * @return the last sequence number used
	 */
	private int preProcessTaskSearchColumnSequencesImpl(NodeList columnDisplayCriterionList, int legacyColumnSequence,
			SearchFieldSectionEnum searchFieldSectionEnum, List<String> legacyColumnSequenceList) {
		// Columns are numbered in the fixed legacy key order, not in document order. An exact key
		// match takes the next number and ends the search for that key. A prefix entry such as
		// "db_attr_" numbers every unnumbered column starting with it, in document order. Columns
		// whose key matches no entry get no sequence.
		for(String taskKey : legacyColumnSequenceList) {
			for(int i=0; i<columnDisplayCriterionList.getLength(); i++) {
				Element columnDisplay = (Element) columnDisplayCriterionList.item(i);
				// db_name does not exist for normal section; need to ignore to avoid shifting all other elements
				if (SearchFieldSectionEnum.NORMAL != searchFieldSectionEnum || !"db_name".equals(columnDisplay.getAttribute("key"))) {
				if(!columnDisplay.hasAttribute("sequence") && taskKey.equals(columnDisplay.getAttribute("key"))) {
					columnDisplay.setAttribute("sequence", ++legacyColumnSequence+"");
					break;
					}
					else if(!columnDisplay.hasAttribute("sequence") && columnDisplay.getAttribute("key").startsWith(taskKey)) {
						columnDisplay.setAttribute("sequence", ++legacyColumnSequence+"");
					}
				}
			}
		}
		return legacyColumnSequence;
	}
	
	
	/**
	 * Legacy fixed column order of the main task search. The trailing "db_attr_" is matched as a
	 * prefix and covers every attribute column.
	 */
	private List<String> normalSectionTaskColumnFixedSequenceInLegacyXML() {
		List<String> legacyColumnSequenceList = new ArrayList<String>();
		legacyColumnSequenceList.add("db_owner");//Assigned To
		legacyColumnSequenceList.add("db_owner_location");//Assigned To Location
		legacyColumnSequenceList.add("db_taskStatus");//Status
		legacyColumnSequenceList.add("db_dueDate");//Due Date
		legacyColumnSequenceList.add("db_startDate");//Start Date
		legacyColumnSequenceList.add("db_creator");//Initiated By
		legacyColumnSequenceList.add("db_description");//Description
		legacyColumnSequenceList.add("db_taskType");//Task Type
		legacyColumnSequenceList.add("db_taskType_desc");//Task Type Description
		legacyColumnSequenceList.add("db_completedDate");//Complete Date
		legacyColumnSequenceList.add("db_estimatedDate");//Estimated Date
		legacyColumnSequenceList.add("db_modDate");//Modified On
		legacyColumnSequenceList.add("db_docNames");//Linked to
		legacyColumnSequenceList.add("db_attr_");// Attributes
		return legacyColumnSequenceList;
	}

	/**
	 * Legacy fixed column order of the extended section; "db_attr_" and "db_char" also match as
	 * prefixes.
	 */
	private List<String> extendedSectionTaskColumnFixedSequenceInLegacyXML() {
		List<String> legacyColumnSequenceList = new ArrayList<String>();
		legacyColumnSequenceList.add("db_name");// Title
		legacyColumnSequenceList.add("db_description");// Description
		legacyColumnSequenceList.add("db_status");// Status
		legacyColumnSequenceList.add("db_projMgr");// Assigned To
		legacyColumnSequenceList.add("db_projMgrLocation");// Assigned To Location
		legacyColumnSequenceList.add("db_modDate");// Modified On
		legacyColumnSequenceList.add("db_dueDate");// Due Date
		legacyColumnSequenceList.add("db_customer");// Customer
		legacyColumnSequenceList.add("db_salesPerson");// Sales Person
		legacyColumnSequenceList.add("db_createDate");// Created On
		legacyColumnSequenceList.add("db_attr_");// Attributes
		legacyColumnSequenceList.add("db_char");// Characteristics
		return legacyColumnSequenceList;
	}

	/**
	 * Read in criteria nodes only for allowing text or user/my/group nodes
	 * NOTE: could be improved upon later for error handling while reading etc. No error catching at this time,
	 * could due to XPath expression fail?
	 * @param sectionNode			Section node that read to get the criteria nodes.
	 * @param fullCriteriaXml		Criteria XML element root.
	 * @param sectionName			Section name to be added to (main_, extended_) etc
	 */
	private void readMainAndExtendCriteria(Element sectionNode, Document fullCriteriaXml,
			SearchFieldSectionEnum sectionName) {
		// Criteria field key grouping. Here we categorize the search screen pre-populated values into group such as text/int/float etc types.
		Map<Type, Set<String>> criterionXMLKeys = new HashMap<>();
		// The child list also holds text nodes, which keep a null key and are skipped. An element
		// without a key attribute reads as an empty key.
		NodeList searchCriteriaNodes = sectionNode.getChildNodes();
		for (int i = 0; i < searchCriteriaNodes.getLength(); i++) {
			String xmlKey = null;
			SearchField field = null;
			Node  criteriaNode = searchCriteriaNodes.item(i);
			if(criteriaNode.getNodeType() == Node.ELEMENT_NODE) {
				xmlKey = ((Element) criteriaNode).getAttribute("key");
			}
			// query field/key always available under the specific search screen (NORMAL/EXTENDED etc)
			if (!criteriaNode.getNodeName().equals("sorting_criterion") && !criteriaNode.getNodeName().equals("column_display_criterion")
					&& null != xmlKey) {
				// The "Group" suffix is cut at its first occurrence to find the base field, so
				// db_projMgrGroup looks up db_projMgr; the set still records the full key.
				if (xmlKey.endsWith("Group")) {
					field = findFieldBySectionAndLocalName(sectionName, xmlKey.substring(0, xmlKey.indexOf("Group")));
				} else if ("db_revision_option".equals(xmlKey)) {//Document Search
					field = findFieldBySectionAndLocalName(sectionName, xmlKey.substring(0, xmlKey.indexOf("_option")));
				} else if (xmlKey.startsWith("db_approval")) {
					// Every key starting with db_approval, such as db_approval_status,
					// db_approval_date or db_approval_cycle, resolves to the single db_approval
					// field and is recorded as db_approval.
					field = findFieldBySectionAndLocalName(sectionName, "db_approval");
					xmlKey = "db_approval"; // previous xmlKey = db_approval_status
				} else {
					field = findFieldBySectionAndLocalName(sectionName, xmlKey);
				}
				// Keys are grouped by criterion type. A type appears in the map only when at least
				// one criterion of that type exists, which each read helper below tests first.
				if (null != field) {
					SearchCriterionConfig.Type criterionType = field.getSearchCriterionConfig().getType();
					if (!criterionXMLKeys.containsKey(criterionType)) {
						criterionXMLKeys.put(criterionType, new HashSet<String>());
					}
					criterionXMLKeys.get(criterionType).add(xmlKey);
				}
			}
		}
		// The role order must be captured first, because readUserORMeORGroupCriterion removes the
		// role_search_criterion nodes of the roles it converts.
		readRoleSearchScreenSequence(fullCriteriaXml, sectionNode, sectionName);
		readUserORMeCriterion(criterionXMLKeys, sectionNode, sectionName);
		readUserORMeORGroupCriterion(criterionXMLKeys, sectionNode, sectionName);
		readRevisionCriterion(criterionXMLKeys, sectionNode, fullCriteriaXml);
		readDateCriterion(criterionXMLKeys, sectionNode, fullCriteriaXml);
		readApprovalStatusCriterion(criterionXMLKeys, sectionNode, fullCriteriaXml);
		// Removing the db_name column and merging the editable flags apply to the main section
		// only; the extended section keeps its db_name column.
		if (SearchFieldSectionEnum.NORMAL == sectionName) {
			removeDBNameColumnDisplayCriterion(fullCriteriaXml, sectionNode);
			removeEditableFromDispPrefs(fullCriteriaXml, sectionNode, sectionName);
		}
	}
	
	/**
	 * Remove Title column display criterion
	 * @param fullCriteriaXml
	 * @param sectionNode
	 */
	private void removeDBNameColumnDisplayCriterion(Document fullCriteriaXml, Element sectionNode) {
		// Every db_name column criterion directly under the section is removed, not only the
		// first.
		String dbNameXpath = "column_display_criterion[@key='db_name']";
		NodeList dbNameNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(dbNameXpath));
		if(dbNameNodes.getLength() > 0) {
			for(int i=0;i<dbNameNodes.getLength();i++) {
				Node dbName = dbNameNodes.item(i);
				sectionNode.removeChild(dbName);
			}
		}
	}

	/**
	 * @param fullCriteriaXml
	 * @param sectionNode
	 * TASK : read role search screen sequence and store in a xml block
	 */
	private void readRoleSearchScreenSequence(Document fullCriteriaXml, Element sectionNode,
			SearchFieldSectionEnum sectionName) {
		String xPathRoleSearchCriterion = "role_search_criterion";
		NodeList roleSearchCriterionList = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(xPathRoleSearchCriterion));
		if(roleSearchCriterionList.getLength() > 0) {
			// Role ids are kept in document order, and a criterion without roleID gives an item
			// with an empty id. writeUserORMeORGroupCriterion rebuilds the role_search_criterion
			// nodes from this block.
			Element roleSearchScreenSequenceRootNode = fullCriteriaXml.createElement("roles_search_screen_sequence");

			for(int i=0;i<roleSearchCriterionList.getLength();i++) {
				Element item = fullCriteriaXml.createElement("item");
				Element roleSearchCriterion = (Element) roleSearchCriterionList.item(i);
				item.setAttribute("id", roleSearchCriterion.getAttribute("roleID"));
				roleSearchScreenSequenceRootNode.appendChild(item);
			}

			// displayPreferences is created under the root when it is missing.
			appendChildNode(fullCriteriaXml, "displayPreferences", roleSearchScreenSequenceRootNode);
		}
	}

	/**
	 * TASK : move or add child node column_display_criterion, sorting_criterion and res_attr_criterion
	 * to respective section as on java in-memory.
	 * main/extend/deliverables/attrsearchcriteria etc.
	 * @param fullCriteriaXml
	 * @param criteria
	 * @param criteriaSectoBeMoved
	 * @param key
	 * @param addKey
	 */
	private void readMoveToAnotherSection(Document fullCriteriaXml, Element criteria, String criteriaSectoBeMoved, String key, boolean addKey) {
		// With addKey false, the node keeps whatever key it already has, such as the sorting
		// criterion's own key.
		if (addKey) {
			criteria.setAttribute("key", key);
		}
		appendChildNode(fullCriteriaXml, criteriaSectoBeMoved, criteria);
	}

	/**
	 * TASK : moving characteristic nodes into respective normal/extended section.
	 * main/extend/deliverables/attrsearchcriteria etc.
	 * @param fullCriteriaXml
	 * @param characteristicsCriteria
	 * @param criteriaSectoBeMoved
	 */
	private void readCharacteristics(Document fullCriteriaXml, Element characteristicsCriteria, String criteriaSectoBeMoved) {
		// The whole characteristics section becomes a single char_search_criterion keyed db_char
		// inside the target section; writeCharacteristics renames it back and returns it to the
		// root.
		fullCriteriaXml.renameNode(characteristicsCriteria, null, "char_search_criterion");
		characteristicsCriteria.setAttribute("key", "db_char");
		appendChildNode(fullCriteriaXml, criteriaSectoBeMoved, characteristicsCriteria);
	}

	/**
	 * TASK : utility method to append or create and append child node to parent node.
	 * @param fullCriteriaXml
	 * @param parentNodeName
	 * @param childNode
	 */
	private void appendChildNode(Document fullCriteriaXml, String parentNodeName, Element childNode) {
		// The parent is the first element with that tag anywhere in the document, not only under
		// the root. When none exists, it is created as a child of the root. Appending moves a node
		// that is already in the tree.
		Node parentNode = null;

		boolean isParentNodeExists = isNodeExists(fullCriteriaXml, parentNodeName);
		if (isParentNodeExists) {
			parentNode = fullCriteriaXml.getElementsByTagName(parentNodeName).item(0);
		} else {
			parentNode = fullCriteriaXml.createElement(parentNodeName);
			fullCriteriaXml.getDocumentElement().appendChild(parentNode);
		}
		parentNode.appendChild(childNode);
	}
	
	/**
	 * Sets the <ink_search_criterion></ink_search_criterion> criteria. Moves the various ink text_search_criterion nodes
	 * to the newer inline ink_search_criterion due to the custom ink multiple document text search for the custom and cmyk modes.
	 */
	private void readInks(Document fullCriteriaXml, Element inkCriteria, String criteriaSectoBeMoved) {
		fullCriteriaXml.renameNode(inkCriteria, null, "ink_search_criterion");
		inkCriteria.setAttribute("key", "inks");
		//NOTE: the value is not checked. ANY existence of a CMYK Only criterion makes that mode act.
		String cmykOnlyCriterionNodeXPath = "text_search_criterion[@key='CMYKOnly']";
		NodeList criterionNodeList = XMLDomParser.getNodes(inkCriteria,  XMLDomParser.getXPathExpr(cmykOnlyCriterionNodeXPath));
		
		//test to see if CMYK option used.
		if (criterionNodeList != null && criterionNodeList.getLength() > 0) {
			//this will just remove the old nodes and only persist the CMYK_ONLY ink search criteria.
			inkCriteria.setAttribute("ink_search_mode", "CMYKONLY");
			// In CMYK-only mode every child is dropped, including any custom ink criteria.
			// writeInks recreates the single CMYKOnly criterion from the mode attribute.
			while (inkCriteria.hasChildNodes()) {
				inkCriteria.removeChild(inkCriteria.getFirstChild());
			}
			
		} else {
			//CUSTOM or NONE 
			//here we add the CUSTOM ink name attributes to the existing custom text_search_criterion node in the ink_search_criterion node
			inkCriteria.setAttribute("ink_search_mode", "CUSTOM");
			// The NONE case is also stored as CUSTOM mode. Only the ink text criteria are
			// reshaped; other children stay as they are.
			String contextualInkTextCriterionXpath = "text_search_criterion[@key='ink']";
			NodeList inkTextCriterionNodes = XMLDomParser.getNodes(inkCriteria,  XMLDomParser.getXPathExpr(contextualInkTextCriterionXpath));
			
			for (int i=0; i < inkTextCriterionNodes.getLength(); i++) {
				Element inkTextCriterionNode = (Element) inkTextCriterionNodes.item(i);
				transformCustomInkCriterionFromLegacyFormat(inkTextCriterionNode);
			}
		}
		appendChildNode(fullCriteriaXml, criteriaSectoBeMoved, inkCriteria);
	}
	
	private void transformCustomInkCriterionFromLegacyFormat(Element inkTextCriterionNode) {
		String value = inkTextCriterionNode.getAttribute("value");
		if (value != null) {
			// The legacy value packs name, group and type as "name__group__type", with "*" meaning
			// any. For example, "Red__*__*" gives inkName Red and the Any values for group and
			// type.
			String[] inkProps = value.split("__");
			// Only values with exactly three parts are converted; anything else keeps its value
			// attribute. An empty or missing value splits to one part. An ink name containing "__"
			// gives more than three parts, and "Red__G__" gives two, because split drops trailing
			// empty strings.
			if (inkProps != null && inkProps.length == 3) {
				String inkName = inkProps[0];
				inkTextCriterionNode.setAttribute("inkName", inkName);
				
				String inkGroup = inkProps[1];
				if ("*".equals(inkGroup)) {
					inkGroup = InkSearchCriterion.INKGROUP.Any.toString();
				}
				inkTextCriterionNode.setAttribute("inkGroup", inkGroup);
				
				String inkType = inkProps[2];
				if ("*".equals(inkType)) {
					inkType = InkSearchCriterion.INKTYPE.Any.toString();
				}
				inkTextCriterionNode.setAttribute("inkType", inkType);
				
				inkTextCriterionNode.removeAttribute("value");
			}
		}
	}
	
	/**
	 * Reads all facetview style deliverable terms into the given webcenter search section.
	 */
	private void readDeliverables(Document fullCriteriaXml, Element deliverablesCriteria, String criteriaSectoBeMoved) {
		//append all bom nodes to webcenter style main search criteria node.
		Node search_criteria_section = fullCriteriaXml.getElementsByTagName(criteriaSectoBeMoved).item(0);
		// The deliverable criteria move into the first element with the target tag, and the empty
		// deliverables element is then removed. On write, writeDeliverables collects only criteria
		// keyed db_has_deliverables or db_deliverables back into a deliverables section.
		List<Element> deliverablesCriteriaNodes = XMLDomParser.getElementNodes(deliverablesCriteria);
		for (Element bomCriterionElem : deliverablesCriteriaNodes) {
			search_criteria_section.appendChild(bomCriterionElem);
		}
		deliverablesCriteria.getParentNode().removeChild(deliverablesCriteria);
	}
	
	/**
	 * TASK : read attribute 
	 * column_display_criterion gets the key db_attr_<ID>
	 * sorting_criterion is moved as is
	 * res_attr_criterion is turned into a text_search_criterion
	 * for docRef criterion type, a docref_search_criterion is constructed from the attr docRef criterion and set to fullCriteriaXml
	 * @param fullCriteriaXml
	 * @param attrSearchCriteria
	 * @param criteriaSectionToBeMoved
	 */
	private void readAttributes(Document fullCriteriaXml, Element attrSearchCriteria,
			String criteriaSectionToBeMoved, SearchFieldSectionEnum searchFieldSectionEnum) {
		
		// Both steps read the attr_search_criterion children, so they must run before the loop
		// below moves those children out and removes the nodes.
		readCategoryAndAttrSequence(fullCriteriaXml, attrSearchCriteria,
				criteriaSectionToBeMoved, searchFieldSectionEnum);
		removeEditableFromDispPrefs(fullCriteriaXml, attrSearchCriteria, searchFieldSectionEnum);
		for (Element attributeNode : XMLDomParser.getElementNodes(attrSearchCriteria)) {
			boolean needToMergeDocRef = false;
			if ("attr_search_criterion".equals(attributeNode.getTagName())) {
				// element structure for attr search criterion xml block is like below so readind attr id first which is mandatory to the construct
				// example: <attr_search_criterion id="10004" val_string="*test*" restricted_set_id="" name="testing1">
				String key = attributeNode.getAttribute("id");
				//check document reference or not
				SearchField field = findFieldBySectionAndLocalName(searchFieldSectionEnum, "db_attr_" + key);
				// An attribute without a matching field is treated as a plain attribute, not a
				// document reference.
				if (field != null) {
					needToMergeDocRef = field.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.DOCUMENTREFERENCE;
				}

				//seperate different type of nodes to variables
				Element displayColumnNode = null;
				Element sortingNode = null;
				Element restrictedAttrNode = null;

				List<Element> elementNodes = XMLDomParser.getElementNodes(attributeNode);
				// If a tag occurs more than once, the last one is used here. For a plain
				// attribute, the earlier ones are then moved with the other children by
				// readNonDocRefAttribute.
				for (Element elem : elementNodes) {
					if ("column_display_criterion".equals(elem.getTagName())) {
						displayColumnNode = elem;
					}
					if ("sorting_criterion".equals(elem.getTagName())) {
						sortingNode = elem;
					}
					if ("res_attr_criterion".equals(elem.getTagName())) {
						restrictedAttrNode = elem;
					}
				}
				// set to fullCriteriaXml
				if (displayColumnNode != null) {
					// The column criterion gets the internal key db_attr_<id>;
					// processAttributeDisplayCriterion turns it back into the bare id on write.
					readMoveToAnotherSection(fullCriteriaXml, displayColumnNode, criteriaSectionToBeMoved, "db_attr_" + key, true);
				}
				if (sortingNode != null) {
					readMoveToAnotherSection(fullCriteriaXml, sortingNode, criteriaSectionToBeMoved, null, false);
				}
				if(restrictedAttrNode != null) {
					readRestrictedAttribute(fullCriteriaXml, restrictedAttrNode, criteriaSectionToBeMoved, "db_attr_" + key);
				}
				// Both branches remove the attr_search_criterion node once its criteria have been
				// moved.
				if (needToMergeDocRef) {
					readDocRefAttribute(fullCriteriaXml, attributeNode, "db_attr_" + key, criteriaSectionToBeMoved);
				} else {
					readNonDocRefAttribute(fullCriteriaXml, attributeNode, "db_attr_" + key, criteriaSectionToBeMoved);
				}
			}
		}
		// The emptied section is removed, and any child not moved above goes with it.
		attrSearchCriteria.getParentNode().removeChild(attrSearchCriteria);
	}

	/**
	 * For the main section, legacy xml keeps editable flags in two places: the column's editable
	 * attribute and a <key>_editable element under displayPreferences. A column ends up
	 * editable="1" when either of them is "1", and "0" otherwise; a column "0" with a preference
	 * "1" gives "1". The preference element is then removed, and addEditableToDispPrefs writes it
	 * back from the column.
	 */
	private void removeEditableFromDispPrefs(Document fullCriteriaXml, Element sectionNode, SearchFieldSectionEnum searchFieldSectionEnum) {
		if (searchFieldSectionEnum == SearchFieldSectionEnum.NORMAL) {
			Element dispPrefSection = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/displayPreferences"));
			if(sectionNode.getTagName().equals("attr_search_criteria")) { // Attribute search criteria
				for (Element attributeNode : XMLDomParser.getElementNodes(sectionNode)) {
					if ("attr_search_criterion".equals(attributeNode.getTagName())) {
						String attrId = attributeNode.getAttribute("id");
						Element colDispElem = (Element)XMLDomParser.getNode(attributeNode, XMLDomParser.getXPathExpr("column_display_criterion"));
						Element dispPrefElem = (Element)XMLDomParser.getNode(dispPrefSection, XMLDomParser.getXPathExpr("db_attr_" + attrId + "_editable"));
						if(null != dispPrefElem && null != colDispElem) {
							String colDispEditable = colDispElem.getAttribute("editable");
							String dispPrefEditable = dispPrefElem.getTextContent();
							if (!"1".equals(colDispEditable) && !"1".equals(dispPrefEditable)) {
								colDispElem.setAttribute("editable", "0");
							} else {
								colDispElem.setAttribute("editable", "1");
							}
							dispPrefSection.removeChild(dispPrefElem);
						}
					}
				}
			}
			else if(sectionNode.getTagName().equals("main_search_criteria")) {
				NodeList colDispNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr("column_display_criterion"));
				if(null != colDispNodes) {
					for(int i=0; i<colDispNodes.getLength(); i++) {
						if(colDispNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
							Element colDispElem = (Element) colDispNodes.item(i);
							String key = colDispElem.getAttribute("key");
							Element dispPrefElem = null;
							// Only the db_projMgr, db_dueDate, db_status and db_role* columns have
							// a separate editable preference.
							if(key.equals("db_projMgr") || key.equals("db_dueDate") || key.equals("db_status") || key.startsWith("db_role")) {
								dispPrefElem = (Element) XMLDomParser.getNode(dispPrefSection, XMLDomParser.getXPathExpr(key + "_editable"));
							}
							if(null != dispPrefElem && null != colDispElem) {
								String colDispEditable = colDispElem.getAttribute("editable");;
								String dispPrefEditable = dispPrefElem.getTextContent();
								if (!"1".equals(colDispEditable) && !"1".equals(dispPrefEditable)) {
									colDispElem.setAttribute("editable", "0");
								} else {
									colDispElem.setAttribute("editable", "1");
								}
								dispPrefSection.removeChild(dispPrefElem);
							}
						}
					}
				}
			}
		}
	}
	

	/**
	 * TASK : read Restricted Attribute
	 * @param fullCriteriaXml
	 * @param restrictedAttrNode
	 * @param criteriaSectoBeMoved
	 * @param key
	 */
	private void readRestrictedAttribute(Document fullCriteriaXml, Element restrictedAttrNode, 
			String criteriaSectoBeMoved, String key) {
		restrictedAttrNode.setAttribute("key", key);
					
		// A non-empty date_val_string takes precedence over val_string as the criterion value.
		String datevalString = restrictedAttrNode.getAttribute("date_val_string");
		String valString = restrictedAttrNode.getAttribute("val_string");
		if(StringUtils.checkForValue(datevalString)) {
			valString = datevalString;
			restrictedAttrNode.removeAttribute("date_val_string");
		}
		restrictedAttrNode.setAttribute("value", valString);
		// The restricted set value id is not kept internally; processAttributeTextCriterion finds
		// it again from the value on write.
		restrictedAttrNode.removeAttribute("rset_val_id");
		restrictedAttrNode.removeAttribute("is_smart_field");
		restrictedAttrNode.removeAttribute("val_string");
		// The legacy res_attr_criterion becomes an ordinary text criterion keyed db_attr_<id>.
		fullCriteriaXml.renameNode(restrictedAttrNode, null, "text_search_criterion");
		appendChildNode(fullCriteriaXml, criteriaSectoBeMoved, restrictedAttrNode);			
	}

	/**
	 * TASK : utility method to check node existence.
	 * @param fullCriteriaXml
	 * @param nodeName
	 * @return
	 */
	private boolean isNodeExists(Document fullCriteriaXml, String nodeName) {
		boolean elementExists = false;
		// Matches an element of that tag at any depth, not only a direct child of the root.
		NodeList nodeList = fullCriteriaXml.getElementsByTagName(nodeName);
		if (nodeList.getLength() > 0) {
			elementExists = true;
		}
		return elementExists;
	}

	/**
	 * TASK : read and move category id and attribute sequence to proper section.
	 * NOTE : get readAttributes() method for details.
	 * @param fullCriteriaXml
	 * @param attrSearchCriteria
	 * @param criteriaSectionToBeMoved
	 */
	private void readCategoryAndAttrSequence(Document fullCriteriaXml, Element attrSearchCriteria,
			String criteriaSectionToBeMoved, SearchFieldSectionEnum searchFieldSectionEnum) {
		Element displayPreferences = null;
		// category_id is preferred, and task_type_id, from task attribute searches, is the
		// fallback. Both are searched at any depth inside the attribute section.
		NodeList categoryId = attrSearchCriteria.getElementsByTagName("category_id");
		
		if(null == categoryId || categoryId.getLength() == 0) {
			//new search style with task attribute
			categoryId = attrSearchCriteria.getElementsByTagName("task_type_id");
		}
		Element categoryIdNode = (Element) categoryId.item(0);

		displayPreferences = getOrMakeXmlSection(fullCriteriaXml, "displayPreferences");
		
		// In the extended section the id becomes extended_category_id, which takes precedence over
		// the task_type_id rename. In the main section task_type_id is stored as category_id.
		// writeAttributeCategoryId reverses both.
		if (categoryIdNode != null) {
			if (attrSearchCriteria.getTagName().equals("extended_attr_search_criteria")) {
				fullCriteriaXml.renameNode(categoryIdNode, null, "extended_category_id");
			}
			if(categoryIdNode.getTagName().equals("task_type_id")) {
				fullCriteriaXml.renameNode(categoryIdNode, null, "category_id");
			}
			displayPreferences.appendChild(categoryIdNode);
		}
		
		// Only the first task type filter is kept, as chkbox_FilterSpecsByTaskType in
		// displayPreferences.
		NodeList taskTypeFilterNodeList = attrSearchCriteria.getElementsByTagName("task_type_filter");
		if(null != taskTypeFilterNodeList && taskTypeFilterNodeList.getLength() != 0) {
			Element taskTypeElem = (Element) taskTypeFilterNodeList.item(0);
			if(null != taskTypeElem) {
				fullCriteriaXml.renameNode(taskTypeElem, null, "chkbox_FilterSpecsByTaskType");
				displayPreferences.appendChild(taskTypeElem);
			}
		}

		// The TreeMap orders attribute ids by their numeric search_screen_sequence, and gaps do
		// not matter. Sequences 3 and 7 become the first and second item, which
		// processAttrUnitTypeAndSequence later writes back as 1 and 2. Of two attributes with the
		// same number, only the later one is kept.
		Map<Integer,String> attrSequenceMap = new TreeMap<>(); 

		for( Element attributeNode : XMLDomParser.getElementNodes(attrSearchCriteria)){
			if ( "attr_search_criterion".equals(attributeNode.getTagName())){
				String key = attributeNode.getAttribute("id");
				// Attributes that no longer exist in the configuration are left out of the
				// sequence.
				if(!attributeExists(key)) {
					continue;
				}
				String search_screen_sequence = attributeNode.getAttribute("search_screen_sequence");
				if(search_screen_sequence != null && !search_screen_sequence.trim().isEmpty()){
					attrSequenceMap.put(Integer.parseInt(search_screen_sequence), key);
				}
			}
		}
		
		if(!attrSequenceMap.isEmpty()){
			moveAttrSequence(fullCriteriaXml, attrSequenceMap, searchFieldSectionEnum);
		}
	}
	
	
	/**
	 * @param fullCriteriaXml
	 * @param attrSequenceMap
	 * @param searchFieldSectionEnum
	 * this method will set 'id' attr of all attr_search_screen_sequence/item's element in fullCriteriaXml
	 */
	private void moveAttrSequence (Document fullCriteriaXml, Map<Integer, String> attrSequenceMap, 
			SearchFieldSectionEnum searchFieldSectionEnum) {
		Element searchScreenSequence = null;
		// The normal and extended sections keep separate sequence blocks in displayPreferences;
		// loadAttrSearchSequenceList reads and removes them on write.
		if (SearchFieldSectionEnum.NORMAL == searchFieldSectionEnum) {
			searchScreenSequence = fullCriteriaXml.createElement("attr_search_screen_sequence");
		} else if (SearchFieldSectionEnum.EXTENDED == searchFieldSectionEnum) {
			searchScreenSequence = fullCriteriaXml.createElement("extended_attr_search_screen_sequence");
		}
		for(Entry<Integer, String> entry : attrSequenceMap.entrySet()) {
			Element item = fullCriteriaXml.createElement("item");
			item.setAttribute("id", entry.getValue());
			searchScreenSequence.appendChild(item);
		}
		appendChildNode(fullCriteriaXml, "displayPreferences", searchScreenSequence);
	}

	/**
	 * TASK : read attribute for non document reference type of value
	 * use do in-memory java set style structure operations.
	 * @param fullCriteriaXml
	 * @param attrNode
	 * @param criteriaSectoBeMoved
	 */
	private void readNonDocRefAttribute(Document fullCriteriaXml, Element attrNode, String key, String criteriaSectoBeMoved){
		for( Element attrNonDocRef : XMLDomParser.getElementNodes(attrNode) ){
			attrNonDocRef.setAttribute("key", key);
			appendChildNode(fullCriteriaXml, criteriaSectoBeMoved, attrNonDocRef);
		}
		// The emptied attr_search_criterion node is removed after its children have moved to the
		// target section, keyed db_attr_<id>.
		attrNode.getParentNode().removeChild(attrNode);
	}

	/**
	 * TASK : read attribute for doc ref type of value
	 * use do in-memory java set style structure operations.
	 * This implementation is based on text_search_criterion or docref_search_criterion.
	 * @param fullCriteriaXml
	 * @param attrNode
	 * @param criteriaSectoBeMoved
	 */
	private void readDocRefAttribute(Document fullCriteriaXml, Element attrNode, String key, String criteriaSectoBeMoved){

		//searching the text docref nodes, set to 1st varible
		Element text_search_criterionNode = (Element)XMLDomParser.getNode(attrNode, XMLDomParser.getXPathExpr("text_search_criterion"));

		//searching the docref nodes, set to 2nd varible
		Element docref_search_criterionNode = (Element)XMLDomParser.getNode(attrNode, XMLDomParser.getXPathExpr("docref_search_criterion"));

		String displayValue = "";
		String mode = "matches";
				
		//check textDocRefNode or docRefNode exists or not
		boolean hasTextCriterionNode = null != text_search_criterionNode;
		boolean hasDocRefCriterionNode = null != docref_search_criterionNode;

		// A docref child means a selected document ("select"). A text child alone means a text
		// match ("matches"), or "empty" when its display_value is a single space.
		// processAttributeDocRefCriterion reads this mode back on write.
		if ( hasDocRefCriterionNode){
			// docref_search_criterionNode
			mode = "select";
		}else if( hasTextCriterionNode){
			//text_search_criterionNode only
			displayValue = text_search_criterionNode.getAttribute("display_value");
			if (displayValue.equals(" ")){
				mode = "empty";
			}
			text_search_criterionNode.setAttribute("mode", mode);
		}

		// With only a text child, that node itself becomes the docref_search_criterion and carries
		// the text as its value.
		if (hasTextCriterionNode && ! hasDocRefCriterionNode) {
			text_search_criterionNode.setAttribute("key", key );//renaming attr id 
			text_search_criterionNode.setAttribute("value", displayValue);
			text_search_criterionNode.removeAttribute("display_value");
			fullCriteriaXml.renameNode(text_search_criterionNode, null, "docref_search_criterion");
			readMoveToAnotherSection(fullCriteriaXml, text_search_criterionNode, criteriaSectoBeMoved, null, false);						
		} else if (hasTextCriterionNode && hasDocRefCriterionNode){
			docref_search_criterionNode.setAttribute("key", key );//renaming attr id 
			docref_search_criterionNode.setAttribute("mode", mode);
			docref_search_criterionNode.setAttribute("value", displayValue);
			docref_search_criterionNode.removeAttribute("display_value");
			readMoveToAnotherSection(fullCriteriaXml, docref_search_criterionNode, criteriaSectoBeMoved, null, false);						
		}
		attrNode.getParentNode().removeChild(attrNode);
	}
	
	/**
	 * These expressions are absolute from the search_criteria root and are used only by
	 * upgradeFormat.
	 */
	private static final XPathExpression upgradeFormatXpathChkboxShowCalendarStatus = XMLDomParser
			.getXPathExpr("search_criteria/displayPreferences/chkboxShowCalendarStatus");
	private static final XPathExpression upgradeFormatXpathChkboxApplyForwardPlanning = XMLDomParser
			.getXPathExpr("search_criteria/displayPreferences/chkboxApplyForwardPlanning");
	private static final XPathExpression upgradeFormatXpathSelectProjectStatusStyle = XMLDomParser
			.getXPathExpr("search_criteria/displayPreferences/SelectProjectStatusStyle");
	private static final XPathExpression upgradeFormatXpathSelectCalendarSize = XMLDomParser
			.getXPathExpr("search_criteria/displayPreferences/selectCalendarSize");
	private static final XPathExpression upgradeFormatXpathSelectProjectStatusLabelStyle = XMLDomParser
			.getXPathExpr("search_criteria/displayPreferences/SelectProjectStatusLabelStyle");
	private static final XPathExpression upgradeFormatXpathStatusColumn = XMLDomParser
			.getXPathExpr("search_criteria/main_search_criteria/column_display_criterion[@key='db_status' and @value='1']");
	private static final XPathExpression upgradeFormatXpathAllDisplayColumns = XMLDomParser
			.getXPathExpr("search_criteria/*/column_display_criterion[@value=1]");
	private static final XPathExpression upgradeFormatXpathDocState = XMLDomParser
			.getXPathExpr("search_criteria/main_search_criteria/text_search_criterion[@key='DocumentStatus']");
	private static final XPathExpression upgradeFormatXpathStatusProjectCriterion = XMLDomParser
			.getXPathExpr("search_criteria/main_search_criteria/text_search_criterion[@key='db_status']");		
	private static final XPathExpression upgradeFormatXpathStatusTaskCriterion = XMLDomParser
			.getXPathExpr("search_criteria/main_search_criteria/text_search_criterion[@key='db_taskStatus']");
	

	/**
	 * Get the optional v attribute value out of the document to use when inspecting and upgrading the saved xml.
	 * @param doc
	 * @return the version, 0 if missing or not a number
	 */
	private int getCurrentSavedSearchVersion(Document doc) {
		Element rootElem = doc.getDocumentElement();
		String value = rootElem.getAttribute("v");
		int version = 0;
		// A non-numeric "v" is treated like a missing one, as version 0, which also makes
		// readAndMergeCriteria run the pre-12 upgrade.
		if (StringUtils.checkForValue(value)) {
			try {
				version = Integer.parseInt(value);
			} catch (NumberFormatException nfe) {
				// no op we won't change the version if we catch this enough to keep it out of the ui
			}
		}
		return version;
	}
	
	/**
	 * Sets of 'tweaks' and looks for certain values in the expected save search xml. Most likely old spec to new spec
	 * that needs some handling.
	 * 
	 * TASK : move the calendar status column that was 'appended' by unchecking the calendar status 
	 * column towards the end of the sequence column's of those saved searches so that by default the 
	 * data will initially be positioned where a previous search screen user would expect them to be.
	 * @param doc (the search xml)
	 */
	private void upgradeFormat(Document doc) {
		int version = getCurrentSavedSearchVersion(doc);
		// The steps below are cumulative and guarded by version. Version 0 runs all of them,
		// version 4 runs the "<= 4" and "<= 5" steps, and version 5 runs only the last one.
		// Versions above CURRENTVERSION match none of them.
		if (version != CURRENTVERSION) {
			
			if (version == 0) {
				//requires a check for showing a calendar by looking for the select project status style property.
				//if we show the column we just place it in the sequence after the status column.
				//get the project status calendar style, if none found, skip this.
				Node elemSelectProjectStatusStyle = XMLDomParser.getNode(doc, upgradeFormatXpathSelectProjectStatusStyle);
				
				// The calendar upgrade applies only when the old project status style preference
				// exists.
				if (elemSelectProjectStatusStyle != null) {
					String selectProjectStatusStyle = elemSelectProjectStatusStyle.getTextContent().trim();
					//and tweak none to auto
					if ("-1".equals(selectProjectStatusStyle)) {
						// The "-1" style reads as Auto, which adds no instanced field
						// configuration below.
						selectProjectStatusStyle = "Auto";
					}
					
					Node elemChkboxShowCalendarStatus = XMLDomParser.getNode(doc, upgradeFormatXpathChkboxShowCalendarStatus);
					Node elemChkboxApplyForwardPlanning = XMLDomParser.getNode(doc, upgradeFormatXpathChkboxApplyForwardPlanning);
					Node elemSelectProjectStatusLabelStyle = XMLDomParser.getNode(doc, upgradeFormatXpathSelectProjectStatusLabelStyle);
					Node elemSelectCalendarSize = XMLDomParser.getNode(doc, upgradeFormatXpathSelectCalendarSize);
					
					//set to false if not found within the xml
					boolean chkboxShowCalendarStatus = "1".equals(elemChkboxShowCalendarStatus!=null? elemChkboxShowCalendarStatus.getTextContent().trim() : "0");
					
					// Only styles starting with "Calendar" add a calendar column.
					boolean addCalendarColumn = selectProjectStatusStyle.startsWith("Calendar");
					//check if we should remove / add the calendar status
					if (addCalendarColumn) {
						// The two flags are complementary. Without the show-status option, the
						// status column gives way to the calendar column; with it, the status
						// column stays and the calendar is placed right after it.
						boolean removeStatusColumn = !chkboxShowCalendarStatus;
						boolean increaseColumnCount = !removeStatusColumn;
						// Without a visible db_status column in the main section, no calendar
						// column is added.
						Element statusColumn = (Element)XMLDomParser.getNode(doc, upgradeFormatXpathStatusColumn);
						if (statusColumn != null && addCalendarColumn) {
							//we need the status column sequence index as somewhere to put the calendar
							int statusColumnIndex = 100;
							try {
								statusColumnIndex = Integer.parseInt(statusColumn.getAttribute("sequence"));
							} catch (NumberFormatException nfe) {
								//ignore status column pos below is 100.
							}
							
							if (removeStatusColumn) {
								//preference says do not show the status column, so we remove it
								statusColumn.getParentNode().removeChild(statusColumn);
							} else if (increaseColumnCount) {
								//we need to increase all the others by 1 to make room next to the status column
								NodeList dispColumns = XMLDomParser.getNodes(doc, upgradeFormatXpathAllDisplayColumns);
								// Example: status at 3 with the show-status option set. Every
								// displayed column in any section with a sequence above 3 moves up
								// one, so 4 becomes 5, and the calendar takes 4. Without the
								// option the status column is removed and the calendar takes 3.
								// Sequences that are not numbers are left unchanged.
								for (int i=0;i<dispColumns.getLength();i++) {
									Element item=  (Element)dispColumns.item(i);
									String seq = item.getAttribute("sequence");
									try {
										int seqint = Integer.parseInt(seq );
										if (seqint>statusColumnIndex) {
											item.setAttribute("sequence", ""+(seqint+1));
										}
									} catch (Exception e) {
									}
								}
								
							}
							if (addCalendarColumn) {
								//add the column db_projcalendar display and make the sequence number just after the status was / should be.
								Element columnDisplayCalendar = doc.createElement("column_display_criterion");
								columnDisplayCalendar.setAttribute("key", "db_projcalendar");
								columnDisplayCalendar.setAttribute("editable", "0");
								//put next to previous status column position with counter increase if we will be adding one to the rest of the 
								//columns setting to keep the ordering just at the right pos.
								columnDisplayCalendar.setAttribute("sequence", ""+(statusColumnIndex+(increaseColumnCount?1:0)));
								columnDisplayCalendar.setAttribute("value", "1");
								
								Element mainSection = getOrMakeXmlSection(doc, "main_search_criteria");
								mainSection.appendChild(columnDisplayCalendar);
							}
						}
					}
					if (!"Auto".equals(selectProjectStatusStyle)) {
						//add the instance nodes out of expectations from what style we asked for.
						Element instanceFieldConfig = getOrMakeXmlSection(doc, "instanced_field_configuration");
						// The instance type keeps the raw style text. For calendar styles this
						// equals the translated value, because "-1" never starts with "Calendar".
						if (addCalendarColumn) {
							Element calendarifc = doc.createElement("ifc_instance");
							calendarifc.setAttribute("instanceId", "db_projcalendar");
							calendarifc.setAttribute("type", elemSelectProjectStatusStyle.getTextContent().trim());
							if (elemChkboxApplyForwardPlanning!=null) calendarifc.setAttribute("applyForwardPlanning", elemChkboxApplyForwardPlanning.getTextContent().trim());
							if (elemSelectProjectStatusLabelStyle!=null) calendarifc.setAttribute("labelType", elemSelectProjectStatusLabelStyle.getTextContent().trim());
							if (elemSelectCalendarSize!=null) calendarifc.setAttribute("columnWidth", elemSelectCalendarSize.getTextContent().trim());
							instanceFieldConfig.appendChild(calendarifc);
							// When the status shows inside the calendar column, the status column
							// is set to the icon-only style.
							if (chkboxShowCalendarStatus) {
								//if we have a calendar column we need to tell it to show the 'Only Icon' style
								//onto the status column that it shares the column with.
								Element statusifc = doc.createElement("ifc_instance");
								statusifc.setAttribute("instanceId", "db_status");
								statusifc.setAttribute("style", "OnlyIcon");
								instanceFieldConfig.appendChild(statusifc);
							}
						} if (!addCalendarColumn) {
							//column uses db status style.
							Element statusifc = doc.createElement("ifc_instance");
							// For non-calendar styles, the style text is applied to the db_status
							// column directly.
							statusifc.setAttribute("instanceId", "db_status");
							statusifc.setAttribute("style", elemSelectProjectStatusStyle.getTextContent().trim());
							instanceFieldConfig.appendChild(statusifc);							
						}
					}
						
					//we don't remove any settings - the preference sections controlling data show/hide/style should
					//just show accurately with the calendar column embedded inside it
				}
			}
			
			
			//Facetview upgrade: document status search field is a dropdown
			if (version <= 3) {
				Element docStateElement = (Element) XMLDomParser.getNode(doc, upgradeFormatXpathDocState);
				if (docStateElement != null) {
					docStateElement.setAttribute("isDropdown", "true");
				}
			}
			
			//default excel order setting
			if (version <= 4) {
				Element displayPrefs = getOrMakeXmlSection(doc, "displayPreferences");
				Element newExcelPref = doc.createElement("selectExcelOrderType");
				newExcelPref.setTextContent("system");
				displayPrefs.appendChild(newExcelPref);	
			}
			
			// When searching on status in old versions only ids and the ALL_ACTIVE, ALL_NONACTIVE, ALL_COMPLETE
			// (NOTCOMPLETEDSTATUS for tasks) values stay a dropdown; any other value is marked as free text.
			if (version <= 5) {
				// Runs after processTextSearchCriteria has set isDropdown and moved display_value
				// into value. This step therefore checks the displayed value and can override that
				// flag. Only the first status criterion of the main section is checked.
				Element statusElement = (Element) XMLDomParser.getNode(doc, upgradeFormatXpathStatusProjectCriterion);
				if (statusElement != null) {
					String value = statusElement.getAttribute("value");
					if (value == null || !(IdGenerator.isIDFormat(value) || "ALL_ACTIVE".equals(value) || "ALL_NONACTIVE".equals(value) || "ALL_COMPLETE".equals(value))) {
						statusElement.setAttribute("isDropdown", "false");
					}
				}
				Element statusElement1 = (Element) XMLDomParser.getNode(doc, upgradeFormatXpathStatusTaskCriterion);
				if (statusElement1 != null) {
					String value = statusElement1.getAttribute("value");
					if (value == null || !(IdGenerator.isIDFormat(value) || "NOTCOMPLETEDSTATUS".equals(value))) {
						statusElement1.setAttribute("isDropdown", "false");
					}
				}
			}
		}
	}
	
	
	/**
	 * For older FacetView (pre 12.1) format xml, we inspect it for the presence of criteria *under* the 
	 * main_search_criteria section. If it is set here (and not under the extended_search_criteria section), we move
	 * the project related criteria (Project Manager, Customer, Status and Project) to the extended section, the project
	 * one being renamed to db_name. This affects the is_dropdown information and therefore it *must happen* on older
	 * formats before the is_dropdown types are inspected and upgraded from old formats to new.
	 * @param doc
	 */
	private void upgradeFormatPre12StyleSearch(Document doc) {
		
		// The pre-12 move applies only to document and task searches.
		if ( info.getInformationType()==SearchInformationTypeEnum.DOCUMENTS ||
			 info.getInformationType()==SearchInformationTypeEnum.TASKS_AND_APPROVALS)
		{
			Node mainSearchCriteriaNode = doc.getElementsByTagName("main_search_criteria").item(0);
			if (mainSearchCriteriaNode != null) {
				NodeList mainSearchChildNodes = mainSearchCriteriaNode.getChildNodes();
				if (mainSearchChildNodes != null && mainSearchChildNodes.getLength() > 0) {
					
					boolean changesMade = false;
					// The extended section is created here even when nothing ends up being moved
					// into it.
					Element extendedElement = getOrMakeXmlSection(doc, "extended_search_criteria");
					for (int i=0; i < mainSearchChildNodes.getLength(); i++) {
						Node childNode = mainSearchChildNodes.item(i);
						if (childNode.getNodeType() == Node.ELEMENT_NODE &&
								(childNode.getNodeName().equals("text_search_criterion") ||
										childNode.getNodeName().equals("column_display_criterion") ||
												childNode.getNodeName().equals("sorting_criterion"))) {
							
							Element childElement = (Element) childNode;
							String key = childElement.getAttribute("key");
							// check if we have some of the elements we need to move
							if (key != null && (
									key.equals("db_customer") || key.equals("db_customer_sort") ||
									key.equals("db_status") || key.equals("db_status_sort") ||
									key.equals("db_projMgr") || key.equals("db_projMgr_sort") ||  key.equals("db_projMgrGroup") ||
									key.equals("db_projects")))
							{
								changesMade = true;
								// every branch below takes the node out of the live child list
								i--;
								// The legacy *_sort criteria of these keys are dropped, not moved.
								if (key.equals("db_customer_sort") || key.equals("db_status_sort") || key.equals("db_projMgr_sort")) {
									//these just get destroyed in older search
									mainSearchCriteriaNode.removeChild(childElement);
								} else {
									// db_projects is stored as db_name; writeMergeCriteriaSection
									// writes a db_projects copy back to the main section.
									if (key.equals("db_projects")) {
										childElement.setAttribute("key", "db_name");
										key = "db_name";
									}
									//if we have a node for that type 'under extended', then we destroy this node, we don't clash or overwrite with an earlier save
									if (XMLDomParser.getNode(doc, XMLDomParser.getXPathExpr("search_criteria/extended_search_criteria/text_search_criterion[@key='"+key+"']")) == null) {
										//we don't have this in the extended section, so it is moved there
										extendedElement.appendChild(childElement);

									} else {
										//it already exists in the extended section, so this one is dropped
										mainSearchCriteriaNode.removeChild(childElement);
									}
								}
							}
						}
					}
					if (changesMade) {
						// After a move, every sorting_criterion in the document is renumbered 1..n
						// in the order of its old number; for example 2, 5 and 9 become 1, 2 and
						// 3. Of several nodes sharing a number, only the last is kept in the map
						// and renumbered.
						NodeList sortingNodes = doc.getElementsByTagName("sorting_criterion");
						if (sortingNodes != null && sortingNodes.getLength() > 0) {
							SortedMap<Integer, Element> sortMap = new TreeMap<>(); 
							for (int i=0; i < sortingNodes.getLength(); i++) {
								Element sortElement = (Element) sortingNodes.item(i);
								sortMap.put(new Integer(sortElement.getAttribute("number")), sortElement);
							}
							
							Iterator<Entry<Integer, Element>> iter = sortMap.entrySet().iterator();
							int i=1;
							while(iter.hasNext()) {
								Entry<Integer, Element> mapEntry = iter.next();
								Element sortElement = mapEntry.getValue();
								sortElement.setAttribute("number", String.valueOf(i++));
							}
						}
					}
				}
			}
		}
	}

	
	
	/**
	 * Converts the criteria text search with the possibility of an is_smart value to 
	 * just a plain value on the same nodes. Without this its not possible to do 
	 * searches other than is smart (i.e. RichText and Text) and really helps the UI to have 'a' value
	 * when its read back in.
	 * @param fullCriteriaXml the criteria xml to inspect
	 * @param toInternalFormat to determine what format we are converting to from, Internal or External.
	 */
	private void processTextSearchCriteria(Document fullCriteriaXml, boolean toInternalFormat) {
		for (Element sectionNode : XMLDomParser.getElementNodes(fullCriteriaXml.getDocumentElement())){
			SearchFieldSectionEnum section = null;
			if (sectionNode.getTagName().equals("main_search_criteria")) {
				section = SearchFieldSectionEnum.NORMAL;
			} else if (sectionNode.getTagName().equals("extended_search_criteria")) {
				section = SearchFieldSectionEnum.EXTENDED;
			}
			if (section != null) {
				// Only direct text_search_criterion children of the main and extended sections are
				// converted, and only for TEXT and RESTRICTEDSET fields.
				List<Element> text_search_criteria = XMLDomParser.getElementNodes(sectionNode);
				for (Element text_search_criterion : text_search_criteria) {
					if (!"text_search_criterion".equals(text_search_criterion.getTagName())) {
						continue;
					}
					String key = text_search_criterion.getAttribute("key");
					if (key == null) {
						continue;
					}
					SearchField field=findFieldBySectionAndLocalName(section, key);
					if (field != null 
							&& field.getSearchCriterionConfig() != null 
							&& (field.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.TEXT || field.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.RESTRICTEDSET)) {
						if (toInternalFormat) {
							//add in display_value attribute if it does not exist. We are converting 'from' the old format
							//to the merged display_value format. This can only ever happen *from* the legacy format. 
							boolean isDropdown = false;
							// An explicit isDropdown attribute is taken as it is, and
							// display_value is not recomputed.
							if (text_search_criterion.hasAttribute("isDropdown")) {
								isDropdown = text_search_criterion.getAttribute("isDropdown").equals("true");
								
							} else {
								//there is no isDropdown attribute so we need to base out on various values below.
								String value = text_search_criterion.getAttribute("value");
								//display_value wins over value when present.
								if (text_search_criterion.hasAttribute("display_value")) {
									value = text_search_criterion.getAttribute("display_value");
								}
								
								// For db_status, the ALL_ values and ids in IdGenerator format
								// count as dropdown selections.
								if (field.getSectionSpecificFieldId().equals("db_status") ) {
									if ("ALL_ACTIVE".equals(value) 
											|| "ALL_NONACTIVE".equals(value) 
											|| "ALL_COMPLETE".equals(value)
											|| IdGenerator.isIDFormat(value)) { 
										isDropdown = true;
									}
									//are the show all showAll sentinel values set (old search preference), if so they overwrite (and remove the attribute)
									if (text_search_criterion.hasAttribute("showAll")) {
										
										//dropdown selection since we selected it in the combobox
										isDropdown = true;

										//overwrite the value set by any value set here, sentinel values win
										String showAllSNValue = text_search_criterion.getAttribute("showAll");
										if (showAllSNValue.equals("-1")) value = "";   //All (any/none selected) 
										else if (showAllSNValue.equals("-2")) value = "ALL_ACTIVE";
										else if (showAllSNValue.equalsIgnoreCase("-3")) value = "ALL_NONACTIVE";
										else if (showAllSNValue.equalsIgnoreCase("-4")) value = "ALL_COMPLETE";
										//remove the attribute from the nodes
										text_search_criterion.removeAttribute("showAll");
									}
								} else if (field.getSectionSpecificFieldId().equals("db_has_deliverables")) {
									// Deliverable and task type criteria are always dropdowns.
									// Task status is one only for an id value, and restricted set
									// attributes always are.
									isDropdown = true;
								} else if (field.getSectionSpecificFieldId().equals("db_taskType")) {
									isDropdown = true;
								} else if (field.getSectionSpecificFieldId().equals("db_taskStatus")) {
									if(IdGenerator.isIDFormat(value)) {
										isDropdown = true;
									}
								} else if(field.getSectionSpecificFieldId().startsWith("db_attr_") && field.getExternalReferenceId(SearchFieldDatabaseReference.RESTRICTED_SET) != null) {
									isDropdown = true;
								}
								
								//the old value was smart name, it did not really exist
								if (features.getUseSmartNames() && SmartNameEncoding.SAVEDSEARCH.containsSmartName(value)) {
									//smart names are never flagged as dropdown
									isDropdown = false;
								}
								
								//we have a drop down and the value has " as the first and last characters strip them off
								if (isDropdown && value.startsWith("\"") && value.endsWith("\"")) {
									// Quotes are stripped only from dropdown values, so "\"Red\""
									// becomes Red; free text keeps its quotes.
									value = value.substring(1, value.length()-1);
								}
								
								//set display value on the previous search node to the value set to the node
								//in both cases. This must happen if we are dropdown, or not, as it means that
								//previous saved search are all now set to the right format.
								text_search_criterion.setAttribute("display_value", value);
							}

							//mark whether the value is a dropdown selected option.
							text_search_criterion.setAttribute("isDropdown", String.valueOf(isDropdown));
							
							//application of the value to the criteria sent to the database search.
							this.mergeValueAndDisplayValue(field, text_search_criterion);
						} else {
							// we are converting 'to' the legacy format, this is *only* done at write of saved searches.
							boolean isDropdown = text_search_criterion.getAttribute("isDropdown").equals("true");
							// Writing expects the isDropdown attribute; a missing one reads as
							// false.
							this.createValueAndDisplayValue(field, text_search_criterion, isDropdown);
						}
					}
				}
			}
		}
	}
	

	
	/**
	 * Write out the criteria nodes only for allowing text or user/my/group nodes
	 * @param fullCriteriaXml	criteria xml Document Root.
	 */
	public void writeMergeCriteriaSection(Document fullCriteriaXml)   {
		
		try {
			prettyPrintToLogger(fullCriteriaXml);

			//set latest version on output we should only write savedsearches in the latest format of middleware
			Element rootElem = fullCriteriaXml.getDocumentElement();
			// Saved searches are always written in the current version, whatever version was read.
			rootElem.setAttribute("v", String.valueOf(CURRENTVERSION));
			
			// Runs before the section writers, so the text criteria that writeAttributes later
			// moves into attribute sections already carry the legacy value and display_value.
			processTextSearchCriteria(fullCriteriaXml, false);		
		
			renameOtherCriteriaNodes(fullCriteriaXml, "db_approval", "db_approval_status");
			moveSpecialOptionsBackToSpecificSections(fullCriteriaXml);
		
			//see if we have any criteria to write out
			for (Element sectionNode : XMLDomParser.getElementNodes(fullCriteriaXml.getDocumentElement())){
				if (sectionNode.getTagName().equals("main_search_criteria")) {
					writeMainAndExtendCriteria(sectionNode, fullCriteriaXml, SearchFieldSectionEnum.NORMAL);

					// Characteristic, ink and deliverable criteria leave the main section here,
					// before writeAttributes collects the db_attr_ criteria.
					for (Element criteriaNode : XMLDomParser.getElementNodes(sectionNode)) {

						if (criteriaNode.getTagName().equals("char_search_criterion")){
							writeCharacteristics(fullCriteriaXml, criteriaNode, false);
						} else if (criteriaNode.getTagName().equals("ink_search_criterion")) {
							writeInks(fullCriteriaXml, criteriaNode);

						} else if ("db_has_deliverables".equals(criteriaNode.getAttribute("key"))
								|| "db_deliverables".equals(criteriaNode.getAttribute("key"))) {
							writeDeliverables(fullCriteriaXml, criteriaNode);
						}
					}
					writeAttributes(sectionNode, fullCriteriaXml, SearchFieldSectionEnum.NORMAL, "attr_search_criteria");
					// writeAttributes adds the attribute editable preferences; this call adds
					// those of the main section columns.
					addEditableToDispPrefs(fullCriteriaXml, sectionNode, SearchFieldSectionEnum.NORMAL);
				} else if (sectionNode.getTagName().equals("extended_search_criteria")) {
					writeMainAndExtendCriteria(sectionNode, fullCriteriaXml, SearchFieldSectionEnum.EXTENDED);

					for (Element extendedCriteriaNode : XMLDomParser.getElementNodes(sectionNode)) {
						if (extendedCriteriaNode.getTagName().equals("char_search_criterion")){
							writeCharacteristics(fullCriteriaXml, extendedCriteriaNode, true);
						}
					}
					writeAttributes(sectionNode, fullCriteriaXml, SearchFieldSectionEnum.EXTENDED, "extended_attr_search_criteria");
				}
			}
			
			Element cascadingAttributeTrees = (Element)XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/displayPreferences/cascading_attribute_trees"));
			// An existing version attribute is kept. readAndMergeCriteria already migrates every
			// tree block to version 3.
			if (cascadingAttributeTrees != null && !cascadingAttributeTrees.hasAttribute("version")) {
				//mark the cascading attribute trees as being in the current format version
				cascadingAttributeTrees.setAttribute("version", "3");
			}

			//keyword searches keep their criterion in a keyword section and drop the display preferences
			Element keywordDisplayPreference = (Element)XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/displayPreferences/view_KeywordSearch"));
			if (keywordDisplayPreference != null && "1".equals(keywordDisplayPreference.getTextContent())) {
				Element displayPreferences = (Element)XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/displayPreferences"));
				if (displayPreferences != null) {
					displayPreferences.getParentNode().removeChild(displayPreferences);
				}
				Element keywordSearchSection = getOrMakeXmlSection(fullCriteriaXml, "keyword_search_criteria");
				Element keywordCriterion = (Element)XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/main_search_criteria/text_search_criterion[@key='db_keyword']"));
				if (keywordCriterion != null) {
					keywordSearchSection.appendChild(keywordCriterion);
				}
			}

			//the project name criterion is also written to the main section under its legacy key
			Element projNameCriterion = (Element)XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/extended_search_criteria/text_search_criterion[@key='db_name']"));
			// Mirrors the pre-12 move: the extended db_name criterion stays, and a copy keyed
			// db_projects is added to the main section.
			if (projNameCriterion != null) {
				Element mainsection = getOrMakeXmlSection(fullCriteriaXml, "main_search_criteria");
				Element projNameCriterionClone = (Element) projNameCriterion.cloneNode(true);
				projNameCriterionClone.setAttribute("key", "db_projects");
				mainsection.appendChild(projNameCriterionClone);
			}

			prettyPrintToLogger(fullCriteriaXml);
		
		} catch (Exception e) {
			// All write failures are caught and logged. The caller gets no exception, and the
			// document keeps the changes made up to the failure.
			log.log(Level.SEVERE, "An error occured in SearchXmlReadWriteUtil while trying to write the Search xml!", e);
		}
	}

	/**
	 * Moves the category id and the task type filter from displayPreferences into the attribute
	 * section being written. The filter is moved by whichever section is written first, so the
	 * other section finds none.
	 */
	private void writeAttributeCategoryId(Document fullCriteriaXml, Element attrSearchRootNode,
			SearchFieldSectionEnum searchFieldSectionEnum) {
		String xpathOfCategoryId = null;//category_id/extended_category_id/task_type_id
		if (searchFieldSectionEnum == SearchFieldSectionEnum.NORMAL) {
			xpathOfCategoryId = "search_criteria/displayPreferences/category_id";
		} else if (searchFieldSectionEnum == SearchFieldSectionEnum.EXTENDED) {
			xpathOfCategoryId = "search_criteria/displayPreferences/extended_category_id";
		}
		String filterByTaskTypeXPath = "search_criteria/displayPreferences/chkbox_FilterSpecsByTaskType";
		Element taskTypeFilterElem = (Element)XMLDomParser.getNode(fullCriteriaXml,
				XMLDomParser.getXPathExpr(filterByTaskTypeXPath));
		
		boolean isSpecifications = (searchFieldSectionEnum == SearchFieldSectionEnum.NORMAL)  
															&& (info.getInformationType() == SearchInformationTypeEnum.TASKS_AND_APPROVALS);
		if(null != taskTypeFilterElem) {
			fullCriteriaXml.renameNode(taskTypeFilterElem, null, "task_type_filter");
			attrSearchRootNode.appendChild(taskTypeFilterElem);
		}
		
		if (xpathOfCategoryId != null) {
			Element categoryId = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr(xpathOfCategoryId));
			if (categoryId != null) {
				// Task searches store the main section's category as task_type_id.
				if (isSpecifications) {
					fullCriteriaXml.renameNode(categoryId, null, "task_type_id");
				}
				attrSearchRootNode.appendChild(categoryId);
				// The extended id is renamed back to category_id inside the extended attribute
				// section.
				if (searchFieldSectionEnum == SearchFieldSectionEnum.EXTENDED) {
					fullCriteriaXml.renameNode(categoryId, null, "category_id");
				}
			}
		}
	}

	/**
	 * TASK : write attribute 
	 * database column name to db_attr_<ID>
	 * sorting xml node to db_attr_<ID>_sort
	 * for text criterion type if value exist under display_value then move them under value attr of the element.
	 * handle docRef criterion type related xml.
	 * @param criteriaNode
	 * @param fullCriteriaXml
	 * @param searchFieldSectionEnum
	 * @param attrSearchRootName
	 * @throws Exception 
	 */
	private void writeAttributes(Element criteriaNode, Document fullCriteriaXml,
			SearchFieldSectionEnum searchFieldSectionEnum, String attrSearchRootName) throws Exception {
		Element attrSearchRootNode = getOrMakeXmlSection(fullCriteriaXml, attrSearchRootName); //check element exist.

		writeAttributeCategoryId(fullCriteriaXml, attrSearchRootNode, searchFieldSectionEnum);

		
		/* collecting and moving all attribute criteria into the attr search root node, resulting in a block like:
		 <attr_search_criteria>
			<column_display_criterion key="db_attr_10003" editable="0" sequence="1" value="1"/>
			<sorting_criterion key="db_attr_10003" number="1" type="string"/>
			<attr_search_criterion id="10003" val_string="tg" restricted_set_id="" is_smart_field="0" name="testing">
				<text_search_criterion key="db_attr_10003" value="*t*"/>
			</attr_search_criterion>
		</attr_search_criteria>

		 * */
		for (Element element : XMLDomParser.getElementNodes(criteriaNode)){
			// Every criterion keyed db_attr_* leaves the main or extended section. Sorting keys
			// lose every "_sort", so db_attr_10003_sort becomes db_attr_10003 and all criteria of
			// one attribute share the same key.
			if (element.getAttribute("key").startsWith("db_attr_")){
				if( element.getTagName().equals("sorting_criterion") ){
					element.setAttribute("key", element.getAttribute("key").replaceAll("_sort", ""));
				}
				attrSearchRootNode.appendChild(element);
			}
		}
		
		// writing column display criterion ...
		for (Element element : XMLDomParser.getElementNodes(attrSearchRootNode)){
			// Column criteria go first, so each is placed into its attr_search_criterion before
			// the other criteria of that attribute.
			String attrKey = element.getAttribute("key");
			if (attrKey.trim().length() != 0 && element.getTagName().equals("column_display_criterion")){
				processWriteAttributes(fullCriteriaXml, searchFieldSectionEnum, attrKey, attrSearchRootNode, element);
			}
		}

		// writing other attribute node ...
		for (Element element : XMLDomParser.getElementNodes(attrSearchRootNode)){
			// Nodes processed above have moved into attr_search_criterion nodes and are not seen
			// again. The attr_search_criterion, category and filter nodes carry no key and are
			// skipped.
			String attrKey = element.getAttribute("key");
			if (attrKey.trim().length() != 0 ){
				processWriteAttributes(fullCriteriaXml, searchFieldSectionEnum, attrKey, attrSearchRootNode, element);
			}
		}

		// processing attribute type for attr_search_criterion 
		processAttrUnitTypeAndSequence(fullCriteriaXml, attrSearchRootNode, searchFieldSectionEnum);
		addEditableToDispPrefs(fullCriteriaXml, attrSearchRootNode, searchFieldSectionEnum);
	}
	
	/**
	 * Inverse of removeEditableFromDispPrefs: each column's editable value is copied to a
	 * <key>_editable element in displayPreferences.
	 */
	private void addEditableToDispPrefs(Document fullCriteriaXml, Element sectionNode, SearchFieldSectionEnum searchFieldSectionEnum) {
		if (searchFieldSectionEnum == SearchFieldSectionEnum.NORMAL) {
			Element dispPrefSection = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/displayPreferences"));
			if(sectionNode.getTagName().equals("attr_search_criteria")) { // Attribute search criteria
				for (Element attributeNode : XMLDomParser.getElementNodes(sectionNode)) {
					if ("attr_search_criterion".equals(attributeNode.getTagName())) {
						String attrId = attributeNode.getAttribute("id");
						Element colDispElem = (Element)XMLDomParser.getNode(attributeNode, XMLDomParser.getXPathExpr("column_display_criterion"));
						if(null != colDispElem) {
							String editable = colDispElem.getAttribute("editable");
							Element elem = fullCriteriaXml.createElement("db_attr_"+attrId+"_editable");
							elem.setAttribute("id", attrId);
							elem.setTextContent(editable);
							dispPrefSection.appendChild(elem);
						}
					}
				}
			}
			else if(sectionNode.getTagName().equals("main_search_criteria")) { // Main search criteria
				NodeList colDispNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr("column_display_criterion"));
				if(null != colDispNodes) {
					for(int i=0; i<colDispNodes.getLength(); i++) {
						if(colDispNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
							Element colDispNode = (Element) colDispNodes.item(i);
							String key = colDispNode.getAttribute("key");
							String editable = colDispNode.getAttribute("editable");
							if(key.equals("db_projMgr") || key.equals("db_dueDate") || key.equals("db_status") || key.startsWith("db_role")) {
								Element elem = fullCriteriaXml.createElement(key+"_editable");
								if(key.startsWith("db_role")) {
									// The id is the part after db_role, so db_role10000 gives
									// "10000".
									elem.setAttribute("id", key.substring("db_role".length()));
								}
								elem.setTextContent(editable);
								dispPrefSection.appendChild(elem);
							}
						}
					}
				}
			}
		}
	}


	/**
	 * @param searchFieldSectionEnum (normal | extended)
	 * @param attrKey
	 * @param attrSearchRootNode
	 * @param attributeNode
	 */
	private void processWriteAttributes(Document fullCriteriaXml, SearchFieldSectionEnum searchFieldSectionEnum, String attrKey,
			Element attrSearchRootNode, Element attributeNode) {
		// The id is the key without "db_attr_", so db_attr_10003 gives 10003.
		String id = attrKey.replaceAll("db_attr_", "");
		SearchField searchField =findFieldBySectionAndLocalName(searchFieldSectionEnum, attrKey) ;
		Attribute attribute = info.getConfigApi().getAttribute(id);
		boolean isRSET_Attribute = false;
		
		// A node for an attribute that neither the field list nor the configuration knows is
		// dropped. A node known to only one of them stays where it is.
		if(searchField == null && attribute == null){
			attributeNode.getParentNode().removeChild(attributeNode);
		}
		
		if( searchField != null && attribute != null ){ 
			List<Node> attrSearchNodes = new XMLDomParser().getNodesByName(attrSearchRootNode, "attr_search_criterion");
			// One attr_search_criterion is kept per attribute id and reused for all of its
			// criteria.
			Element attr_search_criterion = isListContainsNode(attrSearchNodes, id, "id");
			if(attr_search_criterion == null){
				attr_search_criterion =fullCriteriaXml.createElement("attr_search_criterion");
				attrSearchRootNode.appendChild(attr_search_criterion);
			}
			String restrictedSetId = attribute.getRestrictedSetID();
			if(restrictedSetId != null && !restrictedSetId.isEmpty() ){
				isRSET_Attribute = true;
			}
			attr_search_criterion.setAttribute("id", id);
			attr_search_criterion.setAttribute("name", attribute.getName());
			if( isRSET_Attribute ){
				attr_search_criterion.setAttribute("restricted_set_id", restrictedSetId);
			}
			if(attributeNode.getTagName().equals("sorting_criterion") ){
				processAttributeSortingCriterion(attributeNode);
				}
			
			if(attributeNode.getTagName().equals("column_display_criterion") ){
				processAttributeDisplayCriterion(attributeNode, id);
				}
			if( attributeNode.getTagName().equals("text_search_criterion") ){
				processAttributeTextCriterion(fullCriteriaXml, attributeNode, attribute.getName(), isRSET_Attribute, restrictedSetId);;
				}
			if( attributeNode.getTagName().equals("int_search_criterion") || attributeNode.getTagName().equals("float_search_criterion") ){
				processIntFloatAttributeCriterion(attributeNode, attribute.getName());
			}
			// The else belongs only to this check. Every criterion other than a docref one is
			// appended to the attr_search_criterion, including the sorting, column and text ones
			// handled above. Docref criteria are placed by processAttributeDocRefCriterion.
			if( attributeNode.getTagName().equals("docref_search_criterion") ){
				processAttributeDocRefCriterion(fullCriteriaXml, attributeNode, attr_search_criterion, searchField, attribute.getName());
			}
			
			else{
				attr_search_criterion.appendChild(attributeNode);
				}
			}
	}

	/**
	 * @param fullCriteriaXml
	 * @param attrSearchRootNode
	 * @param searchFieldSectionEnum
	 */
	private void processAttrUnitTypeAndSequence(Document fullCriteriaXml, Element attrSearchRootNode,
			SearchFieldSectionEnum searchFieldSectionEnum) {
		//Processing Search Screen Sequence
		List<Node> attrSearchNodes = new XMLDomParser().getNodesByName(attrSearchRootNode, "attr_search_criterion");
		// Reading the sequence list also removes its block from displayPreferences.
		List<String> searchSequenceValueHolder = loadAttrSearchSequenceList(fullCriteriaXml, searchFieldSectionEnum);
		
		List<String> searchSequenceValueHolderCopy = new ArrayList<>(searchSequenceValueHolder);
		
		//processing all the attr_search_criterion nodes set by the readAttributes()
		for(Node attributeNodeItem : attrSearchNodes) {
			Element attributeNode = (Element)attributeNodeItem;
			String id = attributeNode.getAttribute("id");
			String attrKey = "db_attr_" + id;
			String unit = getUnitTypeForAttribute(searchFieldSectionEnum, attrKey, attributeNode );
			attributeNode.setAttribute("unit", unit);

			if(!searchSequenceValueHolder.isEmpty() && searchSequenceValueHolder.contains(id)) {
				// search_screen_sequence is the 1-based position in the stored list: for [10004,
				// 10002], 10002 gets 2. Ids that got a node are struck from the copy.
				int searchScreenSequence = searchSequenceValueHolder.indexOf(id)+1;
				attributeNode.setAttribute("search_screen_sequence", String.valueOf(searchScreenSequence));
				searchSequenceValueHolderCopy.remove(searchSequenceValueHolderCopy.indexOf(id));
			}
		}

		// creating missing search sequence  attr_search_criterion node
		for(String attrId : searchSequenceValueHolderCopy) {
			// Ids left in the copy had no criteria. Each still gets an empty attr_search_criterion
			// with its sequence, unless the attribute no longer exists.
			Attribute attribute = info.getConfigApi().getAttribute(attrId);
			if(null == attribute) {
				continue;
			}
			Element attrSearchCriterion = fullCriteriaXml.createElement("attr_search_criterion");
			attrSearchCriterion.setAttribute("id", attrId);
			attrSearchCriterion.setAttribute("name", attribute.getName());
			String attrKey = "db_attr_" + attrId;
			String unit = getUnitTypeForAttribute(searchFieldSectionEnum, attrKey, attrSearchCriterion);
			attrSearchCriterion.setAttribute("unit", unit);

			if (!searchSequenceValueHolderCopy.isEmpty() && searchSequenceValueHolderCopy.contains(attrId)) {
				int searchScreenSequence = searchSequenceValueHolder.indexOf(attrId) + 1;
				attrSearchCriterion.setAttribute("search_screen_sequence", String.valueOf(searchScreenSequence));
				attrSearchRootNode.appendChild(attrSearchCriterion);
			}
		}
	}

	
	/**
	 * Load existing search sequence list from 
	 * <attr_search_screen_sequence>
	 * in fullCriteriaXml of all the attr ids: ArrayList
	 * @param fullCriteriaXml
	 * @param searchFieldSectionEnum
	 */
	private List<String> loadAttrSearchSequenceList(Document fullCriteriaXml, SearchFieldSectionEnum searchFieldSectionEnum) {
		String searchSequenceRootNodeName = null;
		List<String> searchSequenceValueHolder = new ArrayList<>();
		
		if (SearchFieldSectionEnum.NORMAL == searchFieldSectionEnum ) {
			searchSequenceRootNodeName = "attr_search_screen_sequence";
		} else if (SearchFieldSectionEnum.EXTENDED == searchFieldSectionEnum) {
			searchSequenceRootNodeName = "extended_attr_search_screen_sequence";
		}
		
		if( isNodeExists(fullCriteriaXml, searchSequenceRootNodeName)) {
			Element searchSequenceRootNode = (Element) fullCriteriaXml.getElementsByTagName(searchSequenceRootNodeName).item(0);

			for(Element item : XMLDomParser.getElementNodes(searchSequenceRootNode)) {
				String attrId = item.getAttribute("id");
				searchSequenceValueHolder.add(attrId);
			}
			
			// removing from the fullCriteriaXml
			searchSequenceRootNode.getParentNode().removeChild(searchSequenceRootNode);
		}
		return searchSequenceValueHolder;
	}

	/**
	 * TASK : take value of name attribute from searchField to attributeNode and remove key attribute.
	 * @param attributeNode
	 * @param name
	 */
	private void processIntFloatAttributeCriterion(Element attributeNode, String name) {
		attributeNode.removeAttribute("key");
		attributeNode.setAttribute("name", name);
	}

	/**
	 * TASK : set sorting_criterion attribute key + "_sort" and set value "1"
	 * @param attributeNode
	 */
	private void processAttributeSortingCriterion(Element attributeNode) {
		// Reverse of the "_sort" strip in writeAttributes: db_attr_10003 becomes
		// db_attr_10003_sort, with value "1".
		attributeNode.setAttribute("key", attributeNode.getAttribute("key")+"_sort");
		attributeNode.setAttribute("value", "1");
	}
	
	/**
	 * TASK : rename db_attr_<ID> attributeNode key's with key parameter.
	 * @param attributeNode
	 * @param key						the attribute id
	 */
	private void processAttributeDisplayCriterion(Element attributeNode, String key) {
		// The legacy column key is the bare attribute id; readAttributes restores db_attr_<id>.
		attributeNode.setAttribute("key", key);
	}

	/**
	 *  TASK : restricted set attributes become a res_attr_criterion with the matching restricted set value id,
	 *  other text criteria get the attribute name as key.
	 * @param attributeNode
	 * @param key						the attribute name
	 * @param isRSET_Attribute
	 * @param restrictedSetId
	 */
	private void processAttributeTextCriterion(Document fullCriteriaXml, Element attributeNode, String key, boolean isRSET_Attribute, String restrictedSetId) {
		if(isRSET_Attribute) {
			// display_value was set by processTextSearchCriteria just before, so it holds the
			// value the user sees.
			String value = attributeNode.getAttribute("display_value");
			attributeNode.removeAttribute("display_value");
			attributeNode.removeAttribute("value");
			boolean dropdown = attributeNode.getAttribute("isDropdown").equals("true");
			if(dropdown) {
				RestrictedSet rset = info.getConfigApi().getRestrictedSetById(restrictedSetId);
				if(rset != null) {
					String rsetvalid = "";
					Vector<RestrictedSetValue> valuesList = rset.getValuesList();
					// The restricted set value id is looked up by the value's string form. The
					// last match wins, and no match gives an empty id. Free text values also get
					// an empty id.
					for (RestrictedSetValue restrictedSetValue : valuesList) {
						if(value.equals(restrictedSetValue.getValueAsString())) {
							rsetvalid = restrictedSetValue.getObjectID();
						}
					}
					attributeNode.setAttribute("rset_val_id", rsetvalid);
				} else {
					attributeNode.setAttribute("rset_val_id", "");
				}
			} else {
				attributeNode.setAttribute("rset_val_id", "");
			}
			attributeNode.setAttribute("val_string", value);
			fullCriteriaXml.renameNode(attributeNode, null, "res_attr_criterion");
		} else {
			// Plain text criteria are keyed by the attribute name in the legacy format.
			attributeNode.removeAttribute("name");					
			attributeNode.setAttribute("key", key);
			
		}
	}

	/**
	 * TASK : construct docRef criterion and attach appropriate keys. this implementation is based on mode attribute.
	 * @param fullCriteriaXml
	 * @param attributeNode
	 * @param attr_search_criterion
	 * @param searchField
	 * @param key						the attribute name
	 */
	private void processAttributeDocRefCriterion(Document fullCriteriaXml, Element attributeNode, Element attr_search_criterion, SearchField searchField, String key) {
		Element text_search_criterion = fullCriteriaXml.createElement("text_search_criterion");
		text_search_criterion.setAttribute("key", attr_search_criterion.getAttribute("name")); //put attribute name
		text_search_criterion.setAttribute("is_smart_field", "0"); 
		if( attributeNode.hasAttribute("mode") ){
			// Select mode keeps the docref node and adds a text criterion pointing at the
			// attribute id with the _docverid suffix. The other modes replace the docref node with
			// a text criterion only.
			if( attributeNode.getAttribute("mode").equals("select") ){
				text_search_criterion.setAttribute("display_value", attr_search_criterion.getAttribute("id"));
				text_search_criterion.setAttribute("value", attr_search_criterion.getAttribute("id"));
				text_search_criterion.setAttribute("suffix", "_docverid");
				attributeNode.setAttribute("key", attr_search_criterion.getAttribute("name")); //put attribute name
				attributeNode.removeAttribute("mode");
				attributeNode.removeAttribute("name");
				attr_search_criterion.appendChild(attributeNode);
			} else if( attributeNode.getAttribute("mode").equals("empty") ){
				text_search_criterion.setAttribute("display_value", " "); 
				text_search_criterion.setAttribute("value", " "); 
				attributeNode.getParentNode().removeChild(attributeNode);
			} else {
				text_search_criterion.setAttribute("display_value", attributeNode.getAttribute("value")); 
				// A plain text match is written with wildcards, so abc becomes *abc*, while abc
				// stays the display value.
				text_search_criterion.setAttribute("value", "*" + attributeNode.getAttribute("value") + "*"); 
				attributeNode.getParentNode().removeChild(attributeNode);
			}
			attr_search_criterion.appendChild(text_search_criterion); //attaching to respective parent.
		}
	}

	/**
	 * @param list
	 * @param nodeAttrId
	 * @return 			attribute node
	 * method will verify whether there exist any node holding the specific attribute id or not.
	 */
	private Element isListContainsNode(List<Node> list, String nodeAttrId, String attributeKeyName) {
		for(int i=0;i<list.size();i++)
		{
			Element element = (Element) list.get(i);
            // The tag is compared case-insensitively, and the first match is returned.
            if("attr_search_criterion".equalsIgnoreCase(element.getTagName()) &&  nodeAttrId.equals(element.getAttribute(attributeKeyName))) {
            	return element;
            }
        }
		return null;
	}
	

	/*
	 *                       	(<main_search_criteria>, <extended_search_criteria>)
	 * @param sectionNode
	 * @param fullCriteriaXml
	 * Move all criteria such as user and my approve value in user/my/grp filed from sectionNode to perspective keyed section.
	 */
	private void writeMainAndExtendCriteria(Element sectionNode, Document fullCriteriaXml,
			SearchFieldSectionEnum searchFieldSectionEnum) {
		// Criteria field key grouping. Here we categorize the search screen pre-populated values into group such as text/int/float etc types.
		// EG. db_projMgr -> UserORMEORGroup, db_creator -> Text-type etc
		Map<String, Group> additionCriteriaInfo = new HashMap<>();
		Map<Type, Set<String>> criterionXMLKeys = new HashMap<>();
		NodeList searchCriteriaNodes = sectionNode.getChildNodes();
		
		for (int i = 0; i < searchCriteriaNodes.getLength(); i++) {
			String xmlKey = null;
			SearchField field = null;
			Node  criteriaNode = searchCriteriaNodes.item(i);
			if(criteriaNode.getNodeType() == Node.ELEMENT_NODE) {
				// query field/key always available under the specific search screen (NORMAL/EXTENDED etc)
				xmlKey = ((Element) criteriaNode).getAttribute("key");
			}
					
			if (null != xmlKey) { // skip non-element nodes
				// Only the "Group" suffix is normalized here; all other keys are looked up as
				// written.
				if (xmlKey.endsWith("Group")) {
					field = findFieldBySectionAndLocalName(searchFieldSectionEnum, xmlKey.substring(0, xmlKey.indexOf("Group")));
				}
				else{
					field = findFieldBySectionAndLocalName(searchFieldSectionEnum, xmlKey);
				}
				if(null != field) {
					// keys grouping for criterion type (uname or group, approve status etc)
					SearchCriterionConfig criterionConfig = field.getSearchCriterionConfig();
					if(null != criterionConfig) {
						SearchCriterionConfig.Type criterionType = field.getSearchCriterionConfig().getType();
						if(!criterionXMLKeys.containsKey(criterionType)) {
							criterionXMLKeys.put(criterionType, new HashSet<String>());
						}
						criterionXMLKeys.get(criterionType).add(xmlKey);
					}
					// Role fields keep their configured role, so writeUserORMeORGroupCriterion can
					// write the role name and id.
					String roleId = field.getExternalReferenceId(SearchFieldDatabaseReference.ROLE);
					if(roleId != null) {
						Group role = info.getConfigApi().getRole(roleId);
						if(null != role ) {
							additionCriteriaInfo.put(xmlKey, role);
						}
					}
				}
			}
		}
		
		writeUserORMeCriterion(criterionXMLKeys, sectionNode, searchFieldSectionEnum);
		writeUserORMeORGroupCriterion(criterionXMLKeys, sectionNode, searchFieldSectionEnum, additionCriteriaInfo);
		writeRevisionCriterion(criterionXMLKeys, sectionNode, fullCriteriaXml) ;
		writeDateCriterion(criterionXMLKeys, sectionNode, fullCriteriaXml);
		writeApprovalStatusCriterion(criterionXMLKeys, sectionNode, fullCriteriaXml);
	}


	/*
	 * @param fullCriteriaXml
	 * @param characteristicsNode
	 * @param isExtended		
	 */
	private void writeCharacteristics(Document fullCriteriaXml, Element characteristicsNode, boolean isExtended) {
		if (isExtended) {
			fullCriteriaXml.renameNode(characteristicsNode, null, "extended_char_search_criteria");
		} else {
			fullCriteriaXml.renameNode(characteristicsNode, null, "char_search_criteria");
		}
		
		characteristicsNode.removeAttribute("name");
		characteristicsNode.removeAttribute("key");
		fullCriteriaXml.getDocumentElement().appendChild(characteristicsNode);
	}
	

	/*
	 * @param fullCriteriaXml
	 * @param inkCriteriaNode
	 */
	private void writeInks(Document fullCriteriaXml, Element inkCriteriaNode) {
		inkCriteriaNode.removeAttribute("key");
		fullCriteriaXml.renameNode(inkCriteriaNode, null, "ink_search_criteria");
		
		String inkSearchModeVal = inkCriteriaNode.getAttribute("ink_search_mode");
		
		// In CMYK-only mode a single CMYKOnly criterion with value 1 is added, the counterpart of
		// readInks.
		if (StringUtils.checkForValue(inkSearchModeVal) && InkSearchCriterion.INKSEARCHMODE.CMYKONLY.toString().equals(inkSearchModeVal)) {
			Element cmykOnlyCriterionNode = inkCriteriaNode.getOwnerDocument().createElement("text_search_criterion");
			cmykOnlyCriterionNode.setAttribute("key", "CMYKOnly");
			cmykOnlyCriterionNode.setAttribute("value", "1");
			inkCriteriaNode.appendChild(cmykOnlyCriterionNode);
			
		} else  {
			//CUSTOM or NONE mode
		
			String inkTextCriterionXpath = "text_search_criterion[@key='ink']";
			NodeList inkTextCriterionNodes = XMLDomParser.getNodes(inkCriteriaNode,  XMLDomParser.getXPathExpr(inkTextCriterionXpath));
			for (int i=0; i < inkTextCriterionNodes.getLength(); i++) {
				Element inkTextCriterionNode = (Element) inkTextCriterionNodes.item(i);
				String inkName = inkTextCriterionNode.getAttribute("inkName");
				String inkGroup = inkTextCriterionNode.getAttribute("inkGroup");
				String inkType = inkTextCriterionNode.getAttribute("inkType");
				String legacyInkCritVal = encodeCustomInkIntoLegacyModel(inkName, inkGroup, inkType);
				inkTextCriterionNode.setAttribute("value", legacyInkCritVal);
				inkTextCriterionNode.removeAttribute("inkName");
				inkTextCriterionNode.removeAttribute("inkGroup");
				inkTextCriterionNode.removeAttribute("inkType");
				
			}
			
			//int criteria use the legacy NUMBER units
			String inkIntCriterionXpath = "int_search_criterion";
			NodeList inkIntCriterionNodes = XMLDomParser.getNodes(inkCriteriaNode,  XMLDomParser.getXPathExpr(inkIntCriterionXpath));
			for (int i=0; i < inkIntCriterionNodes.getLength(); i++) {
				Element inkIntCriterionNode = (Element) inkIntCriterionNodes.item(i);
				inkIntCriterionNode.removeAttribute("unit");
				inkIntCriterionNode.setAttribute("units", "NUMBER");
			}
		}
		
		// The mode attribute exists only internally.
		inkCriteriaNode.removeAttribute("ink_search_mode"); // remove mode attribute when transitioning to old model
		inkCriteriaNode.removeAttribute("key");
		
		// find the root node and append the ink search criteria nodes
		fullCriteriaXml.getDocumentElement().appendChild(inkCriteriaNode);
	}
	
	/**
	 * Encodes a custom ink as the legacy name__group__type value of its text_search_criterion
	 */
	private String encodeCustomInkIntoLegacyModel(String inkName, String inkGroup, String inkType) {
		if (inkGroup == null || InkSearchCriterion.INKGROUP.Any.toString().equals(inkGroup)) {
			inkGroup = "*";
		}
		if (inkType == null || InkSearchCriterion.INKTYPE.Any.toString().equals(inkType)) {
			inkType = "*";
		}
		
		// Example: Red with group Any and a null type gives Red__*__*, which readInks splits back
		// into the three attributes.
		return inkName+"__"+inkGroup+"__"+inkType;
	}

	/**
	 * write bom node, read from sectionNode criteria node to fullCriteriaXml
	 */
	private void writeDeliverables(Document fullCriteriaXml, Element deliverableCriteriaNode) throws ParserConfigurationException  {
		
		// Only one deliverables section is used; it is created under the root the first time it is
		// needed.
		Node deliverablesRootNode = XMLDomParser.getNode(fullCriteriaXml.getDocumentElement(), XMLDomParser.getXPathExpr("deliverables")); // check if deliverables node available or not.
		if (deliverablesRootNode == null) {
			deliverablesRootNode = fullCriteriaXml.createElement("deliverables");// create deliverables node and append attributes
			fullCriteriaXml.getDocumentElement().appendChild(deliverablesRootNode);
		}
		
		if (deliverableCriteriaNode.getNodeName().equals("text_search_criterion")) {
			// remove unwanted attributes
			deliverableCriteriaNode.removeAttribute("isDropdown");
			deliverableCriteriaNode.removeAttribute("display");
			deliverableCriteriaNode.removeAttribute("name");
			deliverableCriteriaNode.removeAttribute("display_value");
			// Legacy deliverable text criteria carry the fixed value "1"; the display attributes
			// exist only internally.
			deliverableCriteriaNode.setAttribute("value", "1");
		}
		
		deliverablesRootNode.appendChild(deliverableCriteriaNode);
	}

	/**
	 * TASK : find unit type for perspective attribute
	 * @param searchFieldSectionEnum
	 * @param attrKey
	 * @param attributeNode
	 * @return String unit type
	 */
	private String getUnitTypeForAttribute(SearchFieldSectionEnum searchFieldSectionEnum, String attrKey, Element attributeNode){
		String unitType = "";
		SearchField searchFieldInfo = findFieldBySectionAndLocalName(searchFieldSectionEnum, attrKey);
		Attribute attribute = info.getConfigApi().getAttribute(attrKey.replaceAll("db_attr_", ""));
		if(searchFieldInfo != null && attribute != null){
			AttributeUnit attributeUnit = info.getConfigApi().getAttributeUnitById(attribute.getUnitTypeID());
			// Date fields always use DATETIME, whatever the attribute unit.
			if(searchFieldInfo.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.DATE){
				return "DATETIME";
			}
			else if(searchFieldInfo.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.FLOAT || searchFieldInfo.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.INT){
				for( Element attributeSubNode : XMLDomParser.getElementNodes(attributeNode) ){
					if( attributeSubNode.getTagName().equals("float_search_criterion") || attributeSubNode.getTagName().equals("int_search_criterion") ){
						// The unit comes from the first int or float child. The factor is that of
						// the conversion whose from-name matches it, and the last match wins.
						unitType =  attributeSubNode.getAttribute("unit");
						for(int i =0;i<attributeUnit.getConversionList().size(); i++){
							Conversion conversion = attributeUnit.getConversionList().get(i);
							if(conversion.getFromName().equals(unitType)){
								double factor = conversion.getFactor();
								attributeNode.setAttribute("factor", factor+"");
							}
						}
						break;
					}
				}
				// Without a unit on the criterion, only the first conversion is checked, and a
				// factor is set only when it is the metric conversion.
				if(unitType.isEmpty()){
					Conversion conversion = attributeUnit.getConversionList().get(0);
					if(conversion.getFromName().equals(attributeUnit.getMetricConversionId())){
						double factor = conversion.getFactor();
						attributeNode.setAttribute("factor", factor+"");
					}
				}
			}
			else if(searchFieldInfo.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.RESTRICTEDSET){
				// Restricted set attributes with an unknown unit name fall back to the field's
				// user metric unit, with factor 1.
				String unitName = attributeUnit.getName();
				unitType = formatKnownUnitTypes(unitName);
				if(!unitType.isEmpty()){
					return unitType;
				}
				SearchFieldUnit searchFieldUnit = searchFieldInfo.getUnits();
				if( null != searchFieldUnit ) {
					unitType = searchFieldUnit.getUnit(UseLocation.UNIT_USER_METRIC);
					if( null != unitType ){
						attributeNode.setAttribute("factor", "1");
					}
				}
			}
			else {
				String unitName = attributeUnit.getName();
				unitType = formatKnownUnitTypes(unitName);
				if(!unitType.isEmpty()){
					return unitType;
				}
			}
		}
		return unitType;
	}

	/**
	 * @param unitName
	 * returns the xml unit type (TEXT, RICHTEXT, DOCREF, NUMBER, DATETIME, FLOAT) for a known unit name, "" otherwise.
	 */
	private String formatKnownUnitTypes(String unitName) {
		// Names compare case-insensitively: "richtext" gives RICHTEXT and "Integer" gives NUMBER;
		// unknown names give "".
		if(unitName.equalsIgnoreCase("Text") || unitName.equalsIgnoreCase("RichText")) {
			return unitName.toUpperCase();
		}
		else if(unitName.equalsIgnoreCase("DocumentReference")){
			return "DOCREF";
		}
		else if(unitName.equalsIgnoreCase("Integer")){
			return "NUMBER";
		}
		else if(unitName.equalsIgnoreCase("DateTime")){
			return unitName.toUpperCase();
		}
		else if(unitName.equalsIgnoreCase("Float")){
			return unitName.toUpperCase();
		}
		return "";
	}

	/*
	 * @param criterionXMLKeys
	 * @param sectionNode
	 * @param fullCriteriaXml
	 * Builds an <approval_search_criterion key="db_approval"> out of the legacy nodes:
	<text_search_criterion key="db_approval_status" value="00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007" />
	date criteria with key db_approval_date
	<text_search_criterion key="db_approval_cycle" value="1" />
	 */
	private void readApprovalStatusCriterion(Map<Type, Set<String>> criterionXMLKeys, Element sectionNode, Document fullCriteriaXml) {
		// check approval status exist at all
		if(criterionXMLKeys.containsKey(Type.APPROVALSTATUS)) {
			String approvalStatusXpath = "text_search_criterion[@key='db_approval_status']";
			NodeList approvalStatusNodes =  XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(approvalStatusXpath));
			// Only the first db_approval_status criterion of the section is used.
			Element approvalStatusElement = getCriterionNode(approvalStatusNodes);
			if(null != approvalStatusElement) {
				// The leading // makes this match nodes anywhere in the document, not only within
				// sectionNode.
				String approvalDateXpath = "//*[@key='db_approval_date']";
				NodeList approvalDateNodes =  XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(approvalDateXpath));
				Element newApprovalCriterionElement = fullCriteriaXml.createElement("approval_search_criterion");
				newApprovalCriterionElement.setAttribute("key", "db_approval");
				Element newApprovalStatusElement = fullCriteriaXml.createElement("text_search_criterion");
				newApprovalStatusElement.setAttribute("key", "db_approval_status");
				//the legacy lists of approval status ids become the matching combined status values
				String statusValue = approvalStatusElement.getAttribute("value");
				// Only these three exact lists, in this exact order, become combined status
				// values; any other list is kept verbatim. writeApprovalStatusCriterion maps them
				// back.
				if ("00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007".equals(statusValue)) {
					statusValue = ApprovalStatus.ALL_APPROVED.getApprovalStatusId();
				} else if ("00001_0000000001 OR 00001_0000000004".equals(statusValue)) {
					statusValue = ApprovalStatus.ALL_REJECTED.getApprovalStatusId();
				} else if ("00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007 OR 00001_0000000001 OR 00001_0000000004".equals(statusValue)) { // (approved || rejected)
					statusValue = ApprovalStatus.ALL_COMPLETED.getApprovalStatusId(); 
				}
				newApprovalStatusElement.setAttribute("value", statusValue);				
				newApprovalCriterionElement.appendChild(newApprovalStatusElement);
				sectionNode.removeChild(approvalStatusElement);
				
				//<approval_search_criterion key="db_approval"> 
				//<contextual_date_search_criterion operator="" key="" date="2016-01-20" /> </approval_search_criterion>
				for(int i=0; i<approvalDateNodes.getLength(); i++) {
					// Contextual approval dates are renamed date_search_criterion and moved inside
					// the approval criterion.
					Element element = (Element) approvalDateNodes.item(i);
					if(null != element && "contextual_date_search_criterion".equals(element.getNodeName())) {
						fullCriteriaXml.renameNode(element, null, "date_search_criterion");
						newApprovalCriterionElement.appendChild(element);
					}
				}
				
				//<approval_search_criterion key="db_approval">
				//<from_date_criterion operator="" key="" date="" /> <to_date_criterion operator="" key="" date="" />
				//</approval_search_criterion>
				Element fromDateNode = null;
				Element toDateNode = null;
				// greater_than becomes the from date and less_than the to date; both are grouped
				// into one date_range node below.
				for(int i=0; i<approvalDateNodes.getLength(); i++) {
					Element element = (Element) approvalDateNodes.item(i);
					if(null != element && "greater_than".equals(element.getAttribute("operator"))) {
						fromDateNode = element;
						fullCriteriaXml.renameNode(element, null, "from_date_criterion");
						element.removeAttribute("operator");
						element.removeAttribute("key");
					} else if(null != element && "less_than".equals(element.getAttribute("operator"))) {
						toDateNode = element;
						fullCriteriaXml.renameNode(element, null, "to_date_criterion");
						element.removeAttribute("operator");
						element.removeAttribute("key");
					}
				}
				
				//<approval_search_criterion key="db_approval">
				//<date_search_criterion operator="date_range" key="db_approval_date"><from_date_criterion operator="" key="" date="" /> <to_date_criterion operator="" key="" date="" /></date_search_criterion>
				//</approval_search_criterion>
				if(null != fromDateNode || null != toDateNode) {
					Element dateRangeElement = fullCriteriaXml.createElement("date_search_criterion");
					dateRangeElement.setAttribute("operator", "date_range");
					dateRangeElement.setAttribute("key", "db_approval_date");
					if(null != fromDateNode) {
						dateRangeElement.appendChild(fromDateNode);
					}
					if(null != toDateNode) {
						dateRangeElement.appendChild(toDateNode);
					}
					newApprovalCriterionElement.appendChild(dateRangeElement);
				}
				//<approval_search_criterion key="db_approval">
				//<text_search_criterion key="db_approval_cycle" value="1" />
				//</approval_search_criterion>
				String approvalCycleXpath = "text_search_criterion[@key='db_approval_cycle']";
				NodeList approvalCycleNodes =  XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(approvalCycleXpath));
				Element approvalCycleElement = getCriterionNode(approvalCycleNodes);
				if (null != approvalCycleElement) {
					newApprovalCriterionElement.appendChild(approvalCycleElement);
				}
				
				sectionNode.appendChild(newApprovalCriterionElement);
			}
		}
	}

	/*
	 * @param criterionXMLKeys
	 * contextual_date_search_criterion nodes become date_search_criterion nodes; greater_than / less_than date criteria
	 * of the same key are grouped into a date_range date_search_criterion.
	 */
	private void readDateCriterion(Map<Type, Set<String>> criterionXMLKeys, Element sectionNode, Document fullCriteriaXml) {
		if(criterionXMLKeys.containsKey(Type.DATE)) {
			
			// set all contextual_date_search_criterion nodes to fullCriteriaXml as the required date_search_criterion node.
			String contextualDateXpath = "contextual_date_search_criterion";
			// Renamed first, so the per-key lookup below also finds the former contextual dates.
			NodeList contextualDateNodes =  XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(contextualDateXpath));
			for(int i=0;i<contextualDateNodes.getLength();i++) {
				Node contextualDateNode = contextualDateNodes.item(i);
				fullCriteriaXml.renameNode(contextualDateNode, null, "date_search_criterion");
			}
			
			for(String xmlKey : criterionXMLKeys.get(Type.DATE)) {
				//<from_date_criterion operator="" key="" date="" /> <to_date_criterion operator="" key="" date="" />
				String dateRangeXpath = "date_search_criterion[@key='" + xmlKey + "']";
				// For each date key, the greater_than and less_than criteria become the from and
				// to children of one date_range criterion. If several exist, the last of each is
				// used. Keys with neither are skipped.
				NodeList dateRangeNodes =  XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(dateRangeXpath));
				
				Element fromDateElement = null;
				Element toDateElement = null;
				for(int i=0; i<dateRangeNodes.getLength(); i++) {
					Element dateRangeElement = (Element) dateRangeNodes.item(i);
					if(null != dateRangeElement) {
						if("greater_than".equals(dateRangeElement.getAttribute("operator"))) {
							fromDateElement = dateRangeElement;
							fullCriteriaXml.renameNode(fromDateElement, null, "from_date_criterion");
							fromDateElement.removeAttribute("key");
							fromDateElement.removeAttribute("operator");
						}
						else if("less_than".equals(dateRangeElement.getAttribute("operator"))) {
							toDateElement = dateRangeElement;
							fullCriteriaXml.renameNode(toDateElement, null, "to_date_criterion");
							toDateElement.removeAttribute("key");
							toDateElement.removeAttribute("operator");
						}
					}
				}
				
				//<date_search_criterion operator="date_range" key=""><from_date_criterion operator="" key="" date="" /> <to_date_criterion operator="" key="" date="" /></date_search_criterion>
				if(null == fromDateElement && null == toDateElement) {
					continue;
				}

				Element dateRangeCriteria = fullCriteriaXml.createElement("date_search_criterion");
				dateRangeCriteria.setAttribute("operator", "date_range");
				dateRangeCriteria.setAttribute("key", xmlKey);
				if(null != fromDateElement) {
					dateRangeCriteria.appendChild(fromDateElement);
				}
				if(null != toDateElement) {
					dateRangeCriteria.appendChild(toDateElement);
				}
				// place dateRangeCriteria in the other main and extended search section
				sectionNode.appendChild(dateRangeCriteria);
			}
		}
	}
	
	
	/*
	 * @param criterionXMLKeys
	 * @param sectionNode
	 * @param fullCriteriaXml
	 * <text_search_criterion key="db_revision_option" value="Latest"></text_search_criterion>
	 * <text_search_criterion key="db_revision" value="1" display_value="1" ></text_search_criterion>
	 */
	private void readRevisionCriterion(Map<Type, Set<String>> criterionXMLKeys, Element sectionNode, Document fullCriteriaXml) {
		if(criterionXMLKeys.containsKey(Type.REVISION)) {
			// find the revision option and revision letter criteria in main/extended to make the revision criterion node in that same section.
			String revisionOptionXpath = "text_search_criterion[@key='db_revision_option']";
			String revisionLetterXpath = "text_search_criterion[@key='db_revision']";
			NodeList revisionOptionNodes =  XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(revisionOptionXpath));
			NodeList revisionLetterNodes =  XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(revisionLetterXpath));
			
			Element revisionOptionElement = getCriterionNode(revisionOptionNodes);
			Element revisionLetterElement = getCriterionNode(revisionLetterNodes);
			
			// <revision_search_criterion key="db_revision" revision_option="Latest" revision_letter=""/>
			if(null != revisionOptionElement) {
				// A revision criterion is built only when a revision option exists, and the letter
				// comes from display_value. A letter without an option is left as it is.
				Element revisionElement = fullCriteriaXml.createElement("revision_search_criterion");
				revisionElement.setAttribute("key", "db_revision");
				revisionElement.setAttribute("revision_option", revisionOptionElement.getAttribute("value"));
				sectionNode.appendChild(revisionElement);
				sectionNode.removeChild(revisionOptionElement);
				if(null != revisionLetterElement) {
					revisionElement.setAttribute("revision_letter", revisionLetterElement.getAttribute("display_value"));
					sectionNode.removeChild(revisionLetterElement);
				}
			}
		}
	}

	/*
	 * @param criterionXMLKeys
	 * @param sectionNode
	 * @param sectionName
		<text_search_criterion key="db_projMgrGroup" value="CURRENTGROUPS" user_type="GROUP" roleID="9D4AD751-3206-4C9E-BC6C-1C20CDE781D6" roleName="Project Manager" type="group" />
		<text_search_criterion key="db_role10000Group" value="" user_type="GROUP" roleID="17399663-8D82-49AC-89AB-4E7740F41D02" roleName="Approver" type="group" />
		<text_search_criterion key="db_projMgr" value="CURRENTUSER" user_type="ME" />
	 */
	private void readUserORMeORGroupCriterion(Map<Type, Set<String>> criterionXMLKeys, Element sectionNode, SearchFieldSectionEnum sectionName) {
		// read the elements handling user/my/group selection values.
		if(criterionXMLKeys.containsKey(Type.USERORMEORGROUP)) {
			for(String xmlKey : criterionXMLKeys.get(Type.USERORMEORGROUP)) {
				String userORMeORGroupXpath = "text_search_criterion[@key='" + xmlKey + "']";
				NodeList userORMeORGroupNodes =  XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(userORMeORGroupXpath));
				Element userORMeORGroupElement = getCriterionNode(userORMeORGroupNodes);
				if(null != userORMeORGroupElement) {
					String key = userORMeORGroupElement.getAttribute("key");
					
					// Every "Group" in the key is removed for the field lookup, so db_projMgrGroup
					// looks up db_projMgr.
					String fieldKey = key.endsWith("Group") ? key.replace("Group", "") : key;
					SearchField field = findFieldBySectionAndLocalName(sectionName, fieldKey);
					// Merged first, so the value checked below is the displayed one.
					this.mergeValueAndDisplayValue(field, userORMeORGroupElement);

					String value = userORMeORGroupElement.getAttribute("value");
					if(key.endsWith("Group") || UserORMeORGroupSearchCriterion.UserType.CURRENTUSER.toString().equals(value) 
							|| UserORMeORGroupSearchCriterion.UserType.CURRENTUSERANDGROUPS.toString().equals(value)
							|| UserORMeORGroupSearchCriterion.UserType.CURRENTGROUPS.toString().equals(value)) {
						// Group keys become the base key with user_type GROUP; for example
						// db_role10000Group becomes db_role10000. Otherwise a current user or
						// group value becomes the user_type itself, and any other value gives
						// USER.
						if("db_projMgrGroup".equals(key) 
							|| ((key.startsWith("db_role") || key.startsWith("db_owner")) && key.endsWith("Group"))
							) {
							// <text_search_criterion key="db_projMgrGroup" value="CURRENTGROUPS" user_type="GROUP"
							userORMeORGroupElement.setAttribute("user_type", "GROUP");
							userORMeORGroupElement.setAttribute("key", key.substring(0, key.length()-"Group".length()));
						} 
						else if(UserORMeORGroupSearchCriterion.UserType.CURRENTUSER.toString().equals(value) ||
							UserORMeORGroupSearchCriterion.UserType.CURRENTUSERANDGROUPS.toString().equals(value) ||
							UserORMeORGroupSearchCriterion.UserType.CURRENTGROUPS.toString().equals(value)) {
							userORMeORGroupElement.setAttribute("user_type", value);
						}
					}
					else {
						userORMeORGroupElement.setAttribute("user_type", "USER");
					}
					// Role details are dropped here; writeUserORMeORGroupCriterion restores them
					// from the configured role.
					if(key.startsWith("db_role")) {
						String roleID = userORMeORGroupElement.getAttribute("roleID");
						userORMeORGroupElement.removeAttribute("roleID");
						userORMeORGroupElement.removeAttribute("roleName");
						userORMeORGroupElement.removeAttribute("type");
						if(null != roleID && roleID.length() > 0) {
							// The matching role_search_criterion is removed; its position was
							// already captured by readRoleSearchScreenSequence.
							String roleCriterionNodeXpath = "role_search_criterion[@roleID='" + roleID + "']";
							try {
								NodeList roleCriterionNodes =  XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(roleCriterionNodeXpath));
								Element roleCriterionElem = getCriterionNode(roleCriterionNodes);
								if(null != roleCriterionElem) {
									sectionNode.removeChild(roleCriterionElem);
								}
							} catch (WebCenterRemoteException e) {
								/*Ideally it should not occur . So it's OK to ignore it!*/
							}
						}
					}
				}
			}
		}
	}
	
	/*
	 * @param criterionXMLKeys
	 * @param sectionNode
	 * @param sectionName
		<text_search_criterion key="db_projMgr" value="CURRENTUSER" user_type="ME" />
	 */
	private void readUserORMeCriterion(Map<Type, Set<String>> criterionXMLKeys, Element sectionNode, SearchFieldSectionEnum sectionName) {
		if(criterionXMLKeys.containsKey(Type.USERORME)) {
			for(String xmlKey : criterionXMLKeys.get(Type.USERORME)) {
				String userORMeXpath = "text_search_criterion[@key='" + xmlKey + "']";
				NodeList userORMeNodes =  XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(userORMeXpath));
				Element userORMeElement = getCriterionNode(userORMeNodes);
				if(null != userORMeElement) {
					SearchField field = findFieldBySectionAndLocalName(sectionName, xmlKey);
					this.mergeValueAndDisplayValue(field, userORMeElement);
					// <text_search_criterion key="db_projMgr" value="CURRENTUSER" user_type="ME" />
					if(userORMeElement.getAttribute("value").equals("CURRENTUSER")) {
						// CURRENTUSER is stored as user_type ME; any other value is kept as
						// user_name with user_type USER. The value attribute is removed either
						// way.
						userORMeElement.setAttribute("user_type", "ME");
					}
					else{
						userORMeElement.setAttribute("user_type", "USER");
						userORMeElement.setAttribute("user_name", userORMeElement.getAttribute("value"));
					}
					userORMeElement.removeAttribute("value");
				}
			}
		}
	}

	/**
	 * @param nodeList
	 * @return the first node of the list if it is an element, null otherwise
	 */
	private Element getCriterionNode(NodeList nodeList) {
		Element element = null;
		// Only the first node counts, and only if it is an element.
		if(null != nodeList && nodeList.getLength() > 0) {
			Node node = nodeList.item(0);
			if( Node.ELEMENT_NODE == node.getNodeType() ){
				element = (Element)node;
			}
		}
		return element;
	}
	
	/*
	 * @param criterionXMLKeys
	 * @param sectionNode
	 * @param fullCriteriaXml
	 * <approval_search_criterion key="db_approval">
			<text_search_criterion key="db_approval_status" value="00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007" />
			<date_search_criterion key="" operator="from" mod="" date="2016-01-20" />
			<date_search_criterion key="" operator="date_range"><from_date_criterion date="" /> <to_date_criterion date="" /></date_search_criterion>
			<text_search_criterion key="db_approval_cycle" value="1" />
		</approval_search_criterion>
	 */
	private void writeApprovalStatusCriterion(Map<Type, Set<String>> criterionXMLKeys, Element sectionNode, 
			Document fullCriteriaXml) {
		// check approval status exist at all
		if(criterionXMLKeys.containsKey(Type.APPROVALSTATUS)) {
			// removing approval xml base and moving internals to old version.
			String approvalCriterionXpath = "approval_search_criterion";
			NodeList approvalCriterionRootNodes =  XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(approvalCriterionXpath));
			Element approvalCriterionRootNode = getCriterionNode(approvalCriterionRootNodes);
			
			if(null != approvalCriterionRootNode) {
				NodeList approvalCriterionNodes = approvalCriterionRootNode.getChildNodes();
				int noOfChildNodes = approvalCriterionNodes.getLength();
				for(int i=0;i<noOfChildNodes;i++) {
					// moved children leave the list, so the next one is always at index 0
					Node childNode = approvalCriterionNodes.item(0);
					if(null != childNode && Node.ELEMENT_NODE == childNode.getNodeType()) {
						Element element = (Element)childNode;
						// A date criterion without children is a single contextual date. One with
						// children is a range, split into greater_than and less_than criteria
						// keyed db_approval_date.
						if( "date_search_criterion".equals(element.getNodeName()) && !element.hasChildNodes()) {
							// <contextual_date_search_criterion operator="from"  key="db_approval_date" />
							fullCriteriaXml.renameNode(element, null, "contextual_date_search_criterion");
							sectionNode.appendChild(element);
						}
						//<date_search_criterion operator="date_range"><from_date_criterion date="" > <to_date_criterion date=""></date_search_criterion>
						else if("date_search_criterion".equals(element.getNodeName()) && element.hasChildNodes()) {
							NodeList fromDateNodes =  XMLDomParser.getNodes(element, XMLDomParser.getXPathExpr("from_date_criterion"));
							Element fromDateCriterion = getCriterionNode(fromDateNodes);
							NodeList toDateNodes =  XMLDomParser.getNodes(element, XMLDomParser.getXPathExpr("to_date_criterion"));
							Element toDateCriterion = getCriterionNode(toDateNodes);
							
							if (null != fromDateCriterion) {
								fullCriteriaXml.renameNode(fromDateCriterion, null, "date_search_criterion");
								fromDateCriterion.setAttribute("operator", "greater_than");
								fromDateCriterion.setAttribute("key", "db_approval_date");
								sectionNode.appendChild(fromDateCriterion);
							}
							if (null != toDateCriterion) {
								fullCriteriaXml.renameNode(toDateCriterion, null, "date_search_criterion");
								toDateCriterion.setAttribute("operator", "less_than");
								toDateCriterion.setAttribute("key", "db_approval_date");
								sectionNode.appendChild(toDateCriterion);
							}
							approvalCriterionRootNode.removeChild(element);
						}
						//<text_search_criterion key="db_approval_status" value="00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007" />
						else if("text_search_criterion".equals(element.getNodeName())
								&& "db_approval_status".equals(element.getAttribute("key"))){
							String appStatusFilterType = element.getAttribute("value");
							if (appStatusFilterType != null) {
								// Reverse of the mapping in readApprovalStatusCriterion; other
								// values are written unchanged.
								if (ApprovalStatus.ALL_APPROVED.getApprovalStatusId().equals(appStatusFilterType)) {
									element.setAttribute("value","00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007");
								} else if (ApprovalStatus.ALL_REJECTED.getApprovalStatusId().equals( appStatusFilterType)) {
									element.setAttribute("value","00001_0000000001 OR 00001_0000000004");
								} else if (ApprovalStatus.ALL_COMPLETED.getApprovalStatusId().equals( appStatusFilterType)) {
									element.setAttribute("value", "00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007 OR 00001_0000000001 OR 00001_0000000004");
								}
							}
							sectionNode.appendChild(element);
						}
						//<text_search_criterion key="db_approval_cycle" value="1" />
						else if("text_search_criterion".equals(element.getNodeName())
								&& "db_approval_cycle".equals(element.getAttribute("key"))){
							sectionNode.appendChild(element);
						}
					}
				}
				// Any child not moved out above is dropped together with the approval node.
				sectionNode.removeChild(approvalCriterionRootNode);
			}
		}
	}
	
	/*
	 * @param criterionXMLKeys
	 * @param sectionNode
	 * @param fullCriteriaXml
	 * <date_search_criterion key="" operator="from" mod="" date="2016-01-20" /> -> <contextual_date_search_criterion operator="" key="" date="2016-01-20" />
	 */
	private void writeDateCriterion(Map<Type, Set<String>> criterionXMLKeys, Element sectionNode, Document fullCriteriaXml) {
		if(criterionXMLKeys.containsKey(Type.DATE)) {
			//<contextual_date_search_criterion operator="greater_than / less_than"  key="t" />
			String contextualDateXpath = "date_search_criterion";
			// Childless date criteria are renamed first, so the lookup below finds only range
			// criteria.
			NodeList contextualDateNodes =  XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(contextualDateXpath));
			for(int i=0;i<contextualDateNodes.getLength();i++) {
				Node contextualDateNode = contextualDateNodes.item(i);
				if( null != contextualDateNode && !contextualDateNode.hasChildNodes()) {
					fullCriteriaXml.renameNode(contextualDateNode, null, "contextual_date_search_criterion");
				}
			}
			
			for(String xmlKey : criterionXMLKeys.get(Type.DATE)) {
				//<date_search_criterion operator="date_range" key="datets"><from_date_criterion date="" operator="greater_than" key="datets" />...
				String dateRangeXpath = "date_search_criterion[@key='" + xmlKey + "']";
				NodeList dateNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(dateRangeXpath));
				// Only the first range criterion per key is split into its greater_than and
				// less_than parts, and it is then removed.
				Element dateRangeCriteria = getCriterionNode(dateNodes);
				if(null != dateRangeCriteria) {
					NodeList dateCriterionNodes = dateRangeCriteria.getChildNodes();
					Element fromDateElement = null;
					Element toDateElement = null;
					for(int i=0; i<dateCriterionNodes.getLength(); i++) {
						Element dateRangeElement = (Element) dateCriterionNodes.item(i);
						if(null != dateRangeElement) {
							if("from_date_criterion".equals(dateRangeElement.getNodeName())) {
								fromDateElement = dateRangeElement;
							}
							else if("to_date_criterion".equals(dateRangeElement.getNodeName())) {
								toDateElement = dateRangeElement;
							}
						}
					}
					
					if(null != fromDateElement) {
						fullCriteriaXml.renameNode(fromDateElement, null, "date_search_criterion");
						fromDateElement.setAttribute("key", xmlKey);
						fromDateElement.setAttribute("operator", "greater_than");
						sectionNode.appendChild(fromDateElement);
					}
					if(null != toDateElement) {
						fullCriteriaXml.renameNode(toDateElement, null, "date_search_criterion");
						toDateElement.setAttribute("key", xmlKey);
						toDateElement.setAttribute("operator", "less_than");
						sectionNode.appendChild(toDateElement);
					}
					//<date_search_criterion operator="date_range"><from_date_criterion date="" /> <to_date_criterion date="" /></date_search_criterion>
					sectionNode.removeChild(dateRangeCriteria);
				}
			}
		}
	}
	
	/*
	 * @param criterionXMLKeys
	 * @param sectionNode
	 * @param fullCriteriaXml
	 * <text_search_criterion key="db_revision_option" value="Latest"></text_search_criterion>
	 * <text_search_criterion key="db_revision" value="1" display_value="1" ></text_search_criterion>
	 */
	private void writeRevisionCriterion(Map<Type, Set<String>> criterionXMLKeys, Element sectionNode, 
			Document fullCriteriaXml) {
		// writing revision reference
		if(criterionXMLKeys.containsKey(Type.REVISION)) {
			
			// find revision node
			String revisionXpath = "revision_search_criterion";			
			NodeList revisionNodes =  XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(revisionXpath));
			Element revisionElement = getCriterionNode(revisionNodes);
			
			if(null != revisionElement) {
				String revisionOption = revisionElement.getAttribute("revision_option");
				String revisionLetter = revisionElement.getAttribute("revision_letter");
				
				// Empty option or letter values are not written.
				if(StringUtils.checkForValue(revisionOption)) {
					//<text_search_criterion key="db_revision_option" value="Latest"></text_search_criterion>
					Element revisionOptionElement = fullCriteriaXml.createElement("text_search_criterion");
					revisionOptionElement.setAttribute("key", "db_revision_option");
					revisionOptionElement.setAttribute("value", revisionOption);
					sectionNode.appendChild(revisionOptionElement);
				}
				if(StringUtils.checkForValue(revisionLetter)) {
					//<text_search_criterion key="db_revision" value="1" display_value="1" ></text_search_criterion>
					Element revisionLetterElement = fullCriteriaXml.createElement("text_search_criterion");
					revisionLetterElement.setAttribute("key", "db_revision");
					revisionLetterElement.setAttribute("display_value", revisionLetter);
					revisionLetterElement.setAttribute("value", revisionLetter);
					sectionNode.appendChild(revisionLetterElement);
				}
				sectionNode.removeChild(revisionElement);
			}
		}
	}
	
	/*
	 * @param criterionXMLKeys
	 * @param sectionNode
	 * @param sectionName
	 * @param additionCriteriaInfo
	 * <text_search_criterion key="db_projMgrGroup" value="CURRENTGROUPS" user_type="GROUP" roleID="9D4AD751-3206-4C9E-BC6C-1C20CDE781D6" roleName="Project Manager" type="group" />
	 * <text_search_criterion key="db_role10000Group" value="" user_type="GROUP" roleID="17399663-8D82-49AC-89AB-4E7740F41D02" roleName="Approver" type="group" />
	 */
	private void writeUserORMeORGroupCriterion(Map<Type, Set<String>> criterionXMLKeys, Element sectionNode, 
			SearchFieldSectionEnum sectionName, Map<String, Group> additionCriteriaInfo) {
		// writing Project manger, Sales Rep, Creator ... criteria here
		Map<String, Group> loadedGroups = new HashMap<String, Group>(additionCriteriaInfo.size());
		if(criterionXMLKeys.containsKey(Type.USERORMEORGROUP)) {
			for(String xmlKey : criterionXMLKeys.get(Type.USERORMEORGROUP)) {
				String userORMeORGroupXpath = "text_search_criterion[@key='" + xmlKey + "']";
				NodeList userORMeORGroupNodes =  XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(userORMeORGroupXpath));
				Element userORMeORGroupElement = getCriterionNode(userORMeORGroupNodes);
				
				if(null != userORMeORGroupElement) {
					String userType = userORMeORGroupElement.getAttribute("user_type");
					boolean isDropdown = false;
					// <text_search_criterion key="db_projMgrGroup" value="CURRENTGROUPS" user_type="GROUP"
					if( null !=userType && ("GROUP".equals(userType) || "USER".equals(userType))){
						isDropdown = false;
					}
					else {
						userORMeORGroupElement.setAttribute("value", userType);
						isDropdown = true;
					}
					SearchField field = findFieldBySectionAndLocalName(sectionName, xmlKey);
					this.createValueAndDisplayValue(field, userORMeORGroupElement, isDropdown);				
					
					// Group selections get the "Group" key suffix back, the reverse of
					// readUserORMeORGroupCriterion.
					if(null != userType && "GROUP".equals(userType)){
						userORMeORGroupElement.setAttribute("key", userORMeORGroupElement.getAttribute("key").concat("Group"));
					}
					userORMeORGroupElement.removeAttribute("user_type");
					
					if(additionCriteriaInfo.containsKey(xmlKey)) {
						Group criterionRoleGroup = additionCriteriaInfo.get(xmlKey);
						loadedGroups.put(criterionRoleGroup.getId(), criterionRoleGroup); // used for back search sequences setting
						
						userORMeORGroupElement.setAttribute("roleName", criterionRoleGroup.getName());
						userORMeORGroupElement.setAttribute("roleID", criterionRoleGroup.getId());
						String typeAttrVal =  (null != userType && "GROUP".equals(userType)) ? "group" : "user";
						userORMeORGroupElement.setAttribute("type", typeAttrVal);
					}
				}
			}
		}
		
		//<role_search_criterion roleID="" roleName="">
		if( ((info.getInformationType() == SearchInformationTypeEnum.PROJECTS) && (sectionName == SearchFieldSectionEnum.NORMAL))
				|| ((info.getInformationType() != SearchInformationTypeEnum.PROJECTS) && (sectionName == SearchFieldSectionEnum.EXTENDED))) {
			// Role criteria are rebuilt in the stored order: in the main section for project
			// searches and in the extended section otherwise. Roles no longer configured are
			// skipped, and roles already loaded for a criterion are not looked up again.
			List<String> roleIdList = loadRoleSearchSequenceList(sectionNode.getOwnerDocument());
			for(String roleID : roleIdList) {
				Group role = loadedGroups.containsKey(roleID) ? loadedGroups.get(roleID) : info.getConfigApi().getRole(roleID);
				if(null != role) {
					Element roleSearchCritElem = sectionNode.getOwnerDocument().createElement("role_search_criterion");
					roleSearchCritElem.setAttribute("roleID", roleID);
					roleSearchCritElem.setAttribute("roleName", role.getName());
					sectionNode.appendChild(roleSearchCritElem);
				}
			}
		}
	}
	
	/**
	 * @param fullCriteriaXml search_criteria/displayPreferences/roles_search_screen_sequence
	 */
	private List<String> loadRoleSearchSequenceList(Document fullCriteriaXml) {
		// Reading the role order also removes its block from displayPreferences, so it is consumed
		// only once per write.
		NodeList roleSequenceNode  = XMLDomParser.getNodes(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/displayPreferences/roles_search_screen_sequence"));
		List<String> roleSearchSequenceList = new ArrayList<String>();
		Element roleSearchSequences = getCriterionNode(roleSequenceNode);
		if(roleSearchSequences != null) {
			for(Element item : XMLDomParser.getElementNodes(roleSearchSequences)) {
				String attrId = item.getAttribute("id");
				roleSearchSequenceList.add(attrId);
			}
			// removing from the fullCriteriaXml
			roleSearchSequences.getParentNode().removeChild(roleSearchSequences);
		}
		return roleSearchSequenceList;
	}


	/*
	 * @param criterionXMLKeys
	 * @param sectionNode
	 * @param sectionName
		<text_search_criterion key="db_projMgr" value="CURRENTUSER" user_type="ME" display_value="CURRENTUSER" /> 
	 */
	private void writeUserORMeCriterion(Map<Type, Set<String>> criterionXMLKeys, Element sectionNode, 
			SearchFieldSectionEnum sectionName) {
		if(criterionXMLKeys.containsKey(Type.USERORME)) {
			for(String xmlKey : criterionXMLKeys.get(Type.USERORME)) {
				String userORMeXpath = "text_search_criterion[@key='" + xmlKey + "']";
				NodeList userORMeNodes =  XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(userORMeXpath));
				Element userORMeElement = getCriterionNode(userORMeNodes);
				
				if(null != userORMeElement) {
					boolean isDropdown = false;
					if(userORMeElement.getAttribute("user_type").equals("ME")) {
						userORMeElement.setAttribute("value", "CURRENTUSER");
						isDropdown = true;
					}
					else {
						userORMeElement.setAttribute("value", userORMeElement.getAttribute("user_name"));
					}
					SearchField field = findFieldBySectionAndLocalName(sectionName, xmlKey);
					this.createValueAndDisplayValue(field, userORMeElement, isDropdown);
					userORMeElement.removeAttribute("user_name");
					userORMeElement.removeAttribute("user_type");
				}
			}
		}
	}


	/**
	 * TASK : change some other related nodes key with specific keyword (TODO: do not discriminate tasks, projects etc inside the code)
	 * @param fullCriteriaXml
	 */
	private void renameOtherCriteriaNodes(Document fullCriteriaXml, String from, String to) {
		// Only the first match of each kind is renamed.
		Element designPanelItem = (Element)XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("//column_display_criterion[@key='"+from+"']"));
		if (designPanelItem != null) {
			designPanelItem.setAttribute("key", to);
		}
		Element displayColumn = (Element)XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("//saved_search_criterion[@key='"+from+"']"));
		if (displayColumn != null) {
			displayColumn.setAttribute("key", to);
		}
		Element sortingCriterion = (Element)XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("//sorting_criterion[@key='"+from+"']"));
		if (sortingCriterion != null) {
			sortingCriterion.setAttribute("key", to);
		}
	}

	/**
	 * check element exist in fullCriteriaXml path likely: search_criteria/displayPreferences
	 * if not then create and return the element
	 * @param fullCriteriaXml
	 * @param sectionName
	 */
	private Element getOrMakeXmlSection(Document fullCriteriaXml, String sectionName) {
		// The path is relative to the document, so only a direct child of a root named
		// search_criteria is found; otherwise a new section is appended to the root.
		Element section = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/" + sectionName));
		if (section == null) {
			section = fullCriteriaXml.createElement(sectionName);
			fullCriteriaXml.getDocumentElement().appendChild(section);
		}
		return section;
	}

	/**
	 * Converts search_criteria/displayPreferences/cascading_attribute_trees to
	 * version 3 of the format for it.
	 * @param fullCriteriaXml
	 */
	private void migrateCascadingAttributeTreesXmlFormat(Document fullCriteriaXml) {
		Element cascadingAttributeTrees = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/displayPreferences/cascading_attribute_trees"));
		if (cascadingAttributeTrees != null) {
			String version = cascadingAttributeTrees.getAttribute("version");
			if (!version.equals("3")) {
				// Version 2 keeps each tree's properties as child elements. They become
				// attributes, with type defaulting to list and the others to "".
				if (version.equals("2")) {
					//turn the child property elements of each tree into attributes
					for (Element treeElem : XMLDomParser.getElementNodes(cascadingAttributeTrees)) {
						String type = "list";
						String name = "";
						String depth = "";
						String height = "";
						for (Element property : XMLDomParser.getElementNodes(treeElem)) {
							if ("type".equals(property.getTagName())) {
								type = property.getTextContent();
							} else if ("name".equals(property.getTagName())) {
								name = property.getTextContent();
							} else if ("depth".equals(property.getTagName())) {
								depth = property.getTextContent();
							} else if ("height".equals(property.getTagName())) {
								height = property.getTextContent();
							}
						}
						//rip out all children and set *our* expected attributes, not just values
						treeElem.setTextContent(null);
						treeElem.setAttribute("type", type);
						treeElem.setAttribute("name", name);
						treeElem.setAttribute("depth", depth);
						treeElem.setAttribute("height", height);
					}
					cascadingAttributeTrees.setAttribute("version", "3");
				} else {
					//version is < 2 - text only with ~ split attribute names
					String[] lists = cascadingAttributeTrees.getTextContent().split(" ~ ");
					// Older versions hold only names split by " ~ ", so "A ~ B" gives two list
					// trees named A and B. Empty text still gives one tree with an empty name.
					cascadingAttributeTrees.setTextContent(null);
					for (String list : lists) {
						Element treeElem = fullCriteriaXml.createElement("treeElem");
						treeElem.setAttribute("type", "list");
						treeElem.setAttribute("name", list);
						treeElem.setAttribute("depth", "");
						treeElem.setAttribute("height", "");
						cascadingAttributeTrees.appendChild(treeElem);
					}
					cascadingAttributeTrees.setAttribute("version", "3");
				}
			}
		}
	}

	/**
	 * Moves section-level option nodes into displayPreferences as "1" or "0"; any value other than
	 * "1" counts as "0".
	 */
	private void moveSpecialOptionsToDisplayPrefs(Document fullCriteriaXml) {
		Element showPanelDesignOption = (Element) XMLDomParser.getNode(fullCriteriaXml,XMLDomParser.getXPathExpr("search_criteria/main_search_criteria/show_search_panel_design"));
		if (showPanelDesignOption != null && showPanelDesignOption.hasAttribute("value")) {
			boolean isEnabled = "1".equals(showPanelDesignOption.getAttribute("value"));
			//<chkbox_ShowSearchPanelDesign>{0,1}
			showPanelDesignOption.getParentNode().removeChild(showPanelDesignOption);
			Element displayPreferences = getOrMakeXmlSection(fullCriteriaXml, "displayPreferences");
			Element searchPanelDesignPref = fullCriteriaXml.createElement("chkbox_ShowSearchPanelDesign");
			searchPanelDesignPref.setTextContent(isEnabled?"1":"0");
			displayPreferences.appendChild(searchPanelDesignPref);
		}
		
		Element sectionOptionNode = (Element) XMLDomParser.getNode(fullCriteriaXml,XMLDomParser.getXPathExpr("search_criteria/extended_search_criteria/expanded"));
		if (sectionOptionNode != null && sectionOptionNode.hasAttribute("value")) {
			boolean isEnabled = "1".equals(sectionOptionNode.getAttribute("value"));
			sectionOptionNode.getParentNode().removeChild(sectionOptionNode);
			Element displayPreferences = getOrMakeXmlSection(fullCriteriaXml, "displayPreferences");
			Element optionPrefNode = fullCriteriaXml.createElement("extendedcriteria_expanded");
			optionPrefNode.setTextContent(isEnabled?"1":"0");
			displayPreferences.appendChild(optionPrefNode);
		}
	}
	
	/**
	 * Reverse of moveSpecialOptionsToDisplayPrefs. A disabled option is removed and not written
	 * back, so only "1" is ever stored.
	 */
	private void moveSpecialOptionsBackToSpecificSections(Document fullCriteriaXml) {
		Element optionPrefNode = (Element) XMLDomParser.getNode(fullCriteriaXml,XMLDomParser.getXPathExpr("search_criteria/displayPreferences/chkbox_ShowSearchPanelDesign"));
		if (optionPrefNode != null && optionPrefNode.getTextContent() != null) {
			boolean isEnabled = "1".equals(optionPrefNode.getTextContent());
			optionPrefNode.getParentNode().removeChild(optionPrefNode);
			Element sectionNode = getOrMakeXmlSection(fullCriteriaXml, "main_search_criteria");
			Element sectionOptionNode = fullCriteriaXml.createElement("show_search_panel_design");
			sectionOptionNode.setAttribute("value", isEnabled?"1":"0");
			if( isEnabled ){
				sectionNode.appendChild(sectionOptionNode);
			}
		}

		Element optionPrefNode1 = (Element) XMLDomParser.getNode(fullCriteriaXml,XMLDomParser.getXPathExpr("search_criteria/displayPreferences/extendedcriteria_expanded"));
		if (optionPrefNode1 != null && optionPrefNode1.getTextContent() != null) {
			boolean isEnabled = "1".equals(optionPrefNode1.getTextContent());
			optionPrefNode1.getParentNode().removeChild(optionPrefNode1);
			Element sectionNode = getOrMakeXmlSection(fullCriteriaXml, "extended_search_criteria");
			Element sectionOptionNode = fullCriteriaXml.createElement("expanded");
			sectionOptionNode.setAttribute("value", isEnabled?"1":"0");
			if( isEnabled ){
				sectionNode.appendChild(sectionOptionNode);
			}
		}
	}
	
	/**
	 * Moves the display_value of the text_search_criterion node, if present, into its value
	 * and removes the display_value attribute (internal format).
	 * @param field							the search field, nothing is done if null
	 * @param text_search_criterion		The text search node element.
	 */
	private void mergeValueAndDisplayValue(SearchField field, Element text_search_criterion) {
		// Without a field nothing changes, and display_value stays on the node.
		if (field == null) {
			//search field does not exist return
			return;
		}
		
		String value = text_search_criterion.getAttribute("value");
		if (text_search_criterion.hasAttribute("display_value")) {
			value = text_search_criterion.getAttribute("display_value");
			text_search_criterion.removeAttribute("display_value");
		}
		
		text_search_criterion.setAttribute("value", value);
	}
	
	/**
	 * This method will create the text_search_criterion
	 * nodes display_value and value for the legacy representation.
	 * @param field
	 * @param text_search_criterion
	 * @param isDropdown
	 */
	private void createValueAndDisplayValue(SearchField field, Element text_search_criterion, boolean isDropdown) {
		if (field == null) {
			//search field does not exist return
			return;
		}
		
		SearchCriterionConfig textSearchConfig = field.getSearchCriterionConfig();
		String value = text_search_criterion.getAttribute("value");
		text_search_criterion.setAttribute("display_value", value);
		
		// display_value keeps the entered value, and value gets the query form from
		// SearchTextQueryLogic for the dropdown or free-text case.
		value = SearchTextQueryLogic.applyTextQueryLogic(value, isDropdown, features, textSearchConfig);
		text_search_criterion.setAttribute("value", value);
	}
	

	/**
	 * dump out a text representation of the xml to the log.
	 * @param xml
	 * @throws Exception
	 */
	public static final void prettyPrintToLogger(Document xml) throws Exception  {
		// The document is transformed on every call, whatever the log level; only FINE logging
		// shows it.
		Transformer tf = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance().newTransformer();
		tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		tf.setOutputProperty(OutputKeys.INDENT, "yes");
		Writer out = new StringWriter();
		tf.transform(new DOMSource(xml), new StreamResult(out));
		log.log(Level.FINE, out.toString());
	}
	
}
