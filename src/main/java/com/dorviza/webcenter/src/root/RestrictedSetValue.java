package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * One value of a restricted set, held as a String, Integer, Float or Double. The setters flag the
 * object modified only when the type or the value changes.
 */
public class RestrictedSetValue  extends BaseObject  implements Serializable{

	protected String _RSetID = "";

	/**
	 * This object holds the current value.<br>
	 * It could be an int, float, double, String.<br>
	 */
	protected Object _DataObject = null;


	public RestrictedSetValue(){
		super();

	}

	@Override
	public void clear() {
        super.clear();
		_RSetID = "";
		_DataObject = null;
	}

    /**
     * The value is copied in its string form, so an Integer 5 becomes the String "5" and a Double
     * 2.0 becomes "2.0".
     */
    public void copy(RestrictedSetValue copyRestrictedSetValue) {
        super.copy(copyRestrictedSetValue);
        _RSetID = copyRestrictedSetValue.getRestrictedSetID();
        _DataObject = copyRestrictedSetValue.getValueAsString();

    }

	/**
   * This function returns the Restricted Set ID this Restricted Set Value belongs.
	 *
	 * Getter of the property <tt>RestrictedSetID</tt>
	 *
	 * @return Returns the RestrictedSetID.
	 */
public String getRestrictedSetID() {
		return _RSetID;
	}

	/**
	 * This function sets the Restricted Set ID to this Restricted Set Value.
	 *
	 * Setter of the property <tt>RestrictedSetID</tt>
	 *
	 * @param setID  The RestrictedSetID to set.
	 */
public void setRestrictedSetID(String setID) {
    // A null ID is ignored, and an identical ID (compared case-sensitively) does not flag a
    // change.
    if (null != setID && 0 != setID.compareTo(_RSetID)) {
      _RSetID=setID;
      _Modified=true;
    }
  }


	/**
	 * This function sets the Restricted Set Value<br>
	 * If the internal Data object is not a String object then the old value is overwritten
	 * If the internal Data object is a String Object it will test if the internal value
	 * is the same as the passed value. If the values are the same, nothing is done.<br>
	 *
	 * @param value
	 */
	public void setStringValue(String value) {
		// Replacing data of another type always counts as a change, for example Integer 5 to "5".
		if(null != _DataObject) {
			if (_DataObject instanceof String){
				if (0 != ((String)_DataObject).compareTo(value)) {
					_DataObject = value;
					_Modified = true;
				}
			} else {
				_DataObject = value;
				_Modified = true;
			}
		} else {
			_DataObject = value;
			_Modified = true;
		}
	}

	/**
	 * This function sets the Restricted Set Value<br>
	 * If the internal Data object is not a Integer object then the old value is overwritten
	 * If the internal Data object is a Integer Object it will test if the internal value
	 * is the same as the passed value. If the values are the same, nothing is done.<br>
	 *
	 * @param value
	 */
	public void setIntValue(int value) {
		if (null != _DataObject) {
			if (_DataObject instanceof Integer) {
				if (value != ((Integer)_DataObject).intValue()) {
					_DataObject = new Integer(value);
					_Modified = true;
				}
			} else {
				_DataObject = new Integer(value);
				_Modified = true;
			}
		} else {
			_DataObject = new Integer(value);
			_Modified = true;
		}
	}

	/**
	 * This function sets the Restricted Set Value<br>
	 * If the internal Data object is not a Float object then the old value is overwritten
	 * If the internal Data object is a Float Object it will test if the internal value
	 * is the same as the passed value. If the values are the same, nothing is done.<br>
	 *
	 * @param value
	 */
	public void setFloatValue(float value) {
		if (null != _DataObject) {
			if (_DataObject instanceof Float) {
				if (value != ((Float)_DataObject).floatValue()) {
					_DataObject = new Float(value);
					_Modified = true;
				}
			} else {
				_DataObject = new Float(value);
				_Modified = true;
			}
		} else {
			_DataObject = new Float(value);
			_Modified = true;
		}
	}

	/**
	 * This function sets the Restricted Set Value<br>
	 * If the internal Data object is not a Double object then the old value is overwritten<br>
   * If the internal Data object is a Double Object it will test if the internal value<br>
	 * is the same as the passed value. If the values are the same, nothing is done.<br>
	 *
	 * @param value
	 */
	public void setDoubleValue(double value) {
		if (null != _DataObject) {
			if (_DataObject instanceof Double) {
				if (value != ((Double)_DataObject).doubleValue()) {
					_DataObject = new Double(value);
					_Modified = true;
				}
			} else {
				_DataObject = new Double(value);
				_Modified = true;
			}
		} else {
			_DataObject = new Double(value);
			_Modified = true;
		}
	}

	/**
	 * This function returns the Restricted Set Value as String
	 *
	 * @return java.lang.String
	 */
	public String getValueAsString() {
		// Null or any other type yields an empty string; a Float 2.5f gives "2.5".
		if (null != _DataObject) {
			if (_DataObject instanceof String) {
				return (String) _DataObject;
			}
			else if (_DataObject instanceof Integer) {
				return ((Integer)_DataObject).toString();
			}
			else if (_DataObject instanceof Float) {
				return ((Float)_DataObject).toString();
			}
			else if (_DataObject instanceof Double) {
				return ((Double)_DataObject).toString();
			}
		}
		return "";
	}

	/**
	 * This function returns the Restricted Set Value as as double
	 * @return double
	 */
	public double getValueAsDouble() {
		// -1 is returned both for a stored -1.0 and for any data not held as a Double; no
		// conversion between types is done.
		double retval = -1;

		if (null != _DataObject) {
			if (_DataObject instanceof Double) {
				retval = ((Double) _DataObject).doubleValue();
			}
		}
		return retval;
	}

	/**
	 * This function returns the Restricted Set Value stored as float
	 * @return double
	 */
	public double getValueAsFloat() {
		double retval = -1;

		if (null != _DataObject) {
			if (_DataObject instanceof Float) {
				retval = ((Float) _DataObject).floatValue();
			}
		}
		return retval;
	}

	/**
	 * This function returns the Restricted Set Value stored as int
	 * @return double
	 */
	public double getValueAsInt() {
		// Returned as a double although read as an int; -1 means either a stored -1 or data not
		// held as an Integer.
		int retval = -1;

		if (null != _DataObject) {
			if (_DataObject instanceof Integer) {
				retval = ((Integer) _DataObject).intValue();
			}
		}
		return retval;
	}

	/**
	 * Equal only if the base fields match and the set IDs match ignoring case. String data must
	 * match exactly, including case, and Double data by ==. A String or Double here differs from
	 * data of any other type. If this value's data is null, Integer or Float, the data is not
	 * compared.
	 */
	public boolean compareTo(RestrictedSetValue value) {
		boolean retval = false;
		retval = super.compareTo(value);
		if (retval) {
			retval = (0 == _RSetID.compareToIgnoreCase(value.getRestrictedSetID()));
		}
		if (retval) {
			if (null != _DataObject) {
				if (null != value._DataObject) {
					if (_DataObject instanceof String) {
						if (value._DataObject instanceof String) {
							retval = true;
							if (0 == (((String)_DataObject).compareTo((String)value._DataObject))) {
								retval = true;
							} else {
								retval = false;
							}
						} else {
							retval = false;
						}
					} else {
						if (_DataObject instanceof Double) {
							if (value._DataObject instanceof Double) {
								retval = true;
								if (((Double)_DataObject).doubleValue() == ((Double)value._DataObject).doubleValue()) {
									retval = true;
								} else {
									retval = false;
								}
							} else {
								retval = false;
							}

						}
					}

				} else {
					retval = false;
				}
			}
		}
		return retval;
	}

}
