/*
 * Writes a list of approver views to a writer as one project_approver_list element. Each item is
 * rendered by a single shared ProjectApproverViewXml, and each tag line ends in CRLF.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.view.ApproverView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * Converts a list of project approver views to XML.
 */
public class ProjectApproverViewListXml
{
	public static final String XMLTAG = "project_approver_list";

	public void getInXml(Vector viewList, Writer xmlWriterStream )
		throws IOException, XmlException, InvalidParameterException
	{		
		ProjectApproverViewXml viewXml = new ProjectApproverViewXml();
		xmlWriterStream.write(Xml.getBeginTag(XMLTAG) + "\r\n");
		
		// An empty list writes only the opening and closing tags. An item that is not an
		// ApproverView makes the cast throw ClassCastException.
		for ( int i=0; i<viewList.size(); i++ )
			{
			viewXml.getInXml( (ApproverView) viewList.elementAt(i), xmlWriterStream );
			}
		
		xmlWriterStream.write(Xml.getEndTag(XMLTAG) + "\r\n");		
	}	
}
