package com.dorviza.webcenter.mywork;

import com.dorviza.webcenter.src.root.view.UserToDoView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApprovalComparator implements Comparator<UserToDoView>{
	
	private static final Map<Integer,  CompareImpl<UserToDoView, UserToDoView>> comparators = new HashMap <Integer,  CompareImpl<UserToDoView, UserToDoView>>();	
	static{
		
		//APPROVER NAME DESC
		comparators.put(7, new  CompareImpl<UserToDoView, UserToDoView>() {
			public int compare(UserToDoView approval1, UserToDoView approval2) {						
					return (approval1.getApproverName().compareTo(approval2.getApproverName()) * -1);
					
			}
		});
		
					
		//APPROVER NAME ASC
		comparators.put(8, new  CompareImpl<UserToDoView, UserToDoView>() {
			public int compare(UserToDoView approval1, UserToDoView approval2) {
				return approval1.getApproverName().compareTo(approval2.getApproverName());
				
			}
		});		
		
		//VERSION AUTHOR DESC
		comparators.put(11, new CompareImpl<UserToDoView, UserToDoView>() {
			public int compare(UserToDoView approval1, UserToDoView approval2) {					
					return (approval1.getAuthorUser().getDisplayName().compareTo(approval2.getAuthorUser().getDisplayName()) * -1);
					
			}
		});
	
		//VERSION AUTHOR ASC
		comparators.put(12, new CompareImpl<UserToDoView, UserToDoView>() {
			public int compare(UserToDoView approval1, UserToDoView approval2) {					
				
				return approval1.getAuthorUser().getDisplayName().compareTo(approval2.getAuthorUser().getDisplayName());
						
				
			}
		});
	}

	CompareImpl<UserToDoView, UserToDoView> comparator;
	
	public ApprovalComparator(short sortingCode){
		comparator = comparators.get((int)sortingCode);
	}
		
	public int compare(UserToDoView o1, UserToDoView o2) {
		return comparator.compare(o1, o2);
	}
	
	public void sortApprovals(List<UserToDoView> approvals){
		if(comparator != null){
			Collections.sort(approvals, this);
		}
	}
}
