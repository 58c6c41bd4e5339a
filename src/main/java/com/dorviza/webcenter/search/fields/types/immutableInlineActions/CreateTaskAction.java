/*
 * Builds a create-task button field for either a table-level bulk action or a per-record update
 * action. One flag picks the field key, display options, one extra configurator and the action
 * context. The icon, label, shared configurators, action implementation and data type are common
 * to both.
 */
package com.dorviza.webcenter.search.fields.types.immutableInlineActions;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldActionContext;
import com.dorviza.webcenter.search.fields.SearchFieldActionType;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.util.Arrays;

public class CreateTaskAction {

	public static SearchField build( boolean isTableAction ) {

			// The non-table key is created first and replaced when the flag is set, so the field
			// gets "actionbulk_createtask" for tables and "action_createtask" otherwise.
			SearchField field = new SearchField("action_createtask");

			if(isTableAction) {
				field = new SearchField("actionbulk_createtask");
			}
			
			// Default icon
			field.setIcon("icon-WCR_Dash-Task-CreateTask");
			
			// Default label
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "OPTION_ACTION_CREATE_TASK"));

			// Default style options
			if (isTableAction) {
				field.setDisplayOption("style", "iconlabel_style");
				field.setDisplayOption("btnstyle", "LARGE");
				field.setDisplayOption("menuitemactionselectionmin", "1");
				field.setDisplayOption("createTaskAutoAllowDocs", "1");
			} else {
				field.setDisplayOption("btnstyle", "SMALL_FILL");
				field.setDisplayOption("style", "icon_style");
				field.addConfiguratorType("actionbtn_buttontype");
			}

			// These three configurators apply in both cases, after the button-type configurator
			// that only the non-table branch adds.
			field.addConfiguratorType("actionbtn_styling");
			field.addConfiguratorType("action_createtask");
			field.addConfiguratorType("visibility_haschangetaskperm");

			// Set the action implementation
			field.setActionImpl("create_task");

			if(isTableAction) {
				// Each build gets exactly one context: TABLE for bulk use, UPDATE otherwise.
				field.setActionContexts(Arrays.asList(SearchFieldActionContext.TABLE));
			} else {
				field.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			}

			field.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));

			field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.ACTIONBTN_CREATETASK);

			// default features of field
			field.setSupportsLabel(true);

			return field;
	};

}
