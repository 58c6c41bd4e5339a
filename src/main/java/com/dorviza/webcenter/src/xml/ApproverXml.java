/*
 * Serializes a complex stage approver into an approver XML element, either returned as a string or
 * written to a caller-supplied Writer. Every entry point funnels into the four-argument getInXml.
 * That method emits the base object fields, then the user or the group identifier depending on the
 * approver type, and, when supplied, the nested user or group XML.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;

public class ApproverXml extends BaseObjectXml
{    
    public static final String XMLTAG = "approver";
    public static final String XMLPROJECTTAG = "project_id";
    public static final String XMLUSERTAG = "user_id";
    public static final String XMLGROUPTAG = "group_id";
    public static final String XMLAPPROVERTYPETAG = "approver_type";
    
    /**
     * Holds the approver's approval stage ID rather than a separate object ID.
     */
    private static final String XMLAPPROVALOBJECTTAG = "approval_object_id";

    /**
     * Writes the same text as the public Writer overload; the whole element is built in memory
     * before the single write.
     */
    protected void dumpFieldsInXml(ComplexStageApprover approver, Writer xmlWriterStream)
		throws IOException, XmlException, InvalidParameterException
    {
		xmlWriterStream.write(getInXml(approver));	
    }
 
   	public void getInXml(ComplexStageApprover approver, Writer xmlWriterStream)
		throws IOException, XmlException, InvalidParameterException
	{
		xmlWriterStream.write(getInXml(approver));
	}
    
    public String getInXml(ComplexStageApprover approver)
	    throws XmlException, InvalidParameterException
	{
		// With no user or group object, only the user_id or group_id field is emitted, with no
		// nested user or group element.
		return getInXml(approver, null, null);
	}
    
    
    
    public String getInXml(ComplexStageApprover approver, User user, Group group) 
	throws XmlException, InvalidParameterException
    {
		StringBuffer xmlBuffer = new StringBuffer();
		
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, 
				approver.getObjectID()));
		
		xmlBuffer.append(super.getFieldsInXml(approver));
		
		// approver type 0 is a user, anything else a group
		if (approver.approverType() == ComplexStageApprover.USER)
		{
			xmlBuffer.append(Xml.getFieldXml(XMLUSERTAG, approver.approverUserID()));
			// The user object is optional; when it is given, its full XML is nested inside the
			// approver element right after the ID field.
			if (user != null)
			{
				UserXml userXml = new UserXml();
				xmlBuffer.append(userXml.getInXml(user));
			}
		}
		else
		{
			xmlBuffer.append(Xml.getFieldXml(XMLGROUPTAG, approver.approverGroupID()));
			if (group != null)
			{
				GroupXml groupXml = new GroupXml();
				xmlBuffer.append(groupXml.getInXml(group));
			}
		}
		
		xmlBuffer.append(Xml.getFieldXml(XMLAPPROVERTYPETAG, approver.approverType()));
				
		xmlBuffer.append(Xml.getFieldXml(XMLAPPROVALOBJECTTAG, approver.approvalStageID()));
		
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
    }


    
	
}
