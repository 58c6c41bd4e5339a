/*
 * Turns a stored search definition in XML into a SearchSetupInformation object model, and can
 * rewrite field ids through remapping data. The static entry points parse the string into a DOM
 * document, bind a reader to one SearchInformationProvider and call the private read. That method
 * first detaches any embedded smart-name source and reads it with a second reader that shares the
 * remap settings. It then reads the feature flags, runs the legacy conversion and the format
 * migration on the document, and fills each part of the model through a fixed sequence of parse
 * methods. Every parse method writes into the shared model field and resolves ids through
 * preprocessLocalFieldId or preprocessGlobalFieldId, which change ids only when remapData is set.
 */
package com.dorviza.webcenter.search.hotfix_WCR43479;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboard.DashboardConfiguration;
import com.dorviza.webcenter.dashboard.DashboardConfigurationFactory;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldItemSourceContext;
import com.dorviza.webcenter.search.fields.SearchFieldItemSourceType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRules;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDesignPanelItemVisibility;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchItemSource;
import com.dorviza.webcenter.search.model.SearchLabelItem;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SearchSortingCriterion;
import com.dorviza.webcenter.search.model.SmartNameResolvingSourceSetup;
import com.dorviza.webcenter.search.model.conditionalformatting.Condition;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionalFormattingUtils;
import com.dorviza.webcenter.search.model.conditionalformatting.CustomStyle;
import com.dorviza.webcenter.search.model.conditionalformatting.ExternalCondition;
import com.dorviza.webcenter.search.model.conditionalformatting.Formatting;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntry;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.search.model.io.migration.SearchLegacyXMLFormatConversions;
import com.dorviza.webcenter.search.model.io.migration.SearchModelXmlMigration;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.XMLDomParser;
import com.dorviza.webcenter.src.util.XmlDomWriter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Instances are created only by readWithRemapping and, for a nested smart-name source, by read
 * itself. The fields below hold per-read state that every parse method shares.
 */
public class HotfixedSearchModelXmlReader {
    
    /**
     * Model being filled; a fresh object is assigned at the start of every read(Document) call and
     * returned at its end.
     */
    private SearchSetupInformation model;
    private SearchInformationProvider info;
    /**
     * Taken from info.getFields() in the constructor; used for every field lookup and every id
     * remapping in this class.
     */
    private SearchFields fieldsInformation;
    /**
     * When null, preprocessLocalFieldId returns ids unchanged; errorLogger is only handed on to
     * remapping, conversion and migration calls.
     */
    private SearchDependenciesRemapData remapData;
    private RemapErrorHandler errorLogger;
    /**
     * Passed into fromValueData of criteria, instance configs and conditions so that entries
     * nested in their data remap their own field ids; IDENTITY until readWithRemapping replaces
     * it.
     */
    private SearchDataEntry.RemapFieldIds fieldIdMap;
 
    /**
     * Read without remapping: remapData and errorLogger stay null, so fieldIdMap still routes
     * through preprocessLocalFieldId, but that method returns every id as written.
     */
    public static SearchSetupInformation read(SearchInformationProvider info, String searchXml) {
        return readWithRemapping(info, searchXml, null, null);
    }
    
    public static SearchSetupInformation readWithRemapping(SearchInformationProvider info, String searchXml, SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger) {
        XMLDomParser parser = new XMLDomParser();
        Document searchXmlDoc;
        try {
            // The two false flags are passed to getDocument unchanged; any parser, SAX or IO
            // failure becomes an illegal-argument WebCenterRemoteException, and the original
            // exception is not attached.
            searchXmlDoc = parser.getDocument(searchXml, false, false);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Cannot parse criteria xml...");
        }
        HotfixedSearchModelXmlReader reader = new HotfixedSearchModelXmlReader(info);
        // The remap settings are assigned after construction and before read, because the
        // constructor only takes the provider.
        reader.remapData = remapData;
        reader.errorLogger = errorLogger;
        // Field ids inside data entries are remapped through preprocessLocalFieldId
        reader.fieldIdMap = reader::preprocessLocalFieldId;
        try {
            return reader.read(searchXmlDoc);
        } catch (WebCenterRemoteException wcre) {
            throw wcre;
        } catch (RuntimeException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "An unknown exception occured while trying to read the search into the object model.", e);
        }
    }
    
    private XPathExpression xpathAdvSearchChars = XMLDomParser.getXPathExpr("/*/main_search_criteria/use_adv_search_chars/@value");
    private XPathExpression xpathSmartNameContext = XMLDomParser.getXPathExpr("/*/main_search_criteria/smart_name_context/@value");
    private XPathExpression xpathUseScoring = XMLDomParser.getXPathExpr("/*/main_search_criteria/use_scoring/@value");
    private XPathExpression xpathSourceName = XMLDomParser.getXPathExpr("/*/source/@name");
    private XPathExpression xpathSourceId = XMLDomParser.getXPathExpr("/*/source/@id");
    private XPathExpression xpathSourceScope = XMLDomParser.getXPathExpr("/*/source/@scope");
    /**
     * Selects every child element of displayPreferences; parseLayoutOptions maps each tag name to
     * a layout setting.
     */
    private XPathExpression displayPreferenceNodes = XMLDomParser.getXPathExpr("/*/displayPreferences/*");
    private XPathExpression mainCriteriaXPath = XMLDomParser.getXPathExpr("/*/main_search_criteria");
    
    
    private HotfixedSearchModelXmlReader(SearchInformationProvider info) {
        this.fieldsInformation = info.getFields();
        this.info = info;
        // Starts with the identity id mapping; readWithRemapping and the nested smart-name reader
        // overwrite it afterwards.
        this.fieldIdMap = SearchDataEntry.RemapFieldIds.IDENTITY;
    }

    private SearchSetupInformation read(Document doc) {
        model = new SearchSetupInformation(info.getTypeID());
        
        // DO ALL DOCUMENT-version-AGNOSTIC CODE HERE
        Node source = XMLDomParser.getNode(doc.getDocumentElement(), XMLDomParser.getXPathExpr("snsource"));
        if (source != null) {
            Node snvaluesnode = XMLDomParser.getNode(source, XMLDomParser.getXPathExpr("snvalues"));
            NodeList snvalues = XMLDomParser.getNodes(source, XMLDomParser.getXPathExpr("snvalues/sn"));
            Map<String, List<String>> resolvedSmartNames = new HashMap<>();
            // Each sn element yields one map entry: its key attribute maps to the text of every
            // child node in order, text nodes included. A repeated key replaces the earlier entry,
            // because HashMap.put overwrites.
            for (int i = 0; i < snvalues.getLength(); i++) {
                Element sn = (Element)snvalues.item(i);
                String key = sn.getAttribute("key");
                NodeList childNodes = sn.getChildNodes();
                List<String> values = new ArrayList<>();
                for (int j = 0; j < childNodes.getLength(); j++) {
                    values.add(childNodes.item(j).getTextContent());
                }
                resolvedSmartNames.put(key, values);
            }
            // snvalues is removed before the source is copied, so the nested reader sees only the
            // source's search definition.
            snvaluesnode.getParentNode().removeChild(snvaluesnode);
            XmlDomWriter writer = new XmlDomWriter();
            Document emptyDoc = writer.makeEmptyDocument();
            Node rootNode = emptyDoc.importNode(source, true);
            emptyDoc.appendChild(rootNode);
            // Detaching snsource keeps its inner sections out of the outer parse. Several parse
            // methods use getElementsByTagName, which searches the whole tree, so they would
            // otherwise also pick up item_source, saved_search_criterion or ifc_instance elements
            // of the nested source.
            source.getParentNode().removeChild(source);
            // The nested reader shares remapData, errorLogger and fieldIdMap, so ids in the
            // resolving source are remapped exactly like those of the outer search.
            HotfixedSearchModelXmlReader smartNameSourceSetupReader = new HotfixedSearchModelXmlReader(info);
            smartNameSourceSetupReader.remapData = remapData;
            smartNameSourceSetupReader.errorLogger = errorLogger;
            smartNameSourceSetupReader.fieldIdMap = fieldIdMap;
            SearchSetupInformation sourceSetup = smartNameSourceSetupReader.read(emptyDoc);
            model.setResolvingSource(new SmartNameResolvingSourceSetup(sourceSetup, resolvedSmartNames));
        }
        
        // IMPORTANT TO DO THE FEATURES FIRST (SMART NAME TOGGLE!)
        parseSearchFeatures(doc);
        
        // READ DOCUMENT AND CONVERT TO LATEST VERSION
        new SearchLegacyXMLFormatConversions(this.info, model.getFeatures(), remapData, errorLogger).readAndMergeCriteria(doc);
        // Both the conversion and the migration receive the feature flags that were already read,
        // and their return values are not used. Their effect therefore reaches the parse methods
        // below only through doc, and every parse method runs after them.
        new SearchModelXmlMigration(this.info, model.getFeatures(), remapData, errorLogger).upgradeFormat(doc);
        
        // The display-column pass and the criteria pass walk the same section elements.
        // parseDisplayColumns takes only column_display_criterion tags, and parseCriteria skips
        // those and sorting_criterion tags.
        parseDisplayColumns(doc);
        parseItemSources(doc);
        parseDesignPanelItems(doc);
        parseLabelItems(doc);
        parseSortingCriteria(doc);
        parseCriteria(doc);
        parseLayoutOptions(doc);
        parseDashboardConfiguration(doc);
        parseInstancedFieldConfiguration(doc);
        parseConditionalFormatting(doc);
        parseSource(doc);
        
        return model;
    }
    
    /**
     * section may be null, as it is when called from preprocessGlobalFieldId. With remapData null,
     * an id such as "title" comes back as "title"; otherwise the provider's fields remap it and
     * report problems to errorLogger.
     */
    private String preprocessLocalFieldId(SearchFieldSectionEnum section, String fieldId) {
        if (fieldId == null)
            return null;
        if (remapData != null) {
            return fieldsInformation.remapInFieldId(section, fieldId, remapData, errorLogger);
        } else {
            return fieldId;
        }
    }
    
    /**
     * Global ids are remapped with a null section, meaning the id is not tied to one section
     * element.
     */
    private String preprocessGlobalFieldId(String fieldId) {
        if (fieldId == null)
            return null;
        return preprocessLocalFieldId(null, fieldId);
    }
    
    /**
     * Each flag becomes true only for the exact value "1". A missing attribute evaluates to an
     * empty string and a value such as "true" does not match, so both give false.
     */
    private void parseSearchFeatures(Document doc) {
        try {
            String advChars = (String)xpathAdvSearchChars.evaluate(doc, XPathConstants.STRING);
            model.getFeatures().setUseSpecialSearchCharacters("1".equals(advChars));
            String smartNames = (String)xpathSmartNameContext.evaluate(doc, XPathConstants.STRING);
            model.getFeatures().setUseSmartNames("1".equals(smartNames));
            String scoring = (String)xpathUseScoring.evaluate(doc, XPathConstants.STRING);
            model.getFeatures().setUseScoring("1".equals(scoring));
        } catch (XPathExpressionException e) {
            throw new IllegalStateException("Wrong Xpath Expression... Should never happen...");
        }
    }

    /**
     * Tags without a matching Setting are skipped. STRING and BOOLEAN settings take the element
     * text. STRINGARRAY collects the id attribute of each child element in document order.
     * VALUEDATA converts the whole element through ValueDataUtils.fromXML. Any other data type is
     * ignored.
     */
    private void parseLayoutOptions(Document doc) {
        NodeList nodes = XMLDomParser.getNodes(doc, displayPreferenceNodes);
        
        for (int i = 0; i < nodes.getLength(); i++) {
            Element layoutOption = (Element)nodes.item(i);
            String tagName = layoutOption.getTagName();
            
            SearchLayoutOptions.Setting setting = SearchLayoutOptions.Setting.getByXmlId(tagName);
            if (setting == null)
                continue;
            
            if ((setting.getDataType() == SearchLayoutOptions.Setting.DataType.STRING) || (setting.getDataType() == SearchLayoutOptions.Setting.DataType.BOOLEAN)) {
                String textContent = layoutOption.getTextContent();
                if (textContent == null)
                    textContent = "";
                if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.STRING) {
                    model.getLayoutOptions().setStringOption(setting, textContent);
                } else {
                    model.getLayoutOptions().setBooleanOption(setting, textContent);
                }
            } else if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.STRINGARRAY) {
                List<String> items = new ArrayList<>();
                // The order of the child elements becomes the order of the sequence option; child
                // element names are not checked.
                for (Element listitem : XMLDomParser.getElementNodes(layoutOption)) {
                    String id = listitem.getAttribute("id");
                    items.add(id);
                }
                model.getLayoutOptions().setSequenceOption(setting, items);
            } else if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.VALUEDATA) {
                ValueData valueData = new ValueData();
                ValueDataUtils.fromXML(valueData, layoutOption);
                model.getLayoutOptions().setComplexOption(setting, valueData);
            }
        }
    }

    /**
     * Only column_display_criterion children of recognised section elements count. The key is
     * remapped within its section and then looked up by section and local name. The stored column
     * uses field.getFieldId() rather than the raw key. Unknown fields and columns whose isEmpty()
     * is true are dropped.
     */
    private void parseDisplayColumns(Document doc) {
        for (Pair<SearchFieldSectionEnum, Element> sectiondata : getSections(doc)) {
            SearchFieldSectionEnum section = sectiondata.getLeft();
            Element elem = sectiondata.getRight();
            for (Element displayNode : XMLDomParser.getElementNodes(elem)) {
                if ("column_display_criterion".equals(displayNode.getTagName())) {
                    String key = displayNode.getAttribute("key");
                    key = preprocessLocalFieldId(section, key);                    
                    String visibilityMode = displayNode.getAttribute("mode");
                    
                    // value and editable are true only for "1"; any other or missing value gives
                    // false.
                    boolean enabled = displayNode.getAttribute("value").equals("1");
                    boolean editable = displayNode.getAttribute("editable").equals("1");
                    String sequenceStr = displayNode.getAttribute("sequence");
                    int sequence = -1;
                    try {
                        // A missing or non-numeric sequence keeps -1. For example, sequence="4"
                        // gives 4, while sequence="" or "abc" gives -1.
                        sequence = Integer.parseInt(sequenceStr);
                    } catch (NumberFormatException e) {
                        // keep the default sequence
                    }
                    
                    SearchField field = fieldsInformation.findFieldBySectionAndLocalName(section, key);
                    if (field != null) {
                        SearchDisplayColumn item = new SearchDisplayColumn(field.getFieldId(), visibilityMode, enabled, sequence, editable);
                        if (!item.isEmpty()) {
                            model.getDisplayColumns().getList().add(item);
                        }
                    }
                }            
            }
            
        }
    }
    
    /**
     * item_source elements are collected from anywhere in the document, and their keys are
     * remapped as global ids. Each item is appended to the list chosen by its context and type
     * pair.
     */
    private void parseItemSources(Document doc) {
        NodeList itemSourcesNodes = doc.getElementsByTagName("item_source");
        for (int i = 0; i < itemSourcesNodes.getLength(); i++) {
            Element itemSourceNode = (Element)itemSourcesNodes.item(i);
            String key = itemSourceNode.getAttribute("key");
            key = preprocessGlobalFieldId(key);
            String sourceContextStr = itemSourceNode.getAttribute("sourceContext");
            // Enum.valueOf throws IllegalArgumentException for a missing or unknown name.
            // readWithRemapping wraps that failure, so one bad item_source aborts the whole read.
            SearchFieldItemSourceContext context = SearchFieldItemSourceContext.valueOf(sourceContextStr);
            String sourceTypeStr = itemSourceNode.getAttribute("sourceType");
            SearchFieldItemSourceType type = SearchFieldItemSourceType.valueOf(sourceTypeStr);
            String sequenceStr = itemSourceNode.getAttribute("sequence");
            int sequence = -1;
            try {
                sequence = Integer.parseInt(sequenceStr);
            } catch (NumberFormatException e) {
                // keep the default sequence
            }
            SearchField field = fieldsInformation.findFieldInformationByFieldId(key);
            if (field != null) {
                SearchItemSource item = new SearchItemSource(field.getFieldId(), sequence);
                model.getItemSources(context, type).getList().add(item);
            }
        }
    }
    
    /**
     * saved_search_criterion elements are collected from the whole document. visibility is an
     * attribute, while original_visibility, row and column are read from child elements; row and
     * column default to -1 when absent. Items for unknown fields or with isEmpty() true are
     * dropped.
     */
    private void parseDesignPanelItems(Document doc) {
        XMLDomParser parser = new XMLDomParser();
        NodeList designPanelNodes = doc.getElementsByTagName("saved_search_criterion");        
        for (int i = 0; i < designPanelNodes.getLength(); i++) {
            Element designPanelNode = (Element)designPanelNodes.item(i);
            String key = designPanelNode.getAttribute("key");
            key = preprocessGlobalFieldId(key);
            String visibility = designPanelNode.getAttribute("visibility");
            SearchDesignPanelItemVisibility visibilityEnum = SearchDesignPanelItemVisibility.findItemByXmlValue(visibility);
            int row = parser.getIntElement(designPanelNode, "row", -1);
            int column = parser.getIntElement(designPanelNode, "column", -1);
            String original_visibility = parser.getTextElement(designPanelNode, "original_visibility");
            SearchDesignPanelItemVisibility originalVisibilityEnum = SearchDesignPanelItemVisibility.findItemByXmlValue(original_visibility);
            SearchField field = fieldsInformation.findFieldInformationByFieldId(key);
            if (field != null) {
                SearchDesignPanelItem item = new SearchDesignPanelItem(field.getFieldId(), row, column, originalVisibilityEnum, visibilityEnum);
                if (!item.isEmpty()) {
                    model.getDesignPanelItems().getList().add(item);
                }
            }
        }
    }

    /**
     * Labels are read only from the labels element under the root, as returned by
     * getSingletonElementByName; without it, nothing is added. The whole text content of each
     * label element becomes the label.
     */
    private void parseLabelItems(Document doc) {
        XMLDomParser parser = new XMLDomParser();
        Element section = parser.getSingletonElementByName(doc.getDocumentElement(), "labels");
        if (section == null)
            return;
        ArrayList<Node> labelNodes = parser.getNodesByName(section, "label");
        for (int i = 0; i < labelNodes.size(); i++) {
            Element labelNode = (Element)labelNodes.get(i);
            String key = labelNode.getAttribute("key");
            key = preprocessGlobalFieldId(key);
            String label = labelNode.getTextContent();
            SearchField field = fieldsInformation.findFieldInformationByFieldId(key);
            if (field != null) {
                SearchLabelItem item = new SearchLabelItem(field.getFieldId(), label);
                if (!item.isEmpty()) {
                    model.getLabelItems().getList().add(item);
                }
            }
        }
    }
    
    /**
     * Only direct sorting_criterion children of main_search_criteria are read. order is passed on
     * as the raw string, and a missing or non-numeric number keeps -1.
     */
    private void parseSortingCriteria(Document doc) {
        Element mainCriteriaSection = (Element)XMLDomParser.getNode(doc, mainCriteriaXPath);
        
        if (mainCriteriaSection != null) {
            for (Element sortingNode : XMLDomParser.getElementNodes(mainCriteriaSection)) {
                if ("sorting_criterion".equals(sortingNode.getTagName())) {
                    String key = sortingNode.getAttribute("key");
                    // The last five characters (the length of "_sort") are cut off before
                    // remapping, whatever they are; "name_sort" becomes "name". A key shorter than
                    // five characters throws StringIndexOutOfBoundsException, which
                    // readWithRemapping wraps.
                    key = key.substring(0, key.length() - "_sort".length());
                    key = preprocessGlobalFieldId(key);
                    String orderStr = sortingNode.getAttribute("order");
                    String numberStr = sortingNode.getAttribute("number");
                    int number = -1;
                    try {
                        number = Integer.parseInt(numberStr);
                    } catch (NumberFormatException e) {
                        // keep the default number
                    }
                    SearchField field = fieldsInformation.findFieldInformationByFieldId(key);
                    if (field != null) {
                        model.getSortingCriteria().getList().add(new SearchSortingCriterion(field.getFieldId(), orderStr, number));
                    }
                }
            }            
        }
    }
    
    /**
     * The field supplies an empty criterion of its own type, which then fills itself from the
     * stored data. The STORAGE origin, the current features and fieldIdMap let it remap ids nested
     * in the data.
     */
    private SearchCriterion makeCriterion(SearchField field, ValueData data) {
        SearchFieldFeaturesInfo features = model.getFeatures();
        SearchCriterion criterion = field.makeEmptySearchCriterion();
        criterion.fromValueData(data, features, SearchDataEntryOriginEnum.STORAGE, fieldIdMap, fieldsInformation);
        return criterion;
    }
    
    /**
     * Every other child of a recognised section is treated as a criterion. The field id comes from
     * the key attribute, or from name when key has no value; elements with neither are skipped.
     * Criteria whose field is unknown, has no criterion config, or that turn out empty are
     * dropped.
     */
    private void parseCriteria(Document doc) {
        for (Pair<SearchFieldSectionEnum, Element> sectiondata : getSections(doc)) {
            SearchFieldSectionEnum section = sectiondata.getLeft();
            Element sectionNode = sectiondata.getRight();
            for (Element criteriaNode : XMLDomParser.getElementNodes(sectionNode)) {
                if (criteriaNode.getTagName().equals("sorting_criterion"))
                    continue;
                if (criteriaNode.getTagName().equals("column_display_criterion"))
                    continue;
                String fieldId = criteriaNode.getAttribute("key");
                boolean byKey = true;
                if (!StringUtils.checkForValue(fieldId)) {
                    byKey = false;
                    fieldId = criteriaNode.getAttribute("name");
                }
                if (!StringUtils.checkForValue(fieldId))
                    continue;
    
                fieldId = preprocessLocalFieldId(section, fieldId);
                
                SearchField field = fieldsInformation.findFieldBySectionAndLocalName(section, fieldId);
                
                ValueData dataForCriterium = new ValueData();
                ValueDataUtils.fromXML(dataForCriterium, criteriaNode);
                // Only the attribute that supplied the field id is cleared, leaving the rest of
                // the element's data for the criterion; byKey records which attribute that was.
                if (byKey) {
                    dataForCriterium.setValue("key", null);
                } else {
                    dataForCriterium.setValue("name", null);
                }
                if ((field != null) && (field.getSearchCriterionConfig() != null)) {
                    SearchCriterion criterion = makeCriterion(field, dataForCriterium);
                    if (!criterion.isEmpty()) {
                        model.getCriteriaList().addCriterion(criterion);
                    }
                }
            }
        }
    }
    
    /**
     * A dashboard is set only when exactly one dashboard_configuration element exists and its text
     * parses as JSON. Zero or several elements clear the dashboard. Invalid JSON also clears it
     * and is logged as SEVERE instead of failing the read.
     */
    private void parseDashboardConfiguration(Document doc) {
        NodeList dashboardConfigurations = doc.getElementsByTagName("dashboard_configuration");
        if (dashboardConfigurations.getLength() == 1) {
            String configurationString = dashboardConfigurations.item(0).getTextContent();
            try {
                JSONObject configurationJSON = new JSONObject(configurationString);
                DashboardConfiguration dashboard = DashboardConfigurationFactory.parseDashboard(configurationJSON);
                model.getDashboardConfiguration().setDashboard(dashboard);
            } catch (JSONException e) {
                model.getDashboardConfiguration().setDashboard(null);
                LogMgr.getLogger(HotfixedSearchModelXmlReader.class).log(Level.SEVERE, "Trying to read invalid dashboard configuration", e);
            }
        } else {
            model.getDashboardConfiguration().setDashboard(null);
        }
    }
    
    /**
     * The configuration is cleared first. It is then filled only when exactly one
     * instanced_field_configuration element exists. The ifc_instance elements, however, are
     * collected from the whole document, not just from inside that element.
     */
    private void parseInstancedFieldConfiguration(Document doc) {
        SearchInstancedFieldConfiguration ifc = model.getInstancedFieldConfiguration();
        ifc.clear();
        NodeList instancedFieldConfigurations = doc.getElementsByTagName("instanced_field_configuration");
        if (instancedFieldConfigurations.getLength() == 1) {
            NodeList instances = doc.getElementsByTagName("ifc_instance");
            for (int i = 0; i < instances.getLength(); i++) {
                Element instance = (Element)instances.item(i);
                String instanceId = instance.getAttribute("instanceId");
                instanceId = preprocessGlobalFieldId(instanceId);
                ValueData vd = new ValueData();
                ValueDataUtils.fromXML(vd, instance);
                
                // The instance id is remapped as a global id before the field id is derived from
                // it. Instances whose derived field is unknown are skipped.
                SearchField field = fieldsInformation.findFieldInformationByFieldId(SearchInstancedFieldConfiguration.getFieldIdFromInstanceId(instanceId));
                
                if (field == null)
                    continue;
                
                SearchInstanceConfig ic = field.makeEmptyInstanceConfig(instanceId);
                ic.fromValueData(vd, model.getFeatures(), SearchDataEntryOriginEnum.STORAGE, fieldIdMap, fieldsInformation);
                ifc.addFieldInstanceConfiguration(ic);
            }
        }
    }
    
    /**
     * Row rules and cell rules are read only when the configuration element, and its rows or cells
     * element, each occur exactly once. getElementsByTagName counts descendants at any depth, so a
     * nested element with the same name also counts toward that one.
     */
    private void parseConditionalFormatting(Document doc) {
        NodeList conditionalFormattingConfiguration = doc.getElementsByTagName("conditional_formatting_configuration");
        if (conditionalFormattingConfiguration.getLength() == 1) {
            Element element = (Element)conditionalFormattingConfiguration.item(0);
            NodeList rowRulesNodeList = element.getElementsByTagName("rows");
            if (rowRulesNodeList.getLength() == 1) {
                Element rowRulesElement = (Element)rowRulesNodeList.item(0);
                parseConditionalFormattingToList(this.model.getConditionalFormattingConfiguration().getRowRules(), rowRulesElement, "rows");
            }
            NodeList cellRulesNodeList = element.getElementsByTagName("cells");
            if (cellRulesNodeList.getLength() == 1) {
                Element cellRulesElement = (Element)cellRulesNodeList.item(0);
                parseConditionalFormattingToList(this.model.getConditionalFormattingConfiguration().getCellRules(), cellRulesElement, "cells");
            }
        }
    }
    
    /**
     * Each rule element pairs an optional condition with a formatting. A rule whose condition has
     * no fieldid is skipped entirely. A rule whose field is unknown or has no rule type is still
     * added, with a null condition. A missing formatting element is converted from empty data for
     * the given type.
     */
    private void parseConditionalFormattingToList(SearchConditionalFormattingRules searchConditionalFormattingRules, Element node, String type) {
        NodeList conditionalFormattingRulesList = node.getElementsByTagName("rules");
        if (conditionalFormattingRulesList.getLength() == 1) {
            Element conditionalFormattingRulesElement = (Element)conditionalFormattingRulesList.item(0);
            NodeList conditionalFormattingRuleList = conditionalFormattingRulesElement.getElementsByTagName("rule");
            for (int i = 0; i < conditionalFormattingRuleList.getLength(); i++) {
                if (conditionalFormattingRuleList.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element conditionalFormattingNode = (Element)conditionalFormattingRuleList.item(i);
                    NodeList conditionList = conditionalFormattingNode.getElementsByTagName("condition");
                    ValueData conditionData = new ValueData();
                    Condition condition = null;
                    if (conditionList.getLength() == 1) {
                        Element conditElement = (Element)conditionList.item(0);
                        ValueDataUtils.fromXML(conditionData, conditElement);
                        String fieldId = conditionData.getValue("fieldid");                        
                        if (!StringUtils.checkForValue(fieldId))
                            continue;
                        // The "#external" marker builds an ExternalCondition and is neither
                        // remapped nor looked up as a field.
                        if ("#external".equals(fieldId)) {
                            condition = new ExternalCondition(fieldId);
                        } else {
                            fieldId = preprocessGlobalFieldId(fieldId);
                            SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);
                            if ((field != null) && (field.getRuleType() != null)) {
                                condition = field.getRuleType().makeCondition(fieldId);
                                condition.fromValueData(conditionData, model.getFeatures(), SearchDataEntryOriginEnum.STORAGE, fieldIdMap, fieldsInformation);
                            }
                        }                            
                    }
                    NodeList formattingList = conditionalFormattingNode.getElementsByTagName("formatting");
                    ValueData formattingData = new ValueData();
                    if (formattingList.getLength() == 1) {
                        Element formattingElement = (Element)formattingList.item(0);
                        ValueDataUtils.fromXML(formattingData, formattingElement);
                    }
                    Formatting formatting = ConditionalFormattingUtils.valueDataToFormatting(formattingData, type);
                    SearchConditionalFormattingRule condFormatting = new SearchConditionalFormattingRule(condition, formatting);
                    if ((conditionData != null) && (condition != null)) {
                        // The overrule key is set on the same condition object that the rule
                        // already holds, so setting it after the rule is built still reaches the
                        // rule.
                        condition.setOverruleKey(conditionData.getValue("overruleKey"));
                    }
                        
                    searchConditionalFormattingRules.getRules().add(condFormatting);
                }
            }
        }
        
        // Styles are the element children of the styles element, each needing exactly one name and
        // one data element. They are keyed by name, so a later style with the same name replaces
        // the earlier one.
        NodeList stylesNodeList = node.getElementsByTagName("styles");
        if (stylesNodeList.getLength() == 1) {
            Element stylesElement = (Element)stylesNodeList.item(0);
            NodeList stylesList = stylesElement.getChildNodes();
            for (int i = 0; i < stylesList.getLength(); i++) {
                if (stylesList.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element styleElement = (Element)stylesList.item(i);
                    NodeList nameList = styleElement.getElementsByTagName("name");
                    NodeList dataList = styleElement.getElementsByTagName("data");
                    if ((nameList.getLength() == 1) && (dataList.getLength() == 1)) {
                        Element nameElement = (Element)nameList.item(0);
                        Element dataElement = (Element)dataList.item(0);
                        String name = nameElement.getTextContent();
                        ValueData styleData = new ValueData();
                        ValueDataUtils.fromXML(styleData, dataElement);
                        CustomStyle customStyle = new CustomStyle(name, styleData);
                        searchConditionalFormattingRules.getStyles().put(name, customStyle);
                    }
                }
            }
        }
        
    }
    
    /**
     * The source saved search is set only when id, scope and name all pass
     * StringUtils.checkForValue. The scope must parse as a short: "3" becomes 3, while a
     * non-numeric scope throws NumberFormatException, which readWithRemapping wraps.
     */
    private void parseSource(Document doc) {
        try {
            String sourceId = (String)xpathSourceId.evaluate(doc, XPathConstants.STRING);
            String sourceScope = (String)xpathSourceScope.evaluate(doc, XPathConstants.STRING);
            String sourceName = (String)xpathSourceName.evaluate(doc, XPathConstants.STRING);
            if (StringUtils.checkForValue(sourceId) && StringUtils.checkForValue(sourceScope) && StringUtils.checkForValue(sourceName)) {
                model.setSourceSavedSearch(new Triplet<>(sourceId, Short.parseShort(sourceScope), sourceName));
            }
        } catch (XPathExpressionException e) {
            throw new IllegalStateException("Wrong Xpath Expression... Should never happen...");
        }
    }
    
    /**
     * Returns the direct child elements of the root whose tag names map to a section, paired with
     * that section, in document order; other children are ignored. A list is returned, so callers
     * can iterate it more than once.
     */
    private Iterable<Pair<SearchFieldSectionEnum, Element>> getSections(Document doc) {
        List<Pair<SearchFieldSectionEnum, Element>> validElements = new ArrayList<>();
        for (Element sectionNode : XMLDomParser.getElementNodes(doc.getDocumentElement())) {
            String sectionXmlId = sectionNode.getTagName();
            SearchFieldSectionEnum section = SearchFieldSectionEnum.lookupByXmlName(sectionXmlId);
            if (section == null)
                continue;
            validElements.add(new Pair<>(section, sectionNode));
        }
        return validElements;
    }

}
