/*
 * Renders one ApproverView as a project_approver_view element that wraps either user XML or group
 * XML, chosen by the approver type. The String method builds the whole element, and the Writer
 * overload writes that string.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.view.ApproverView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;

/**
 * Converts a project approval view object to XML.
 */
public class ProjectApproverViewXml extends BaseObjectXml
{
	protected ApproverXml _approverXml = new ApproverXml();
	protected UserXml _userXml = new UserXml();
	protected GroupXml _groupXml = new GroupXml();

	
	public static final String VIEWTAG = "project_approver_view";
	
	public ProjectApproverViewXml()
	{
	}

	public String getInXml(ApproverView projApproverView)
		throws XmlException, InvalidParameterException
	{
		// The element is built in memory before it is returned, with each tag line ending in CRLF.
		StringBuffer xmlBuffer = new StringBuffer();
		
		xmlBuffer.append(Xml.getBeginTag(VIEWTAG) + "\r\n");
		
		// approver type 0 is a user, anything else a group
		if (projApproverView.getApproverType() == 0)
			{
			xmlBuffer.append( _userXml.getInXml(projApproverView.getApproverUser()) );
			}
		else
			{
			xmlBuffer.append( _groupXml.getInXml(projApproverView.getApproverGroup()) );
			}
		
		xmlBuffer.append(Xml.getEndTag(VIEWTAG) + "\r\n");		
		return xmlBuffer.toString();
	}

	public void getInXml(ApproverView projApproverView, Writer xmlWriterStream )
		throws IOException, XmlException, InvalidParameterException
	{
		// The full string is built before anything is written, so the writer gets nothing if
		// rendering throws.
		xmlWriterStream.write( getInXml(projApproverView) );
		return;
	}
}
