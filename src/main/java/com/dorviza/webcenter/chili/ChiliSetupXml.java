package com.dorviza.webcenter.chili;

import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;
import com.dorviza.webcenter.src.xml.BaseObjectXml;

import java.util.List;

/**
 * Class that takes care of dumping the chiliaccount info in XML format
 * 
 */
public class ChiliSetupXml extends BaseObjectXml {

	/** XML Tags */
	private static final String XMLSERVERURLTAG = "server_url"; //$NON-NLS-1$
	private static final String XMLSHARETAG = "server_share"; //$NON-NLS-1$
	private static final String XMLUSEHTML5TAG = "use_html5"; //$NON-NLS-1$
	private static final String XMLSIDEBYSIDETAG = "use_side_by_side_view"; //$NON-NLS-1$
	private static final String XMLTRIMTEXTTAG = "chili_sync_trim_text"; //$NON-NLS-1$
	private static final String XMLLEGACYTAG = "chili_legacy_preview"; //$NON-NLS-1$
	private static final String XMLSAVERELOADTAG = "chili_save_load_newversion"; //$NON-NLS-1$
	private static final String XMLSETUPTAG = "chilisetup"; //$NON-NLS-1$
	private static final String XMLSETUPSTAG = "chilisetups"; //$NON-NLS-1$ 
	private static final String XMLENVNAMETAG = "env_name"; //$NON-NLS-1$
	private static final String XMLUSERTAG = "user_login"; //$NON-NLS-1$
	private static final String XMLNAMETAG = "name"; //$NON-NLS-1$
	private static final String XMLIDTAG = "id"; //$NON-NLS-1$

	/**
	 * support function
	 * 
	 * @param chiliSetup
	 *            ChiliSetup required to dump the elements in
	 * @return String with the XML containing the contents of the ChiliSetup
	 * @throws XmlException
	 * @throws InvalidParameterException 
	 */
	public String dumpFieldsInXml(ChiliSetup chiliSetup) throws XmlException,
			InvalidParameterException {
		// The object ID is written twice, once as the id attribute of chilisetup and once as an id
		// field. The user password is not written. Fields appear in this fixed order, and the
		// element is followed by CRLF.
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLSETUPTAG,
				chiliSetup.getObjectID()));
		xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, chiliSetup.getName()));
		xmlBuffer.append(Xml.getFieldXml(XMLIDTAG, chiliSetup.getObjectID()));
		xmlBuffer.append(Xml.getFieldXml(XMLENVNAMETAG,
				chiliSetup.getEnvironmentName()));
		xmlBuffer.append(Xml.getFieldXml(XMLUSERTAG, chiliSetup.getUserLogin()));
		xmlBuffer.append(Xml.getFieldXml(XMLSERVERURLTAG, chiliSetup.getUrl()));
		xmlBuffer.append(Xml.getFieldXml(XMLSHARETAG, chiliSetup.getShare()));
		xmlBuffer.append(Xml.getFieldXml(XMLUSEHTML5TAG,
				chiliSetup.getUseHtml5()));
		xmlBuffer.append(Xml.getFieldXml(XMLSIDEBYSIDETAG,
				chiliSetup.getUseSideBySideView()));
		xmlBuffer.append(Xml.getFieldXml(XMLTRIMTEXTTAG,
				chiliSetup.getSyncTrimText()));
		xmlBuffer.append(Xml.getFieldXml(XMLLEGACYTAG, 
				chiliSetup.getLegacyPreview()));
		xmlBuffer.append(Xml.getFieldXml(XMLSAVERELOADTAG, 
				chiliSetup.getSaveLoadNewVersion()));
		xmlBuffer.append(Xml.getEndTag(XMLSETUPTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}

	/**
	 * support function
	 * 
	 * @param setups
	 *            List of ChiliSetup required to dump the elements in
	 * @return String with the XML containing the names and ids of the ChiliSetups
	 * @throws XmlException
	 * @throws InvalidParameterException 
	 */
	public String getNameIdList(List<ChiliSetup> setups) throws XmlException, InvalidParameterException{
		// Each setup contributes only its name and id, with no line breaks between setups. An
		// empty list yields just the chilisetups opening and closing tags followed by CRLF.
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTag(XMLSETUPSTAG));
		
		for(ChiliSetup setup: setups){
			xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLSETUPTAG, setup.getObjectID()));
			xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, setup.getName()));
			xmlBuffer.append(Xml.getFieldXml(XMLIDTAG, setup.getObjectID()));
			xmlBuffer.append(Xml.getEndTag(XMLSETUPTAG));
		}
		
		xmlBuffer.append(Xml.getEndTag(XMLSETUPSTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}
}
