/*
 * Holds a search criterion on approval status, with an optional approval date kept as a nested
 * DateSearchCriterion. toValueData and fromValueData convert it to and from ValueData in two
 * shapes. For STORAGE origin, status, cycle and date are separate keyed entries that are found
 * again by key. For any other origin, the status is a flat value with an optional date sublist.
 * Status ids that are unknown on read fall back to EMPTY, and only the status decides whether the
 * criterion counts as empty.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.util.List;

public class ApprovalSearchCriterion extends SearchCriterion {

	private static final long serialVersionUID = 5807754832771966336L;

	/**
	 * Each constant carries the id written to and read from ValueData; EMPTY's id is the empty
	 * string, and the ALL_ constants carry word ids instead of the numbered form.
	 */
	public static enum ApprovalStatus {
		EMPTY(""),
		FORCE_APPROVED("00001_0000000005"),
		APPROVED("00001_0000000003"),
		PENDING("00001_0000000002"),
		REJECTED("00001_0000000001"),
		FORCE_REJECTED("00001_0000000004"),
		APPROVED_WITH_COMMENTS("00001_0000000006"),
		FORCE_APPROVED_WITH_COMMENTS("00001_0000000007"),
		ALL_APPROVED("all_approved"),
		ALL_REJECTED("all_rejected"),
		ALL_COMPLETED("all_completed");
		
		private String id;
		
		public String getApprovalStatusId() {
			return id;
		}
		
		ApprovalStatus ( String id ) {
			this.id = id;
		}
		
		/**
		 * Linear scan over values(); returns null for a null id or for an id that no constant has,
		 * so "" yields EMPTY but "foo" yields null.
		 */
		public static ApprovalStatus getStatusById(String id) {
			for ( ApprovalStatus status : ApprovalStatus.values() ) {
				if ( null != id && id.equals(status.getApprovalStatusId()) )  { 
					return status;
				}
			}
			return null;
		}
	}
	
	/**
	 * Each query joins numbered status ids with OR: ALL_REJECTED_SEARCH_QUERY matches the ids of
	 * REJECTED and FORCE_REJECTED, and ALL_COMPLETED_SEARCH_QUERY is the approved list followed by
	 * the rejected list.
	 */
	public static final String ALL_APPROVED_SEARCH_QUERY = "00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007";
	public static final String ALL_REJECTED_SEARCH_QUERY = "00001_0000000001 OR 00001_0000000004";
	public static final String ALL_COMPLETED_SEARCH_QUERY = "00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007 OR 00001_0000000001 OR 00001_0000000004";
	/**
	 * Evaluates to "1 OR 2 OR 3".
	 */
	public static final String APPROVAL_CYCLES_SEARCH_QUERY = new Integer(1).toString() + " OR " + new Integer(2).toString() + " OR " + new Integer(3).toString();
	
	/**
	 * The defaults make a new criterion empty: status EMPTY and a date criterion built with a null
	 * name.
	 */
	private ApprovalStatus value = ApprovalStatus.EMPTY;
	private DateSearchCriterion date = new DateSearchCriterion( null );

	public ApprovalSearchCriterion(String name) {
		super(name);
	}

	public ApprovalStatus getApprovalStatus() {
		return value;
	}

	public void setApprovalStatus(ApprovalStatus value) {
		this.value = value;
	}
	
	public DateSearchCriterion getDate () {
		return date;
	}
	
	/**
	 * Replaces the date with a fresh object rather than clearing it, so a reference taken earlier
	 * from getDate keeps its old values.
	 */
	public void resetDate () {
		date = new DateSearchCriterion ( null );
	}
	
	public boolean hasDateCriterion () {
		return !date.isEmpty ();
	}
	
	@Override
	public boolean containsSmartName() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		if(value == ApprovalStatus.EMPTY) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features,
			SearchDataEntryOriginEnum origin) {
		// STORAGE writes two text_search_criterion entries keyed db_approval_status and
		// db_approval_cycle, plus a date_search_criterion entry keyed db_approval_date only when a
		// date is set.
		if(origin==SearchDataEntryOriginEnum.STORAGE) {
			ValueData statusData = data.addNewItemToList("text_search_criterion");
			statusData.setValue("key", "db_approval_status");
			statusData.setValue("value", value.getApprovalStatusId());
			
			ValueData cycleData = data.addNewItemToList("text_search_criterion"); // The search criteria always include approval cycles 1 to 3
			cycleData.setValue("key", "db_approval_cycle");
			cycleData.setValue("value", APPROVAL_CYCLES_SEARCH_QUERY);
			
			if ( !date.isEmpty () ) {
				ValueData dateData = data.addNewItemToList("date_search_criterion");
				dateData.setValue("key", "db_approval_date");
				date.toValueData(dateData, features, origin);	
			}			
		} else {
			// Other origins put the status id directly on data, and add the date as a sublist
			// entry only when one is set.
			data.setValue("value", value.getApprovalStatusId());
			
			if ( !date.isEmpty () ) {
				ValueData dateData = data.addNewItemToList("date_search_criterion");
				dateData.setValue("key", "db_approval_date");
				date.toValueData(dateData, features, origin);	
			}			
		}		
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features,
			SearchDataEntryOriginEnum origin) {
		
		if(origin==SearchDataEntryOriginEnum.STORAGE) {
			// Entries are matched by key, so their order in the list does not matter and the first
			// match wins.
			List<ValueData> subTextSearchData = data.getSubList("text_search_criterion");			
			ValueData approvalStatusData = null;
			for ( int i=0; i<subTextSearchData.size(); i++ ) {
				if ( "db_approval_status".equals(subTextSearchData.get(i).getValue("key")) ) { 
					approvalStatusData = subTextSearchData.get(i);
					break;
				}
			}

			List<ValueData> subDateSearchData = data.getSubList("date_search_criterion");
			ValueData dateData = null;
			if ( null != subDateSearchData ) {
				for ( int i=0; i<subDateSearchData.size(); i++ ) {
					if ( "db_approval_date".equals(subDateSearchData.get(i).getValue("key")) ) { 
						dateData = subDateSearchData.get(i);
						break;
					}
				}
			}
			
			// An unknown value id falls back to EMPTY through statusOrEmpty; if no
			// db_approval_date entry exists, the current date criterion is left as it was rather
			// than reset.
			value = statusOrEmpty(ApprovalStatus.getStatusById(approvalStatusData.getValue("value")));
			if ( null != dateData ) {
				date.fromValueData(dateData, features, origin);
			}
		} else {
			value = statusOrEmpty(ApprovalStatus.getStatusById(data.getValue("value")));	
			if( data.getSubList("date_search_criterion")!=null ) {
				// Only the first entry of the date sublist is read, matching the single entry
				// toValueData writes for this origin.
				ValueData dateData = data.getSubList("date_search_criterion").get(0);
				if( null != dateData ) {
					date.fromValueData(dateData, features, origin);
				}
			}
		}
	}

	private static ApprovalStatus statusOrEmpty(ApprovalStatus status) {
		return status != null ? status : ApprovalStatus.EMPTY;
	}

	@Override
	public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
		return visitor.visitApprovalSearchCriterion(this, data);		
	}
			
	/**
	 * Factory that builds an empty approval criterion for a given field id.
	 */
	public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {

		@Override
		public SearchCriterion make(String fieldid) {
			return new ApprovalSearchCriterion (fieldid);
		}
	};
}
