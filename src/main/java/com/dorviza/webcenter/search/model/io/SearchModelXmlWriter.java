/*
 * Serializes a search setup model into a search-definition XML string. The static entry point
 * builds a one-use writer that creates a "search_criteria" root with two initial groups. It then
 * fills in features, display columns, design panel items, sorting criteria, criteria, layout
 * options, dashboard and instanced field configuration in a fixed order, and finally appends a
 * merge-criteria section through the legacy conversion helper. Section group elements are cached
 * in a map keyed by field section, so every step appends into the same element for a given
 * section. Runtime failures other than WebCenterRemoteException are wrapped into one.
 */
package com.dorviza.webcenter.search.model.io;

import com.dorviza.webcenter.dashboard.DashboardConfiguration;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchDashboardConfiguration;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDesignPanelItemVisibility;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SearchSortingCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.dorviza.webcenter.src.util.XMLDomParser;
import com.dorviza.webcenter.src.util.XmlDomWriter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpression;

import org.json.JSONException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class writes a search model to an XML search definition.
 */
public class SearchModelXmlWriter {

	/**
	 * Model being written; its design panel item list is sorted in place during writing, so the
	 * caller sees that change.
	 */
	private SearchSetupInformation model;
	/**
	 * Field catalogue of the search type, used to map a field id to its section and its
	 * section-specific XML id.
	 */
	private SearchFields fieldsInformation;
	private SearchInformationProvider info;
	/**
	 * DOM helper that creates the document in write() and later renders it to a string.
	 */
	private XmlDomWriter writer;

	/**
	 * Converts the provided search model to an XML string.
	 * @param info The information provider of the search type.
	 * @param model The search model to write.
	 * @return The XML representation of the search model.
	 * @throws WebCenterRemoteException
	 */
	public static String write(SearchInformationProvider info, SearchSetupInformation model) {
		// A fresh instance per call keeps rootNode and the section cache from leaking between
		// serializations.
		SearchModelXmlWriter writer = new SearchModelXmlWriter(info, model);
		try {
			return writer.write();
		} catch (WebCenterRemoteException wcre) {
			// Caught before the general RuntimeException clause so an existing
			// WebCenterRemoteException passes through with its own error tag instead of being
			// wrapped again.
			throw wcre;
		} catch (RuntimeException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "An unknown exception occured while trying to write the search from the object model.", e);
		}
	}

	/**
	 * Relative to the document node; writeLayoutOptions uses it to assert that no
	 * displayPreferences element exists yet.
	 */
	private XPathExpression displayPreferencesNode = XMLDomParser
			.getXPathExpr("search_criteria/displayPreferences");

	/**
	 * Null until write() runs, so every write step must only be called from write().
	 */
	Element rootNode;
	/**
	 * Cache of section groups under the root; filled by collectSections and extended lazily by
	 * getSectionXmlNode.
	 */
	private Map<SearchFieldSectionEnum, Element> sections;

	private SearchModelXmlWriter(SearchInformationProvider info, SearchSetupInformation model) {
		// A type mismatch throws IllegalStateException, which the static write method then wraps
		// as an unknown-error WebCenterRemoteException.
		if (!info.getTypeID().equals(model.getSearchType()))
			throw new IllegalStateException(
					"The model has a different type than the search information provider");
		this.model = model;
		this.fieldsInformation = info.getFields();
		this.writer = new XmlDomWriter();
		this.info = info;
	}

	private String write() {
		this.rootNode = writer.makeNewRootElement("search_criteria");
		// Both groups are created before collectSections runs, so any of them whose tag name maps
		// to a section is reused instead of being appended a second time.
		writer.appendNewElement(this.rootNode, "main_search_criteria");
		writer.appendNewElement(this.rootNode, "saved_search_criteria");
		Document doc = this.rootNode.getOwnerDocument();
		// Must run after the root's initial children exist, since it only indexes children that
		// are already present.
		this.sections = collectSections();
		// The call order fixes the order of elements in the output, because each step appends to
		// the end of its parent.
		writeSearchFeatures(doc);
		writeDisplayColumns(doc);
		writeDesignPanelItems(doc);
		writeSortingCriteria(doc);
		writeCriteria(doc);
		writeLayoutOptions(doc);
		writeDashboardConfiguration(doc);
		writeInstancedFieldConfiguration(doc);
		
		// Writes the merge criteria section in the legacy format.
		SearchLegacyXMLFormatConversions searchXMLReadWriteUtil = new SearchLegacyXMLFormatConversions(info, model.getFeatures(), null, null);
		// Written last, after all other sections are present in the document.
		searchXMLReadWriteUtil.writeMergeCriteriaSection(doc);
		return writer.writeToString(doc);
	}

	private void writeSearchFeatures(Document doc) {
		// Feature flags always go to the NORMAL section group; a flag is written as value="1" when
		// enabled and is omitted otherwise.
		Element mainSearchXmlSection = getSectionXmlNode(SearchFieldSectionEnum.NORMAL);
		if (model.getFeatures().getUseSpecialSearchCharacters()) {
			Element featurenode = writer.appendNewElement(mainSearchXmlSection, "use_adv_search_chars");
			writer.addAttribute(featurenode, "value", "1");
		}
		if (model.getFeatures().getUseSmartNames()) {
			Element featurenode = writer.appendNewElement(mainSearchXmlSection, "smart_name_context");
			writer.addAttribute(featurenode, "value", "1");
		}
		if (model.getFeatures().getUseScoring()) {
			Element featurenode = writer.appendNewElement(mainSearchXmlSection, "use_scoring");
			writer.addAttribute(featurenode, "value", "1");
		}
	}

	private void writeLayoutOptions(Document doc) {
		// Guards against writing displayPreferences twice into the same document.
		if (XMLDomParser.getNodes(doc, this.displayPreferencesNode).getLength() > 0)
			throw new IllegalStateException(
					"The display preferences section should not be already in the xml when writing!");
		Element displayPreferencesRoot = doc.createElement("displayPreferences");
		doc.getDocumentElement().appendChild(displayPreferencesRoot);
		// Every setting is emitted according to its data type. Booleans become "1" or "0". Complex
		// values are written only when non-null. Item sequences are written only when non-empty,
		// e.g. ["a","b"] becomes an element named by the setting's XML id holding <item
		// id="a"/><item id="b"/>.
		for (SearchLayoutOptions.Setting setting : SearchLayoutOptions.Setting.values()) {
			if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.BOOLEAN) {
				writer.appendNewElement(displayPreferencesRoot, setting.getXmlId(),
						model.getLayoutOptions().getBooleanOption(setting) ? "1" : "0");
			} else if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.STRING) {
				writer.appendNewElement(displayPreferencesRoot, setting.getXmlId(),
						model.getLayoutOptions().getStringOption(setting));
			} else if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.COMPLEXVALUE) {
				ValueData complexOption = model.getLayoutOptions().getComplexOption(setting);
				if (complexOption != null)
					ValueDataUtils.toXML(complexOption, setting.getXmlId(), displayPreferencesRoot);
			} else if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.ITEMSEQUENCE) {
				List<String> items = model.getLayoutOptions().getSequenceOption(setting);
				if (items.size() > 0) {
					Element sequenceroot = writer.appendNewElement(displayPreferencesRoot, setting.getXmlId());
					for(String itemid: items) {
						Element itemnode = writer.appendNewElement(sequenceroot, "item");
						writer.addAttribute(itemnode, "id", itemid);
					}
				}
			}
		}
	}

	/**
	 * Saves the display columns of the search model to the XML document.
	 * @param doc The given XML document to write to.
	 */
	private void writeDisplayColumns(Document doc) {
		List<SearchDisplayColumn> criteria = model.getDisplayColumns().getList();
		for (SearchDisplayColumn criterion : criteria) {
			// The field's section decides which group element receives the column, and its
			// section-specific id becomes the key.
			SearchField field = fieldsInformation.findFieldInformationByFieldId(criterion.getFieldId());
			SearchFieldSectionEnum section = field.getSection();
			Element xmlSection = getSectionXmlNode(section);
			Node columndisplaynode = writer.appendNewElement(xmlSection, "column_display_criterion");
			writer.addAttribute(columndisplaynode, "key", field.getSectionSpecificFieldId());
			writer.addAttribute(columndisplaynode, "editable", criterion.isEditable() ? "1" : "0");
			writer.addAttribute(columndisplaynode, "value", criterion.isViewable() ? "1"
					: "0");
			// A sequence of -1 means none is set, so the attribute is left out.
			if (criterion.getSequence() != -1)
				writer.addAttribute(columndisplaynode, "sequence", "" + criterion.getSequence());
		}
	}

	/**
	 * Saves the design panel items of the search model to the XML document.
	 * @param doc The given XML document to write to.
	 */
	private void writeDesignPanelItems(Document doc) {
		/*
		 * Get the saved search criteria element node
		 */

		Node key, childNode, savedSearchCriterion;
		Element savedSearchGroup = null;
		Element row = null;

		// Looks for the saved_search_criteria child. write() always creates it, so the append
		// below only runs when that child is absent.
		NodeList childNodes = this.rootNode.getChildNodes();
		for (int j = 0; j < childNodes.getLength(); j++) {
			childNode = childNodes.item(j);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				key = childNode;
				String keyData = key.getNodeName();
				if (keyData.equals("saved_search_criteria")) {
					savedSearchGroup = (Element) childNode;
				}
			}
		}

		if (savedSearchGroup == null)
			savedSearchGroup = writer.appendNewElement(this.rootNode, "saved_search_criteria");

		// Sorting first makes items that share a row and original visibility contiguous, which the
		// row grouping below depends on.
		model.getDesignPanelItems().sort();
		List<SearchDesignPanelItem> criteria = model.getDesignPanelItems().getList();
		if (criteria.size() > 0) {
			// A new row element starts whenever the row number or the original visibility changes,
			// and for every AVAILABLE item, so each AVAILABLE item sits alone in its row. E.g.
			// items (1,V),(1,V),(2,V),(2,AVAILABLE),(2,AVAILABLE) give rows [1,1], [2], [2A] and
			// [2A].
			int tempRow = criteria.get(0).getRow();
			SearchDesignPanelItemVisibility tempVisibility = criteria.get(0).getOriginalVisibility();
			row = writer.appendNewElement(savedSearchGroup, "row");
			for (SearchDesignPanelItem savedSearchParm : criteria) {
				if ((!(savedSearchParm.getRow() == tempRow)
						|| !(savedSearchParm.getOriginalVisibility() == tempVisibility) || (savedSearchParm
						.getOriginalVisibility()) == SearchDesignPanelItemVisibility.AVAILABLE)) {
					row = writer.appendNewElement(savedSearchGroup, "row");
					tempRow = savedSearchParm.getRow();
					tempVisibility = savedSearchParm.getOriginalVisibility();
				}
				savedSearchCriterion = writer.appendNewElement(row, "saved_search_criterion");

				writer.addAttribute(savedSearchCriterion, "key", savedSearchParm.getFieldId());
				// Current visibility goes in an attribute, while the original visibility is
				// written as a child element further down.
				writer.addAttribute(savedSearchCriterion, "visibility", savedSearchParm
						.getVisibility().getXmlValue());

				// Row and column values of -1 mean unset and are omitted.
				if (savedSearchParm.getRow() != -1)
					writer.appendNewElement(savedSearchCriterion, "row", savedSearchParm.getRow()
							+ "");

				if (savedSearchParm.getColumn() != -1)
					writer.appendNewElement(savedSearchCriterion, "column", savedSearchParm
							.getColumn()
							+ "");

				// A label element is only written when the label is non-null.
				if (savedSearchParm.getLabel() != null)
					writer.appendNewElement(savedSearchCriterion, "label", savedSearchParm.getLabel());

				writer.appendNewElement(savedSearchCriterion, "original_visibility",
						savedSearchParm.getOriginalVisibility().getXmlValue());
			}
		}

	}

	/**
	 * Saves the sorting criteria of the search model to the XML document.
	 * @param doc The given XML document to write to.
	 */
	private void writeSortingCriteria(Document doc) {
		List<SearchSortingCriterion> criteria = model.getSortingCriteria().getList();
		for (SearchSortingCriterion criterion : criteria) {
			SearchField field = fieldsInformation.findFieldInformationByFieldId(criterion.getFieldId());
			// Every sorting criterion goes to the NORMAL group whatever the field's own section.
			// The key is the plain field id plus "_sort", e.g. field "title" gives "title_sort".
			Element xmlSection = getSectionXmlNode(SearchFieldSectionEnum.NORMAL);
			Node sortingnode = writer.appendNewElement(xmlSection, "sorting_criterion");
			writer.addAttribute(sortingnode, "key", field.getFieldId() + "_sort");
			writer.addAttribute(sortingnode, "order", criterion.getOrder() + "");
			writer.addAttribute(sortingnode, "number", criterion.getNumber() + "");
		}
	}

	/**
	 * Saves the criteria of the search model to the XML document.
	 * @param doc The given XML document to write to.
	 */
	private void writeCriteria(Document doc) {
		List<SearchCriterion> criteria = model.getCriteriaList().getList();
		for (SearchCriterion criterion : criteria) {
			// write the criterion contents that don't depend on the type
			// of criterion
			String fieldId = criterion.getFieldId();
			SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);
			SearchFieldSectionEnum section = field.getSection();
			Element xmlSection = getSectionXmlNode(section);
			ValueData criterionData = new ValueData();
			// The criterion serializes its own type-specific values for storage; the "key" set
			// next overwrites any key it wrote.
			criterion.toValueData(criterionData, model.getFeatures(), SearchDataEntryOriginEnum.STORAGE);
			criterionData.setValue("key", field.getSectionSpecificFieldId());
			// Integer and float criteria also get a "name" equal to the key.
			if (field.getSearchCriterionConfig().getType().getXmlTagName().equals(
					"int_search_criterion")
					|| field.getSearchCriterionConfig().getType().getXmlTagName().equals(
							"float_search_criterion")) {
				criterionData.setValue("name", field.getSectionSpecificFieldId());
			}
			// The element tag comes from the field's criterion configuration, while the comparison
			// above uses the tag of its criterion type.
			String xmltag = field.getSearchCriterionConfig().getXmlTagName();

			ValueDataUtils.toXML(criterionData, xmltag, xmlSection);
		}
	}

	/**
	 * Persists the dashboard configuration in the search XML.
	 */
	private void writeDashboardConfiguration(final Document doc) {
		SearchDashboardConfiguration dashboardConfiguration = model.getDashboardConfiguration();
		// Nothing is written when the model has no dashboard.
		if (dashboardConfiguration.hasDashboard()) {
			Node dashboardConfigurationNode = doc.createElement("dashboard_configuration");
			DashboardConfiguration dashboard = dashboardConfiguration.getDashboard();
			try {
				// The dashboard JSON is stored as the element's text content. JSON or DOM failures
				// are wrapped as unknown-error WebCenterRemoteExceptions.
				dashboardConfigurationNode.setTextContent(dashboard.getJSONConfiguration().toString());
				this.rootNode.appendChild(dashboardConfigurationNode);
			} catch (DOMException | JSONException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			}
		}
	}
	
	/**
	 * Persists the instanced field configuration.
	 */
	private void writeInstancedFieldConfiguration(final Document doc) {
		SearchInstancedFieldConfiguration ifc = model.getInstancedFieldConfiguration();
		// This element is always appended, so a model with no instanced fields still produces an
		// empty instanced_field_configuration element.
		Node instancedFieldConfigurationNode = doc.createElement("instanced_field_configuration");
		try {
			for (String instanceId: ifc.getInstancedFieldIDs()) {
				ValueData instanceConfig = new ValueData();
				ifc.getFieldInstanceConfiguration(instanceId)
					.toValueData(instanceConfig, model.getFeatures(), SearchDataEntryOriginEnum.STORAGE);
				Element instanceElement = ValueDataUtils.toXML(instanceConfig, "ifc_instance", instancedFieldConfigurationNode);
				// The instanceId attribute identifies which field instance this configuration
				// belongs to.
				instanceElement.setAttribute("instanceId", instanceId);
			}
			this.rootNode.appendChild(instancedFieldConfigurationNode);
		} catch (DOMException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	/**
	 * Creates a section group lazily at the end of the root the first time that section is used,
	 * so the order of first use decides the order of the groups.
	 */
	private Element getSectionXmlNode(SearchFieldSectionEnum section) {
		Element xmlSection = null;
		if (!this.sections.containsKey(section)) {
			xmlSection = writer.appendNewElement(this.rootNode, section.getXmlGroupName());
			this.sections.put(section, xmlSection);
		} else {
			xmlSection = sections.get(section);
		}
		return xmlSection;
	}

	/**
	 * Indexes existing root children whose tag names lookupByXmlName maps to a section;
	 * unrecognized and non-element children are skipped.
	 */
	private Map<SearchFieldSectionEnum, Element> collectSections() {
		Map<SearchFieldSectionEnum, Element> sections = new HashMap<SearchFieldSectionEnum, Element>();
		NodeList sectionNodes = this.rootNode.getChildNodes();
		for (int i = 0; i < sectionNodes.getLength(); i++) {
			if (sectionNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element sectionNode = (Element) sectionNodes.item(i);
				String sectionXmlId = sectionNode.getTagName();
				SearchFieldSectionEnum section = SearchFieldSectionEnum.lookupByXmlName(sectionXmlId);
				if (section != null)
					sections.put(section, sectionNode);
			}
		}
		return sections;
	}
}
