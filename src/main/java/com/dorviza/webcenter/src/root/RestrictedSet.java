package com.dorviza.webcenter.src.root;

import com.dorviza.util.VectorUtils;

import java.io.Serializable;
import java.util.Vector;

/**
 * Setters ignore null and set _Modified only when the value actually changes.
 */
public class RestrictedSet extends BaseObject implements Serializable
{
	protected String _Name = "";
	protected boolean _AllowManual = false;
	protected String _Attrib_Type_ID = "";
	protected boolean _isRTL = false;
	protected Vector<RestrictedSetValue> _ValuesList = new Vector<RestrictedSetValue>( 5, 5 );

	public void clear()
	{
		super.clear();
		_Name = "";
		_AllowManual = false;
		_Attrib_Type_ID = "";
		_ValuesList.removeAllElements();
		_isRTL = false;
	}

	public void copy( RestrictedSet copyRestrictedSet )
	{
		// The values list gets the source's element references, not copies of them.
		_Name = new String( copyRestrictedSet.getName() );
		_AllowManual = copyRestrictedSet.isAllowManual();
		_Attrib_Type_ID = new String( copyRestrictedSet.getAttributeTypeID() );
		// This goes through isRightToLeft, so for any other attribute type the copied flag is
		// always false.
		_isRTL = copyRestrictedSet.isRightToLeft();

		_ValuesList.removeAllElements();

		for ( int i = 0; i < copyRestrictedSet.getValuesList().size(); i++ )
			_ValuesList.add( i, copyRestrictedSet.getValuesList().elementAt( i ) );

		super.copy( copyRestrictedSet );
	}

	public void copyWithoutValues( RestrictedSet copyRestrictedSet )
	{
		_Name = new String( copyRestrictedSet.getName() );
		_AllowManual = copyRestrictedSet.isAllowManual();
		_Attrib_Type_ID = new String( copyRestrictedSet.getAttributeTypeID() );
		_isRTL = copyRestrictedSet.isRightToLeft();

		super.copy( copyRestrictedSet );
	}

	public String getName()
	{
		return _Name;
	}

	public boolean isAllowManual()
	{
		return _AllowManual;
	}

	public String getAttributeTypeID()
	{
		return _Attrib_Type_ID;
	}

	public void setName( String name )
	{
		if ( null == name )
			return;

		// The check is case-sensitive, so "abc" to "ABC" marks the set modified. compareTo, by
		// contrast, treats those names as equal.
		if ( 0 != name.compareTo( _Name ) )
		{
			_Name = name;
			_Modified = true;
		}
	}

	public void setAllowManual( boolean allow )
	{
		if ( allow != _AllowManual )
		{
			_AllowManual = allow;
			_Modified = true;
		}
	}

	public void setAttributeTypeID( String type )
	{
		if ( null == type )
			return;

		if ( 0 != type.compareTo( _Attrib_Type_ID ) )
		{
			_Attrib_Type_ID = type;
			_Modified = true;
		}
	}

	public boolean compareTo( RestrictedSet rset )
	{
		boolean retval = false;

		retval = super.compareTo( rset );
		if ( retval )
		{
			// Names are compared ignoring case. The values list is not part of the comparison.
			retval = ( 0 == _Name.compareToIgnoreCase( rset.getName() ) ) && ( _AllowManual == rset.isAllowManual() ) && ( _Attrib_Type_ID.equals( rset.getAttributeTypeID() ) )
					&& ( _isRTL == rset.isRightToLeft() );
		}

		return retval;
	}

	public Vector<RestrictedSetValue> getValuesList()
	{
		return _ValuesList;
	}
	
	/**
	 * Note:
	 * This method is based on the assumption that all the new set values from values param
	 * are set as "new", never as "deleted", thus possibly deleted old values are added to
	 * the new Vector if <code>newList.size() > 0</code>.
	 * If this assumption no longer holds true, the logic for generating newList is to be changed,
	 * together with the following <code>if</code> statement.
	 * 
	 * @param values string with values
	 * @param delimiter delimiter between values
	 */
	public void setValuesFromString( String values, String delimiter )
	{
		Vector<String> nameList = new Vector<String>( 5, 5 );

		// lastPos moves past the whole delimiter after each hit: "a;b;c"
		// with ";" yields a, b, c.
		int pos = -1, lastPos = 0;

		if ( values != null && values.trim().length() > 0 )
		{
			do
			{
				pos = values.indexOf( delimiter, lastPos );
				if ( -1 != pos )
				{
					VectorUtils.addIDToList( nameList, values.substring( lastPos, pos ) );
					lastPos = pos + delimiter.length();
				}
			} while ( -1 != pos );

			VectorUtils.addIDToList( nameList, values.substring( lastPos ) );
		}
		setValuesFromNames( nameList );
	}

	/**
	 * As setValuesFromString, the values given one by one.
	 */
	public void setValuesFromStrings( String[] values )
	{
		Vector<String> nameList = new Vector<String>( 5, 5 );
		for ( String value : values )
			VectorUtils.addIDToList( nameList, value );
		setValuesFromNames( nameList );
	}

	private void setValuesFromNames( Vector<String> nameList )
	{
		Vector<RestrictedSetValue> newList = new Vector<RestrictedSetValue>( 5, 5 );
		for ( int i = 0; i < nameList.size(); i++ )
		{
			String value = nameList.elementAt( i );
			RestrictedSetValue rsv = new RestrictedSetValue();
			rsv.setStringValue( value );

			newList.addElement( rsv );
		}
		
		// Old values are marked deleted and appended after the new ones, so the list holds both.
		for (int j = 0; j < _ValuesList.size(); j++)
		{
			RestrictedSetValue rsvOld = _ValuesList.elementAt(j);
			rsvOld.setDeleted(true);
			
			newList.add(rsvOld);
		}

		// The list is replaced only if something was collected. Null or blank input with two old
		// values gives a list of those two, now marked deleted. With no old values, the list is
		// left untouched.
		if ( newList.size() > 0 )
			setValuesList( newList );
	}
	
	public void setValuesList( Vector<RestrictedSetValue> valuesList )
	{
		_ValuesList.clear();
		if ( valuesList != null )
			_ValuesList.addAll( valuesList );

		_Modified = true;
	}

	/**
	 * A set without manual entry whose only value is "1" can be shown as a single checkbox:
	 * checked is "1", unchecked is empty.
	 */
	public boolean isYesNoCheckbox()
	{
		Vector<String> values = new Vector<String>();
		for ( RestrictedSetValue value : _ValuesList )
			if ( !value.isDeleted() )
				values.add( value.getValueAsString() );
		return !_AllowManual && values.size() == 1 && "1".equals( values.get( 0 ) );
	}

	public boolean isRightToLeft()
	{
		// The flag only counts for this one attribute type ID. For every other type it reads
		// false.
		if ( _Attrib_Type_ID.equals( "00001_0000000001" ) )
			return _isRTL;
		else
			return false;
	}

	public void setRightToLeft( boolean rtl )
	{
		// For other attribute types the call does nothing and _Modified stays unchanged.
		if ( ( _Attrib_Type_ID.equals( "00001_0000000001" ) ) && _isRTL != rtl )
		{
			_isRTL = rtl;
			_Modified = true;
		}
	}
}
