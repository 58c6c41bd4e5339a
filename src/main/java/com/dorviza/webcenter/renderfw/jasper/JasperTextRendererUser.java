/*
 * Renders an assignee field by branching on the "obj_type" of the first value of the cell: users
 * get a display name, groups and roles get their name with a type tag, and a group may be prefixed
 * by a nested assigned user. Missing data or an unknown or missing type yields null.
 */
package com.dorviza.webcenter.renderfw.jasper;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.src.root.User;

import java.util.List;

public class JasperTextRendererUser implements JasperTextRenderer {

    /**
     * Reads the user attributes from the entry, with every missing key giving null, and leaves the
     * formatting to User.getDisplayNameAndUserIdActive, passing "Deactivated" as its label text.
     */
    private String getUserString(JasperTextRenderUtils jasperTextRenderUtil, RFDataValue entry) {
        final String firstName = entry.getString("user_firstname", null);
        final String lastName = entry.getString("user_lastname", null);
        final String loginName = entry.getString("user_loginname", null);
        final String isActive = entry.getString("user_is_active", null);
        final String isRegistered = entry.getString("user_is_registered", null);
        final String email = entry.getString("user_email", null);
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a missing flag
        // counts as false.
        final boolean isActiveBoolean = Boolean.parseBoolean(isActive);
        final boolean isRegisteredBoolean = Boolean.parseBoolean(isRegistered);
        return User.getDisplayNameAndUserIdActive(isRegisteredBoolean, firstName, lastName, email, loginName, isActiveBoolean, "Deactivated");
    }

    private String getGroupString(JasperTextRenderUtils jasperTextRenderUtil, RFDataValue entry) {
        // A missing group name gives just " <Group>".
        final String groupName = entry.getString("group_name", "");
        return groupName + " <Group>";
    }

    private String getRoleString(JasperTextRenderUtils jasperTextRenderUtil, RFDataValue entry) {
        // Roles keep their name under the "group_name" key as well.
        final String groupName = entry.getString("group_name", "");
        return groupName + " <Role>";
    }

    @Override
    public Object render(JasperTextRenderUtils jasperTextRenderUtil, SearchField field, RFDataRow dataForRow) {
        String fieldId = field.getFieldId();
        List<RFDataValue> fieldData = dataForRow.getDataCell(fieldId).getValues();

        if (fieldData != null && fieldData.size() > 0) {
            final RFDataValue entry = fieldData.get(0);
            final String objType = entry.getString("obj_type", null);
            if (objType != null) {
                String value = null;
                // A group with a nested "userassignee" object renders as "<user text> @ <name>
                // <Group>"; without one it is just "<name> <Group>".
                if (objType.equals("group")) {
                    value = "";
                    final RFDataValue userassignee = entry.getObject("userassignee");
                    if (userassignee != null) {
                        value = value + getUserString(jasperTextRenderUtil, userassignee) + " @ ";
                    }
                    value = value + getGroupString(jasperTextRenderUtil, entry);
                } else if (objType.equals("role")) {
                    value = getRoleString(jasperTextRenderUtil, entry);
                } else if (objType.equals("user")) {
                    value = getUserString(jasperTextRenderUtil, entry);
                }
                return value;
            }
        }
        return null;
    }

}
