package com.dorviza.webcenter.src.root;

/**
 * Represents a record in the PartnerCompanies table of the Common Repository.
 * Stores data of a combination of a main CompanyID and a partner CompanyID.
 */
public class PartnerCompany extends BaseObject {

	/**
	 * Both IDs start as "" and never become null: clear() resets them to "", and the setters
	 * ignore null. This lets compareTo call String.compareTo on them without a null check.
	 */
	protected String _mainCompanyID	= "";
	protected String _partnerCompanyID	= "";

	/**
	 * Resets this object to its default values (i.e. clears all data).
	 */
	@Override
	public void clear() {

		super.clear();
		_mainCompanyID	= "";
		_partnerCompanyID	= "";
	}

	/**
	 * Compares the given PartnerCompany against this one.
	 *
	 * @param  partner  The PartnerCompany object to compare against.
	 * @return  <b>true</b> If both partner company objects are equal. <b>false</b> Otherwise.
	 */
	public boolean compareTo( PartnerCompany partner ) {

		boolean retval = false;

		// Base fields are compared first. The IDs are compared only while everything before
		// matches, and the match must be exact and case-sensitive.
		retval = super.compareTo( partner );

		if( retval ) {
			retval = 0 == _mainCompanyID.compareTo( partner.getMainCompanyID() );
		}
		if( retval ) {
			retval = 0 == _partnerCompanyID.compareTo( partner.getPartnerCompanyID() );
		}
		return( retval );
	}

	/**
	 * Get partner company ID.
	 *
	 * @return  The ID of the partner company.
	 */
	public String getPartnerCompanyID() {

		return _partnerCompanyID;
	}

	/**
	 * Sets partner company ID.
	 *
	 * @param  companyID  The ID of the partner company.
	 */
	public void setPartnerCompanyID( String companyID ) {
		// A null ID is ignored, so the previous value stays and _Modified is left as it was.
		if( null == companyID  ) {
			return;
		}


		// _Modified is set only when the value actually changes. Setting the same ID again does
		// not mark the object as modified.
		if( 0 != _partnerCompanyID.compareTo( companyID ) ) {
			_partnerCompanyID = companyID;
			_Modified = true;
		}
	}

	/**
	 * Get main company ID.
	 *
	 * @return  The ID of the main company.
	 */
	public String getMainCompanyID() {

		return _mainCompanyID;
	}

	/**
	 * Set main company ID.
	 *
	 * @param  companyID  The ID of the main company.
	 */
	public void setMainCompanyID( String companyID ) {
		if( null == companyID  ) {
			return;
		}

		if( 0 != _mainCompanyID.compareTo( companyID ) ) {
			_mainCompanyID = companyID;
			_Modified = true;
		}
	}
}
