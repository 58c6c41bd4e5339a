/*
 * Holds a company's name, legal name, type id, menu reference, location list and autoname rules.
 * String setters ignore null and set the modified flag only on a real change, and isModified also
 * reports changes in any location, while successfulUpdate clears the flags on the company and its
 * locations together. clone and copy both deep-copy the autoname rules but differ in what else
 * they carry over.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

public class Company extends BaseObject implements Serializable {

	protected String _Name = "";     // required
	protected String _LegalName = ""; // required
	/**
	 * Starts with room for two locations and grows by two.
	 */
	protected Vector<Location> _LocationList = new Vector<Location>(2, 2);
	protected String _TypeId = ""; // required
	// Menu references
	protected String _MenuId = "";
	/**
	 * Kept in step with _MenuId by setMenu; setMenuId changes only the id and leaves this
	 * reference as it is.
	 */
	protected Menu _Menu = null;
	protected AutonameObject _autonameRules = null;
	
	public Company()	{ }

	// Clears the variables on this instance
	public void clear() {
        super.clear();
        _Name = "";
		_LegalName = "";
		_TypeId = "";
		_MenuId = "";
		_LocationList.removeAllElements();
		_Menu = null;
		_autonameRules = null;
	}

	// clones from another Company instance
	public Company clone(Company company) {

		// Builds a new Company from the argument and ignores this instance; the location list and
		// menu are not copied, unlike copy.
		Company cloned = new Company();
		
        cloned.setObjectID(company.getObjectID());
        cloned.setLoaded(company.isLoaded());
        cloned.setDeleted(company.isDeleted());
        cloned.setModTimeStamp(company.getModTimeStamp());

		cloned._Name = company.getName();
		cloned._LegalName = company.getLegalName();
		cloned._TypeId = company.getTypeId();
		cloned._MenuId = company.getMenuId();
		
		//Copy autoname rules, if they exist
		AutonameObject autoname = company.getAutonameRules();
		if (autoname != null)
			cloned.setAutonameRules(autoname.clone(autoname));

		return cloned;
	} // clone

	// Copies from another BaseObject
	public void copy(BaseObject base) {

		// A null or non-Company argument throws IllegalArgumentException instead of copying
		// partially.
		if (null == base || !(base instanceof Company)) {
		    throw new IllegalArgumentException("Argument cannot be null and must be an instance of Company.");
		}

		copy((Company) base);
	} // copy

	// Copies from another Company
	public void copy(Company company) {
	    if (null == company) {
	        throw new IllegalArgumentException("Argument cannot be null");
	    }
	    
	    super.copy(company);

	    _Name = company.getName();
	    _LegalName = company.getLegalName();
	    _TypeId = company.getTypeId();
	    _MenuId = company.getMenuId();
	    // The source's Vector is cloned, so both companies share the same Location objects but not
	    // the list itself.
	    setLocationList(company.getLocationList());

	    AutonameObject autonameRules = company.getAutonameRules();
	    // If the source has no rules, this object's existing rules are kept.
	    if (autonameRules != null)
	        this.setAutonameRules( autonameRules.clone(autonameRules) );
	}

	public String getName() {
		return _Name;
	}

	public void setName( String newName )  {
	    if (null == newName) return;
	    // The comparison is case-sensitive, so "Acme" to "ACME" marks the company modified.
	    if (0 != newName.compareTo(_Name)) {
	        _Name = newName;
	        _Modified = true;
	    }
	}

	public String getLegalName() {
		return _LegalName;
	}

	public void setLegalName( String newName )  {
	    if (null == newName) return;
	    if (0 != newName.compareTo(_LegalName)) {
	        _LegalName = newName;
	        _Modified = true;
	    }
	}

	/**
	 * Names are compared ignoring case; type id and menu id are not compared. Locations are
	 * matched by object id regardless of order, so lists [L1, L2] and [L2, L1] with equal contents
	 * compare as true, while different sizes or an unmatched id give false.
	 */
	public boolean compareTo(Company company) {
	    boolean retval = false;
	    retval = super.compareTo(company);
	    if (retval)
	    	retval = (0 == _Name.compareToIgnoreCase(company.getName()));
        if (retval)
        	retval = (0 == _LegalName.compareToIgnoreCase(company.getLegalName()));

        // Now we need to do compare the array of locations
        if (retval) {
            if (_LocationList.size() != company.getLocationList().size()) {
                retval = false;
            }
        }
        
        if (retval) {
        	for (int i = 0; i < _LocationList.size() && retval == true; i++){
        		Location loc = _LocationList.elementAt(i);
                Location correspondingLoc = null;
                boolean found = false;
                for (int j = 0; j < company.getLocationList().size() && !found; j++){
                	correspondingLoc = company.getLocationList().elementAt(j);
                    if (Objects.equals(loc.getObjectID(), correspondingLoc.getObjectID())) {
                    	found = true; 	
                    }
                }
                if (found){
                	retval = loc.compareTo(correspondingLoc);
                }
                else{
                	retval = false;
                }
            }
        }
        
		return retval;
	}

	public String getTypeId() {
		return _TypeId;
	}

	public void setTypeId( String newType ) {
	    if (null == newType) return;
	    if (0 != newType.compareTo(_TypeId)) {
	        _TypeId = newType;
	        _Modified = true;
	    }
	}

	public Vector<Location> getLocationList() {
		return _LocationList;
	}

	@SuppressWarnings("unchecked")
	public void setLocationList(Vector<Location> newLocationList) {
		// A null argument throws NullPointerException.
		_LocationList = (Vector<Location>) newLocationList.clone();
	}

    public String getMenuId() {
        return _MenuId;
    }

	public void setMenuId( String menuId ) {
	    if (null == menuId) return;
        if (0 != menuId.compareTo(_MenuId)) {
            _MenuId = menuId;
            _Modified = true;
        }
	}


    public Menu getMenu() {
        return _Menu;
    }

    public void setMenu(Menu menu) {
        // Compares references, so setting the same Menu again changes nothing. The id is taken
        // only when IdGenerator.isIDFormat accepts it; otherwise, or for null, _MenuId becomes "".
        if (_Menu != menu) {
            _Menu = menu;
            _Modified = true;

            if (_Menu != null && IdGenerator.isIDFormat(_Menu.getObjectID()))  
                _MenuId = _Menu.getObjectID();
            else
                _MenuId = "";
        }
    }

    // update was good, make it "fresh"
    public void successfulUpdate() {
        super.successfulUpdate();
    	// update subitems
        for (int i = 0; i < this.getLocationList().size(); i++ ) {
    		// Each location is refreshed too, so isModified does not keep reporting already-saved
    		// location changes.
    		this.getLocationList().elementAt(i).successfulUpdate();
    	}
    }

    public boolean isModified() {
    	boolean retval = _Modified;
    	if (!retval) {
        	// Stops at the first modified location.
        	for (int i = 0; i < _LocationList.size() && !retval; i++ ) {
        		retval = this.getLocationList().elementAt(i).isModified();
        	}
    	}
    	return retval;
    }

    public AutonameObject getAutonameRules() {
		return _autonameRules;
	}

	public void setAutonameRules(AutonameObject _autonameRules) {
		// Marks modified on every call, even for the same object, and stores the reference without
		// cloning.
		this._autonameRules = _autonameRules;
		this._Modified=true;
	}
}
