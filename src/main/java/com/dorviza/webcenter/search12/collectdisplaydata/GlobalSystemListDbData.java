package com.dorviza.webcenter.search12.collectdisplaydata;

import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/********************************************************************
@Description This class holds a collection point for system wide
data (tasks, statuses, groups, ...) shared by the search results.
*******************************************************************/
public class GlobalSystemListDbData
{
	//the list of tasks currently defined in the system
	Map<String, WcTaskTypeView> taskTypeMap = null;
	//the list of statuses currently defined in the system
	Vector<WcStatus> statusList = null;
	/**
	 * All fields are package-private and start null, so a reader must handle any field that has
	 * not been filled. statusMap gives keyed access alongside statusList.
	 */
	Hashtable<String, WcStatus> statusMap = null;

	//List of Restricted Sets
	Vector<RestrictedSet> restrictedsets = null;

	//list of users
	Set<User> users = null;
	//list of groups
	Vector<Group> groups;
	//list of companies
	Vector<Company> companies;

	//List of text content elements to add to document
	Vector<Properties> textContentElemTypesList;
}
