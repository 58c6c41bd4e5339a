/*
 * Maps sorting keys from search criteria to the index field names used when sorting. The pairs are
 * put into a static TreeMap once, when the class loads. getSortingIndexName looks a key up, and
 * SearchCriteriaXMLHandler.setSortingCriteria falls back to the raw key whenever the lookup yields
 * null.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.src.search.IndexConstants;

import java.util.TreeMap;

/**
 * Naming conversion map from sorting keys to the index fields used for sorting
 */
class IndexSortingNaming implements IndexConstants 
{
	// list of all sorted fields available for search
	private static final TreeMap<String, String> _sortingIndexes = new TreeMap<String, String>();
	static {
		_sortingIndexes.put( "db_name_sort", "db_name_sort" );
		_sortingIndexes.put( "db_description_sort", "db_description_sort" );
		_sortingIndexes.put( "db_status_sort", "db_status_sort" );
		_sortingIndexes.put( "db_projMgr_sort", "db_projMgr_sort" );
		_sortingIndexes.put( "db_projMgrGroup_sort", "db_projMgrGroup_sort" );
		_sortingIndexes.put( "db_customer_sort", "db_customer_sort" );
		_sortingIndexes.put( "db_salesPerson_sort", "db_salesPerson_sort" );
		// Date keys map to the plain date field without the _sort suffix, so db_modDate_sort gives
		// db_modDate; the task status, estimated, start and completed date keys below work the
		// same way.
		_sortingIndexes.put( "db_modDate_sort", "db_modDate" );
		_sortingIndexes.put( "db_createDate_sort", "db_createDate" );
		_sortingIndexes.put( "db_dueDate_sort", "db_dueDate" );
		_sortingIndexes.put( "db_author_sort", "db_author_sort" );
		_sortingIndexes.put( "db_projects_sort", "db_projects_sort" );
		_sortingIndexes.put( "db_approval_status_sort", "db_approval_status_sort" );
		_sortingIndexes.put( "db_taskType_sort", "db_taskType_sort" );
		_sortingIndexes.put( "db_taskType_desc_sort", "db_taskType_desc_sort" );
		_sortingIndexes.put( "db_taskStatus_sort", "db_taskStatus" );
		_sortingIndexes.put( "db_estimatedDate_sort", "db_estimatedDate" );
		_sortingIndexes.put( "db_startDate_sort", "db_startDate" );
		_sortingIndexes.put( "db_completedDate_sort", "db_completedDate" );
		_sortingIndexes.put( "db_creator_sort", "db_creator_sort" );
		_sortingIndexes.put( "db_owner_sort", "db_owner_sort" );
		_sortingIndexes.put( "db_projects_sort", "db_projects_sort" );
		_sortingIndexes.put( "db_projMgr_sort", "db_projMgr_sort" );
		_sortingIndexes.put( "db_docNames_sort", "db_docNames_sort" );
	}
	
	public static String getSortingIndexName( String key )
	{
		// Returns null for a key with no entry. A null key makes TreeMap.get throw
		// NullPointerException, because the map uses natural String ordering.
		return _sortingIndexes.get( key );
	}
}
