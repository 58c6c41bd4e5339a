package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.view.ProjectTaskGroupPermissionView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * Streams a list of task group permission views straight to the writer rather than building one
 * string.
 */
public class ProjectTaskGroupPermissionViewListXml extends BaseObjectXml {

	public static final String XMLTAG = "project_task_group_permission_list";

	////////////////////////////////////////////////////////////////////////////

	/**
	* Writes an xml entry for a vector of ProjectTaskGroupPermissionView objects.
	*
	* @param projectGroupPermissionViewList The list of ProjectTaskGroupPermissionView objects to store.
	* @param xmlWriterStream The writer receiving the XML stream.
	*/
	public void getInXml(Vector projectGroupPermissionViewList, Writer xmlWriterStream)
		throws IOException, XmlException, InvalidParameterException {

		ProjectTaskGroupPermissionViewXml projectGroupPermissionViewXml =
			new ProjectTaskGroupPermissionViewXml();

		// Add global tag
		//
		xmlWriterStream.write(Xml.getBeginTag(XMLTAG) + "\r\n");

		// Elements are cast one at a time, so a non-view element throws ClassCastException after
		// the begin tag and earlier entries were already written.
		for (int i = 0; i < projectGroupPermissionViewList.size(); i++) {

			ProjectTaskGroupPermissionView projectGroupPermissionView =
				(ProjectTaskGroupPermissionView)projectGroupPermissionViewList.elementAt(i);
			xmlWriterStream.write(projectGroupPermissionViewXml.getInXml(projectGroupPermissionView));
		}

		xmlWriterStream.write(Xml.getEndTag(XMLTAG) + "\r\n");

	}

}
