/*
 * Turns a WcList and its related objects into XML text by appending tags built with the Xml
 * helpers to a fresh builder on each call, so no state is shared between calls except the static
 * logger and tag constants. dumpInXml writes a flat list record followed by any cascading
 * configurations, and hands each configuration to getCascadingConfigXML together with the
 * attributes the caller stored under that configuration's object ID. dumpFieldsInXml writes a
 * different layout: the source and log documents appear as nested blocks, the creator is optional,
 * and column info is written only on request.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WcListXml extends BaseObjectXml {
	/**
	 * Used only to report a cascading configuration whose attribute list could not be written.
	 */
	private static final Logger log = LogMgr.getLogger(WcListXml.class);

	public static final String XMLTAG = "list";
	public static final String XMLNAMETAG = "name";
	/**
	 * Shared by the source and log document blocks in dumpFieldsInXml, so the version element has
	 * the same name inside both.
	 */
	private static final String XMLDOCVERIDTAG = "doc_version_id";
	public static final String XMLDESCRIPTIONTAG = "description";
	public static final String LIST_INPUT_TYPE_TAG = "type";
	/**
	 * Wrapper element used by dumpFieldsInXml, whereas dumpInXml writes the flat SOURCEDOCIDTAG
	 * field instead.
	 */
	private static final String SOURCEDOCTAG = "source_document";
	public static final String SOURCEDOCIDTAG = "source_document_id";
	public static final String DATALOCATIONTAG = "data_location";

	private static final String LOGDOCTAG = "log_document";
	public static final String LOGDOCIDTAG = "log_document_id";

	public static final String FLUSHDATAWHENUPLOADTAG = "flushdata_at_upload";
	public static final String PSWRDREQWHENDELETINGTAG = "password_required_when_deleting";
	public static final String DATABASETABLENAMETAG = "database_table";
	public static final String CREATORIDTAG = "creator_id";
	public static final String LIST_TYPE = "list_type";
	public static final String SOURCEDOCUMENTSTAG = "source_documents";
	public static final String LOGDOCUMENTSTAG = "log_documents";
	public static final String XMLLISTSTAG = "lists";
	public static final String XML_UPDATE_ONGOING = "update_ongoing";
	public static final String XML_UPDATE_NEEDED = "update_needed";

	public static final String XMLCASCADINGCONFIGSLISTTAG = "cascading_configs_list";
	public static final String XMLCASCADINGCONFIGTAG = "cascading_config";
	public static final String XMLCASCADINGCONFIG_CORRECT_TAG = "correct_when_invalid";
	public static final String XMLCASCADINGCONFIG_ALLOW_TAG = "allow_other_vals";
	public static final String XMLCASCADINGCONFIG_AUTOSELECT_TAG = "autoselect_matching_vals";
	public static final String XMLCOLUMNMAPPINGSLISTTAG = "column_mappings_list";
	public static final String XMLCOLUMNMAPPINGTAG = "column_mapping";
	public static final String XMLCOLUMNMAPPING_COLNAME_TAG = "column_name";
	public static final String XMLCOLUMNMAPPING_ATTRNAME_TAG = "attribute_name";
	public static final String XMLCOLUMNMAPPING_MULTIVALS_TAG = "multiple_vals";
	public static final String XMLCOLUMNMAPPING_ORDER_TAG = "order";
	/**
	 * Written as the text of the attribute_name element, not as a tag, when a column mapping names
	 * an attribute that is not among the supplied attributes.
	 */
	public static final String XMLCOLUMNMAPPING_ATTR_MISSING_TAG = "attribute_not_available";
	/**
	 * Fields are written in a fixed order, and that order is the layout of the output. When the
	 * configuration list passes CollectionUtils.checkForValue, inReferencedAttributes must not be
	 * null, because it is read for every configuration. A configuration whose ID has no entry in
	 * the map gets null, which getCascadingConfigXML treats as "no attributes".
	 */
	public String dumpInXml(WcList inList, List<CascadingListConfig> inCascadingConfigs, Map<String, List<Attribute>> inReferencedAttributes) {
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append(Xml.getBeginTagWithIdAttribute(XMLTAG, inList.getObjectID()));
		xmlBuilder.append(Xml.getFieldXml(XMLNAMETAG, inList.getName()));
	    xmlBuilder.append(Xml.getFieldXml(XMLDESCRIPTIONTAG, inList.getDescription()));
	    xmlBuilder.append(Xml.getFieldXml(LIST_INPUT_TYPE_TAG, inList.getInputType()));
	    xmlBuilder.append(Xml.getFieldXml(SOURCEDOCIDTAG, inList.getSourceDocumentId()));
	    xmlBuilder.append(Xml.getFieldXml(LOGDOCIDTAG, inList.getLogFileDocumentId()));
	    xmlBuilder.append(Xml.getFieldXml(DATALOCATIONTAG, inList.getDataLocation()));
	    xmlBuilder.append(Xml.getFieldXml(FLUSHDATAWHENUPLOADTAG, inList.getFlushData()));
	    xmlBuilder.append(Xml.getFieldXml(PSWRDREQWHENDELETINGTAG, inList.getPwReqOnDelete()));
	    xmlBuilder.append(Xml.getFieldXml(DATABASETABLENAMETAG, inList.getWcrDatabaseTable()));
	    xmlBuilder.append(Xml.getFieldXml(CREATORIDTAG, inList.getCreatorID()));
		// The column info string is appended as returned, with no wrapping tag added here.
		xmlBuilder.append(inList.getColumnInfoXMLString());
		if (CollectionUtils.checkForValue(inCascadingConfigs)) {
			xmlBuilder.append(Xml.getBeginTag(XMLCASCADINGCONFIGSLISTTAG));
			// Configurations are written in list order, each looked up in the map by its own
			// object ID.
			inCascadingConfigs.forEach(config -> xmlBuilder.append(getCascadingConfigXML(config, inReferencedAttributes.get(config.getObjectID()))));
			xmlBuilder.append(Xml.getEndTag(XMLCASCADINGCONFIGSLISTTAG));
		}
	    xmlBuilder.append(Xml.getEndTag(XMLTAG));
		return xmlBuilder.toString();
	}

	/**
	 * Column mappings are written only when the configuration has links and the attribute list is
	 * non-null. With a null list, both the mappings block and the attribute list are left out, and
	 * only the name, description and three flags remain.
	 */
	private String getCascadingConfigXML(CascadingListConfig inConfig, List<Attribute> inExternalAttributes) {
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append(Xml.getBeginTag(XMLCASCADINGCONFIGTAG));
		xmlBuilder.append(Xml.getFieldXml(XMLNAMETAG, inConfig.getName()));
		xmlBuilder.append(Xml.getFieldXml(XMLDESCRIPTIONTAG, inConfig.getDescription()));
		xmlBuilder.append(Xml.getFieldXml(XMLCASCADINGCONFIG_CORRECT_TAG, inConfig.doCorrectWhenInvalid()));
		xmlBuilder.append(Xml.getFieldXml(XMLCASCADINGCONFIG_ALLOW_TAG, inConfig.doAllowOtherVals()));
		xmlBuilder.append(Xml.getFieldXml(XMLCASCADINGCONFIG_AUTOSELECT_TAG, inConfig.doAutoselectMatchingVals()));
		if (inConfig.getColumnToAttrLinks().isPresent() && inExternalAttributes!=null) {
			xmlBuilder.append(Xml.getBeginTag(XMLCOLUMNMAPPINGSLISTTAG));
			inConfig.getColumnToAttrLinks().get().forEach(colMapping -> {
				xmlBuilder.append(Xml.getBeginTag(XMLCOLUMNMAPPINGTAG));
				xmlBuilder.append(Xml.getFieldXml(XMLCOLUMNMAPPING_COLNAME_TAG, colMapping.getColumnName()));
				// Linear search that takes the first attribute whose object ID equals the
				// mapping's attribute ID. For example, a mapping to ID "7" against attributes with
				// IDs "3" and "7" yields the second attribute's name. Objects.equals also lets a
				// null ID match a null ID.
				Optional<Attribute> refAttr = inExternalAttributes.stream().filter(migrationAttr->Objects.equals(colMapping.getAttributeID(), migrationAttr.getObjectID())).findFirst();
				String extAttrName = refAttr.isPresent() ? refAttr.get().getName() : XMLCOLUMNMAPPING_ATTR_MISSING_TAG;
				xmlBuilder.append(Xml.getFieldXml(XMLCOLUMNMAPPING_ATTRNAME_TAG, extAttrName));
				xmlBuilder.append(Xml.getFieldXml(XMLCOLUMNMAPPING_MULTIVALS_TAG, colMapping.isMultipleValuesEnabled()));
				xmlBuilder.append(Xml.getFieldXml(XMLCOLUMNMAPPING_ORDER_TAG, colMapping.getOrder()));
				xmlBuilder.append(Xml.getEndTag(XMLCOLUMNMAPPINGTAG));
			});
			xmlBuilder.append(Xml.getEndTag(XMLCOLUMNMAPPINGSLISTTAG));
		}
		// The full attribute list follows the mappings. If getInXml throws, nothing from it is
		// appended and the closing tag is still written, so the element stays well-formed.
		if (inExternalAttributes!=null) {
			try {
				xmlBuilder.append(new AttributeListXml().getInXml(new Vector<>(inExternalAttributes), true, null));
			}
			catch (InvalidParameterException | XmlException e) {
				// attributes that cannot be written are left out of the output
				log.log(Level.WARNING, "Attribute list of cascading config " + inConfig.getName() + " could not be written", e);
			}
		}
		xmlBuilder.append(Xml.getEndTag(XMLCASCADINGCONFIGTAG));		
		return xmlBuilder.toString();
	}

	/**
	 * 
	 * @param inList
	 *            The list object to dump
	 * @param sourceDocName
	 *            The name of the source document
	 * @param sourceDocVersionId
	 *            The version ID of the source document
	 * @param logDocName
	 *            The name of the log document
	 * @param logDocVersionId
	 *            The version ID of the log document
	 * @param writeColumnInfo
	 *            Boolean that indicates if column definition is to be dumped
	 *            into XML
	 * @return String with the list fields in XML-format
	 * @throws XmlException 
	 * @throws InvalidParameterException 
	 */


	public String dumpFieldsInXml(WcList inList, String sourceDocName, String sourceDocVersionId, String logDocName, String logDocVersionId, boolean writeColumnInfo) throws XmlException, InvalidParameterException {
		// Passes a null creator, so no user element is written.
		return dumpFieldsInXml(inList, sourceDocName, sourceDocVersionId, logDocName, logDocVersionId, writeColumnInfo, null);
	}


	/**
	 * Differs from dumpInXml: it writes the list type value instead of the creator ID, and the
	 * type element comes after the document blocks and the creator. The data location is written
	 * only inside the source document block. Exceptions come from UserXml when a creator is given.
	 */
	public String dumpFieldsInXml(WcList inList, String sourceDocName, String sourceDocVersionId, String logDocName, String logDocVersionId, boolean writeColumnInfo, User inCreator) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, inList.getObjectID()));
		xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, inList.getName()));
		xmlBuffer.append(Xml.getFieldXml(XMLDESCRIPTIONTAG, inList.getDescription()));
		xmlBuffer.append(Xml.getFieldXml(LIST_TYPE, inList.getListType().getValue()));
		xmlBuffer.append(Xml.getFieldXml(FLUSHDATAWHENUPLOADTAG, inList.getFlushData()));
		xmlBuffer.append(Xml.getFieldXml(PSWRDREQWHENDELETINGTAG, inList.getPwReqOnDelete()));
		xmlBuffer.append(Xml.getFieldXml(DATABASETABLENAMETAG, inList.getWcrDatabaseTable()));
		
		// Both the name and the version are needed. With name "a.csv" and version null, the whole
		// block is skipped, and the data location is lost with it.
		if (sourceDocName != null && sourceDocVersionId != null) {
			xmlBuffer.append(Xml.getBeginTag(SOURCEDOCTAG));
			xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, sourceDocName));
			xmlBuffer.append(Xml.getFieldXml(XMLDOCVERIDTAG, sourceDocVersionId));
			xmlBuffer.append(Xml.getFieldXml(DATALOCATIONTAG, inList.getDataLocation()));
			xmlBuffer.append(Xml.getEndTag(SOURCEDOCTAG));
		}
		
		if (logDocName != null && logDocVersionId != null) {
			xmlBuffer.append(Xml.getBeginTag(LOGDOCTAG));
			xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, logDocName));		
			xmlBuffer.append(Xml.getFieldXml(XMLDOCVERIDTAG, logDocVersionId));
			xmlBuffer.append(Xml.getEndTag(LOGDOCTAG));
		}
		
		// The creator is serialized by UserXml and embedded as a complete nested element.
		if(inCreator!=null) {
			UserXml userXml = new UserXml();
			xmlBuffer.append(userXml.getInXml(inCreator));
		}

		xmlBuffer.append(Xml.getFieldXml(LIST_INPUT_TYPE_TAG, inList.getInputType()));
		
		if (writeColumnInfo) {
			xmlBuffer.append(inList.getColumnInfoXMLString());
		}
		
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		// A trailing CRLF is appended, so several dumps joined together land on separate lines.
		// dumpInXml adds no line break.
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}
}
