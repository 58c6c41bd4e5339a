/*
 * Router that works on the document file name. On top of the base route it adds only a flag for
 * comparing with the extension, stored as TRUE or FALSE in XML.
 */
package com.dorviza.wf.route;

import com.dorviza.webcenter.wfe.shared.Loc;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * router for WebCenter that works on document file name
 **/

public class WCWF_TRouteDocumentName extends WCWF_TWCBaseRoute
{
	boolean mIncludeExtensionInComparison;
	
	public String getLayoutClassName()
	{
		return "com.dorviza.wf.ui.plugin.route.WCWF_TRouteDocumentFileNameLayout";
	}
	
	public String getID()
	{
		return "WCWF_TDocumentNameRouter";
	}
	
	public String getName()
	{
		return Loc.translate("router.documentname");
	}
	
	public boolean getIncludeExtension()
	{
		return mIncludeExtensionInComparison;
	}
	
	public void setIncludeExtension(boolean inInclude)
	{
		mIncludeExtensionInComparison = inInclude;
	}
	
	public void fromXML(Element xmlNode) throws DataConversionException
	{
		super.fromXML(xmlNode);
		
		// The flag is reset before reading, so a missing filter or includeextension element, or
		// any normalized text other than exactly TRUE, leaves it false.
		mIncludeExtensionInComparison = false;
		Element theAttributeNode = xmlNode.getChild("filter");
		if (null != theAttributeNode)
		{
			Element theIncludeExtension = theAttributeNode.getChild("includeextension");
			if (null != theIncludeExtension && theIncludeExtension.getTextNormalize().equals("TRUE"))
			{
				mIncludeExtensionInComparison = true;
			}
		}
	}
	
	public Element toXML(Element theXMLNode)
	{
		// The flag is appended to whatever element base toXML returns, while fromXML reads it back
		// only from the filter child of the node it is given.
		Element theAttributeNode = super.toXML(theXMLNode);
		
		Element theIncludeExtension = new Element("includeextension");
		theIncludeExtension.setText(mIncludeExtensionInComparison ? "TRUE" : "FALSE");
		theAttributeNode.addContent(theIncludeExtension);
		
		return theAttributeNode;
	}
}
