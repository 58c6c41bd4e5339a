package com.dorviza.webcenter.search.model.dataobjects;

/**
 * Constants that we use for search value lists etcpp. Basically, the various static value lists or
 * restricted sets that identify a value list.
 */
public abstract class SearchValueListConstants
{

	// denote a restricted set
	public final static String SVL_RESTRICTED_SET_PREFIX = "SVL_RESTRICTED_SET_";

	/**
	 * Some constant names differ from their values; for example, SVL_TASKTYPE is "SVL_TASK_TYPE".
	 * Match on the value, not the name.
	 */
	public final static String SVL_PROJECT_STATUS = "SVL_PROJECT_STATUS";
	public final static String SVL_TASKTYPE = "SVL_TASK_TYPE";
	public final static String SVL_TASKSTATUS = "SVL_TASK_STATUS";
	public final static String SVL_ATTRIBUTECATEGORY = "SVL_ATTRIBUTECATEGORY";

	// keys of data in the responsedata (direct client communication)
	public final static String SVL_DATA_LABEL = "label";
	/**
	 * These values are the keys seen by the client, so renaming a value changes the response
	 * format.
	 */
	public final static String SVL_DATA_NAME = "name";
	public final static String SVL_DATA_ID = "id";
	public final static String SVL_DATA_COLOR = "color";
	public final static String SVL_DATA_TYPE = "type";
	public final static String SVL_DATA_DELETED = "deleted";
	public final static String SVL_ENABLED = "enabled";
	

	/** Static class we don't need to construct */
	private SearchValueListConstants()
	{
		
	}

}
