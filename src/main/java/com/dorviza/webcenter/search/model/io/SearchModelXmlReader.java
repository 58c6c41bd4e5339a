/*
 * Parses a saved search XML string into a SearchSetupInformation model. The static entry points
 * parse the text to a DOM, create a private reader bound to one SearchInformationProvider, and run
 * read, which fills the model section by section. Search features come first, because the legacy
 * criteria merge and every criterion conversion use them; display columns, design panel items,
 * sorting, criteria, layout options, dashboard and instanced field configuration follow. When
 * remap data is given, each field id passes through the field set's remapping before lookup.
 * Entries naming unknown fields are skipped, and failures surface as WebCenterRemoteException.
 */
package com.dorviza.webcenter.search.model.io;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboard.DashboardConfiguration;
import com.dorviza.webcenter.dashboard.DashboardConfigurationFactory;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDesignPanelItemVisibility;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SearchSortingCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.XMLDomParser;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SearchModelXmlReader {

	
	/**
	 * Per-call state: model is created in read and filled by the parse methods, while remapData
	 * and errorLogger stay null unless readWithRemapping sets them.
	 */
	private SearchSetupInformation model;
	private SearchInformationProvider info;
	private SearchFields fieldsInformation;
	private SearchDependenciesRemapData remapData;
	private RemapErrorHandler errorLogger;
	
	/**
	 * Reads without any remapping of field ids.
	 */
	public static SearchSetupInformation read( SearchInformationProvider info, String searchXml ) {
		return readWithRemapping(info, searchXml, null, null);
	}
	
	public static SearchSetupInformation readWithRemapping( SearchInformationProvider info, String searchXml, SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger ) {
		XMLDomParser parser = new XMLDomParser();
		Document searchXmlDoc;
		// All three parse failures map to the same WebCenterRemoteException message.
		try {
			searchXmlDoc = parser.getDocument(searchXml, false, false);
		} catch (ParserConfigurationException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Cannot parse criteria xml...");
		} catch (SAXException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Cannot parse criteria xml...");
		} catch (IOException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Cannot parse criteria xml...");
		} 
		
		SearchModelXmlReader reader = new SearchModelXmlReader(info);
		reader.remapData = remapData;
		reader.errorLogger = errorLogger;
		// WebCenterRemoteException is rethrown as is so the RuntimeException catch does not wrap
		// it again; other runtime failures, such as the IllegalArgumentException from an unknown
		// design panel visibility, are wrapped as UNKNOWN_EXCEPTION.
		try {
			return reader.read(searchXmlDoc);
		} catch (WebCenterRemoteException wcre) {
			throw wcre;
		} catch (RuntimeException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "An unknown exception occured while trying to read the search into the object model.", e);
		}
	}
	
	/**
	 * These relative paths are evaluated against the Document, so they start at the
	 * search_criteria root element.
	 */
	private XPathExpression xpathAdvSearchChars = XMLDomParser.getXPathExpr("search_criteria/main_search_criteria/use_adv_search_chars/@value");
	private XPathExpression xpathSmartNameContext = XMLDomParser.getXPathExpr("search_criteria/main_search_criteria/smart_name_context/@value");
	private XPathExpression xpathUseScoring = XMLDomParser.getXPathExpr("search_criteria/main_search_criteria/use_scoring/@value");
	private XPathExpression displayPreferenceNodes = XMLDomParser.getXPathExpr("search_criteria/displayPreferences/*");
	private XPathExpression mainCriteriaXPath = XMLDomParser.getXPathExpr("search_criteria/main_search_criteria");
	
	private SearchModelXmlReader(SearchInformationProvider info) {
		this.fieldsInformation = info.getFields();
		this.info = info;
	}

	/**
	 * parseSearchFeatures must run before the legacy conversion and parseCriteria, since both read
	 * model.getFeatures().
	 */
	private SearchSetupInformation read(Document doc) {
		model = new SearchSetupInformation(info.getTypeID());
		parseSearchFeatures(doc);
		
		// fill in the criteria in our model, using the legacy read/merge mechanism
		SearchLegacyXMLFormatConversions searchXMLReadWriteUtil = new SearchLegacyXMLFormatConversions(info, model.getFeatures(), remapData, errorLogger);
		searchXMLReadWriteUtil.readAndMergeCriteria(doc);
		
		parseDisplayColumns( doc );
		parseDesignPanelItems( doc );
		parseSortingCriteria(doc);
		parseCriteria( doc );
		parseLayoutOptions(doc);
		parseDashboardConfiguration(doc);	
		parseInstancedFieldConfiguration(doc);
		
		return model;
	}
	
	/**
	 * Returns the id unchanged unless remap data was supplied; in that case the field set maps it
	 * within the given section, with errorLogger passed along.
	 */
	private String preprocessLocalFieldId( SearchFieldSectionEnum section, String fieldId ) {
		if ( fieldId == null ) {
			return null;
		}
		if (  remapData != null ) {
			return fieldsInformation.remapInFieldId(section, fieldId, remapData, errorLogger);
		} else {
			return fieldId;
		}
	}
	
	/**
	 * Global ids are remapped with a null section.
	 */
	private String preprocessGlobalFieldId( String fieldId ) {
		if ( fieldId == null ) {
			return null;
		}
		return preprocessLocalFieldId(null, fieldId);
	}

	private void parseSearchFeatures(Document doc) {
		try {
			// An absent attribute evaluates to an empty string, so each feature is on only for the
			// exact value "1"; "true" or "" leave it off.
			String advChars = (String) xpathAdvSearchChars.evaluate( doc, XPathConstants.STRING );
			model.getFeatures().setUseSpecialSearchCharacters("1".equals( advChars ));
			String smartNames = (String) xpathSmartNameContext.evaluate( doc, XPathConstants.STRING );
			model.getFeatures().setUseSmartNames("1".equals( smartNames ));
			String scoring = (String) xpathUseScoring.evaluate( doc, XPathConstants.STRING );
			model.getFeatures().setUseScoring("1".equals( scoring ));
		} catch (XPathExpressionException e) {
			// This IllegalStateException reaches readWithRemapping and is wrapped there as
			// UNKNOWN_EXCEPTION.
			throw new IllegalStateException("Wrong Xpath Expression... Should never happen...");
		}
	}
	
	private void parseLayoutOptions(Document doc) {
		// Each child of displayPreferences is looked up by its tag name, and tags with no matching
		// Setting are ignored.
		NodeList nodes = XMLDomParser.getNodes(doc,displayPreferenceNodes);
		for(int i=0;i<nodes.getLength();++i) {
			Element layoutOption = (Element) nodes.item(i);
			String tagName = layoutOption.getTagName();
			SearchLayoutOptions.Setting setting = SearchLayoutOptions.Setting.getByXmlId(tagName);
			if(setting!=null) {
				// STRING and BOOLEAN both take the element text, with null replaced by "";
				// setBooleanOption receives that raw text.
				if(setting.getDataType() == SearchLayoutOptions.Setting.DataType.STRING || setting.getDataType() == SearchLayoutOptions.Setting.DataType.BOOLEAN) {
					String textContent = layoutOption.getTextContent();
					if(textContent==null) textContent = "";
					if(setting.getDataType() == SearchLayoutOptions.Setting.DataType.STRING) {
						model.getLayoutOptions().setStringOption(setting, textContent);
					} else {
						model.getLayoutOptions().setBooleanOption(setting, textContent);
					}
				} else if(setting.getDataType() == SearchLayoutOptions.Setting.DataType.ITEMSEQUENCE) {
					// ITEMSEQUENCE keeps the id attribute of each child element in document order;
					// a child without an id contributes "".
					List<String> items = new ArrayList<String>();
					for(Element listitem:XMLDomParser.getElementNodes(layoutOption)) {
						String id = listitem.getAttribute("id");
						items.add(id);
					}
					model.getLayoutOptions().setSequenceOption(setting, items);
				} else if(setting.getDataType() == SearchLayoutOptions.Setting.DataType.COMPLEXVALUE) {
					ValueData valueData = new ValueData();
					// COMPLEXVALUE converts the whole element into a ValueData tree.
					ValueDataUtils.fromXML(valueData, layoutOption);
					model.getLayoutOptions().setComplexOption(setting, valueData);
				}
			}
		}
	}
	
	private void parseDisplayColumns( Document doc ) {
		for( Pair<SearchFieldSectionEnum,Element> sectiondata: getSections( doc ) ) {
			SearchFieldSectionEnum section = sectiondata.getLeft();
			Element elem = sectiondata.getRight();
			 
			// Only column_display_criterion children of recognised sections are used here.
			for ( Element displayNode : XMLDomParser.getElementNodes( elem ) ) {
				if ( "column_display_criterion".equals( displayNode.getTagName() ) ) {
					String key = displayNode.getAttribute( "key" );
					key = preprocessLocalFieldId(section, key);
					// Flags are true only for "1"; getAttribute gives "" for an absent attribute,
					// so missing flags are false.
					boolean viewable = displayNode.getAttribute( "value" ).equals( "1" );
					boolean editable = displayNode.getAttribute( "editable" ).equals( "1" );
					String sequenceStr = displayNode.getAttribute( "sequence" );
					// A sequence that is absent or not an integer, e.g. "" or "2a", stays -1.
					int sequence = -1;
					try {
						sequence = Integer.parseInt(sequenceStr);
					} catch (NumberFormatException nfe) {}
					// Keys are local to the section; unknown fields are dropped, and the column
					// stores the field's global id rather than the local key.
					SearchField field = fieldsInformation.findFieldBySectionAndLocalName( section, key );
					if ( field != null ) {
						SearchDisplayColumn item = new SearchDisplayColumn( field.getFieldId(), viewable, sequence, editable );
						if ( !item.isEmpty() ) {
							model.getDisplayColumns().getList().add( item );
						}
					}
				}
			}	
		}
	}
	
	private void parseDesignPanelItems( Document doc ) {
		XMLDomParser parser = new XMLDomParser();
		// getElementsByTagName matches at any depth in the document, not only within one section.
		NodeList designPanelNodes = doc.getElementsByTagName( "saved_search_criterion" );
		for ( int i = 0; i < designPanelNodes.getLength(); i++ ) {
 			Element designPanelNode = (Element) designPanelNodes.item( i );
			String key = designPanelNode.getAttribute( "key" );
			key = preprocessGlobalFieldId(key);
			// visibility comes from an attribute but original_visibility from a child element's
			// text; findItemByXmlValue throws for either if it is not an exact XML value, which
			// aborts the whole read.
			String visibility = designPanelNode.getAttribute( "visibility" );
			SearchDesignPanelItemVisibility visibilityEnum = SearchDesignPanelItemVisibility.findItemByXmlValue(visibility);
			// row and column default to -1 when missing.
			int row = parser.getIntElement( designPanelNode, "row", -1 );
			int column = parser.getIntElement( designPanelNode, "column", -1 );
			String label = parser.getTextElement( designPanelNode, "label" );
			String original_visibility = parser.getTextElement( designPanelNode, "original_visibility" );
			SearchDesignPanelItemVisibility originalVisibilityEnum = SearchDesignPanelItemVisibility.findItemByXmlValue(original_visibility);
			// Design panel keys are global field ids, looked up without a section.
			SearchField field = fieldsInformation.findFieldInformationByFieldId( key );
			if ( field != null ) {
				SearchDesignPanelItem item = new SearchDesignPanelItem( 
						field.getFieldId(),
						row,
						column,
						label,
						originalVisibilityEnum,
						visibilityEnum);
				if ( !item.isEmpty() ) {
					model.getDesignPanelItems().getList().add( item );
				}
			}
		}
	}
	
	private void parseSortingCriteria( Document doc ) {
		// Sorting criteria are read only from main_search_criteria; if that section is missing,
		// none are read.
		Element mainCriteriaSection = (Element) XMLDomParser.getNode(doc, mainCriteriaXPath);
		if(mainCriteriaSection!=null) {
			for ( Element sortingNode : XMLDomParser.getElementNodes( mainCriteriaSection ) ) {
				if ( "sorting_criterion".equals( sortingNode.getTagName() ) ) {
					String key = sortingNode.getAttribute( "key" );
					// Removes as many trailing characters as "_sort" has: "name_sort" becomes
					// "name".
					key = key.substring( 0, key.length() - "_sort".length() );
					key = preprocessGlobalFieldId(key);
					String orderStr = sortingNode.getAttribute( "order" );
					String numberStr = sortingNode.getAttribute( "number" );
					// number stays -1 if it is absent or not an integer; orderStr is passed on as
					// read.
					int number = -1;
					try {
						number = Integer.parseInt(numberStr);
					} catch (NumberFormatException nfe) {}
					
					SearchField field = fieldsInformation.findFieldInformationByFieldId( key );
					if ( field != null ) {
						model.getSortingCriteria().getList().add(new SearchSortingCriterion( field.getFieldId(), orderStr, number ) );
					}
				}
			}
		}
	}
	
	/**
	 * Starts from the field's empty criterion and fills it from STORAGE-shaped data, using the
	 * features parsed earlier.
	 */
	private SearchCriterion makeCriterion( SearchField field, ValueData data ) {
		SearchFieldFeaturesInfo features = model.getFeatures();
		SearchCriterion criterion = field.makeEmptySearchCriterion();
		criterion.fromValueData( data, features, SearchDataEntryOriginEnum.STORAGE );
		return criterion;
	}
	
	private void parseCriteria( Document doc ) {
		for ( Pair<SearchFieldSectionEnum,Element> sectiondata: getSections(doc) ) {
			
			SearchFieldSectionEnum section = sectiondata.getLeft();
			Element sectionNode = sectiondata.getRight();
			
			for ( Element criteriaNode : XMLDomParser.getElementNodes( sectionNode ) ) {
				// These tags are handled by parseDisplayColumns and parseSortingCriteria, so they
				// are skipped here.
				if ( criteriaNode.getTagName().equals( "sorting_criterion" ) || criteriaNode.getTagName().equals( "column_display_criterion" ) ) {
					continue;
				}
				
				String fieldId = criteriaNode.getAttribute( "key" );
				// The field id comes from key, or from name when StringUtils.checkForValue finds
				// no value in key; elements with neither are skipped.
				boolean byKey = true;
				if ( !StringUtils.checkForValue( fieldId ) ) {
					byKey = false;
					fieldId = criteriaNode.getAttribute( "name" );
				}
				if ( !StringUtils.checkForValue( fieldId ) ) {
					continue;
				}
				fieldId = preprocessLocalFieldId(section, fieldId);
				SearchField field = fieldsInformation.findFieldBySectionAndLocalName( section, fieldId );
				ValueData dataForCriterium = new ValueData();
				ValueDataUtils.fromXML(dataForCriterium, criteriaNode);
				// The attribute that carried the field id is set to null in the data before that
				// data reaches the criterion.
				if ( byKey ) {
					dataForCriterium.setValue("key", null);
				} else {
					dataForCriterium.setValue("name", null);
				}
				// Fields unknown in this section, or without a criterion config, yield no
				// criterion.
				if ( field == null || field.getSearchCriterionConfig()==null )  {
					continue;
				}
				SearchCriterion criterion = makeCriterion(field, dataForCriterium);
				// Empty criteria are not added; for an approval criterion this means status EMPTY,
				// whatever its date.
				if( !criterion.isEmpty() ) {
					model.getCriteriaList().addCriterion( criterion );
				}
			}
		}
	}
	
	private void parseDashboardConfiguration(Document doc) {
		NodeList dashboardConfigurations = doc.getElementsByTagName( "dashboard_configuration" );
		// Only a single dashboard_configuration element is read; zero or several leave the
		// dashboard null.
		if ( dashboardConfigurations.getLength() == 1 ) { 
			String configurationString = dashboardConfigurations.item( 0 ).getTextContent();
			try {
				JSONObject configurationJSON = new JSONObject( configurationString );
				DashboardConfiguration dashboard = DashboardConfigurationFactory.parseDashboard( configurationJSON );
				model.getDashboardConfiguration().setDashboard( dashboard );
			} catch (JSONException e) {
				model.getDashboardConfiguration().setDashboard(null);
				LogMgr
					.getLogger( SearchModelXmlReader.class )
					.log( Level.SEVERE, "Trying to read invalid dashboard configuration", e );
			}
		} else {
			model.getDashboardConfiguration().setDashboard( null );
		}
	}
	
	private void parseInstancedFieldConfiguration(Document doc) {
		SearchInstancedFieldConfiguration ifc = model.getInstancedFieldConfiguration();
		// Cleared first so the configuration holds only instances read from this document.
		ifc.clear();
		NodeList instancedFieldConfigurations = doc.getElementsByTagName( "instanced_field_configuration" );
		// The outer element must occur exactly once, but ifc_instance elements are then collected
		// from the whole document.
		if ( instancedFieldConfigurations.getLength() == 1 ) { 
			NodeList instances = doc.getElementsByTagName( "ifc_instance" );
			for( int i=0; i<instances.getLength(); i++ ) {
				Element instance = (Element)instances.item(i);
				String instanceId = instance.getAttribute("instanceId");
				ValueData vd = new ValueData();
				ValueDataUtils.fromXML(vd, instance);
				// The owning field is derived from the instance id, and instances of unknown
				// fields are skipped.
				SearchField field = fieldsInformation.findFieldInformationByFieldId(SearchInstancedFieldConfiguration.getFieldIdFromInstanceId(instanceId));
				if ( field == null ) {
					continue;
				}
				SearchInstanceConfig ic = field.makeEmptyInstanceConfig(instanceId);
				ic.fromValueData(vd, model.getFeatures(), SearchDataEntryOriginEnum.STORAGE);
				ifc.addFieldInstanceConfiguration(ic);
			}
		}
	}
	
	/**
	 * Returns the root's direct children whose tag names a known section, each paired with that
	 * section, in document order; other children are ignored, so an unknown section contributes
	 * neither columns nor criteria.
	 */
	private Iterable<Pair<SearchFieldSectionEnum,Element>> getSections(Document doc) {
		List<Pair<SearchFieldSectionEnum,Element>> validElements = new ArrayList<Pair<SearchFieldSectionEnum,Element>>();
		for( Element sectionNode: XMLDomParser.getElementNodes( doc.getDocumentElement() ) ) {
			String sectionXmlId = sectionNode.getTagName();
			SearchFieldSectionEnum section = SearchFieldSectionEnum.lookupByXmlName( sectionXmlId );
			if( section == null ) {
				continue;
			}
			
			validElements.add(new Pair<SearchFieldSectionEnum, Element>(section, sectionNode));
		}
		return validElements;
	}
}
