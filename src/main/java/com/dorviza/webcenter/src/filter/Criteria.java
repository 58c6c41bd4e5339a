package com.dorviza.webcenter.src.filter;

import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.src.util.sqlformatter.FormatterWhereField;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One filter condition that Filter turns into a WHERE field: the column (entity field name), the
 * value type (Parameters.Type), the string operator and whether strings are compared upper-cased.
 * Callers either pick a Parameters.Category and a field number of it, which fill in the column and
 * type, or set the column and type themselves. Lists of IDs or numbers are written comma-separated
 * in the from value; a date range holds its two bounds the same way.
 */
public class Criteria implements Serializable {

	private static final long serialVersionUID = 1L;

	protected int _category = Parameters.NULL;
	protected int _field = Parameters.NULL;
	protected String _entityFieldName = "";
	protected int _type = Parameters.NULL;
	protected boolean _useUpper = false;
	protected short _stringOperator = FormatterWhereField.StringOperators.FILTER;
	protected String _fromValue = "";

	public Criteria() {
	}

	/**
	 * A copy that the caller may give another field while keeping category and value.
	 */
	public static Criteria clone(Criteria criteria) {
		Criteria copy = new Criteria();
		copy._category = criteria._category;
		copy._field = criteria._field;
		copy._entityFieldName = criteria._entityFieldName;
		copy._type = criteria._type;
		copy._useUpper = criteria._useUpper;
		copy._stringOperator = criteria._stringOperator;
		copy._fromValue = criteria._fromValue;
		return copy;
	}

	public int getCategory() {
		return _category;
	}

	/**
	 * Only categories within Parameters.inCategory are accepted; the field must be set after it.
	 */
	public void setCategory(int category) throws InvalidFilterParameter {
		if (!Parameters.inCategory(category)) {
			throw new InvalidFilterParameter();
		}
		_category = category;
	}

	public int getField() {
		return _field;
	}

	/**
	 * Fills in the column, type and upper-casing of the field in the current category. A field
	 * the category does not know clears them and throws, as the Parameters classes do.
	 */
	public void setField(int field) throws InvalidFilterParameter {
		_field = field;
		switch (_category) {
			case Parameters.Category.USERS:
				switch (field) {
					case 1: set("Id", Parameters.Type.IDSET, false); return;
					case 2: set("UserName", Parameters.Type.STRING, true); return;
					case 3: set("LastName", Parameters.Type.STRING, true); return;
					case 6: set("FirstName", Parameters.Type.STRING, true); return;
				}
				break;
			case Parameters.Category.GROUPS:
				if (field == 2) { set("GroupName", Parameters.Type.STRING, true); return; }
				break;
			case Parameters.Category.POTENTIAL_USERS:
				if (field == 3) { set("LastName", Parameters.Type.STRING, true); return; }
				break;
			case Parameters.Category.ATTRIBUTES:
				switch (field) {
					case 2: set("AttributeName", Parameters.Type.STRING, true); return;
					case 3: set("Attr_Type", Parameters.Type.INT, false); return;
				}
				break;
			case Parameters.Category.RESTRICTED_SETS:
				if (field == 2) { set("RSetName", Parameters.Type.STRING, true); return; }
				break;
			case Parameters.Category.PROJECTS:
				switch (field) {
					case 2: set("ProjectName", Parameters.Type.STRING, true); return;
					case 5: set("Customer_Id", Parameters.Type.IDSET, false); return;
					case 6: set("Location_Id", Parameters.Type.IDSET, false); return;
				}
				break;
			case Parameters.Category.VIEW_PROJECTS:
				switch (field) {
					case 1: set("P_Id", Parameters.Type.IDSET, false); return;
					case 2: set("P_ProjectName", Parameters.Type.STRING, true); return;
				}
				break;
			case Parameters.Category.PROJECT_USER_MEMBERS:
				switch (field) {
					case 1: set("U_Id", Parameters.Type.IDSET, false); return;
					case 3: set("U_UserName", Parameters.Type.STRING, true); return;
					case 7: set("M_Role_Id", Parameters.Type.IDSET, false); return;
				}
				break;
			case Parameters.Category.PROJECT_GROUP_MEMBERS:
				switch (field) {
					case 2: set("G_Id", Parameters.Type.IDSET, false); return;
					case 3: set("G_GroupName", Parameters.Type.STRING, true); return;
					case 4: set("M_Role_Id", Parameters.Type.IDSET, false); return;
				}
				break;
			case Parameters.Category.PROJECT_CHARACTERISTICS:
				if (field == 2) { set("CharName", Parameters.Type.STRING, true); return; }
				break;
			case Parameters.Category.SAVEDSEARCH:
				if (field == 3) { set("User_Id", Parameters.Type.IDSET, false); return; }
				break;
			case Parameters.Category.VIEW_DOCUMENTS:
				if (field == 3) { set("D_DocName", Parameters.Type.STRING, true); return; }
				break;
			case Parameters.Category.VIEW_USERS:
				switch (field) {
					case 2: set("U_UserName", Parameters.Type.STRING, true); return;
					case 3: set("U_LastName", Parameters.Type.STRING, true); return;
					case 5: set("U_FirstName", Parameters.Type.STRING, true); return;
					case 6: set("C_CompanyName", Parameters.Type.STRING, true); return;
					case 7: set("L_LocationName", Parameters.Type.STRING, true); return;
				}
				break;
			case Parameters.Category.PROJECT_WCTASK:
				switch (field) {
					case 7: set("WCPTD_doc_version_ID", Parameters.Type.IDSET, false); return;
					case 12: set("WCT_Task_Id", Parameters.Type.IDSET, false); return;
					case 15: set("WCT_isWF", Parameters.Type.BOOLEAN, false); return;
				}
				break;
			case Parameters.Category.WC_EVENTS:
				if (field == 2) { set("Event_Type", Parameters.Type.INTSET, false); return; }
				break;
			case Parameters.Category.MGR_COMPANY_VIS:
				if (field == 3) { set("company_id", Parameters.Type.IDSET, false); return; }
				break;
		}
		set("", Parameters.NULL, false);
		throw new InvalidFilterParameter();
	}

	private void set(String entityFieldName, int type, boolean useUpper) {
		_entityFieldName = entityFieldName;
		_type = type;
		_useUpper = useUpper;
	}

	public String getEntityFieldName() {
		return _entityFieldName;
	}

	public void setEntityFieldName(String entityFieldName) {
		_entityFieldName = entityFieldName;
	}

	public int getType() {
		return _type;
	}

	public void setType(int type) {
		_type = type;
	}

	public boolean isUseUpper() {
		return _useUpper;
	}

	public void setUseUpper(boolean useUpper) {
		_useUpper = useUpper;
	}

	/**
	 * A FormatterWhereField.StringOperators code; FILTER, the default, reads * and ? as wildcards.
	 */
	public short getStringOperator() {
		return _stringOperator;
	}

	public void setStringOperator(short stringOperator) {
		_stringOperator = stringOperator;
	}

	public void setFromValue(String fromValue) {
		_fromValue = fromValue;
	}

	public String getActualFromValue() {
		return _fromValue;
	}

	/**
	 * The from value, or the lower bound of a range, read as a JDBC timestamp
	 * (yyyy-mm-dd hh:mm:ss); null when there is none.
	 */
	public Timestamp getDateValue() {
		return dateBound(0);
	}

	/**
	 * The upper bound of a range written as "from,to"; null when there is none.
	 */
	public Timestamp getDateToValue() {
		return dateBound(1);
	}

	private Timestamp dateBound(int index) {
		if (_fromValue == null) {
			return null;
		}
		String[] bounds = _fromValue.split(",", -1);
		if (index >= bounds.length || bounds[index].trim().isEmpty()) {
			return null;
		}
		return Timestamp.valueOf(bounds[index].trim());
	}
}
