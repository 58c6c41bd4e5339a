package com.dorviza.webcenter.src.root;

/**
 * Rows of the table Doc_Wc_Event: the events set up on a document in a project. The event setup
 * calls the inherited row helpers with this table.
 */
public class DocWcEventDB extends BaseObjectDB<BaseObject>
{
	public static final String TABLENAME = "Doc_Wc_Event";

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}
}
