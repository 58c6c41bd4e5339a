/*
 * Converts a search-criteria DOM in place between a stored legacy layout and an internal layout.
 * readAndMergeCriteria folds the legacy attribute, characteristic, ink, deliverable and keyword
 * sections into main_search_criteria, extended_search_criteria and displayPreferences, then
 * rewrites user, date, revision and approval criteria into combined internal nodes.
 * writeMergeCriteriaSection runs the matching steps in reverse and moves criteria back out into
 * their own root-level sections. Both directions resolve criterion keys to SearchField objects
 * through the shared SearchInformationProvider, optionally remapping ids first through
 * SearchDependenciesRemapData. Many steps depend on earlier ones, so the call order inside each
 * public method matters, and several helpers consume the displayPreferences nodes they read.
 */
package com.dorviza.webcenter.search.model.io;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchDependencyEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.criteria.types.ApprovalSearchCriterion;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class handles read and write functions for searchXML format.
 * Reading converts a stored search XML into the internal format, writing converts the internal format back.
 */
public class SearchXMLReadWriteUtil {

  /**
   * Shared by every instance; prettyPrintToLogger writes the serialised document to it at FINE,
   * and both public entry points log failures at SEVERE.
   */
  private static Logger log = LogMgr.getLogger(SearchXMLReadWriteUtil.class);
  /**
   * Supplies the field catalogue, the configuration API (attributes, roles, restricted sets,
   * units) and the information type that selects task- or project-specific handling.
   */
  private SearchInformationProvider info;
  /**
   * Consulted for the smart-name setting when dropdowns are detected on read, and passed to the
   * text query logic when query values are rebuilt on write.
   */
  private SearchFieldFeaturesInfo features;
  /**
   * May be null; keys and attribute ids are then looked up exactly as stored, without remapping.
   */
  private SearchDependenciesRemapData remapData;
  /**
   * Used only as the error handler passed to the field-id remapping in
   * findFieldBySectionAndLocalName.
   */
  private RemapErrorHandler errorLogger;

  /**
   *
   * @param info WebCenter information provider
   * @param features WebCenter feature information
   * @param remapData Remap data
   * @param errorLogger Remap error handler
   */
  public SearchXMLReadWriteUtil(SearchInformationProvider info, SearchFieldFeaturesInfo features, SearchDependenciesRemapData remapData,
                                           RemapErrorHandler errorLogger) {
    // Only stores the four collaborators; nothing is validated, and one instance can run both read
    // and write conversions.
    this.info = info;
    this.features = features;
    this.remapData = remapData;
    this.errorLogger = errorLogger;
  }

  /**
   * Resolves a section-local key such as "db_attr_12" to its SearchField, remapping the key first
   * when remap data is present. Returns null for a null key or when no field matches, and callers
   * treat null as an unknown criterion and skip it.
   */
  public SearchField findFieldBySectionAndLocalName(final SearchFieldSectionEnum section, final String localFieldId) {
    if (localFieldId==null) return null;
    String child = localFieldId;
    if (remapData != null) {
      child = info.getFields().remapInFieldId(section, child, remapData, errorLogger);
    }
    // The lookup uses the remapped key, so a stored key from another configuration resolves to the
    // local field.
    return info.getFields().findFieldBySectionAndLocalName(section, child);
  }

  /**
   * True only when the possibly remapped id names an attribute the configuration API can load; a
   * remap lookup that returns null also counts as missing.
   */
  public boolean attributeExists(String attrId) {
    if(remapData != null) {
      attrId = remapData.lookup(SearchDependencyEnum.ATTRIBUTE, attrId);
    }
    if(attrId != null) {
      // The attribute object is only tested for null, never used further here.
      Attribute attribute = info.getConfigApi().getAttribute(attrId);
      if (attribute != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reading entry point. Top-level sections are dispatched by tag name in document order, then the
   * document-wide passes below run on the merged result. Sections whose tag matches none of the
   * branches stay where they are.
   */
  public void readAndMergeCriteria(Document fullCriteriaXml) {
    for (Element sectionNode : XMLDomParser.getElementNodes(fullCriteriaXml.getDocumentElement())) {
      if (sectionNode.getTagName().equals("attr_search_criteria")) {
        // Legacy attribute sections are dissolved: their criteria move into main or extended
        // criteria and the section element is removed.
        readAttributes(fullCriteriaXml, sectionNode, "main_search_criteria", SearchFieldSectionEnum.NORMAL);
      } else if (sectionNode.getTagName().equals("extended_attr_search_criteria")) {
        readAttributes(fullCriteriaXml, sectionNode, "extended_search_criteria", SearchFieldSectionEnum.EXTENDED);
      } else if (sectionNode.getTagName().equals("char_search_criteria")) {
        // The whole characteristics section becomes one criterion inside main or extended
        // criteria, for either section variant.
        readCharacteristics(fullCriteriaXml, sectionNode, "main_search_criteria");
      } else if (sectionNode.getTagName().equals("extended_char_search_criteria")) {
        readCharacteristics(fullCriteriaXml, sectionNode, "extended_search_criteria");
      } else if (sectionNode.getTagName().equals("deliverables")) {
        // Deliverables always merge into the main criteria section, which must already exist in
        // the document.
        readDeliverables(fullCriteriaXml, sectionNode, "main_search_criteria");
      } else if (sectionNode.getTagName().equals("ink_search_criteria")) {
        // Inks always go to the main criteria section; there is no extended ink variant.
        readInks(fullCriteriaXml, sectionNode, "main_search_criteria");
      } else if (sectionNode.getTagName().equals("main_search_criteria") || sectionNode.getTagName().equals("extended_search_criteria")) {
        // Only the two tags tested by the enclosing condition reach here, so sectionName always
        // ends up NORMAL or EXTENDED.
        SearchFieldSectionEnum sectionName = null;
        if (sectionNode.getTagName().equals("main_search_criteria")) {
          sectionName=SearchFieldSectionEnum.NORMAL;
        } else if (sectionNode.getTagName().equals("extended_search_criteria")) {
          sectionName=SearchFieldSectionEnum.EXTENDED;
        }
        readMainAndExtendCriteria(sectionNode, fullCriteriaXml, sectionName);

      } else if (sectionNode.getTagName().equals("keyword_search_criteria")) {
        // Keyword mode replaces displayPreferences wholesale: any existing preferences are
        // discarded and a fresh section holding only view_KeywordSearch = 1 is built, which
        // writeMergeCriteriaSection checks to restore the keyword section.
        Element displayPreferences = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/displayPreferences", false));
        if (displayPreferences != null) {
          displayPreferences.getParentNode().removeChild(displayPreferences);
        }
        // A new displayPreferences is created here because the old one, if any, was just removed.
        displayPreferences = getOrMakeXmlSection(fullCriteriaXml, "displayPreferences");
        Element keywordViewOption = fullCriteriaXml.createElement("view_KeywordSearch");
        keywordViewOption.setTextContent("1");
        displayPreferences.appendChild(keywordViewOption);

        // The keyword criteria join main_search_criteria (created if absent), and the emptied
        // keyword section is removed.
        Element mainSection = getOrMakeXmlSection(fullCriteriaXml, "main_search_criteria");
        for (Element child : XMLDomParser.getElementNodes(sectionNode)) {
          mainSection.appendChild(child);
        }
        sectionNode.getParentNode().removeChild(sectionNode);
      }
    }

    // Internally approval columns and sorting use "db_approval"; each lookup finds a single node,
    // so at most one column, one saved and one sorting criterion are renamed.
    renameOtherCriteriaNodes(fullCriteriaXml, "db_approval_status", "db_approval");
    moveSpecialOptionsToDisplayPrefs(fullCriteriaXml);
    // Runs after all section merging so text criteria moved in from attribute sections are
    // converted as well.
    processTextSearchCriteria(fullCriteriaXml, true);
    migrateCascadingAttributeTreesXmlFormat(fullCriteriaXml);
    // Numbering comes last so that column displays moved out of attribute sections into main or
    // extended criteria receive sequence numbers too.
    preProcessTaskSearchColumnSequences(fullCriteriaXml);//This method must be invoked at the end.

    // Logging only; a serialisation failure is logged and the conversion already done stays in
    // place.
    try {
      prettyPrintToLogger(fullCriteriaXml);
    } catch (Exception e) {
      log.log(Level.SEVERE, "An error occured in SearchXmlReadWriteUtil while trying to read the Search xml!", e);
    }
  }

  /**
   * Gives legacy column displays an explicit order. Only the first column_display_criterion of
   * each section is checked: if it already has "sequence", the section counts as converted and is
   * skipped. Numbers start at 2, since the counter begins at 1 and is pre-incremented, and the
   * extended section continues from the main section's last number. Example: main columns db_owner
   * and db_dueDate get 2 and 3, and the first matched extended column gets 4.
   */
  private void preProcessTaskSearchColumnSequences(Document fullCriteriaXml) {
    // Takes the first element with each tag anywhere in the document; a missing section gives null
    // and is skipped.
    Element mainCriteriaSection = (Element) fullCriteriaXml.getElementsByTagName("main_search_criteria").item(0);
    Element extendedCriteriaSection = (Element) fullCriteriaXml.getElementsByTagName("extended_search_criteria").item(0);
    String xPathColumnDisplayCriterion = "column_display_criterion";
    int legacyColumnSequence = 1;

    if (mainCriteriaSection != null) {
      // Only direct column_display_criterion children of the section are numbered.
      NodeList columnDisplayCriterionList = XMLDomParser.getNodes(mainCriteriaSection, XMLDomParser.getXPathExpr(xPathColumnDisplayCriterion, false));
      if (columnDisplayCriterionList.getLength() > 0) {
        Element firstColumnDisplay = (Element) columnDisplayCriterionList.item(0);
        // A section whose first column already carries "sequence" is assumed to be in the current
        // format throughout.
        if (!firstColumnDisplay.hasAttribute("sequence")) {
          List<String> legacyColumnSequenceList = normalSectionTaskColumnFixedSequenceInLegacyXML();
          legacyColumnSequence = preProcessTaskSearchColumnSequencesImpl(columnDisplayCriterionList
              , legacyColumnSequence
              , SearchFieldSectionEnum.NORMAL
              , legacyColumnSequenceList);
        }
      }
    }

    if (extendedCriteriaSection != null) {
      NodeList columnDisplayCriterionExtendedList = XMLDomParser.getNodes(extendedCriteriaSection, XMLDomParser.getXPathExpr(xPathColumnDisplayCriterion, false));
      if (columnDisplayCriterionExtendedList.getLength() > 0) {
        Element firstColumnDisplay = (Element) columnDisplayCriterionExtendedList.item(0);
        if (!firstColumnDisplay.hasAttribute("sequence")) {
          List<String> legacyColumnSequenceList = extendedSectionTaskColumnFixedSequenceInLegacyXML();
          legacyColumnSequence = preProcessTaskSearchColumnSequencesImpl(columnDisplayCriterionExtendedList
              , legacyColumnSequence
              , SearchFieldSectionEnum.EXTENDED
              , legacyColumnSequenceList);
        }
      }
    }
  }

  /**
   * Assigns a "sequence" attribute to legacy column_display_criterion nodes, following the fixed
   * order of the given key list.
   *
   * @return the last sequence number that was assigned
   */
  private int preProcessTaskSearchColumnSequencesImpl(NodeList columnDisplayCriterionList
      , int legacyColumnSequence
      , SearchFieldSectionEnum searchFieldSectionEnum
      , List<String> legacyColumnSequenceList) {

    // The outer loop follows the fixed key list, so numbers follow list order rather than document
    // order. An exact key match takes the next number and ends the scan for that key; a prefix
    // match numbers every matching column in document order and keeps scanning. Example: columns
    // db_attr_5, db_owner, db_attr_2 starting from 1 give db_owner 2, db_attr_5 3, db_attr_2 4,
    // and 4 is returned. Columns matching no list entry get no sequence.
    for (String taskKey : legacyColumnSequenceList) {
      for (int i = 0; i < columnDisplayCriterionList.getLength(); i++) {

        Element columnDisplay = (Element) columnDisplayCriterionList.item(i);

        // In the normal section the db_name column never receives a number;
        // readMainAndExtendCriteria also removes it from that section.
        if (SearchFieldSectionEnum.NORMAL == searchFieldSectionEnum &&
            "db_name".equals(columnDisplay.getAttribute("key"))) {
          continue;
        }

        // The hasAttribute check keeps a column numbered by an earlier key from being renumbered
        // by a later one.
        if (!columnDisplay.hasAttribute("sequence") &&
            taskKey.equals(columnDisplay.getAttribute("key"))) {
          // Pre-increment plus string concatenation stores the new count as text, e.g. 1 becomes
          // "2".
          columnDisplay.setAttribute("sequence", ++legacyColumnSequence + "");
          break;
        } else if (!columnDisplay.hasAttribute("sequence") &&
            columnDisplay.getAttribute("key").startsWith(taskKey)) {
          //there are cases where the keys are appended with other identifiers themselves such as 'db_attr_${id}', 'db_char' etc.
          columnDisplay.setAttribute("sequence", ++legacyColumnSequence + "");
        }
      }
    }

    return legacyColumnSequence;
  }

  /**
   * Fixed legacy column order of the main section; list position sets the relative sequence, and
   * the trailing "db_attr_" entry is matched as a prefix, so all attribute columns come last in
   * document order.
   */
  private List<String> normalSectionTaskColumnFixedSequenceInLegacyXML() {
    List<String> legacyColumnSequenceList = new ArrayList<>();
    legacyColumnSequenceList.add("db_owner");
    legacyColumnSequenceList.add("db_owner_location");
    legacyColumnSequenceList.add("db_taskStatus");
    legacyColumnSequenceList.add("db_dueDate");
    legacyColumnSequenceList.add("db_startDate");
    legacyColumnSequenceList.add("db_creator");
    legacyColumnSequenceList.add("db_description");
    legacyColumnSequenceList.add("db_taskType");
    legacyColumnSequenceList.add("db_taskType_desc");
    legacyColumnSequenceList.add("db_completedDate");
    legacyColumnSequenceList.add("db_estimatedDate");
    legacyColumnSequenceList.add("db_modDate");
    legacyColumnSequenceList.add("db_docNames");
    legacyColumnSequenceList.add("db_attr_");
    return legacyColumnSequenceList;
  }

  /**
   * Extended-section order; db_name is listed because only the normal section skips it, and
   * attribute columns precede characteristic columns.
   */
  private List<String> extendedSectionTaskColumnFixedSequenceInLegacyXML() {
    List<String> legacyColumnSequenceList = new ArrayList<>();
    legacyColumnSequenceList.add("db_name");
    legacyColumnSequenceList.add("db_description");
    legacyColumnSequenceList.add("db_status");
    legacyColumnSequenceList.add("db_projMgr");
    legacyColumnSequenceList.add("db_projMgrLocation");
    legacyColumnSequenceList.add("db_modDate");
    legacyColumnSequenceList.add("db_dueDate");
    legacyColumnSequenceList.add("db_customer");
    legacyColumnSequenceList.add("db_salesPerson");
    legacyColumnSequenceList.add("db_createDate");
    legacyColumnSequenceList.add("db_attr_");
    legacyColumnSequenceList.add("db_char");
    return legacyColumnSequenceList;
  }

  /**
   * Collects, per criterion type, the distinct keys present in the section and passes the map to
   * the per-type readers, each of which does nothing when its type is absent. Example: text
   * criteria keyed db_owner and db_ownerGroup both resolve to field db_owner; if that field's type
   * is USERORMEORGROUP the map holds USERORMEORGROUP -> {db_owner, db_ownerGroup}.
   */
  private void readMainAndExtendCriteria(Element sectionNode, Document fullCriteriaXml,
                                         SearchFieldSectionEnum sectionName) {
    // Keyed by criterion type so each reader finds all keys of its type in one lookup.
    Map<SearchCriterionConfig.Type, Set<String>> criterionXMLKeys = new HashMap<>();
    NodeList searchCriteriaNodes = sectionNode.getChildNodes();

    for (int i = 0; i < searchCriteriaNodes.getLength(); i++) {
      String xmlKey = null;
      SearchField field = null;
      Node criteriaNode = searchCriteriaNodes.item(i);

      if (criteriaNode.getNodeType() == Node.ELEMENT_NODE) {
        // Non-element children such as whitespace text keep xmlKey null and are ignored below.
        xmlKey = ((Element) criteriaNode).getAttribute("key");
      }

      // Sorting and column display entries share keys with criteria but are not criteria, so they
      // must not trigger the readers.
      if (!criteriaNode.getNodeName().equals("sorting_criterion") && !criteriaNode.getNodeName().equals("column_display_criterion")) {
        if (null != xmlKey) {

          if (xmlKey.endsWith("Group")) {
            // Group variants are looked up by the text before the first "Group", e.g.
            // "db_projMgrGroup" -> "db_projMgr", while the full key goes into the map so the
            // reader can find the node by it.
            field = findFieldBySectionAndLocalName(sectionName, xmlKey.substring(0,xmlKey.indexOf("Group")));
          } else if("db_revision_option".equals(xmlKey)){
            // The revision option resolves to the db_revision field, so option and letter are both
            // handled by the REVISION reader.
            field = findFieldBySectionAndLocalName(sectionName, xmlKey.substring(0,xmlKey.indexOf("_option")));
          } else if(xmlKey.startsWith("db_approval")) {
            // Status, date and cycle keys all start with db_approval, so they resolve to one field
            // and readApprovalStatusCriterion runs once.
            field = findFieldBySectionAndLocalName(sectionName, "db_approval");
            xmlKey = "db_approval"; //All approval keys are collected under the single approval criterion
          } else {
            field = findFieldBySectionAndLocalName(sectionName, xmlKey);
          }

          if (null != field) {
            SearchCriterionConfig.Type criterionType = field.getSearchCriterionConfig().getType();
            // A HashSet per type keeps a key that occurs on several nodes from being processed
            // twice.
            if (!criterionXMLKeys.containsKey(criterionType)) {
              criterionXMLKeys.put(criterionType, new HashSet<>());
            }
            // The stored key is the node's key (except for approval), which the readers use in
            // their XPath lookups.
            criterionXMLKeys.get(criterionType).add(xmlKey);
          }
        }
      }
    }

    // Must run before readUserORMeORGroupCriterion, which deletes role_search_criterion nodes once
    // merged; reading the role order first keeps every role id in the saved sequence.
    readRoleSearchScreenSequence(fullCriteriaXml, sectionNode, sectionName);
    /**
     * Handling for Normal and Extended Criteria Section
     */
    readUserORMeCriterion(criterionXMLKeys, sectionNode, sectionName);
    readUserORMeORGroupCriterion(criterionXMLKeys, sectionNode, sectionName);
    // The revision, date and approval readers take the document because they create new elements.
    readRevisionCriterion(criterionXMLKeys, sectionNode, fullCriteriaXml);
    readDateCriterion(criterionXMLKeys, sectionNode, fullCriteriaXml);
    readApprovalStatusCriterion(criterionXMLKeys, sectionNode, fullCriteriaXml);

    // Editable flags and the db_name column are handled for the normal section only;
    // removeEditableFromDispPrefs itself also returns early for other sections.
    if (SearchFieldSectionEnum.NORMAL == sectionName) {
      removeDBNameColumnDisplayCriterion(fullCriteriaXml, sectionNode);
      removeEditableFromDispPrefs(fullCriteriaXml, sectionNode, sectionName);
    }
  }
  /**
   * Removes the 'db_name' column_display_criterion nodes from the given section.
   */
  private void removeDBNameColumnDisplayCriterion(Document fullCriteriaXml, Element sectionNode) {
    // Every db_name column in the given section is removed, not only the first.
    String dbNameXpath = "column_display_criterion[@key='db_name']";
    NodeList dbNameNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(dbNameXpath, false));
    if (dbNameNodes.getLength() > 0) {
      for (int i = 0; i < dbNameNodes.getLength(); i++) {
        Node dbName = dbNameNodes.item(i);
        // removeChild detaches the node from the section; it no longer appears in the written
        // output.
        sectionNode.removeChild(dbName);
      }
    }

  }

  /**
   * Collects the role ids of the role_search_criterion nodes into a roles_search_screen_sequence
   * node in displayPreferences.
   */
  private void readRoleSearchScreenSequence(Document fullCriteriaXml, Element sectionNode, SearchFieldSectionEnum sectionName) {
    // Role criteria are recorded in document order as items with id = roleID;
    // writeUserORMeORGroupCriterion reads the list back to recreate role_search_criterion nodes in
    // the same order. No node is created when the section has no role criteria.
    String xPathRoleSearchCriterion = "role_search_criterion";
    NodeList roleSearchCriterionList = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(xPathRoleSearchCriterion, false));

    if (roleSearchCriterionList.getLength() > 0) {
      // A new sequence node is created per call; it is appended under displayPreferences, which is
      // created if missing.
      Element roleSearchScreenSequenceRootNode = fullCriteriaXml.createElement("roles_search_screen_sequence");
      for (int i = 0; i < roleSearchCriterionList.getLength(); i++) {
        Element item = fullCriteriaXml.createElement("item");
        Element roleSearchCriterion = (Element) roleSearchCriterionList.item(i);
        item.setAttribute("id", roleSearchCriterion.getAttribute("roleID"));
        roleSearchScreenSequenceRootNode.appendChild(item);
      }
      // appendChildNode finds displayPreferences anywhere in the document, or creates it under the
      // root.
      appendChildNode(fullCriteriaXml, "displayPreferences", roleSearchScreenSequenceRootNode);
    }
  }



  /**
   * Moves a criterion into the named section; appendChild detaches it from its current parent.
   * With addKey false the node keeps its existing key.
   */
  private void readMoveToAnotherSection(Document fullCriteriaXml, Element criteria, String criteriaSectoBeMoved, String key, boolean addKey) {
    if (addKey) {
      // Column displays need the internal key because their legacy form carries only the bare
      // attribute id.
      criteria.setAttribute("key", key);
    }
    appendChildNode(fullCriteriaXml, criteriaSectoBeMoved, criteria);
  }

  /**
   * The whole characteristics section becomes a single char_search_criterion keyed db_char inside
   * the target section; writeCharacteristics reverses this.
   */
  private void readCharacteristics(Document fullCriteriaXml, Element characteristicsCriteria, String criteriaSectoBeMoved) {
    // Renaming keeps all child criteria in place under the renamed element.
    fullCriteriaXml.renameNode(characteristicsCriteria, null, "char_search_criterion");
    characteristicsCriteria.setAttribute("key", "db_char");
    appendChildNode(fullCriteriaXml, criteriaSectoBeMoved, characteristicsCriteria);
  }

  /**
   * Uses the first element with the tag anywhere in the document; when none exists one is created
   * as the last child of the root. Unlike getOrMakeXmlSection the search is not limited to direct
   * children of search_criteria.
   */
  private void appendChildNode(Document fullCriteriaXml, String parentNodeName, Element childNode) {
    Node parentNode = null;
    boolean isParentNodeExists = false;
    /**
     * checks the nodeName is already existed in DOM
     */
    isParentNodeExists = isNodeExists(fullCriteriaXml, parentNodeName);
    if (isParentNodeExists) {
      parentNode = fullCriteriaXml.getElementsByTagName(parentNodeName).item(0);
    } else {
      parentNode = fullCriteriaXml.createElement(parentNodeName);
      fullCriteriaXml.getDocumentElement().appendChild(parentNode);
    }

    // appendChild moves the child, so it leaves whatever section held it before.
    parentNode.appendChild(childNode);
  }

  /**
   * The whole ink section becomes one ink_search_criterion keyed "inks". A CMYKOnly text criterion
   * switches to CMYKONLY mode and discards every child, since that mode keeps no other criteria;
   * otherwise the mode is CUSTOM and each ink text criterion has its packed value split into
   * separate attributes.
   */
  private void readInks(Document fullCriteriaXml, Element inkCriteria, String criteriaSectoBeMoved) {
    fullCriteriaXml.renameNode(inkCriteria, null, "ink_search_criterion");
    inkCriteria.setAttribute("key", "inks");

    String cmykOnlyCriterionNodeXPath = "text_search_criterion[@key='CMYKOnly']";
    NodeList criterionNodeList = XMLDomParser.getNodes(inkCriteria, XMLDomParser.getXPathExpr(cmykOnlyCriterionNodeXPath, false));
    if (criterionNodeList != null && criterionNodeList.getLength() > 0) {
      // The mode is stored as an attribute; writeInks turns CMYKONLY back into a CMYKOnly
      // criterion with value 1.
      inkCriteria.setAttribute("ink_search_mode", "CMYKONLY");
      while (inkCriteria.hasChildNodes()) //In this case there are no custom ink criteria
      {
        inkCriteria.removeChild(inkCriteria.getFirstChild());
      }
    } else { //Custom ink criteria mode
      inkCriteria.setAttribute("ink_search_mode", "CUSTOM");

      String contextualInkTextCriterionXpath = "text_search_criterion[@key='ink']";
      NodeList inkTextCriterionNodes = XMLDomParser.getNodes(inkCriteria, XMLDomParser.getXPathExpr(contextualInkTextCriterionXpath, false));
      // Only text criteria keyed "ink" are unpacked; other children of the ink section are kept as
      // they are.
      for (int i = 0; i < inkTextCriterionNodes.getLength(); i++) {
        Element inkTextCriterionNode = (Element) inkTextCriterionNodes.item(i);
        transformCustomInkCriterionFromLegacyFormat(inkTextCriterionNode);
      }
    }
    appendChildNode(fullCriteriaXml, criteriaSectoBeMoved, inkCriteria);
  }

  /**
   * Splits a legacy "name__group__type" value into inkName, inkGroup and inkType and drops
   * "value"; only exactly three parts are converted, other values stay untouched. Example:
   * "Black__*__Spot" gives inkName "Black", inkGroup Any, inkType "Spot"; "Cyan____" splits to
   * just ["Cyan"] because String.split drops trailing empty strings, so it is left unchanged.
   */
  private void transformCustomInkCriterionFromLegacyFormat(final Element inkTextCriterionNode) {
    final String value = inkTextCriterionNode.getAttribute("value");
    if (value != null) {
      String[] inkProps = value.split("__");
      if (inkProps != null && inkProps.length == 3) {
        String inkName = inkProps[0];
        inkTextCriterionNode.setAttribute("inkName", inkName);
        String inkGroup = inkProps[1];
        // "*" is the legacy wildcard; internally it is the Any constant of the enum, and
        // encodeCustomInkIntoLegacyModel maps it back.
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
   * Moves each deliverable criterion unchanged into the target section and removes the emptied
   * deliverables section. Unlike appendChildNode it does not create the target: the first element
   * with that tag anywhere in the document is used, so one must already exist.
   */
  private void readDeliverables(Document fullCriteriaXml, Element deliverablesCriteria, String criteriaSectoBeMoved) {
    Node search_criteria_section = (Node) fullCriteriaXml.getElementsByTagName(criteriaSectoBeMoved).item(0);

    //fetch all deliverables criteria nodes
    List<Element> deliverablesCriteriaNodes = XMLDomParser.getElementNodes(deliverablesCriteria);
    // getElementNodes is taken before the loop, so moving children out does not affect the
    // iteration.
    for (Element bomCriterionElem : deliverablesCriteriaNodes) {
      //append each deliverable criterion node to main_search_criteria
      search_criteria_section.appendChild(bomCriterionElem);
    }
    //remove deliverables criteria node
    deliverablesCriteria.getParentNode().removeChild(deliverablesCriteria);
  }

  /**
   * Dissolves one legacy attribute section; each attr_search_criterion wraps the criteria of
   * attribute id N, which move to the target section keyed "db_attr_N". Order matters: sequence
   * and category data are read while the attr nodes still exist, editable flags are merged while
   * each column display is still inside its attr node, and restricted criteria are converted
   * before the docref merge, which removes the attr node with whatever it still holds.
   */
  private void readAttributes(Document fullCriteriaXml, Element attrSearchCriteria, String criteriaSectionToBeMoved, SearchFieldSectionEnum searchFieldSectionEnum) {

    readCategoryAndAttrSequence(fullCriteriaXml, attrSearchCriteria, criteriaSectionToBeMoved, searchFieldSectionEnum);
    removeEditableFromDispPrefs(fullCriteriaXml, attrSearchCriteria, searchFieldSectionEnum);

    for (Element attributeNode : XMLDomParser.getElementNodes(attrSearchCriteria)) {

      boolean needToMergeDocRef = false;
      if ("attr_search_criterion".equals(attributeNode.getTagName())) {

        // Legacy attribute criteria address the attribute by its bare id; the internal key is
        // "db_attr_" + id.
        String key = attributeNode.getAttribute("id");
        SearchField field = findFieldBySectionAndLocalName(searchFieldSectionEnum, "db_attr_"+key);
        if (field != null) {
          // A DOCUMENTREFERENCE type picks the docref merge; an unknown field takes the plain
          // move.
          needToMergeDocRef = (field.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.DOCUMENTREFERENCE);
        }

        // Only the first column display, sorting and restricted criterion of each attribute are
        // moved here; others remain for the final move below.
        Element displayColumnNode = (Element) XMLDomParser.getNode(attributeNode, XMLDomParser.getXPathExpr("column_display_criterion", false));
        Element sortingNode = (Element) XMLDomParser.getNode(attributeNode, XMLDomParser.getXPathExpr("sorting_criterion", false));
        Element restrictedAttrNode = (Element) XMLDomParser.getNode(attributeNode, XMLDomParser.getXPathExpr("res_attr_criterion", false));
        if (displayColumnNode != null) {
          readMoveToAnotherSection(fullCriteriaXml, displayColumnNode, criteriaSectionToBeMoved, "db_attr_" + key, true);
        }
        // Sorting criteria keep their own key when moved (addKey false).
        if (sortingNode != null)
          readMoveToAnotherSection(fullCriteriaXml, sortingNode, criteriaSectionToBeMoved, null, false);

        if (restrictedAttrNode != null) {
          // Converted before the remaining children are moved, so the restricted node is not moved
          // again with a plain key.
          readRestrictedAttribute(fullCriteriaXml, restrictedAttrNode, criteriaSectionToBeMoved, "db_attr_" + key);
        }
        if (needToMergeDocRef) {
          // Both paths remove the attr node after taking what they need from it.
          readDocRefAttribute(fullCriteriaXml, attributeNode, "db_attr_" + key, criteriaSectionToBeMoved);
        } else {
          readNonDocRefAttribute(fullCriteriaXml, attributeNode, "db_attr_" + key, criteriaSectionToBeMoved);
        }
      }
    }
    // Children that were not attr_search_criterion go away with the section.
    attrSearchCriteria.getParentNode().removeChild(attrSearchCriteria);
  }

  /**
   * Normal section only. Merges the legacy "<key>_editable" display preference into the editable
   * attribute of the matching column display, then deletes the preference; addEditableToDispPrefs
   * writes the preferences back on write. Attribute sections use db_attr_<id>_editable, the main
   * section only certain column keys.
   */
  private void removeEditableFromDispPrefs(Document fullCriteriaXml, Element sectionNode, SearchFieldSectionEnum searchFieldSectionEnum) {
    if (searchFieldSectionEnum == SearchFieldSectionEnum.NORMAL) {
      Element dispPrefSection = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/displayPreferences", false));
      if (sectionNode.getTagName().equals("attr_search_criteria")) {
        for (Element attributeNode : XMLDomParser.getElementNodes(sectionNode)) {
          if ("attr_search_criterion".equals(attributeNode.getTagName())) {
            String attrId = attributeNode.getAttribute("id");
            Element colDispElem = (Element) XMLDomParser.getNode(attributeNode, XMLDomParser.getXPathExpr("column_display_criterion", false));
            // Both the preference and the column display must exist; otherwise neither is changed
            // and the preference stays.
            Element dispPrefElem = (Element) XMLDomParser.getNode(dispPrefSection, XMLDomParser.getXPathExpr("db_attr_" + attrId + "_editable", false));
            if (null != dispPrefElem && null != colDispElem) {
              String colDispEditable = colDispElem.getAttribute("editable");
              String dispPrefEditable = dispPrefElem.getTextContent();
              // Either source set to "1" wins. Example: column editable="0" with preference text
              // "1" gives editable="1"; both "0" or empty give "0".
              if ("1".equals(colDispEditable) || "1".equals(dispPrefEditable)) {
                colDispElem.setAttribute("editable", "1");
              } else {
                colDispElem.setAttribute("editable", "0");
              }
              // The preference is removed so the internal format keeps the flag only on the
              // column.
              dispPrefSection.removeChild(dispPrefElem);
            }

          }
        }
      } else if (sectionNode.getTagName().equals("main_search_criteria")) {
        // Only direct column display children of the main section are examined.
        NodeList colDispNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr("column_display_criterion", false));
        if (null != colDispNodes) {
          for (int i = 0; i < colDispNodes.getLength(); i++) {
            if (colDispNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
              Element colDispElem = (Element) colDispNodes.item(i);
              String key = colDispElem.getAttribute("key");
              Element dispPrefElem = null;
              // Only manager, due date, status and role columns have legacy editable preferences;
              // other columns are left untouched.
              if (key.equals("db_projMgr") || key.equals("db_dueDate") || key.equals("db_status") || key.startsWith("db_role")) {
                dispPrefElem = (Element) XMLDomParser.getNode(dispPrefSection, XMLDomParser.getXPathExpr(key + "_editable", false));
              }
              if (null != dispPrefElem && null != colDispElem) {
                String colDispEditable = colDispElem.getAttribute("editable");
                String dispPrefEditable = dispPrefElem.getTextContent();
                if ("1".equals(colDispEditable) || "1".equals(dispPrefEditable)) {
                  colDispElem.setAttribute("editable", "1");
                } else {
                  colDispElem.setAttribute("editable", "0");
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
   * Converts a res_attr_criterion into a text_search_criterion and moves it to the target section.
   * It's Important to call this method before need to merge Docref (need to call before readDocRefAttribute)
   */
  private void readRestrictedAttribute(Document fullCriteriaXml, Element restrictedAttrNode, String criteriaSectoBeMoved, String key) {
    // The value is taken from date_val_string when StringUtils.checkForValue accepts it, else from
    // val_string; the restricted-set value id and smart-field flag are dropped, and
    // processAttributeTextCriterion rebuilds them on write.
    restrictedAttrNode.setAttribute("key", key);
    String datevalString = restrictedAttrNode.getAttribute("date_val_string");
    String valString = restrictedAttrNode.getAttribute("val_string");
    // When the date string is used it is removed, so only "value" remains on the node.
    if (StringUtils.checkForValue(datevalString)) {
      valString = datevalString;
      restrictedAttrNode.removeAttribute("date_val_string");
    }
    restrictedAttrNode.setAttribute("value", valString);
    restrictedAttrNode.removeAttribute("rset_val_id");
    restrictedAttrNode.removeAttribute("is_smart_field");
    restrictedAttrNode.removeAttribute("val_string");
    // Renaming to text_search_criterion lets processTextSearchCriteria later treat it like any
    // other text criterion.
    fullCriteriaXml.renameNode(restrictedAttrNode, null, "text_search_criterion");
    appendChildNode(fullCriteriaXml, criteriaSectoBeMoved, restrictedAttrNode);
  }

  /**
   * checks the node with nodeName exists or not
   *
   * @param fullCriteriaXml
   * @param nodeName
   * @return boolean
   */
  private boolean isNodeExists(Document fullCriteriaXml, String nodeName) {
    // Searches descendants of the whole document, so a tag at any depth counts.
    boolean elementExists = false;
    NodeList nodeList = fullCriteriaXml.getElementsByTagName(nodeName);
    if (nodeList.getLength() > 0)
      elementExists = true;
    return elementExists;
  }

  /**
   * Moves category data and the attribute search-screen order out of the attribute section into
   * displayPreferences (created if missing). getElementsByTagName searches all descendants and
   * only the first match is used; task_type_id is taken when no category_id exists.
   */
  private void readCategoryAndAttrSequence(Document fullCriteriaXml, Element attrSearchCriteria, String criteriaSectionToBeMoved, SearchFieldSectionEnum searchFieldSectionEnum) {
    Element displayPreferences = null;

    NodeList categoryId = attrSearchCriteria.getElementsByTagName("category_id");
    if (null == categoryId || categoryId.getLength() == 0) {
      // Task searches store the category under task_type_id instead.
      categoryId = attrSearchCriteria.getElementsByTagName("task_type_id");
    }
    // We get the category_id node
    Element categoryIdNode = (Element) categoryId.item(0);

    //Generate a displayPreferences section in target
    displayPreferences = getOrMakeXmlSection(fullCriteriaXml, "displayPreferences");

    // If we found a category_id then we will add it to the xml
    if (categoryIdNode != null) {
      // In the extended section the node becomes extended_category_id; a task_type_id renamed here
      // no longer matches the next check, so it also ends as extended_category_id.
      if (attrSearchCriteria.getTagName().equals("extended_attr_search_criteria")) {
        fullCriteriaXml.renameNode(categoryIdNode, null, "extended_category_id");
      }
      // In the normal section a task_type_id is stored internally as category_id;
      // writeAttributeCategoryId renames it back for task searches.
      if (categoryIdNode.getTagName().equals("task_type_id")) {
        fullCriteriaXml.renameNode(categoryIdNode, null, "category_id");
      }

      displayPreferences.appendChild(categoryIdNode);
    }

    //TODO: get rid of hardcoded value
    NodeList taskTypeFilterNodeList = attrSearchCriteria.getElementsByTagName("task_type_filter");
    // Only the first task_type_filter is moved; it becomes a displayPreferences checkbox setting.
    if (null != taskTypeFilterNodeList && taskTypeFilterNodeList.getLength() != 0) {
      Element taskTypeElem = (Element) taskTypeFilterNodeList.item(0);
      if (null != taskTypeElem) {
        // writeAttributeCategoryId renames this node back to task_type_filter.
        fullCriteriaXml.renameNode(taskTypeElem, null, "chkbox_FilterSpecsByTaskType");
        displayPreferences.appendChild(taskTypeElem);
      }
    }

    // Move attribute sequence
    Map<Integer, String> attrSequenceMap = new TreeMap<>();
    // The TreeMap sorts by numeric sequence, so items come out ascending whatever the document
    // order. Example: attribute 7 with sequence 3 and attribute 4 with sequence 1 give items 4, 7.
    // Two attributes with the same sequence keep only the later one, and a non-numeric sequence
    // makes Integer.parseInt throw NumberFormatException to the caller.
    for (Element attributeNode : XMLDomParser.getElementNodes(attrSearchCriteria)) {
      if ("attr_search_criterion".equals(attributeNode.getTagName())) {
        final String key = attributeNode.getAttribute("id");
        // Attributes unknown to the configuration, after remapping, get no entry in the sequence.
        if (!attributeExists(key)) {
          continue;
        }
        String search_screen_sequence = attributeNode.getAttribute("search_screen_sequence");
        // A blank sequence leaves the attribute without a screen position, though its criteria are
        // still moved.
        if (search_screen_sequence != null && !search_screen_sequence.trim().isEmpty()) {
          attrSequenceMap.put(Integer.parseInt(search_screen_sequence), key);
        }

      }
    }
    if (!attrSequenceMap.isEmpty()) {
      // No sequence node is written when no attribute had a usable sequence.
      moveAttrSequence(fullCriteriaXml, attrSequenceMap, searchFieldSectionEnum);
    }
  }

  /**
   * Writes the ordered ids as item elements under the section's sequence node in
   * displayPreferences; loadAttrSearchSequenceList reads and removes it on write.
   */
  private void moveAttrSequence(Document fullCriteriaXml, Map<Integer, String> attrSequenceMap, SearchFieldSectionEnum searchFieldSectionEnum) {
    Element searchScreenSequence = null;
    if (SearchFieldSectionEnum.NORMAL == searchFieldSectionEnum) {
      // The node name depends on the section, so normal and extended orders are stored separately.
      searchScreenSequence = fullCriteriaXml.createElement("attr_search_screen_sequence");
    } else if (SearchFieldSectionEnum.EXTENDED == searchFieldSectionEnum) {
      searchScreenSequence = fullCriteriaXml.createElement("extended_attr_search_screen_sequence");
    }
    for (Map.Entry<Integer, String> entry : attrSequenceMap.entrySet()) {
      Element item = fullCriteriaXml.createElement("item");
      item.setAttribute("id", entry.getValue());
      searchScreenSequence.appendChild(item);
    }
    // The sequence node goes into displayPreferences, created if missing.
    appendChildNode(fullCriteriaXml, "displayPreferences", searchScreenSequence);
  }

  /**
   * Everything still inside the attr node is moved with key db_attr_N, then the empty wrapper is
   * removed; column display, sorting and restricted nodes were already moved out by
   * readAttributes.
   */
  private void readNonDocRefAttribute(Document fullCriteriaXml, Element attrNode, String key, String criteriaSectoBeMoved) {

    //fetch all non-DocumentRef criterion_nodes
    for (Element attrNonDocRef : XMLDomParser.getElementNodes(attrNode)) {
      // The key replaces the legacy per-attribute nesting as the link between criterion and
      // attribute.
      attrNonDocRef.setAttribute("key", key);
      appendChildNode(fullCriteriaXml, criteriaSectoBeMoved, attrNonDocRef);
    }
    //remove non-DocumentRef criteria
    attrNode.getParentNode().removeChild(attrNode);
  }

  /**
   * Converts the criteria of a document reference attribute into a docref_search_criterion.
   * Needs to call after readMoveToAnotherSection to merge restricted attribute
   */
  private void readDocRefAttribute(Document fullCriteriaXml, Element attrNode, String key, String criteriaSectoBeMoved) {
    // Mode rules: an existing docref_search_criterion means "select"; a text criterion alone means
    // "matches", or "empty" when its display_value is a single space. Text only: the text node is
    // renamed docref_search_criterion with key, mode and value = display_value. Both present: the
    // docref node is kept with mode select and an empty value, since displayValue is read only on
    // the text-only path. Neither: nothing is moved and the attr node is removed.
    Element text_search_criterionNode = (Element) XMLDomParser.getNode(attrNode, XMLDomParser.getXPathExpr("text_search_criterion", false));
    Element docref_search_criterionNode = (Element) XMLDomParser.getNode(attrNode, XMLDomParser.getXPathExpr("docref_search_criterion", false));
    String displayValue = "";
    String mode = "matches";
    final boolean hasTextCriterionNode = (null != text_search_criterionNode);
    final boolean hasDocRefCriterionNode = (null != docref_search_criterionNode);
    if (hasDocRefCriterionNode) {
      mode = "select";
    } else if (hasTextCriterionNode) {
      displayValue = text_search_criterionNode.getAttribute("display_value");
      // A single space is the legacy marker for searching empty references;
      // processAttributeDocRefCriterion writes " " back for mode "empty".
      if (displayValue.equals(" ")) {
        mode = "empty";
      }
      text_search_criterionNode.setAttribute("mode", mode);
    }

    if (hasTextCriterionNode && !hasDocRefCriterionNode) {

      // The display text, not the legacy wildcard value, becomes the internal value.
      text_search_criterionNode.setAttribute("key", key);
      text_search_criterionNode.setAttribute("value", displayValue);
      text_search_criterionNode.removeAttribute("display_value");
      fullCriteriaXml.renameNode(text_search_criterionNode, null, "docref_search_criterion");
      readMoveToAnotherSection(fullCriteriaXml, text_search_criterionNode, criteriaSectoBeMoved, null, false);

    } else if (hasTextCriterionNode && hasDocRefCriterionNode) {

      // The docref node carries the selection; the text node stays behind and is removed with the
      // attr node.
      docref_search_criterionNode.setAttribute("key", key);
      docref_search_criterionNode.setAttribute("mode", mode);
      docref_search_criterionNode.setAttribute("value", displayValue);
      docref_search_criterionNode.removeAttribute("display_value");
      readMoveToAnotherSection(fullCriteriaXml, docref_search_criterionNode, criteriaSectoBeMoved, null, false);

    }
    //remove DocumentRef criteria
    attrNode.getParentNode().removeChild(attrNode);
  }

  /**
   * Converts text and restricted-set text criteria of the main and extended sections between
   * internal and legacy forms; other tags, sections and field types are skipped. Internally a
   * criterion has one "value" plus an isDropdown flag; in legacy form display_value holds the
   * shown text and value the query string.
   */
  private void processTextSearchCriteria(Document fullCriteriaXml, boolean toInternalFormat) {
    for (Element sectionNode : XMLDomParser.getElementNodes(fullCriteriaXml.getDocumentElement())) {
      SearchFieldSectionEnum section = null;
      if (sectionNode.getTagName().equals("main_search_criteria")) {
        section = SearchFieldSectionEnum.NORMAL;
      } else if (sectionNode.getTagName().equals("extended_search_criteria")) {
        section = SearchFieldSectionEnum.EXTENDED;
      }

      if (section != null) {
        List<Element> text_search_criteria = XMLDomParser.getElementNodes(sectionNode);

        for (Element text_search_criterion : text_search_criteria) {
          if (!"text_search_criterion".equals(text_search_criterion.getTagName())) {
            continue;
          }
          String key = text_search_criterion.getAttribute("key");
          if (key == null) {
            continue;
          }

          SearchField field = findFieldBySectionAndLocalName(section, key);
          // Both the TEXT and RESTRICTEDSET types are handled here; other types are converted by
          // their own readers and writers.
          if (field != null && field.getSearchCriterionConfig() != null &&
              (field.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.TEXT ||
                  field.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.RESTRICTEDSET)) {
            if (toInternalFormat) {
              boolean isDropdown = false;
              // A stored isDropdown flag wins; only the value merge below is then applied.
              if (text_search_criterion.hasAttribute("isDropdown")) {
                isDropdown = text_search_criterion.getAttribute("isDropdown").equals("true");
              } else {
                String value = text_search_criterion.getAttribute("value");
                // display_value, when present, takes precedence over value
                if (text_search_criterion.hasAttribute("display_value")) {
                  value = text_search_criterion.getAttribute("display_value");
                }
                // db_status is a dropdown for the ALL_ filters or an id-formatted value.
                if (field.getSectionSpecificFieldId().equals("db_status")) {
                  if ("ALL_ACTIVE".equals(value) || "ALL_NONACTIVE".equals(value) || "ALL_COMPLETE".equals(value) || IdGenerator.isIDFormat(value)) {
                    isDropdown = true;
                  }
                  if (text_search_criterion.hasAttribute("showAll")) {
                    // A legacy showAll attribute forces a dropdown and its code replaces the
                    // value: -1 gives "", -2 ALL_ACTIVE, -3 ALL_NONACTIVE, -4 ALL_COMPLETE; other
                    // codes keep the value. showAll is removed in every case.
                    isDropdown = true;
                    String showAllSNValue = text_search_criterion.getAttribute("showAll");
                    if (showAllSNValue.equals("-1")) {
                      value = "";
                    } else if (showAllSNValue.equals("-2")) {
                      value = "ALL_ACTIVE";
                    } else if (showAllSNValue.equalsIgnoreCase("-3")) {
                      value = "ALL_NONACTIVE";
                    } else if (showAllSNValue.equalsIgnoreCase("-4")) {
                      value = "ALL_COMPLETE";
                    }
                    text_search_criterion.removeAttribute("showAll");
                  }
                } else if (field.getSectionSpecificFieldId().equals("db_has_deliverables")) {
                  // Deliverables and task type are always dropdowns; task status only for
                  // id-formatted values, and attribute fields only when backed by a restricted
                  // set.
                  isDropdown = true;
                } else if (field.getSectionSpecificFieldId().equals("db_taskType")) {
                  isDropdown = true;
                } else if (field.getSectionSpecificFieldId().equals("db_taskStatus")) {
                  if (IdGenerator.isIDFormat(value)) {
                    isDropdown = true;
                  }
                } else if (field.getSectionSpecificFieldId().startsWith("db_attr_")) {
                  // A restricted-set reference on the field means its values come from a fixed
                  // list.
                  if (field.getExternalReferenceId(SearchDependencyEnum.RESTRICTED_SET) != null) {
                    isDropdown = true;
                  }
                }
                // When smart names are enabled, a value containing a saved-search smart name is
                // always free text, overriding any rule above.
                if (features.getUseSmartNames()) {
                  if (SmartNameEncoding.SAVEDSEARCH.containsSmartName(value)) {
                    isDropdown = false;
                  }
                }
                // Dropdown values lose one pair of enclosing quotes, e.g. "\"Open\"" becomes
                // "Open"; free text keeps its quotes.
                if (isDropdown && value.startsWith("\"") && value.endsWith("\"")) {
                  value = value.substring(1, value.length() - 1);
                }
                // Setting display_value lets mergeValueAndDisplayValue copy it into value and drop
                // it, so the internal form keeps only value.
                text_search_criterion.setAttribute("display_value", value);
              }
              text_search_criterion.setAttribute("isDropdown", String.valueOf(isDropdown));
              // Runs on both branches, so a criterion with a stored flag also has display_value
              // folded into value.
              mergeValueAndDisplayValue(field, text_search_criterion);
            } else {//!toInternalFormat
              // A missing isDropdown reads as "" and counts as false.
              boolean isDropdown = text_search_criterion.getAttribute("isDropdown").equals("true");
              createValueAndDisplayValue(field, text_search_criterion, isDropdown);
            }
          }
        }
      }
    }
  }

  /**
   * Writing entry point. Steps before the loop run while all criteria still sit in main and
   * extended; each section then has structured criteria expanded, char, ink and deliverable
   * criteria moved out, attribute criteria regrouped, and editable flags written to
   * displayPreferences. Any exception stops the remaining steps and is only logged at SEVERE,
   * leaving the document partly converted.
   */
  public void writeMergeCriteriaSection(Document fullCriteriaXml) {
    try {
      prettyPrintToLogger(fullCriteriaXml);
      // Runs first because it only looks inside the main and extended sections, which the loop
      // below empties of attribute and other criteria.
      processTextSearchCriteria(fullCriteriaXml, false);
      // Reverse of the rename done on read.
      renameOtherCriteriaNodes(fullCriteriaXml, "db_approval", "db_approval_status");
      moveSpecialOptionsBackToSpecificSections(fullCriteriaXml);

      // Sections are listed before the loop, so the root-level sections created while writing are
      // not visited.
      for (Element sectionNode : XMLDomParser.getElementNodes(fullCriteriaXml.getDocumentElement())) {
        if (sectionNode.getTagName().equals("main_search_criteria")) {
          //Write Normal Criteria Section
          writeMainAndExtendCriteria(sectionNode, fullCriteriaXml, SearchFieldSectionEnum.NORMAL);
          // Characteristics and inks return to root-level sections and deliverable criteria,
          // recognised by key rather than tag, go into the deliverables section; structured
          // criteria were expanded just before.
          for (Element criteriaNode : XMLDomParser.getElementNodes(sectionNode)) {
            if (criteriaNode.getTagName().equals("char_search_criterion")) writeCharacteristics(fullCriteriaXml, criteriaNode, false);
            else if (criteriaNode.getTagName().equals("ink_search_criterion")) writeInks(fullCriteriaXml, criteriaNode);
            else if ("db_has_deliverables".equals(criteriaNode.getAttribute("key")) || "db_deliverables".equals(criteriaNode.getAttribute("key"))) writeDeliverables(fullCriteriaXml, criteriaNode);
          }
          // Attribute criteria leave the main section next; the editable preferences of manager,
          // due date, status and role columns are added after that.
          writeAttributes(sectionNode, fullCriteriaXml, SearchFieldSectionEnum.NORMAL, "attr_search_criteria");
          addEditableToDispPrefs(fullCriteriaXml, sectionNode, SearchFieldSectionEnum.NORMAL);
        } else if (sectionNode.getTagName().equals("extended_search_criteria")) {
          //Write Extended Search Criteria Section
          writeMainAndExtendCriteria(sectionNode, fullCriteriaXml, SearchFieldSectionEnum.EXTENDED);
          for (Element extendedCriteriaNode : XMLDomParser.getElementNodes(sectionNode)) {
            // The extended section has no ink, deliverable or editable handling.
            if (extendedCriteriaNode.getTagName().equals("char_search_criterion")) writeCharacteristics(fullCriteriaXml, extendedCriteriaNode, true);
          }
          writeAttributes(sectionNode, fullCriteriaXml, SearchFieldSectionEnum.EXTENDED, "extended_attr_search_criteria");
        }
      }

      // Only the version attribute is adjusted on write; the tree format itself stays at version
      // 3.
      Element cascadingAttributeTrees = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/displayPreferences/cascading_attribute_trees", false));
      if (cascadingAttributeTrees != null) {
        // A tree list without version is marked as the current format, so the next read skips
        // migration.
        if (!cascadingAttributeTrees.hasAttribute("version")) {
          //version was not previously available, mark it as the current format (3)
          cascadingAttributeTrees.setAttribute("version", "3");
        }
      }

      Element keywordDisplayPreference = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/displayPreferences/" +
          "view_KeywordSearch", false));
      // Keyword mode discards displayPreferences entirely, including everything written above, and
      // moves the db_keyword criterion to keyword_search_criteria, mirroring the read branch.
      if (keywordDisplayPreference != null && "1".equals(keywordDisplayPreference.getTextContent())) {
        Element displayPreferences = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/displayPreferences", false));
        if (displayPreferences != null) {
          // removeChild on the parent takes the whole preference section out of the document.
          displayPreferences.getParentNode().removeChild(displayPreferences);
        }
        Element keywordSearchSection = getOrMakeXmlSection(fullCriteriaXml, "keyword_search_criteria");
        Element keywordCriterion = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/main_search_criteria/" +
            "text_search_criterion[@key='db_keyword']", false));
        // appendChild moves the criterion out of main_search_criteria into the keyword section.
        keywordSearchSection.appendChild(keywordCriterion);
      }

      prettyPrintToLogger(fullCriteriaXml);
    } catch (Exception e) {
      log.log(Level.SEVERE, "An error occured in SearchXmlReadWriteUtil while trying to write the Search xml!", e);
    }
  }

  /**
   * Restores category data from displayPreferences into the attribute section:
   * chkbox_FilterSpecsByTaskType returns as task_type_filter, a normal-section category of a task
   * search becomes task_type_id, and extended_category_id becomes category_id again in the
   * extended section.
   */
  private void writeAttributeCategoryId(Document fullCriteriaXml, Element attrSearchRootNode, SearchFieldSectionEnum searchFieldSectionEnum) {
    String xpathOfCategoryId = null;
    if (searchFieldSectionEnum == SearchFieldSectionEnum.NORMAL) {
      xpathOfCategoryId = "search_criteria/displayPreferences/category_id";
    } else if (searchFieldSectionEnum == SearchFieldSectionEnum.EXTENDED) {
      xpathOfCategoryId = "search_criteria/displayPreferences/extended_category_id";
    }

    String filterByTaskTypeXPath = "search_criteria/displayPreferences/chkbox_FilterSpecsByTaskType";
    Element taskTypeFilterElem = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr(filterByTaskTypeXPath, false));
    // Normal-section categories of task searches are the ones stored as task_type_id in the legacy
    // form.
    boolean isSpecifications = searchFieldSectionEnum == SearchFieldSectionEnum.NORMAL && info.getInformationType() == SearchInformationTypeEnum.TASKS;

    if (null != taskTypeFilterElem) {
      // The filter checkbox is moved for either section if present, but only the first call finds
      // it, since it leaves displayPreferences.
      fullCriteriaXml.renameNode(taskTypeFilterElem, null, "task_type_filter");
      attrSearchRootNode.appendChild(taskTypeFilterElem);
    }

    if (xpathOfCategoryId != null) {
      Element categoryId = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr(xpathOfCategoryId, false));
      if (categoryId != null) {
        if (isSpecifications) {
          fullCriteriaXml.renameNode(categoryId, null, "task_type_id");
        }

        attrSearchRootNode.appendChild(categoryId);

        if (searchFieldSectionEnum == SearchFieldSectionEnum.EXTENDED) {
          fullCriteriaXml.renameNode(categoryId, null, "category_id");
        }
      }
    }

  }

  private void writeAttributes(Element criteriaNode, Document fullCriteriaXml, SearchFieldSectionEnum searchFieldSectionEnum, String attrSearchRootName) throws Exception {

    // The attribute section is created under the root if absent, then filled from the criteria
    // section.
    Element attrSearchRootNode = getOrMakeXmlSection(fullCriteriaXml, attrSearchRootName);
    // Category data goes in before any attribute wrapper is created.
    writeAttributeCategoryId(fullCriteriaXml, attrSearchRootNode, searchFieldSectionEnum);
    for (Element element : XMLDomParser.getElementNodes(criteriaNode)) {
      if (element.getAttribute("key").startsWith("db_attr_")) {
        if (element.getTagName().equals("sorting_criterion")) {
          // Internal sorting keys such as "db_attr_12_sort" lose the suffix so the field lookup
          // works; processAttributeSortingCriterion adds it back.
          element.setAttribute("key", element.getAttribute("key").replaceAll("_sort", ""));
        }
        // Moving every db_attr_ criterion first lets both passes below work within the attribute
        // section alone.
        attrSearchRootNode.appendChild(element);
      }
    }

    for (Element element : XMLDomParser.getElementNodes(attrSearchRootNode)) {
      final String attrKey = element.getAttribute("key");
      // Wrappers created by processWriteAttributes carry no key, which reads as "", so they are
      // skipped here and in the second pass.
      if (attrKey.trim().length() == 0) {
        continue;
      }

      if (element.getTagName().equals("column_display_criterion")) {
        processWriteAttributes(fullCriteriaXml, searchFieldSectionEnum, attrKey, attrSearchRootNode, element);
      }
    }

    // The second pass handles the remaining criteria; column displays already moved into wrappers
    // are no longer direct children and are not processed twice. Running column displays first
    // puts each one ahead of its attribute's other criteria.
    for (Element element : XMLDomParser.getElementNodes(attrSearchRootNode)) {
      final String attrKey = element.getAttribute("key");
      if (attrKey.trim().length() == 0) {
        continue;
      }
      processWriteAttributes(fullCriteriaXml, searchFieldSectionEnum, attrKey, attrSearchRootNode, element);
    }
    // Units and sequences are set only after every wrapper exists.
    processAttrUnitTypeAndSequence(fullCriteriaXml, attrSearchRootNode, searchFieldSectionEnum);
    // Runs on the attribute section, so attribute column preferences are written here and the
    // main-section ones later.
    addEditableToDispPrefs(fullCriteriaXml, attrSearchRootNode, searchFieldSectionEnum);
  }

  /**
   * Inverse of removeEditableFromDispPrefs, normal section only. Each attribute column display
   * adds db_attr_<id>_editable with id and the editable text; main columns db_projMgr, db_dueDate,
   * db_status and db_role* add <key>_editable. Example: a column keyed "db_roleX" gives element
   * db_roleX_editable with id "X".
   */
  private void addEditableToDispPrefs(Document fullCriteriaXml, Element sectionNode, SearchFieldSectionEnum searchFieldSectionEnum) {
    if (searchFieldSectionEnum == SearchFieldSectionEnum.NORMAL) {
      Element dispPrefSection = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/displayPreferences", false));
      if (sectionNode.getTagName().equals("attr_search_criteria")) {
        for (Element attributeNode : XMLDomParser.getElementNodes(sectionNode)) {
          if ("attr_search_criterion".equals(attributeNode.getTagName())) {
            String attrId = attributeNode.getAttribute("id");
            Element colDispElem = (Element) XMLDomParser.getNode(attributeNode, XMLDomParser.getXPathExpr("column_display_criterion", false));
            if (null != colDispElem) {
              String editable = colDispElem.getAttribute("editable");
              Element elem = fullCriteriaXml.createElement("db_attr_" + attrId + "_editable");
              elem.setAttribute("id", attrId);
              elem.setTextContent(editable);
              dispPrefSection.appendChild(elem);
            }
          }
        }
      } else if (sectionNode.getTagName().equals("main_search_criteria")) {
        NodeList colDispNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr("column_display_criterion", false));
        if (null != colDispNodes) {
          for (int i = 0; i < colDispNodes.getLength(); i++) {
            if (colDispNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
              Element colDispNode = (Element) colDispNodes.item(i);
              String key = colDispNode.getAttribute("key");
              String editable = colDispNode.getAttribute("editable");
              if (key.equals("db_projMgr") || key.equals("db_dueDate") || key.equals("db_status") || key.startsWith("db_role")) {
                Element elem = fullCriteriaXml.createElement(key + "_editable");
                if (key.startsWith("db_role")) {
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
   * Moves one criterion into the attr_search_criterion wrapper of attribute N (from key
   * "db_attr_N"), creating the wrapper and setting id, name and, for restricted-set attributes,
   * restricted_set_id. Both the search field and the configured attribute must be found: with
   * neither the criterion is dropped, with only one it stays in the attribute section unwrapped.
   */
  private void processWriteAttributes(Document fullCriteriaXml, SearchFieldSectionEnum searchFieldSectionEnum,
                                      final String attrKey, final Element attrSearchRootNode, final Element attributeNode) {
    // replaceAll strips every "db_attr_" occurrence, e.g. "db_attr_12" gives "12".
    String id = attrKey.replaceAll("db_attr_", "");
    final SearchField searchField = findFieldBySectionAndLocalName(searchFieldSectionEnum, attrKey);
    final Attribute attribute = info.getConfigApi().getAttribute(id);
    boolean isRSET_Attribute = false;
    if (searchField == null && attribute == null) {
      attributeNode.getParentNode().removeChild(attributeNode);
    }

    if (searchField != null && attribute != null) {
      NodeList list = XMLDomParser.getNodes(attrSearchRootNode, XMLDomParser.getXPathExpr("attr_search_criterion", false));
      // Reuses an existing wrapper for the same id, so all criteria of one attribute end up under
      // one node.
      Element attr_search_criterion = isListContainsNode(list, id, "id");
      if (attr_search_criterion == null) {
        attr_search_criterion = fullCriteriaXml.createElement("attr_search_criterion");
        attrSearchRootNode.appendChild(attr_search_criterion);

      }
      // RESTRICTED_SET attribute edge case
      String restrictedSetId = attribute.getRestrictedSetID();
      // A non-empty restricted set id marks the attribute as restricted; text criteria then become
      // res_attr_criterion.
      if (restrictedSetId != null && !restrictedSetId.isEmpty()) {
        isRSET_Attribute = true;
      }

      attr_search_criterion.setAttribute("id", id);
      attr_search_criterion.setAttribute("name", attribute.getName());
      if(isRSET_Attribute) {
        attr_search_criterion.setAttribute("restricted_set_id", restrictedSetId);
      }
      if (attributeNode.getTagName().equals("sorting_criterion")) {
        processAttributeSortingCriterion(attributeNode);
      }
      if (attributeNode.getTagName().equals("column_display_criterion")) {
        processAttributeDisplayCriterion(attributeNode, id);
      }
      if (attributeNode.getTagName().equals("text_search_criterion")) {
        processAttributeTextCriterion(fullCriteriaXml, attributeNode, attribute.getName(), isRSET_Attribute, restrictedSetId);
      }
      if (attributeNode.getTagName().equals("int_search_criterion") || attributeNode.getTagName().equals("float_search_criterion")) {
        processIntFloatAttributeCriterion(attributeNode, attribute.getName());
      }
      // Docref criteria are converted and placed by processAttributeDocRefCriterion; all other
      // criteria are appended to the wrapper after the tag-specific edits above.
      if (attributeNode.getTagName().equals("docref_search_criterion")) {
        processAttributeDocRefCriterion(fullCriteriaXml, attributeNode, attr_search_criterion, searchField, attribute.getName());
      } else {
        attr_search_criterion.appendChild(attributeNode);
      }
    }
  }

  /**
   * Sets each wrapper's unit and, from the saved sequence list, its 1-based
   * search_screen_sequence; ids in the sequence without a wrapper get a new wrapper holding no
   * criteria, so their position is kept. Example: sequence [7, 3, 9] with a wrapper only for 3
   * gives 3 sequence 2, plus new wrappers 7 (1) and 9 (3) if those attributes exist.
   */
  private void processAttrUnitTypeAndSequence(Document fullCriteriaXml, final Element attrSearchRootNode, SearchFieldSectionEnum searchFieldSectionEnum) {
    NodeList attributeNodeList = XMLDomParser.getNodes(attrSearchRootNode, XMLDomParser.getXPathExpr("attr_search_criterion", false));

    List<String> searchSequenceValueHolder = loadAttrSearchSequenceList(fullCriteriaXml, searchFieldSectionEnum);
    // The copy tracks ids not yet matched to a wrapper, while the original keeps the positions.
    List<String> searchSequenceValueHolderCopy = new ArrayList<>(searchSequenceValueHolder);
    for (int i = 0; i < attributeNodeList.getLength(); i++) {
      Element attributeNode = (Element) attributeNodeList.item(i);
      String id = attributeNode.getAttribute("id");
      final String attrKey = "db_attr_" + id;
      String unit = getUnitTypeForAttribute(searchFieldSectionEnum, attrKey, attributeNode);
      attributeNode.setAttribute("unit", unit);

      // indexOf uses the first occurrence, so a repeated id gets the position of its first entry.
      if (!searchSequenceValueHolder.isEmpty() && searchSequenceValueHolder.contains(id)) {
        int searchScreenSequence = searchSequenceValueHolder.indexOf(id) + 1;
        attributeNode.setAttribute("search_screen_sequence", String.valueOf(searchScreenSequence));
        searchSequenceValueHolderCopy.remove(searchSequenceValueHolderCopy.indexOf(id));
      }
    }

    // Ids the configuration API cannot load are left out.
    for (String attrId : searchSequenceValueHolderCopy) {
      final Attribute attribute = info.getConfigApi().getAttribute(attrId);
      if (null != attribute) {
        Element attrSearchCriterion = fullCriteriaXml.createElement("attr_search_criterion");
        attrSearchCriterion.setAttribute("id", attrId);
        attrSearchCriterion.setAttribute("name", attribute.getName());
        final String attrKey = "db_attr_" + attrId;
        String unit = getUnitTypeForAttribute(searchFieldSectionEnum, attrKey, attrSearchCriterion);
        attrSearchCriterion.setAttribute("unit", unit);

        if (!searchSequenceValueHolderCopy.isEmpty() && searchSequenceValueHolderCopy.contains(attrId)) {
          int searchScreenSequence = searchSequenceValueHolder.indexOf(attrId) + 1;
          attrSearchCriterion.setAttribute("search_screen_sequence", String.valueOf(searchScreenSequence));
          attrSearchRootNode.appendChild(attrSearchCriterion);
        }
      }
    }
  }

  /**
   * Reads the section's sequence item ids in order and removes the node from displayPreferences,
   * so the legacy output keeps the order only as search_screen_sequence attributes. An absent node
   * gives an empty list.
   */
  private List<String> loadAttrSearchSequenceList(Document fullCriteriaXml, SearchFieldSectionEnum searchFieldSectionEnum) {
    String seqnce = null;
    List<String> searchSequenceValueHolder = new ArrayList<>();
    if (SearchFieldSectionEnum.NORMAL == searchFieldSectionEnum) {
      seqnce = "attr_search_screen_sequence";
    } else if (SearchFieldSectionEnum.EXTENDED == searchFieldSectionEnum) {
      seqnce = "extended_attr_search_screen_sequence";
    }
    // Sequence nodes are found by tag anywhere in the document.
    if (isNodeExists(fullCriteriaXml, seqnce)) {
      Element searchSequenceRootNode = (Element) fullCriteriaXml.getElementsByTagName(seqnce).item(0);
      for (Element item : XMLDomParser.getElementNodes(searchSequenceRootNode)) {
        String attrId = item.getAttribute("id");
        searchSequenceValueHolder.add(attrId);
      }
      // Removal keeps the internal-only sequence node out of the written document.
      searchSequenceRootNode.getParentNode().removeChild(searchSequenceRootNode);
    }
    return searchSequenceValueHolder;
  }

  /**
   * Legacy int and float attribute criteria carry the attribute name instead of the internal key.
   */
  private void processIntFloatAttributeCriterion(Element attributeNode, String name) {
    attributeNode.removeAttribute("key");
    attributeNode.setAttribute("name", name);
  }

  /**
   * Restores the legacy "_sort" suffix and value 1, e.g. key "db_attr_12" becomes
   * "db_attr_12_sort".
   */
  private void processAttributeSortingCriterion(Element attributeNode) {
    attributeNode.setAttribute("key", attributeNode.getAttribute("key") + "_sort");
    attributeNode.setAttribute("value", "1");
  }

  /**
   * Legacy column displays are keyed by the bare attribute id, e.g. "12"; readAttributes prefixes
   * it again on read.
   */
  private void processAttributeDisplayCriterion(Element attributeNode, String key) {
    attributeNode.setAttribute("key", key);
  }

  /**
   * for creating res_attr_criterion given attr_search_criterion have Restricted Set AttrKey
   *
   * @param fullCriteriaXml
   * @param attributeNode
   * @param key
   * @param isRSET_Attribute
   * @param restrictedSetId
   */
  private void processAttributeTextCriterion(Document fullCriteriaXml, Element attributeNode, String key, boolean isRSET_Attribute, String restrictedSetId) {
    // Restricted-set text criteria become res_attr_criterion with val_string set to the display
    // value. Only a dropdown looks up rset_val_id: the object id of the set value whose string
    // equals it, the last match if several, or "" when none matches or the set is missing.
    if (isRSET_Attribute) {
      String value = attributeNode.getAttribute("display_value");
      attributeNode.removeAttribute("display_value");
      attributeNode.removeAttribute("value");
      // The flag stays on the node after conversion; it was set by processTextSearchCriteria on
      // read.
      boolean dropdown = attributeNode.getAttribute("isDropdown").equals("true");
      if (dropdown) {
        RestrictedSet rset = info.getConfigApi().getRestrictedSetById(restrictedSetId);
        if (rset != null) {
          String rsetvalid = "";
          // Every set value is compared, so a later equal value replaces an earlier id.
          Vector<RestrictedSetValue> valuesList = rset.getValuesList();
          for (RestrictedSetValue restrictedSetValue : valuesList) {
            if (value.equals(restrictedSetValue.getValueAsString())) {
              rsetvalid = restrictedSetValue.getObjectID();
            }
          }
          attributeNode.setAttribute("rset_val_id", rsetvalid);
        } else {
          //TODO: Log: Restricted Set ID does not match
          attributeNode.setAttribute("rset_val_id", "");
        }
      } else {
        attributeNode.setAttribute("rset_val_id", "");
      }
      // val_string carries the shown text; readRestrictedAttribute turns it back into value.
      attributeNode.setAttribute("val_string", value);
      fullCriteriaXml.renameNode(attributeNode, null, "res_attr_criterion");
    } else {
      // Other text criteria use the attribute name as key; "name" is removed since key now holds
      // it.
      attributeNode.removeAttribute("name");
      attributeNode.setAttribute("key", key);
    }
  }

  /**
   * Converts a docref_search_criterion back into the legacy text_search_criterion of the attribute.
   *
   * @param fullCriteriaXml
   * @param attributeNode
   * @param attr_search_criterion
   * @param searchField
   * @param key
   */
  private void processAttributeDocRefCriterion(Document fullCriteriaXml, Element attributeNode, Element attr_search_criterion, SearchField searchField, String key) {
    // Builds the legacy text criterion keyed by attribute name with is_smart_field 0. For select,
    // value and display_value are the attribute id with suffix "_docverid" and the docref node
    // stays in the wrapper keyed by name; for empty both are a single space; otherwise
    // display_value is the text and value wraps it in wildcards, e.g. "abc" gives "*abc*".
    Element text_search_criterion = fullCriteriaXml.createElement("text_search_criterion");
    text_search_criterion.setAttribute("key", attr_search_criterion.getAttribute("name"));
    text_search_criterion.setAttribute("is_smart_field", "0");
    // Without a mode attribute no text criterion is added and the docref node stays where it was.
    if (attributeNode.hasAttribute("mode")) {
      if (attributeNode.getAttribute("mode").equals("select")) {
        text_search_criterion.setAttribute("display_value", attr_search_criterion.getAttribute("id"));
        text_search_criterion.setAttribute("value", attr_search_criterion.getAttribute("id"));
        text_search_criterion.setAttribute("suffix", "_docverid");
        attributeNode.setAttribute("key", attr_search_criterion.getAttribute("name"));
        attributeNode.removeAttribute("mode");
        attributeNode.removeAttribute("name");
        attr_search_criterion.appendChild(attributeNode);
      } else if (attributeNode.getAttribute("mode").equals("empty")) {
        text_search_criterion.setAttribute("display_value", " ");
        text_search_criterion.setAttribute("value", " ");
        // For empty and matches the docref node is dropped; the text criterion alone carries the
        // search.
        attributeNode.getParentNode().removeChild(attributeNode);
      } else {
        text_search_criterion.setAttribute("display_value", attributeNode.getAttribute("value"));
        text_search_criterion.setAttribute("value", "*" + attributeNode.getAttribute("value") + "*");
        attributeNode.getParentNode().removeChild(attributeNode);
      }
      attr_search_criterion.appendChild(text_search_criterion);
    }
  }

  /**
   * Returns the attr_search_criterion in the list whose given attribute matches the id, or null.
   *
   * @param list
   * @param nodeAttrId
   * @param attributeKeyName
   * @return Element
   */
  private Element isListContainsNode(NodeList list, String nodeAttrId, String attributeKeyName) {
    // Tag comparison ignores case; the first wrapper whose attribute equals the id is returned.
    for (int i = 0; i < list.getLength(); i++) {
      Element element = (Element) list.item(i);
      if ("attr_search_criterion".equalsIgnoreCase(element.getTagName())) {
        if (nodeAttrId.equals(element.getAttribute(attributeKeyName))) {
          return element;
        }
      }
    }
    return null;
  }

  /**
   * Mirror of the key collection in readMainAndExtendCriteria, without skipping sorting or column
   * entries. It also records, per key, the role group of fields tied to a role, so the group
   * writer can add roleName and roleID; fields without a criterion config still contribute role
   * info.
   */
  private void writeMainAndExtendCriteria(Element sectionNode, Document fullCriteriaXml, SearchFieldSectionEnum searchFieldSectionEnum) {
    Map<String, Group> additionCriteriaInfo = new HashMap<>();
    Map<SearchCriterionConfig.Type, Set<String>> criterionXMLKeys = new HashMap<>();
    NodeList searchCriteriaNodes = sectionNode.getChildNodes();

    for (int i = 0; i < searchCriteriaNodes.getLength(); i++) {
      String xmlKey = null;
      SearchField field = null;
      Node criteriaNode = searchCriteriaNodes.item(i);
      if (criteriaNode.getNodeType() == Node.ELEMENT_NODE) {
        xmlKey = ((Element) criteriaNode).getAttribute("key");
      }
      if (null != xmlKey) {
        // Keys ending in "Group" are resolved by the text before the first "Group".
        if (xmlKey.endsWith("Group")) {
          field = findFieldBySectionAndLocalName(searchFieldSectionEnum, xmlKey.substring(0,xmlKey.indexOf("Group")));
        } else {
          field = findFieldBySectionAndLocalName(searchFieldSectionEnum, xmlKey);
        }
        if (null != field) {
          SearchCriterionConfig criterionConfig = field.getSearchCriterionConfig();
          if (null != criterionConfig) {
            SearchCriterionConfig.Type criterionType = field.getSearchCriterionConfig().getType();
            if (!criterionXMLKeys.containsKey(criterionType)) {
              criterionXMLKeys.put(criterionType, new HashSet<String>());
            }
            criterionXMLKeys.get(criterionType).add(xmlKey);
          }
          // The role reference comes from the field definition, not from the node.
          String roleId = field.getExternalReferenceId(SearchDependencyEnum.ROLE);
          if (roleId != null) {
            Group role = info.getConfigApi().getRole(roleId);
            if (null != role) {
              additionCriteriaInfo.put(xmlKey, role);
            }
          }
        }
      }
    }

    writeUserORMeCriterion(criterionXMLKeys, sectionNode, searchFieldSectionEnum);
    writeUserORMeORGroupCriterion(criterionXMLKeys, sectionNode, searchFieldSectionEnum, additionCriteriaInfo);
    writeRevisionCriterion(criterionXMLKeys, sectionNode, fullCriteriaXml);
    writeDateCriterion(criterionXMLKeys, sectionNode, fullCriteriaXml);
    writeApprovalStatusCriterion(criterionXMLKeys, sectionNode, fullCriteriaXml);
  }

  /**
   * Turns the char criterion back into a root-level characteristics section named for its source
   * section, dropping the internal name and key.
   */
  private void writeCharacteristics(Document fullCriteriaXml, Element characteristicsNode, boolean isExtended) {
    if (isExtended) {
      fullCriteriaXml.renameNode(characteristicsNode, null, "extended_char_search_criteria");
    } else {
      fullCriteriaXml.renameNode(characteristicsNode, null, "char_search_criteria");
    }
    characteristicsNode.removeAttribute("name");
    characteristicsNode.removeAttribute("key");
    // The section is moved to the end of the root.
    fullCriteriaXml.getDocumentElement().appendChild(characteristicsNode);
  }

  private void writeInks(Document fullCriteriaXml, Element inkCriteriaNode) {
    inkCriteriaNode.removeAttribute("key"); //Internal key is not part of the legacy format
    fullCriteriaXml.renameNode(inkCriteriaNode, null, "ink_search_criteria");

    String inkSearchModeVal = inkCriteriaNode.getAttribute("ink_search_mode");
    // CMYK-only mode is written as a CMYKOnly text criterion with value 1, the marker readInks
    // looks for.
    if (StringUtils.checkForValue(inkSearchModeVal) && InkSearchCriterion.INKSEARCHMODE.CMYKONLY.toString().equals(inkSearchModeVal)) {

      // Add CMYK text_search_criterion with value=1
      Element cmykOnlyCriterionNode = inkCriteriaNode.getOwnerDocument().createElement("text_search_criterion");
      cmykOnlyCriterionNode.setAttribute("key", "CMYKOnly");
      cmykOnlyCriterionNode.setAttribute("value", "1");
      inkCriteriaNode.appendChild(cmykOnlyCriterionNode);
    } else { //Custom ink criteria mode

      String inkTextCriterionXpath = "text_search_criterion[@key='ink']";
      // Custom mode repacks each ink text criterion into the legacy single value.
      NodeList inkTextCriterionNodes = XMLDomParser.getNodes(inkCriteriaNode, XMLDomParser.getXPathExpr(inkTextCriterionXpath, false));
      for (int i = 0; i < inkTextCriterionNodes.getLength(); i++) {
        Element inkTextCriterionNode = (Element) inkTextCriterionNodes.item(i);
        String inkName = inkTextCriterionNode.getAttribute("inkName");
        String inkGroup = inkTextCriterionNode.getAttribute("inkGroup");
        String inkType = inkTextCriterionNode.getAttribute("inkType");
        // Example: inkName "Black", inkGroup Any, inkType "Spot" give value "Black__*__Spot".
        String legacyInkCritVal = encodeCustomInkIntoLegacyModel(inkName, inkGroup, inkType);
        inkTextCriterionNode.setAttribute("value", legacyInkCritVal);
        inkTextCriterionNode.removeAttribute("inkName");
        inkTextCriterionNode.removeAttribute("inkGroup");
        inkTextCriterionNode.removeAttribute("inkType");
      }

      //Integer ink criteria use the legacy "units" attribute
      String inkIntCriterionXpath = "int_search_criterion";
      NodeList inkIntCriterionNodes = XMLDomParser.getNodes(inkCriteriaNode, XMLDomParser.getXPathExpr(inkIntCriterionXpath, false));
      for (int i = 0; i < inkIntCriterionNodes.getLength(); i++) {
        Element inkIntCriterionNode = (Element) inkIntCriterionNodes.item(i);
        // Integer ink criteria swap the internal "unit" for the fixed legacy units value.
        inkIntCriterionNode.removeAttribute("unit");
        inkIntCriterionNode.setAttribute("units", "NUMBER");
      }
    }
    // The mode attribute is internal only; the ink section ends under the root.
    inkCriteriaNode.removeAttribute("ink_search_mode");
    inkCriteriaNode.removeAttribute("key");
    fullCriteriaXml.getDocumentElement().appendChild(inkCriteriaNode);
  }

  /**
   * Inverse of transformCustomInkCriterionFromLegacyFormat: null or Any become "*". Example:
   * ("Black", "Any", "Spot") gives "Black__*__Spot".
   */
  private String encodeCustomInkIntoLegacyModel(final String inkName, String inkGroup, String inkType) {
    if (inkGroup == null || InkSearchCriterion.INKGROUP.Any.toString().equals(inkGroup)) {
      inkGroup = "*";
    }
    if (inkType == null || InkSearchCriterion.INKTYPE.Any.toString().equals(inkType)) {
      inkType = "*";
    }

    return inkName + "__" + inkGroup + "__" + inkType;
  }

  /**
   * Moves a deliverable criterion into the root-level deliverables section, creating it on first
   * use. Text criteria are reduced to their key plus value "1"; other tags move unchanged.
   */
  private void writeDeliverables(Document fullCriteriaXml, Element deliverableCriteriaNode) throws ParserConfigurationException {
    Node deliverablesRootNode = (Node) XMLDomParser.getNode(fullCriteriaXml.getDocumentElement(), XMLDomParser.getXPathExpr("deliverables", false));
    // Looks only among direct children of the root.
    if (deliverablesRootNode == null) {
      deliverablesRootNode = fullCriteriaXml.createElement("deliverables");
      fullCriteriaXml.getDocumentElement().appendChild(deliverablesRootNode);
    }

    if (deliverableCriteriaNode.getNodeName().equals("text_search_criterion")) {
      deliverableCriteriaNode.removeAttribute("isDropdown");
      deliverableCriteriaNode.removeAttribute("display");
      deliverableCriteriaNode.removeAttribute("name");
      deliverableCriteriaNode.removeAttribute("display_value");
      // Legacy deliverable text criteria always carry value "1", whatever the internal value was.
      deliverableCriteriaNode.setAttribute("value", "1");
    }
    deliverablesRootNode.appendChild(deliverableCriteriaNode);
  }

  /**
   * Determines the unit type for an attribute criterion, setting a conversion "factor" on the node where needed.
   *
   * @param searchFieldSectionEnum
   * @param attrKey
   * @param attributeNode
   * @return String
   */
  private String getUnitTypeForAttribute(SearchFieldSectionEnum searchFieldSectionEnum, String attrKey, Element attributeNode) {
    // Unit rules by criterion type: DATE always gives "DATETIME"; FLOAT and INT take the unit of
    // the first int or float sub-criterion and set "factor" from the conversion whose from-name
    // equals it; RESTRICTEDSET uses the known name of the attribute unit, else the field's metric
    // user unit with factor 1; other types use the known name or "". An unknown field or attribute
    // gives "".
    String unitType = "";
    final SearchField searchFieldInfo = findFieldBySectionAndLocalName(searchFieldSectionEnum, attrKey);
    final Attribute attribute = info.getConfigApi().getAttribute(attrKey.replaceAll("db_attr_", ""));

    if (searchFieldInfo != null && attribute != null) {
      AttributeUnit attributeUnit = info.getConfigApi().getAttributeUnitById(attribute.getUnitTypeID());
      // Dates return before any factor is set.
      if (searchFieldInfo.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.DATE) {
        return "DATETIME";
      } else {
        //FLOAT/INT case: take the unit from the criterion and the matching conversion factor
        if (searchFieldInfo.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.FLOAT || searchFieldInfo.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.INT) {
          for (Element attributeSubNode : XMLDomParser.getElementNodes(attributeNode)) {
            if (attributeSubNode.getTagName().equals("float_search_criterion") || attributeSubNode.getTagName().equals("int_search_criterion")) {
              unitType = attributeSubNode.getAttribute("unit");
              // Every conversion is checked, so the last one with a matching from-name sets the
              // factor.
              for (int i = 0; i < attributeUnit.getConversionList().size(); i++) {
                Conversion conversion = (Conversion) attributeUnit.getConversionList().get(i);
                if (conversion.getFromName().equals(unitType)) {
                  double factor = conversion.getFactor();
                  attributeNode.setAttribute("factor", factor + "");
                }
              }
              break;
            }
          }

          // Without a sub-criterion unit, the first conversion supplies the factor only when it is
          // the metric one, and "" is returned as the unit.
          if (unitType.isEmpty()) {
            Conversion conversion = (Conversion) attributeUnit.getConversionList().get(0); //Take first conversion unit
            if (conversion.getFromName().equals(attributeUnit.getMetricConversionId())) {
              double factor = conversion.getFactor();
              attributeNode.setAttribute("factor", factor + "");
              return unitType;
            }
          }
        } else if (searchFieldInfo.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.RESTRICTEDSET) {
          String unitName = attributeUnit.getName();
          unitType = formatKnownUnitTypes(unitName);
          if (!unitType.isEmpty()) {
            return unitType;
          } else {
            SearchFieldUnit searchFieldUnit = searchFieldInfo.getUnits();
            if (null != searchFieldUnit) {
              // The field's metric user unit gets factor 1, i.e. values are taken as they are.
              unitType = searchFieldUnit.getUnit(SearchFieldUnit.UseLocation.UNIT_USER_METRIC);
              if (null != unitType) {
                attributeNode.setAttribute("factor", "1");
                return unitType;
              }
            }

          }
        } else {
          String unitName = attributeUnit.getName();
          unitType = formatKnownUnitTypes(unitName);
          if (!unitType.isEmpty()) {
            return unitType;
          }

        }
      }
    }


    return unitType;
  }

  /**
   * Maps known Attribute Unit names to their unit type, or "" for unknown names
   *
   * @param unitName
   * @return
   */
  private String formatKnownUnitTypes(String unitName) {

    // Case-insensitive mapping: "richtext" gives "RICHTEXT", "integer" gives "NUMBER",
    // "documentreference" gives "DOCREF", DateTime and Float are uppercased, and any other name
    // gives "" so callers can fall back.
    if (unitName.equalsIgnoreCase("Text") || unitName.equalsIgnoreCase("RichText")) {
      return unitName.toUpperCase();
    }
    if (unitName.equalsIgnoreCase("DocumentReference")) {
      return "DOCREF";
    }
    if (unitName.equalsIgnoreCase("Integer")) {
      return "NUMBER";
    }
    if (unitName.equalsIgnoreCase("DateTime")) {
      return unitName.toUpperCase();
    }
    //Floating point number
    if (unitName.equalsIgnoreCase("Float")) {
      return unitName.toUpperCase();
    }
    return "";
  }

  /**
   * Groups the legacy approval criteria into one approval_search_criterion keyed db_approval,
   * built only when a db_approval_status text criterion exists. It receives a new status
   * criterion, contextual approval dates renamed date_search_criterion, a date_range built from
   * greater_than and less_than db_approval_date nodes, and the approval cycle criterion.
   */
  private void readApprovalStatusCriterion(Map<SearchCriterionConfig.Type, Set<String>> criterionXMLKeys, Element sectionNode, Document fullCriteriaXml) {
    if (criterionXMLKeys.containsKey(SearchCriterionConfig.Type.APPROVALSTATUS)) {
      String approvalStatusXpath = "text_search_criterion[@key='db_approval_status']";
      NodeList approvalStatusNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(approvalStatusXpath, false));
      Element approvalStatusElement = getCriterionNode(approvalStatusNodes);
      if (null != approvalStatusElement) {
        String approvalDateXpath = "//*[@key='db_approval_date']";
        NodeList approvalDateNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(approvalDateXpath, false));
        Element newApprovalCriterionElement = fullCriteriaXml.createElement("approval_search_criterion");
        newApprovalCriterionElement.setAttribute("key", "db_approval");
        Element newApprovalStatusElement = fullCriteriaXml.createElement("text_search_criterion");
        newApprovalStatusElement.setAttribute("key", "db_approval_status");
        String statusValue = approvalStatusElement.getAttribute("value");
        // Each of these fixed joined status lists is replaced by the matching ApprovalStatus id;
        // any other value is kept. writeApprovalStatusCriterion writes the same strings back, so
        // both places must change together.
        if (("00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007").equals(statusValue)) {
          statusValue = ApprovalSearchCriterion.ApprovalStatus.ALL_APPROVED.getApprovalStatusId();
        } else if (("00001_0000000001 OR 00001_0000000004").equals(statusValue)) {
          statusValue = ApprovalSearchCriterion.ApprovalStatus.ALL_REJECTED.getApprovalStatusId();
        } else if (("00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007 OR 00001_0000000001 OR 00001_0000000004").equals(statusValue)) {
          statusValue = ApprovalSearchCriterion.ApprovalStatus.ALL_COMPLETED.getApprovalStatusId();
        }
        newApprovalStatusElement.setAttribute("value", statusValue);
        newApprovalCriterionElement.appendChild(newApprovalStatusElement);
        // Contextual dates are identified by their legacy tag name.
        for (int i = 0; i < approvalDateNodes.getLength(); i++) {
          Element element = (Element) approvalDateNodes.item(i);
          if ((null != element) && "contextual_date_search_criterion".equals(element.getNodeName())) {
            fullCriteriaXml.renameNode(element, null, "date_search_criterion");
            newApprovalCriterionElement.appendChild(element);
          }
        }
        Element fromDateNode = null;
        Element toDateNode = null;
        // Bound nodes are renamed and stripped of operator and key, since the enclosing range now
        // holds both.
        for (int i = 0; i < approvalDateNodes.getLength(); i++) {
          Element element = (Element) approvalDateNodes.item(i);
          if ((null != element) && "greater_than".equals(element.getAttribute("operator"))) {
            fromDateNode = element;
            fullCriteriaXml.renameNode(element, null, "from_date_criterion");
            element.removeAttribute("operator");
            element.removeAttribute("key");

          } else if ((null != element) && "less_than".equals(element.getAttribute("operator"))) {
            toDateNode = element;
            fullCriteriaXml.renameNode(element, null, "to_date_criterion");
            element.removeAttribute("operator");
            element.removeAttribute("key");
          }
        }
        // A range is built when at least one bound exists.
        if (null != fromDateNode || null != toDateNode) {
          Element dateRangeElement = fullCriteriaXml.createElement("date_search_criterion");
          dateRangeElement.setAttribute("operator", "date_range");
          dateRangeElement.setAttribute("key", "db_approval_date");
          if (null != fromDateNode) {
            dateRangeElement.appendChild(fromDateNode);
          }
          if (null != toDateNode) {
            dateRangeElement.appendChild(toDateNode);
          }
          newApprovalCriterionElement.appendChild(dateRangeElement);
        }
        // Only the first cycle criterion is moved into the approval node.
        String approvalCycleXpath = "text_search_criterion[@key='db_approval_cycle']";
        NodeList approvalCycleNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(approvalCycleXpath, false));
        Element approvalCycleElement = getCriterionNode(approvalCycleNodes);
        if (null != approvalCycleElement) {
          newApprovalCriterionElement.appendChild(approvalCycleElement);
        }
        // The new approval node is appended at the end of the section.
        sectionNode.appendChild(newApprovalCriterionElement);
      }
    }
  }

  /**
   * Contextual dates are renamed date_search_criterion, then for each date key a greater_than and
   * less_than pair becomes one date_range criterion with from_date_criterion and to_date_criterion
   * children. Example: db_dueDate greater_than and less_than give one date_search_criterion with
   * operator date_range and key db_dueDate.
   */
  private void readDateCriterion(Map<SearchCriterionConfig.Type, Set<String>> criterionXMLKeys, Element sectionNode, Document fullCriteriaXml) {

    if (criterionXMLKeys.containsKey(SearchCriterionConfig.Type.DATE)) {
      String contextualDateXpath = "contextual_date_search_criterion";
      NodeList contextualDateNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(contextualDateXpath, false));
      for (int i = 0; i < contextualDateNodes.getLength(); i++) {
        Node contextualDateNode = (Node) contextualDateNodes.item(i);
        // Every contextual date in the section is renamed, whatever its key.
        fullCriteriaXml.renameNode(contextualDateNode, null, "date_search_criterion");
      }

      for (String xmlKey : criterionXMLKeys.get(SearchCriterionConfig.Type.DATE)) {
        // Key-specific lookup; the key comes from the collected map.
        String dateRangeXpath = "date_search_criterion[@key='" + xmlKey + "']";
        NodeList dateRangeNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(dateRangeXpath, false));
        Element fromDateElement = null;
        Element toDateElement = null;
        for (int i = 0; i < dateRangeNodes.getLength(); i++) {
          Element dateRangeElement = (Element) dateRangeNodes.item(i);
          if (null != dateRangeElement) {
            if ("greater_than".equals(dateRangeElement.getAttribute("operator"))) {
              fromDateElement = dateRangeElement;
              fullCriteriaXml.renameNode(fromDateElement, null, "from_date_criterion");
              fromDateElement.removeAttribute("key");
              fromDateElement.removeAttribute("operator");
            } else if ("less_than".equals(dateRangeElement.getAttribute("operator"))) {
              toDateElement = dateRangeElement;
              fullCriteriaXml.renameNode(toDateElement, null, "to_date_criterion");
              toDateElement.removeAttribute("key");
              toDateElement.removeAttribute("operator");
            }
          }
        }
        // The range is appended only when both bounds exist.
        if (null != fromDateElement && null != toDateElement) {
          Element dateRangeCriteria = fullCriteriaXml.createElement("date_search_criterion");
          dateRangeCriteria.setAttribute("operator", "date_range");
          dateRangeCriteria.setAttribute("key", xmlKey);
          dateRangeCriteria.appendChild(fromDateElement);
          dateRangeCriteria.appendChild(toDateElement);
          sectionNode.appendChild(dateRangeCriteria);
        }
      }
    }
  }

  /**
   * The revision option and letter text criteria collapse into one revision_search_criterion keyed
   * db_revision, with revision_option from the option's value and revision_letter from the
   * letter's display_value. Nothing happens without an option criterion; a letter alone stays a
   * text criterion.
   */
  private void readRevisionCriterion(Map<SearchCriterionConfig.Type, Set<String>> criterionXMLKeys, Element sectionNode, Document fullCriteriaXml) {
    if (criterionXMLKeys.containsKey(SearchCriterionConfig.Type.REVISION)) {
      String revisionOptionXpath = "text_search_criterion[@key='db_revision_option']";
      String revisionLetterXpath = "text_search_criterion[@key='db_revision']";
      NodeList revisionOptionNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(revisionOptionXpath, false));
      NodeList revisionLetterNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(revisionLetterXpath, false));
      Element revisionOptionElement = getCriterionNode(revisionOptionNodes);
      Element revisionLetterElement = getCriterionNode(revisionLetterNodes);
      if (null != revisionOptionElement) {
        // The combined node is appended at the end of the section.
        Element revisionElement = fullCriteriaXml.createElement("revision_search_criterion");
        revisionElement.setAttribute("key", "db_revision");
        revisionElement.setAttribute("revision_option", revisionOptionElement.getAttribute("value"));
        sectionNode.appendChild(revisionElement);
        // Both legacy text criteria are removed once their values are copied.
        sectionNode.removeChild(revisionOptionElement);
        if (null != revisionLetterElement) {
          revisionElement.setAttribute("revision_letter", revisionLetterElement.getAttribute("display_value"));
          sectionNode.removeChild(revisionLetterElement);
        }
      }
    }

  }


  /**
   * For each user/me/group key, merges value and display_value, sets user_type and strips role
   * details. Group keys (db_projMgrGroup and db_role... or db_owner... ending in Group) become
   * user_type GROUP with "Group" cut from the key, e.g. "db_ownerGroup" gives "db_owner";
   * CURRENTUSER, CURRENTUSERANDGROUPS and CURRENTGROUPS values become the user_type; any other
   * value is USER.
   */
  private void readUserORMeORGroupCriterion(Map<SearchCriterionConfig.Type, Set<String>> criterionXMLKeys, Element sectionNode, SearchFieldSectionEnum sectionName) {
    if (criterionXMLKeys.containsKey(SearchCriterionConfig.Type.USERORMEORGROUP)) {
      for (String xmlKey : criterionXMLKeys.get(SearchCriterionConfig.Type.USERORMEORGROUP)) {
        String userORMeORGroupXpath = "text_search_criterion[@key='" + xmlKey + "']";
        NodeList userORMeORGroupNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(userORMeORGroupXpath, false));
        Element userORMeORGroupElement = getCriterionNode(userORMeORGroupNodes);
        if (null != userORMeORGroupElement) {
          String key = userORMeORGroupElement.getAttribute("key");
          // replace removes every "Group" occurrence, while the key collection cut at the first
          // one.
          String fieldKey = key.endsWith("Group") ? key.replace("Group", "") : key;
          SearchField field = findFieldBySectionAndLocalName(sectionName, fieldKey);
          mergeValueAndDisplayValue(field, userORMeORGroupElement);
          String value = userORMeORGroupElement.getAttribute("value");
          // Another key ending in Group whose value is not one of the CURRENT ones matches neither
          // inner branch and gets no user_type.
          if (key.endsWith("Group")
              || UserORMeORGroupSearchCriterion.UserType.CURRENTUSER.toString().equals(value)
              || UserORMeORGroupSearchCriterion.UserType.CURRENTUSERANDGROUPS.toString().equals(value)
              || UserORMeORGroupSearchCriterion.UserType.CURRENTGROUPS.toString().equals(value)) {
            // The suffix is cut by length, so only the trailing "Group" is removed from the key.
            if ("db_projMgrGroup".equals(key) || ((key.startsWith("db_role") || key.startsWith("db_owner")) && key.endsWith("Group"))) {
              userORMeORGroupElement.setAttribute("user_type", "GROUP");
              userORMeORGroupElement.setAttribute("key", key.substring(0, key.length() - "Group".length()));
            } else if (UserORMeORGroupSearchCriterion.UserType.CURRENTUSER.toString().equals(value)
                || UserORMeORGroupSearchCriterion.UserType.CURRENTUSERANDGROUPS.toString().equals(value)
                || UserORMeORGroupSearchCriterion.UserType.CURRENTGROUPS.toString().equals(value)) {
              userORMeORGroupElement.setAttribute("user_type", value);
            }
          } else {
            userORMeORGroupElement.setAttribute("user_type", "USER");

          }

          // Role criteria drop roleID, roleName and type, and the matching role_search_criterion
          // is deleted because the merged criterion now stands for the role; the role order was
          // saved earlier by readRoleSearchScreenSequence.
          if (key.startsWith("db_role")) {
            //mergeRolesIntoExistingCriteria
            String roleID = userORMeORGroupElement.getAttribute("roleID");
            userORMeORGroupElement.removeAttribute("roleID");
            userORMeORGroupElement.removeAttribute("roleName");
            userORMeORGroupElement.removeAttribute("type");
            // An empty roleID leaves any role_search_criterion nodes in place.
            if (null != roleID && roleID.length() > 0) {
              String roleCriterionNodeXpath = "role_search_criterion[@roleID='" + roleID + "']";
              try {
                NodeList roleCriterionNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(roleCriterionNodeXpath, false));
                Element roleCriterionElem = getCriterionNode(roleCriterionNodes);
                if (null != roleCriterionElem) {
                  sectionNode.removeChild(roleCriterionElem);
                }
              } catch (WebCenterRemoteException ignored) {
              }
            }
          }
        }
      }
    }
  }


  /**
   * USERORME criteria: CURRENTUSER becomes user_type ME, any other value becomes user_type USER
   * with the name in user_name, and value is removed; writeUserORMeCriterion reverses this.
   */
  private void readUserORMeCriterion(Map<SearchCriterionConfig.Type, Set<String>> criterionXMLKeys, Element sectionNode, SearchFieldSectionEnum sectionName) {
    if (criterionXMLKeys.containsKey(SearchCriterionConfig.Type.USERORME)) {
      for (String xmlKey : criterionXMLKeys.get(SearchCriterionConfig.Type.USERORME)) {
        String userORMeXpath = "text_search_criterion[@key='" + xmlKey + "']";
        NodeList userORMeNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(userORMeXpath, false));
        Element userORMeElement = getCriterionNode(userORMeNodes);
        if (null != userORMeElement) {
          SearchField field = findFieldBySectionAndLocalName(sectionName, xmlKey);
          mergeValueAndDisplayValue(field, userORMeElement);
          // The comparison is on the merged value, so a display_value of CURRENTUSER also counts.
          if (userORMeElement.getAttribute("value").equals("CURRENTUSER")) {
            userORMeElement.setAttribute("user_type", "ME");
          } else {
            userORMeElement.setAttribute("user_type", "USER");
            userORMeElement.setAttribute("user_name", userORMeElement.getAttribute("value"));
          }
          userORMeElement.removeAttribute("value");

        } // end if (null!=userORMeElemt)
      } // end for
    } // end if
  }

  /**
   * Returns the first node of the list only when it is an element; a null or empty list, or a
   * non-element first entry, gives null. Callers use it to take the first match of an XPath query.
   */
  private Element getCriterionNode(NodeList nodeList) {
    Element element = null;
    if (null != nodeList && nodeList.getLength() > 0) {
      Node node = nodeList.item(0);
      if (Node.ELEMENT_NODE == node.getNodeType()) {
        element = (Element) node;
      }
    }
    return element;
  }

  /**
   * Expands approval_search_criterion back into flat legacy criteria: childless date criteria
   * become contextual_date_search_criterion, date ranges split into greater_than and less_than
   * criteria keyed db_approval_date, status ids map back to the joined lists, and the cycle
   * criterion moves to the section. The wrapper is removed at the end.
   */
  private void writeApprovalStatusCriterion(Map<SearchCriterionConfig.Type, Set<String>> criterionXMLKeys, Element sectionNode, Document fullCriteriaXml) {
    if (criterionXMLKeys.containsKey(SearchCriterionConfig.Type.APPROVALSTATUS)) {
      String approvalCriterionXpath = "approval_search_criterion";
      NodeList approvalCriterionRootNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(approvalCriterionXpath, false));
      Element approvalCriterionRootNode = getCriterionNode(approvalCriterionRootNodes);
      if (null != approvalCriterionRootNode) {
        // getChildNodes is a live list, so it shrinks as children are moved out.
        NodeList approvalCriterionNodes = approvalCriterionRootNode.getChildNodes();
        int noOfChildNodes = approvalCriterionNodes.getLength();
        for (int i = 0; i < noOfChildNodes; i++) {
          // Reads item(0) rather than item(i): each handled child leaves the wrapper, so the next
          // one moves up to index 0, and the count taken before the loop bounds the iterations.
          Node childNode = approvalCriterionNodes.item(0);
          if ((null != childNode) && (childNode.getNodeType() == Node.ELEMENT_NODE)) {
            Element element = (Element) childNode;
            // A childless date criterion is contextual; one with children is a range.
            if ("date_search_criterion".equals(element.getNodeName()) && !element.hasChildNodes()) {
              fullCriteriaXml.renameNode(element, null, "contextual_date_search_criterion");
              sectionNode.appendChild(element);
            } else if ("date_search_criterion".equals(element.getNodeName()) && element.hasChildNodes()) {
              NodeList fromDateNodes = XMLDomParser.getNodes(element, XMLDomParser.getXPathExpr("from_date_criterion", false));
              Element fromDateCriterion = getCriterionNode(fromDateNodes);
              NodeList toDateNodes = XMLDomParser.getNodes(element, XMLDomParser.getXPathExpr("to_date_criterion", false));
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
            } else {
              if (("text_search_criterion").equals(element.getNodeName())
                  && (("db_approval_status").equals(element.getAttribute("key")))) {
                String appStatusFilterType = element.getAttribute("value");
                if (null != appStatusFilterType) {
                  if (ApprovalSearchCriterion.ApprovalStatus.ALL_APPROVED.getApprovalStatusId().equals(appStatusFilterType)) {
                    element.setAttribute("value", "00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007");
                  } else if (ApprovalSearchCriterion.ApprovalStatus.ALL_REJECTED.getApprovalStatusId().equals(appStatusFilterType)) {
                    element.setAttribute("value", "00001_0000000001 OR 00001_0000000004");
                  } else if (ApprovalSearchCriterion.ApprovalStatus.ALL_COMPLETED.getApprovalStatusId().equals(appStatusFilterType)) {
                    element.setAttribute("value", "00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007 OR 00001_0000000001 OR 00001_0000000004");
                  }
                }
                sectionNode.appendChild(element);
              } else if (("text_search_criterion").equals(element.getNodeName())
                  && (("db_approval_cycle").equals(element.getAttribute("key")))) {
                sectionNode.appendChild(element);
              }
            }

          }
        }
        // Removing the wrapper also discards any child not moved out above.
        sectionNode.removeChild(approvalCriterionRootNode);
      }
    }
  }

  /**
   * Reverse of readDateCriterion for every DATE key of the section.
   */
  private void writeDateCriterion(Map<SearchCriterionConfig.Type, Set<String>> criterionXMLKeys, Element sectionNode, Document fullCriteriaXml) {
    if (criterionXMLKeys.containsKey(SearchCriterionConfig.Type.DATE)) {
      String contextualDateXpath = "date_search_criterion";
      NodeList contextualDateNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(contextualDateXpath, false));
      // Childless (contextual) criteria are renamed first, so the per-key lookup below cannot pick
      // one of them as a range node and remove it.
      for (int i = 0; i < contextualDateNodes.getLength(); i++) {
        Node contextualDateNode = (Node) contextualDateNodes.item(i);
        if ((null != contextualDateNode) && !contextualDateNode.hasChildNodes()) {
          fullCriteriaXml.renameNode(contextualDateNode, null, "contextual_date_search_criterion");
        }
      }
      for (String xmlKey : criterionXMLKeys.get(SearchCriterionConfig.Type.DATE)) {
        String dateRangeXpath = "date_search_criterion[@key='" + xmlKey + "']";
        NodeList dateNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(dateRangeXpath, false));
        Element dateRangeCriteria = getCriterionNode(dateNodes);
        if (null != dateRangeCriteria) {
          NodeList dateCriterionNodes = dateRangeCriteria.getChildNodes();
          Element fromDateElement = null;
          Element toDateElement = null;
          for (int i = 0; i < dateCriterionNodes.getLength(); i++) {
            Element dateRangeElement = (Element) dateCriterionNodes.item(i);
            if (null != dateRangeElement) {
              if ("from_date_criterion".equals(dateRangeElement.getNodeName())) {
                fromDateElement = dateRangeElement;
              } else if ("to_date_criterion".equals(dateRangeElement.getNodeName())) {
                toDateElement = dateRangeElement;
              }
            }
          }
          // Both bounds are needed to rebuild the pair; the range wrapper is removed either way.
          if (null != fromDateElement && null != toDateElement) {
            fullCriteriaXml.renameNode(fromDateElement, null, "date_search_criterion");
            fromDateElement.setAttribute("key", xmlKey);
            fromDateElement.setAttribute("operator", "greater_than");
            sectionNode.appendChild(fromDateElement);
            fullCriteriaXml.renameNode(toDateElement, null, "date_search_criterion");
            toDateElement.setAttribute("key", xmlKey);
            toDateElement.setAttribute("operator", "less_than");
            sectionNode.appendChild(toDateElement);
          }
          // The wrapper goes even when no bounds were moved out of it.
          sectionNode.removeChild(dateRangeCriteria);
        } // end if (null!=dateRangeCriteria)
      } // end for(..)
    } // end if(..)

  }

  /**
   * Splits revision_search_criterion into db_revision_option (value) and db_revision
   * (display_value and value both the letter), each only when StringUtils.checkForValue accepts
   * it, then removes the combined node.
   */
  private void writeRevisionCriterion(Map<SearchCriterionConfig.Type, Set<String>> criterionXMLKeys, Element sectionNode, Document fullCriteriaXml) {
    if (criterionXMLKeys.containsKey(SearchCriterionConfig.Type.REVISION)) {
      String revisionXpath = "revision_search_criterion";
      NodeList revisionNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(revisionXpath, false));
      Element revisionElement = getCriterionNode(revisionNodes);
      if (null != revisionElement) {
        String revisionOption = revisionElement.getAttribute("revision_option");
        String revisionLetter = revisionElement.getAttribute("revision_letter");
        // An option or letter rejected by checkForValue is not written at all.
        if (StringUtils.checkForValue(revisionOption)) {
          Element revisionOptionElement = fullCriteriaXml.createElement("text_search_criterion");
          revisionOptionElement.setAttribute("key", "db_revision_option");
          revisionOptionElement.setAttribute("value", revisionOption);
          sectionNode.appendChild(revisionOptionElement);
        }
        if (StringUtils.checkForValue(revisionLetter)) {
          Element revisionLetterElement = fullCriteriaXml.createElement("text_search_criterion");
          revisionLetterElement.setAttribute("key", "db_revision");
          revisionLetterElement.setAttribute("display_value", revisionLetter);
          revisionLetterElement.setAttribute("value", revisionLetter);
          sectionNode.appendChild(revisionLetterElement);
        }
        sectionNode.removeChild(revisionElement);
      }
    } // end if

  }

  /**
   * Rebuilds legacy user/group text criteria, then recreates role_search_criterion nodes. GROUP
   * and USER keep their value as free text; any other user_type, a CURRENT value or empty, becomes
   * the value itself and is treated as a dropdown. GROUP keys regain the "Group" suffix, and keys
   * tied to a role gain roleName, roleID and type group or user.
   */
  private void writeUserORMeORGroupCriterion(Map<SearchCriterionConfig.Type, Set<String>> criterionXMLKeys, Element sectionNode, SearchFieldSectionEnum sectionName,
                                             Map<String, Group> additionCriteriaInfo) {
    Map<String, Group> loadedGroups = new HashMap<>(additionCriteriaInfo.size());

    if (criterionXMLKeys.containsKey(SearchCriterionConfig.Type.USERORMEORGROUP)) {
      for (String xmlKey : criterionXMLKeys.get(SearchCriterionConfig.Type.USERORMEORGROUP)) {
        String userORMeORGroupXpath = "text_search_criterion[@key='" + xmlKey + "']";
        NodeList userORMeORGroupNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(userORMeORGroupXpath, false));
        Element userORMeORGroupElement = getCriterionNode(userORMeORGroupNodes);
        if (null != userORMeORGroupElement) {
          String userType = userORMeORGroupElement.getAttribute("user_type");
          boolean isDropdown = false;
          // user_type reads as "" when absent, which takes the dropdown branch with an empty
          // value.
          if (null != userType && ("GROUP".equals(userType) || "USER".equals(userType))) {
            isDropdown = false;
          } else {
            // The user type is itself the query value for the current-user choices.
            userORMeORGroupElement.setAttribute("value", userType); //UserType both select type and value for empty
            isDropdown = true;
          }
          SearchField field = findFieldBySectionAndLocalName(sectionName, xmlKey);
          createValueAndDisplayValue(field, userORMeORGroupElement, isDropdown);
          if (null != userType && "GROUP".equals(userType)) {
            // The suffix is appended after the value is rebuilt, so the field lookup above uses
            // the plain key.
            userORMeORGroupElement.setAttribute("key", userORMeORGroupElement.getAttribute("key").concat("Group"));
          }
          userORMeORGroupElement.removeAttribute("user_type");
          // Roles used here are remembered so the role list below need not load them again.
          if (additionCriteriaInfo.containsKey(xmlKey)) {
            Group criterionRoleGroup = additionCriteriaInfo.get(xmlKey);
            loadedGroups.put(criterionRoleGroup.getId(),criterionRoleGroup);
            userORMeORGroupElement.setAttribute("roleName", criterionRoleGroup.getName());
            userORMeORGroupElement.setAttribute("roleID", criterionRoleGroup.getId());
            String typeAttrVal = (null != userType && "GROUP".equals(userType)) ? "group" : "user";
            userORMeORGroupElement.setAttribute("type", typeAttrVal);
          }
        } // end if (null!=userORMeORGroupElement)
      } // end for(..)
    } // end if(..)

    //Recreate role_search_criterion nodes from the stored role sequence
    if ((info.getInformationType() == SearchInformationTypeEnum.PROJECTS && sectionName == SearchFieldSectionEnum.NORMAL)
        || (info.getInformationType() != SearchInformationTypeEnum.PROJECTS && sectionName == SearchFieldSectionEnum.EXTENDED)) {
      // Roles are recreated in one section per information type: normal for project searches,
      // extended otherwise. The saved list is read and removed from displayPreferences, groups
      // loaded above are reused, and roles the configuration no longer has are skipped.
      List<String> roleIdList = loadRoleSearchSequenceList(sectionNode.getOwnerDocument());

      for (String roleID : roleIdList) {
        // Falls back to the configuration API for roles not seen among the criteria.
        Group role = loadedGroups.containsKey(roleID) ? loadedGroups.get(roleID) : info.getConfigApi().getRole(roleID);
        if (null != role) {
          Element roleSearchCritElem = sectionNode.getOwnerDocument().createElement("role_search_criterion");
          roleSearchCritElem.setAttribute("roleID", roleID);
          roleSearchCritElem.setAttribute("roleName", role.getName());
          sectionNode.appendChild(roleSearchCritElem);
        }
      }
    }
  }

  /**
   * method to load existing "roles_search_screen_sequence" in displayPreferences node, to create
   * role_search_criterion child nodes in main and extended search criterions.
   *
   * @param fullCriteriaXml
   * @return
   */
  private List<String> loadRoleSearchSequenceList(Document fullCriteriaXml) {
    // Returns role ids in saved order and removes the sequence node, or an empty list when it is
    // absent.
    NodeList roleSequenceNode = XMLDomParser.getNodes(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/displayPreferences/roles_search_screen_sequence", false));
    List<String> roleSearchSequenceList = new ArrayList<>();
    Element roleSearchSequences = getCriterionNode(roleSequenceNode);
    if (roleSearchSequences != null) {
      for (Element item : XMLDomParser.getElementNodes(roleSearchSequences)) {
        String attrId = item.getAttribute("id");
        roleSearchSequenceList.add(attrId);
      }
      // Removal keeps the internal-only sequence out of the written preferences.
      roleSearchSequences.getParentNode().removeChild(roleSearchSequences);
    }
    return roleSearchSequenceList;
  }


  /**
   * Inverse of readUserORMeCriterion: ME becomes the CURRENTUSER dropdown value, USER uses
   * user_name as free text, and createValueAndDisplayValue then builds the query value.
   */
  private void writeUserORMeCriterion(Map<SearchCriterionConfig.Type, Set<String>> criterionXMLKeys, Element sectionNode, SearchFieldSectionEnum sectionName) {
    if (criterionXMLKeys.containsKey(SearchCriterionConfig.Type.USERORME)) {
      for (String xmlKey : criterionXMLKeys.get(SearchCriterionConfig.Type.USERORME)) {
        String userORMeXpath = "text_search_criterion[@key='" + xmlKey + "']";
        NodeList userORMeNodes = XMLDomParser.getNodes(sectionNode, XMLDomParser.getXPathExpr(userORMeXpath, false));
        Element userORMeElement = getCriterionNode(userORMeNodes);
        if (null != userORMeElement) {
          boolean isDropdown = false;
          // A missing user_type reads as "" and takes the USER path.
          if (userORMeElement.getAttribute("user_type").equals("ME")) {
            userORMeElement.setAttribute("value", "CURRENTUSER");
            isDropdown = true;
          } else {
            userORMeElement.setAttribute("value", userORMeElement.getAttribute("user_name"));
            isDropdown = false;
          }
          SearchField field = findFieldBySectionAndLocalName(sectionName, xmlKey);
          createValueAndDisplayValue(field, userORMeElement, isDropdown);

          // Internal attributes are dropped once value and display_value are set.
          userORMeElement.removeAttribute("user_name");
          userORMeElement.removeAttribute("user_type");
        } // end if (null!=userORMeElemt)
      } // end for(..)
    } // end if(..)
  }

  /**
   * Renames the key of a column_display, saved_search and sorting criterion matching from,
   * searched anywhere in the document; each lookup returns one node, so a second node of the same
   * kind keeps its key.
   */
  private void renameOtherCriteriaNodes(Document fullCriteriaXml, String from, String to) {
    Element designPanelItem = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("//column_display_criterion[@key='" + from + "']", false));
    if (designPanelItem != null)
      designPanelItem.setAttribute("key", to);
    Element displayColumn = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("//saved_search_criterion[@key='" + from + "']", false));
    if (displayColumn != null)
      displayColumn.setAttribute("key", to);
    Element sortingCriterion = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("//sorting_criterion[@key='" + from + "']", false));
    if (sortingCriterion != null)
      sortingCriterion.setAttribute("key", to);
  }

  /**
   * Looks only among direct children of the search_criteria root; when absent, creates the section
   * as the last child of the root.
   */
  private Element getOrMakeXmlSection(Document fullCriteriaXml, String sectionName) {
    Element section = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/" + sectionName, false));
    if (section == null) {
      section = fullCriteriaXml.createElement(sectionName);
      fullCriteriaXml.getDocumentElement().appendChild(section);
    }
    return section;
  }

  /**
   * Upgrades cascading_attribute_trees to version 3, where each tree is a child element with type,
   * name, depth and height attributes; version 3 is left alone. Version 2 trees have these as
   * child elements, whose text becomes attributes (type defaults to "list"). Any other version,
   * including none, holds names joined by " ~ ": "Colors ~ Sizes" becomes two treeElem children of
   * type list named Colors and Sizes, and empty text yields one treeElem with an empty name.
   */
  private void migrateCascadingAttributeTreesXmlFormat(Document fullCriteriaXml) {
    // Look up the cascading_attribute_trees element in the DOM Document
    Element cascadingAttributeTrees = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/displayPreferences/" +
        "cascading_attribute_trees", false));

    if (cascadingAttributeTrees != null) {
      String version = cascadingAttributeTrees.getAttribute("version");
      if (!version.equals("3")) {
        if (version.equals("2")) {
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
            // setTextContent(null) removes all child nodes, so the property elements are gone
            // before the attributes are set.
            treeElem.setTextContent(null);
            treeElem.setAttribute("type", type);
            treeElem.setAttribute("name", name);
            treeElem.setAttribute("depth", depth);
            treeElem.setAttribute("height", height);
          }
          cascadingAttributeTrees.setAttribute("version", "3");
        } else {
          // The separator includes the spaces, so names are taken without surrounding blanks only
          // when written exactly as " ~ ".
          String[] lists = cascadingAttributeTrees.getTextContent().split(" ~ ");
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
   * Moves two legacy section options into displayPreferences as "1" or "0" text:
   * show_search_panel_design in main becomes chkbox_ShowSearchPanelDesign, and expanded in
   * extended becomes extendedcriteria_expanded. Any value other than "1" gives "0"; nodes without
   * a value attribute stay where they are.
   */
  private void moveSpecialOptionsToDisplayPrefs(Document fullCriteriaXml) {
    //Add chkbox_ShowSearchPanelDesign option
    Element showPanelDesignOption = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/main_search_criteria/" +
        "show_search_panel_design", false));
    if ((showPanelDesignOption != null) && (showPanelDesignOption.hasAttribute("value"))) {
      boolean isEnabled = "1".equals(showPanelDesignOption.getAttribute("value"));
      showPanelDesignOption.getParentNode().removeChild(showPanelDesignOption);
      Element displayPreferences = getOrMakeXmlSection(fullCriteriaXml, "displayPreferences");
      Element searchPanelDesignPref = fullCriteriaXml.createElement("chkbox_ShowSearchPanelDesign");
      searchPanelDesignPref.setTextContent(isEnabled ? "1" : "0");
      displayPreferences.appendChild(searchPanelDesignPref);
    }
    //Add extendedcriteria_expanded option
    Element sectionOptionNode = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/extended_search_criteria/" +
        "expanded", false));
    if ((sectionOptionNode != null) && (sectionOptionNode.hasAttribute("value"))) {
      boolean isEnabled = "1".equals(sectionOptionNode.getAttribute("value"));
      sectionOptionNode.getParentNode().removeChild(sectionOptionNode);
      Element displayPreferences = getOrMakeXmlSection(fullCriteriaXml, "displayPreferences");
      Element optionPrefNode = fullCriteriaXml.createElement("extendedcriteria_expanded");
      optionPrefNode.setTextContent(isEnabled ? "1" : "0");
      displayPreferences.appendChild(optionPrefNode);
    }
  }

  /**
   * Reverse move; the preference is always removed, but the section option is added only when
   * enabled, so a disabled option is written by omission. The target section is still created if
   * missing.
   */
  private void moveSpecialOptionsBackToSpecificSections(Document fullCriteriaXml) {
    Element sectionNode;
    //Return chkbox_ShowSearchPanelDesign to main_search_criteria option
    Element optionPrefNode = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/displayPreferences/" +
        "chkbox_ShowSearchPanelDesign", false));
    // Any text other than "1" counts as disabled.
    if ((optionPrefNode != null) && (optionPrefNode.getTextContent() != null)) {
      boolean isEnabled = "1".equals(optionPrefNode.getTextContent());
      optionPrefNode.getParentNode().removeChild(optionPrefNode);
      sectionNode = getOrMakeXmlSection(fullCriteriaXml, "main_search_criteria");
      Element sectionOptionNode = fullCriteriaXml.createElement("show_search_panel_design");
      sectionOptionNode.setAttribute("value", isEnabled ? "1" : "0");
      // The option node is created either way but appended only when enabled.
      if (isEnabled) {
        sectionNode.appendChild(sectionOptionNode);
      }
    }
    //Return extendedcriteria_expanded option to extended_search_criteria
    Element optionPrefNode1 = (Element) XMLDomParser.getNode(fullCriteriaXml, XMLDomParser.getXPathExpr("search_criteria/displayPreferences/" +
        "extendedcriteria_expanded", false));
    if ((optionPrefNode1 != null) && (optionPrefNode1.getTextContent() != null)) {
      boolean isEnabled = "1".equals(optionPrefNode1.getTextContent());
      optionPrefNode1.getParentNode().removeChild(optionPrefNode1);
      sectionNode = getOrMakeXmlSection(fullCriteriaXml, "extended_search_criteria");
      Element sectionOptionNode = fullCriteriaXml.createElement("expanded");
      sectionOptionNode.setAttribute("value", isEnabled ? "1" : "0");
      if (isEnabled) {
        sectionNode.appendChild(sectionOptionNode);
      }
    }
  }

  /**
   * Replaces "value" by "display_value" when present and drops "display_value".
   */
  private void mergeValueAndDisplayValue(SearchField field, Element text_search_criterion) {
    // Without a field the node is left as is; callers pass null for keys that resolved to no
    // field.
    if (field == null) {
      return;
    }
    String value = text_search_criterion.getAttribute("value");
    // display_value, when present, replaces value and is removed, so one attribute remains.
    if (text_search_criterion.hasAttribute("display_value")) {
      value = text_search_criterion.getAttribute("display_value");
      text_search_criterion.removeAttribute("display_value");
    }
    text_search_criterion.setAttribute("value", value);
  }

  /**
   * Copies "value" to "display_value" and stores the query form of it in "value".
   */
  private void createValueAndDisplayValue(SearchField field, Element text_search_criterion, boolean isDropdown) {
    // Without a field the node is left as is.
    if (field == null) {
      return;
    }
    SearchCriterionConfig textSearchConfig = field.getSearchCriterionConfig();
    String value = text_search_criterion.getAttribute("value");
    text_search_criterion.setAttribute("display_value", value);
    // display_value keeps the raw text, and value becomes the query string that
    // SearchTextQueryLogic derives from it, the dropdown flag, the features and the field's
    // criterion config.
    value = SearchTextQueryLogic.applyTextQueryLogic(value, isDropdown, features, textSearchConfig);
    text_search_criterion.setAttribute("value", value);
  }

  /**
   * Serialises the whole document with indentation, UTF-8 and no XML declaration and logs it at
   * FINE; the transform runs on every call whatever the log level, and its failures propagate to
   * the caller.
   */
  public static final void prettyPrintToLogger(Document xml) throws Exception {
    Transformer tf = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance().newTransformer();
    tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    tf.setOutputProperty(OutputKeys.INDENT, "yes");
    Writer out = new StringWriter();
    tf.transform(new DOMSource(xml), new StreamResult(out));
    // The document itself is not changed; only its text form is logged.
    log.log(Level.FINE, out.toString());
  }
}
