/*
 * Collects project search results for display: a list of project views and a string-keyed map of
 * them, alongside the shared base data.
 */
package com.dorviza.webcenter.search12.collectdisplaydata;

import com.dorviza.webcenter.src.root.view.ProjectView;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

class ResultsProjectDbData extends ResultsBaseDbData
{
	Vector<ProjectView> projectViewList = null;
	Map<String, ProjectView> projectViews = new HashMap<String, ProjectView>();
}
