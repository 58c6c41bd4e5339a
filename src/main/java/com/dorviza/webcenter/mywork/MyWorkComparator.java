package com.dorviza.webcenter.mywork;

import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserToDoView;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class MyWorkComparator {
	
	private static final List<CompareImpl<UserToDoView, ProjectWcTaskView>> comparators = new ArrayList<CompareImpl<UserToDoView, ProjectWcTaskView>>();	

		static{
			// Document z-a
			comparators.add(new CompareImpl<UserToDoView, ProjectWcTaskView>() {
				public int compare(UserToDoView approval, ProjectWcTaskView task) {						
						return (approval.getDocName().toUpperCase().compareTo(task.getName().toUpperCase()) * -1);
						
				}
			});
			
						
			// Document a-z
			comparators.add(new CompareImpl<UserToDoView, ProjectWcTaskView>() {
				public int compare(UserToDoView approval, ProjectWcTaskView task) {
					return approval.getDocName().toUpperCase().compareTo(task.getName().toUpperCase());
					
				}
			});		

			//Project z-a
			comparators.add(new CompareImpl<UserToDoView, ProjectWcTaskView>() {
				public int compare(UserToDoView approval, ProjectWcTaskView task) {					
						return (approval.getProjectName().toUpperCase().compareTo(task.getProjectName().toUpperCase()) * -1);
						
				}
			});
					
			//Project a-z
			comparators.add(new CompareImpl<UserToDoView, ProjectWcTaskView>() {
				public int compare(UserToDoView approval, ProjectWcTaskView task) {					
					return approval.getProjectName().toUpperCase().compareTo(task.getProjectName().toUpperCase());
											
				}
			});
			
			//Due date decreasing
			comparators.add(new CompareImpl<UserToDoView, ProjectWcTaskView>() {
				public int compare(UserToDoView approval, ProjectWcTaskView task) {					
					Timestamp approvalTS = approval.getDueDate();
					if(approvalTS == null) approvalTS = new Timestamp(0);
					Timestamp taskTS = task.getDueDate();
					if(taskTS == null) taskTS = new Timestamp(0);					
					return (approvalTS.compareTo(taskTS) * -1);
						
				}
			});
			
		
			//Due date increasing
			comparators.add(new CompareImpl<UserToDoView, ProjectWcTaskView>() {
				public int compare(UserToDoView approval, ProjectWcTaskView task) {	
					Timestamp approvalTS = approval.getDueDate();
					if(approvalTS == null) approvalTS = new Timestamp(0);
					Timestamp taskTS = task.getDueDate();
					if(taskTS == null) taskTS = new Timestamp(0);	
					return approvalTS.compareTo(taskTS);
											
				}
			});
			
			//Assignee z-a
			comparators.add(new CompareImpl<UserToDoView, ProjectWcTaskView>() {
				public int compare(UserToDoView approval, ProjectWcTaskView task) {					
						return (approval.getApproverName().toUpperCase().compareTo(task.getTaskOwner().getName().toUpperCase()) * -1);
						
				}
			});
				
			//Assignee a-z
			comparators.add(new CompareImpl<UserToDoView, ProjectWcTaskView>() {
				public int compare(UserToDoView approval, ProjectWcTaskView task) {					
					return approval.getApproverName().toUpperCase().compareTo(task.getTaskOwner().getName().toUpperCase());
											
				}
			});
		
		}

		
		private CompareImpl<UserToDoView, ProjectWcTaskView> comparator;
		public MyWorkComparator(short sortingOption){
			comparator = comparators.get(sortingOption - 1);
		}
		
		public int compare(UserToDoView approval, ProjectWcTaskView task) {
			return comparator.compare(approval, task);
		}
	
}
