/*
 * Extends Characteristic with a key and a code string used in migration. The copy and clear
 * methods first delegate to the base class and then handle these two extra fields, so base and
 * extra state stay in step.
 */
package com.dorviza.webcenter.task.migration.basic;

import com.dorviza.webcenter.src.root.Characteristic;

public class CharacteristicMigration  extends Characteristic{

	    ///-----------------------------------------------------
	    /// Member Variables
	    ///-----------------------------------------------------

	    private String _Key = "";
	    /**
	     * Both fields start as "" rather than null, and clear() resets them to "".
	     */
	    private String _Code = "";

	    ///-----------------------------------------------------
	    /// Methods
	    ///-----------------------------------------------------

        public void copy(CharacteristicMigration characteristic)
	    { 
	    	// The base fields are copied first, then the migration-only key and code.
	    	super.copy(characteristic);
            _Key = characteristic.getKey();
            _Code = characteristic.getCode();
        }

	    
        ///-----------------------------------------------------
	    /// clear
	    ///

		@Override
		public void clear()
	    { 
			// The base state is cleared before the extra fields are reset.
			super.clear();
			// Both _Key and _Code are reset here.
			_Key = "";
			_Code = "";
		}

	    
		///-----------------------------------------------------
	    /// getKey
	    ///

		/**
	     * Get the Characteristic's Key
	     */
	    public String getKey()
	    { 
	        return _Key;
	    }

	    
	    ///-----------------------------------------------------
	    /// setKey
	    ///
	    
		/**
	     * Set the Characteristic's Key.
	     */
	    public void setKey(String key_)
	    { 
	        // Any value is stored as given, including null; only clear() restores "".
	        _Key = key_;
	    }
	    
	    /**
	     * Returns "" until setCode or copy assigns a value.
	     */
	    public String getCode() {
			return _Code;
		}

		/**
		 * Stores the code as given, without trimming or checking it.
		 */
		public void setCode(String string) {
			_Code = string;
		}


	
}
