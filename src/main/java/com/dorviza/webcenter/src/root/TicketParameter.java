package com.dorviza.webcenter.src.root;

/**
 * A named, labelled and typed parameter belonging to a task.
 */
public class TicketParameter extends BaseObject {

	protected String _ParamName = "";
	protected String _ParamLabel = "";
	protected String _TaskID = "";
	protected int _ParamType = 0;

	
	/**
	 * Inner class with types. Use them with getParamType/setParamType.
	 *
	 */
	public static class Type {
		
		/**
		 * These are shorts but the parameter type is stored as an int. The 0 set by clear matches
		 * none of them.
		 */
		public final static short String = 1;
		public final static short Integer = 2;
		public final static short Double = 3;
		public final static short Boolean = 4;
	}

	public void clear() {

		super.clear();
		
		_ParamLabel = "";
		_ParamName = "";
		_TaskID = "";
		_ParamType = 0;
	}
	
	
	/**
	 * This copies from the argument, not from this object. Because the setters run on a fresh
	 * object, the copy is marked modified whenever a field differs from its default, and always by
	 * setParamType.
	 */
	public TicketParameter clone(TicketParameter param) {
		
		TicketParameter clonedParam = new TicketParameter();

		clonedParam.setObjectID(param.getObjectID());
		clonedParam.setLoaded(param.isLoaded());
		clonedParam.setDeleted(param.isDeleted());
		
		clonedParam.setParamName(param.getParamName());
		clonedParam.setParamType(param.getParamType());
		clonedParam.setParamLabel(param.getParamLabel());
		clonedParam.setTaskID(param.getTaskID());
		
		return clonedParam;
	}
	
	
	/**
	 * @return Returns the _ParamName.
	 */
	public String getParamName() {
		return _ParamName;
	}

	/**
	 * @param string The _ParamName to set.
	 */
	public void setParamName(String string) {
		
		// A null argument is ignored and the old value kept. An equal value leaves the modified
		// flag unchanged.
		if(null == string)
			return;
		
		if( 0 != string.compareTo(_ParamName) )
		{
			_ParamName = string;
			_Modified = true;
		}
	}


    /**
     * @return Returns the _ParamType.
     */
    public int getParamType() {
        return _ParamType;
    }
    /**
     * @param i The _ParamType to set.
     */
    public void setParamType(int i) {
    	
        // Unlike the string setters, this marks the object modified even when the value is
        // unchanged.
        _ParamType = i;
        _Modified = true;
    }
  

	/**
	 * @return Returns the _ParamLabel.
	 */
	public String getParamLabel() {
		return _ParamLabel;
	}
	/**
	 * @return Returns the _TaskID.
	 */
	public String getTaskID() {
		return _TaskID;
	}
	/**
	 * @param string The _ParamLabel to set.
	 */
	public void setParamLabel(String string) {
		
		if(null == string)
			return;
		
		if( 0 != string.compareTo(_ParamLabel) )
		{
			_ParamLabel = string;
			_Modified = true;
		}
	}
	/**
	 * @param string The _TaskID to set.
	 */
	public void setTaskID(String string) {
		
		if(null == string)
			return;
		
		if( 0 != string.compareTo(_TaskID) )
		{
			_TaskID = string;
			_Modified = true;
		}
	}
}
