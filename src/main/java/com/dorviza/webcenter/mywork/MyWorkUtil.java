package com.dorviza.webcenter.mywork;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public abstract class MyWorkUtil {	
	
	public final static String TOTAL_NUMBER_OF_TASKS = "total_number_of_tasks";
	public final static String NUMBER_OF_TASKS = "number_of_tasks";
	
	public final static String PAGELISTINFO = "pagelistinfo";
	public final static String NRPAGES = "nrpages";
	public final static String NRPAGES_TOBEAPPROVED = "nrpages_tobeapproved";
	
	protected boolean hasTasks;
	protected boolean hasApprovals;
	
	public MyWorkUtil(boolean hasApprovals, boolean hasTasks){
		this.hasApprovals = hasApprovals;
		this.hasTasks = hasTasks;
	}
	
	public abstract String getAsString(Map<String, List<Triplet<Boolean, String, Properties>>> pageListInfo, Vector<User> dowOwnerList, List<UserToDoView> approvals, Pair<Integer, Vector<ProjectWcTaskView>> tasks, List<Pair<Short, Integer>> mergedIndexList, boolean includeRootTag, ValueData globalOptions ) throws WebCenterRemoteException;
	
	
}
