package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.view.ProjectTaskUserPermissionView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

public class ProjectTaskUserPermissionViewListXml extends BaseObjectXml {

	public static final String XMLTAG = "project_task_user_permission_list";

	/**
	* Writes an xml entry for a vector of ProjectTaskUserPermissionView objects.
	*
	* @param projectUserPermissionViewList The list of ProjectTaskUserPermissionView objects to store.
	* @param xmlWriterStream The writer receiving the XML stream.
	*/
	public void getInXml(Vector projectUserPermissionViewList, Writer xmlWriterStream)
		throws IOException, XmlException, InvalidParameterException {

		// One serializer instance is reused for every element in the list.
		ProjectTaskUserPermissionViewXml projectUserPermissionViewXml =
			new ProjectTaskUserPermissionViewXml();

		// Add global tag
		//
		xmlWriterStream.write(Xml.getBeginTag(XMLTAG) + "\r\n");

		// Elements are cast one at a time, so a non-view element throws ClassCastException after
		// the begin tag and earlier entries were already written.
		for (int i = 0; i < projectUserPermissionViewList.size(); i++) {

			ProjectTaskUserPermissionView projectUserPermissionView =
				(ProjectTaskUserPermissionView)projectUserPermissionViewList.elementAt(i);
			xmlWriterStream.write(projectUserPermissionViewXml.getInXml(projectUserPermissionView));
		}

		xmlWriterStream.write(Xml.getEndTag(XMLTAG) + "\r\n");

	}

}
