package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/** 
 * class is used to store one characteristic type
 *
 */
public class Characteristic extends BaseObject implements Serializable
{
	 public static final short NODE_LENGTH = 16; //Node length for Characteristics path 
	 public static final short MAX_PATH_LENGTH = 256; //Max path for Characteristics path

	/**
	 * member variables
	 */
	protected	String		_Name 		= "";
	protected	String		_FullPath 	= ""; 	//Full path used for unique storage
	protected	short		_Level 		= 0;
	//Full path with readable names
	private		String		_readableFullPath = "";
	
	/**
	 * clear - as in constructors
	 * @see com.dorviza.webcenter.src.root.BaseObject#clear()
	 */
	@Override
	public void clear() 
	{
		super.clear();
		_Name = "";
		_FullPath = "";
		_Level = 0;
		_readableFullPath = "";
	}
	
	/**
	 * copy - copies the values of the given object into this one
	 * @see com.dorviza.webcenter.src.root.BaseObject#copy(com.dorviza.webcenter.src.root.BaseObject)
	 */
	public void copy(Characteristic copyChar)
	{
		// This overloads copy(BaseObject) rather than overriding it, so calls through a BaseObject
		// reference never reach it. Fields are assigned directly, so _Modified is not touched
		// here.
		super.copy(copyChar);
		_Name = copyChar.getName();
		_FullPath = copyChar.getFullPath();
		_Level = copyChar.getLevel();
		_readableFullPath = copyChar.getReadableFullPath();
	}
	
	/**
	 * compareTo - compare actual values, memory values are not important
	 * @param compareChar
	 * @return true if Characteristic objects are the same (in values)
	 */
	public boolean compareTo( Characteristic compareChar )
	{
		boolean retval = false;
		retval = super.compareTo(compareChar);
		if(retval)
		{
		    //_Level is not compared
			retval = ((0 == _Name.compareToIgnoreCase(compareChar.getName())) &&
					  (0 == _FullPath.compareToIgnoreCase(compareChar.getFullPath())));
		}
		return retval;
	}
	
	/**
	 * getName
	 * @return _Name 
	 */
	public String getName()
	{
		return _Name;
	}
	
	/**
	 * setName
	 * @param newName set _Name = newName
	 */
	public void setName(String newName)
	{
		if(null == newName) return;
		if(0 != newName.compareTo(_Name))
		{
			_Name = newName;
			_Modified = true;
		}
	}
	
	/**
	 * getFullPath
	 * @return _FullPath
	 */
	public String getFullPath()
	{
		return _FullPath;
	}
	
	/**
	 * setFullPath
	 * @param fullPath sets _FullPath
	 */
	public void setFullPath(String fullPath)
	{
	    if(null != fullPath) 
		{
	        // Marks modified on any non-null value, even an unchanged one, unlike setName.
	        _FullPath = fullPath;
	        _Modified = true;
		}
	}
	
	/**
	 * getLevel
	 * @return _Level
	 */
	public short getLevel() 
	{
		return _Level;
	}

	/**
	 * setLevel
	 * @param level sets _Level = level
	 */
	public void setLevel(short level) 
	{
		// Neither the level nor the readable path marks the object modified.
		_Level = level;
	}

    public String getReadableFullPath() 
    {
        return _readableFullPath;
    }

    public void setReadableFullPath(String readableFullPath) 
    {  
        _readableFullPath = readableFullPath;
        
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Uses the same three fields as equals, so equal objects hash alike. The readable path and
        // base fields are left out of both.
        result = prime * result + ((_FullPath == null) ? 0 : _FullPath.hashCode());
        result = prime * result + _Level;
        result = prime * result + ((_Name == null) ? 0 : _Name.hashCode());
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        // getClass rather than instanceof, so a subclass instance is never equal to a plain
        // Characteristic.
        if ( getClass() != obj.getClass() )
            return false;
        Characteristic other = (Characteristic) obj;
        if ( _Name == null )
        {
            if ( other._Name != null )
                return false;
        }
        else if ( !_Name.equals( other._Name ) )
            return false;
        if ( _FullPath == null )
        {
            if ( other._FullPath != null )
                return false;
        }
        else if ( !_FullPath.equals( other._FullPath ) )
            return false;
        if ( _Level != other._Level )
            return false;
        return true;
    }  
}
