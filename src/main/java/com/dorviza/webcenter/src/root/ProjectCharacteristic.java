/*
 * Holds one project-characteristic link as plain fields that all start as empty strings, not null.
 * Each setter stores its argument as given and raises the inherited _Modified flag, even when the
 * value is unchanged.
 */
package com.dorviza.webcenter.src.root;

/**
 * The link between a project and a characteristic (Project_Characteristics), with the
 * characteristic's name and description and the customer and salesperson it names.
 */
public class ProjectCharacteristic extends BaseObject implements CharacteristicObject
{
	/**
	 * ProjectDB.saveSubitems reads this with length() and, while it is still empty, fills in the
	 * owning project's ID before inserting a new row.
	 */
	private String _projectID = "";
	private String _characteristicID = "";
	private String _name = "";
	private String _description = "";
	private String _customerID = "";
	private String _salespersonID = "";

	public String getProjectID()
	{
		return _projectID;
	}

	public void setProjectID(String projectID)
	{
		// No null check or trimming: a null argument replaces the empty-string default.
		_projectID = projectID;
		_Modified = true;
	}

	public String getCharacteristicID()
	{
		return _characteristicID;
	}

	public void setCharacteristicID(String characteristicID)
	{
		_characteristicID = characteristicID;
		_Modified = true;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
		_Modified = true;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		_description = description;
		_Modified = true;
	}

	public String getCustomerID()
	{
		return _customerID;
	}

	public void setCustomerID(String customerID)
	{
		_customerID = customerID;
		_Modified = true;
	}

	public String getSalespersonID()
	{
		return _salespersonID;
	}

	public void setSalespersonID(String salespersonID)
	{
		_salespersonID = salespersonID;
		_Modified = true;
	}
}
