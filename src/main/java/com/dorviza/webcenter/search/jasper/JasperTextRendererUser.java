/*
 * Renders a people-type field from the first entry of its sub-list, choosing the format by that
 * entry's "obj_type". A group gives "name <Group>" and a role gives "name <Role>". A user gives a
 * display name built by User. Role assignments list each assignee on its own line, unless the
 * field's display option asks for the role name instead. A missing or unrecognised obj_type gives
 * null.
 */
package com.dorviza.webcenter.search.jasper;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.dorviza.webcenter.src.root.User;

import java.util.List;

public class JasperTextRendererUser implements JasperTextRenderer {

	/**
	 * A missing name part is passed to User as null. Inactive users are marked with the
	 * "Deactivated" label.
	 */
	private String getUserString(JasperTextRenderUtils utils, ValueData entry){
		String firstName = entry.getValue("user_firstname", null);
		String lastName = entry.getValue("user_lastname", null);
		String loginName = entry.getValue("user_loginname", null);
		String isActive = entry.getValue("user_is_active", null);

		// Will be false if user_is_active is missing or not valid.
		boolean isActiveBoolean = Boolean.parseBoolean(isActive);

		return User.getDisplayNameAndUserIdActive(firstName, lastName, loginName, isActiveBoolean, "Deactivated");
	}

	/**
	 * A missing group name still yields " <Group>".
	 */
	private String getGroupString(JasperTextRenderUtils utils, ValueData entry){
		String groupName = entry.getValue("group_name", "");
		return groupName+" <Group>";
	}

	/**
	 * Roles keep their name under the same "group_name" key as groups.
	 */
	private String getRoleString(JasperTextRenderUtils utils, ValueData entry){
		String groupName = entry.getValue("group_name", "");
		return groupName+" <Role>";
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object render(JasperTextRenderUtils utils, SearchField field, ValueData dataForRow) {
		String fieldId = field.getFieldId();
		List<ValueData> fieldData = dataForRow.getSubList(fieldId);
		if(fieldData != null && fieldData.size()>0) {
			ValueData entry = fieldData.get(0);
			String objType = entry.getValue("obj_type", null);
			if(objType != null) {
				String value = null;
				if(objType.equals("group")) {
					value = getGroupString(utils, entry);
				} else if(objType.equals("role")) {
					value = getRoleString(utils, entry);
				} else if(objType.equals("roleassignments")) {
					// Checks if the user has chosen to show roles instead of assignee.
					if("1".equals(field.getDisplayOption("excel_show_role_when_roleassignments"))){
						value = getRoleString(utils, entry);
					}
					else{
						// Each assignee after the first starts on a new line. An empty or missing
						// assignee list gives "", not null.
						List<ValueData> assignments = entry.getSubList("assignee");
						value = "";
						if (assignments != null && assignments.size()>0) {
							for (ValueData assignment : assignments) {
								if (!value.isEmpty())
									value += "\n";
								String assigneeObjType = assignment.getValue("obj_type", null);
								// A group assignee with a user attached becomes "user @ group
								// <Group>", where the user part is formatted by getUserString.
								if("group".equals(assigneeObjType)){
									// For group's assignment, we have to treat the "userassignee" specially as well.
									ValueData userassignee = ValueDataUtils.getSingleElementListData(assignment, "userassignee");
									if(userassignee!=null)
										value += getUserString(utils, userassignee)+" @ ";
									value += getGroupString(utils, assignment);
								} else if("user".equals(assigneeObjType)){
									value += getUserString(utils, assignment);
								}
							}
						}
					}
				} else if(objType.equals("user")){
					value = getUserString(utils, entry);
				}
				return value;
			}
		}
		return null;
	}
}
