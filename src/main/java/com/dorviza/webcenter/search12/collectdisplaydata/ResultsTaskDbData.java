package com.dorviza.webcenter.search12.collectdisplaydata;

import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

class ResultsTaskDbData extends ResultsBaseDbData
{
	/**
	 * tasks, attributeValueViewList and projectTaskDocuments start null, while tasksMap and
	 * projectIdList start empty. Readers must handle both states.
	 */
	Vector<ProjectWcTaskView> tasks = null;
	Map<String, ProjectWcTaskView> tasksMap = new HashMap<String, ProjectWcTaskView>();

	//project Ids list
	Set<String> projectIdList = new HashSet<String>();
	//The list of characteristics for each task returned in the search results
	Map<String, Vector<AttributeValueView>> attributeValueViewList = null;

	//The documents
	Map<String, Vector<ProjectWcTaskDocVersionView>> projectTaskDocuments = null;
}
