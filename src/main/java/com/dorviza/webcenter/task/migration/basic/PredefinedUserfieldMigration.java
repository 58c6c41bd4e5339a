/*
 * Adds a partial copy and a standalone clone to PredefinedUserfield for migration.
 */
package com.dorviza.webcenter.task.migration.basic;

import com.dorviza.webcenter.src.root.PredefinedUserfield;

import java.util.Vector;

/**
 * The PredefinedUserfield is an object comprising user-Name, selection-allowed and an array of values 
 */
public class PredefinedUserfieldMigration extends PredefinedUserfield {

	
	/**
	 * Copies all fields except the values list.
	 */
	 public void copyWithoutValues(PredefinedUserfield copyElement) {
		 // The values list of this object stays as it was.
		 _Id = copyElement.getId();
	     _Name = copyElement.getName();
	     _AllowManual = copyElement.isAllowManual();
	     _Unit_ID = copyElement.getUnitID();
	     _Modified = copyElement.isModified();
	    }

	 /**
	  * Builds a new object through the setters, including the values list;
	  * inObject.getValuesList() must not be null.
	  */
	 public static PredefinedUserfieldMigration clone(PredefinedUserfieldMigration inObject) {

		PredefinedUserfieldMigration cloneObject = new PredefinedUserfieldMigration();

		cloneObject.setAllowManual(inObject.isAllowManual());
		cloneObject.setId(inObject.getId());
		cloneObject.setModified(inObject.isModified());
		cloneObject.setName(inObject.getName());
		cloneObject.setUnitID(inObject.getUnitID());
		// Vector.clone gives a new list holding the same element references, so adding to or
		// removing from one list does not change the other.
		cloneObject.setValuesList((Vector) inObject.getValuesList().clone());

		return cloneObject;
	}
}
