/*
 * Builds a document element for a Document: the object ID as an attribute, then the shared
 * BaseObjectXml fields, name, description and checkout owner. Optional children follow only when
 * they have data, then the characteristic list, last version index and revision. The element ends
 * with CRLF, matching the list serializers.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;

public class DocumentXml extends BaseObjectXml {

	public static final String XMLTAG = "document";
	public static final String XMLNAMETAG = "name";
	public static final String XMLDESCRIPTIONTAG = "description";
	public static final String XMLCHECKOUTOWNERIDTAG = "checkout_owner_id";
	public static final String XMLCHECKOUTDATETAG = "checkout_date";
	public static final String XMLISURLTAG = "is_url";
	public static final String XMLURLPATHTAG = "url_path";
	public static final String XMLTOTALTHREADSTAG = "total_threads";
	public static final String XMLLASTVERSIONINDEXTAG = "last_version_index";
	public static final String XMLENCODEDTHUMBNAILURLTAG = "thumbnail_url";
	public static final String XMLLASTREVISIONTAG = "last_revision";
	public static final String XMLMODIFICATIONDATETAG = "modification_date";
	public static final String XMLFILENAME = "file_name";

	Xml xmlUtility = new Xml();
	/**
	 * One characteristic-list serializer per DocumentXml, reused across calls.
	 */
	private DocumentCharacteristicListXml _charListXml = new DocumentCharacteristicListXml();

	public String getInXml(Document doc) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, doc.getObjectID()));
		xmlBuffer.append(super.getFieldsInXml(doc));
		
		xmlBuffer.append( Xml.getFieldXml(XMLNAMETAG, doc.getName()));
		xmlBuffer.append(Xml.getFieldXml(XMLDESCRIPTIONTAG, doc.getDescription()));
		
		xmlBuffer.append(Xml.getFieldXml(XMLCHECKOUTOWNERIDTAG, doc.getCheckedOwnerID()));
		// Checkout and modification dates are written only when the timestamps are non-null.
		if (doc.getCheckedOutTimestamp() != null) {
			xmlBuffer.append(Xml.getFieldXml(XMLCHECKOUTDATETAG, doc.getCheckedOutTimestamp()));
		}
		if (doc.getModTimeStamp() != null) {
			xmlBuffer.append(Xml.getFieldXml(XMLMODIFICATIONDATETAG, doc.getModTimeStamp()));
		}
		xmlBuffer.append(Xml.getFieldXml(XMLISURLTAG, doc.isUrl()));
		// url_path appears only for URL documents; is_url itself is always written.
		if (doc.isUrl()) {
			xmlBuffer.append(Xml.getFieldXml(XMLURLPATHTAG, doc.getUrlName()));
		}
		// Values of -1 or below leave total_threads out entirely.
		if (doc.getTotalThreads() > -1) {
			
				// The count is passed through Long and then int before toString, so 12 renders as
				// the text 12.
				Long totalLong = new Long(doc.getTotalThreads());
				Integer totalThreads = new Integer(totalLong.intValue());
			

			xmlBuffer.append(Xml.getFieldXml(XMLTOTALTHREADSTAG, totalThreads.toString()));
		}
		if (StringUtils.checkForValue(doc.getEncodedThumbnailUrl())) {
			xmlBuffer.append(Xml.getFieldXml(XMLENCODEDTHUMBNAILURLTAG, doc.getEncodedThumbnailUrl()));
		}
		final List<DocumentCharacteristic> docCharList = doc.getDocCharList();
		// Nested characteristics are skipped for an empty list; getDocCharList must not return
		// null here.
		if (!docCharList.isEmpty()) {
			xmlBuffer.append(_charListXml.getInXml(docCharList));
		}
		xmlBuffer.append(Xml.getFieldXml(XMLLASTVERSIONINDEXTAG, doc.getLastVersionIndex()));
		xmlBuffer.append(Xml.getFieldXml(XMLLASTREVISIONTAG, doc.getLastRevision()));
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");

		return xmlBuffer.toString();
	}

}
