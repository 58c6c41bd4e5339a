/*
 * Holds three settings for a user search field and copies them to and from a ValueData under fixed
 * string keys.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

public class UserSearchInstanceConfig extends SearchInstanceConfig {

	private static final long serialVersionUID = 1L;
	
	private String renderOption = null;
	private String avatarSize = null;
	private boolean showApprovalDetails = false;

	public UserSearchInstanceConfig(String fieldId) {
		super(fieldId);
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		data.setValue("userrenderoption", renderOption);
        data.setValue("avatarsize", avatarSize);
        // The flag is stored as the string "1" or "0".
        data.setValue("approval_assignee_detail", showApprovalDetails?"1":"0");
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		// Absent keys take defaults, so reading an empty ValueData gives "avatar_and_name",
		// "default" and true, although the field's own initial value is false.
		renderOption = data.getValue("userrenderoption", "avatar_and_name");
		avatarSize = data.getValue("avatarsize", "default");
		// Only exactly "1" reads as true; "0" or "true" both give false.
		showApprovalDetails = data.getValue("approval_assignee_detail", "1").equals("1");
	}
	
	/**
	 * Builds a new, unfilled config for a given field id.
	 */
	public static SearchDataEntryGenerator<SearchInstanceConfig> generator = new SearchDataEntryGenerator<SearchInstanceConfig>() {
		@Override
		public SearchInstanceConfig make(String fieldid) {
			return new UserSearchInstanceConfig(fieldid);
		}		
	};

	@Override
	public <R, D> R visit(SearchInstanceConfigVisitor<R, D> visitor, D data) {
		// Dispatches to the visitor's user-specific method with the caller's data.
		return visitor.visitUserSearchInstanceConfig(this, data);
	}
}
