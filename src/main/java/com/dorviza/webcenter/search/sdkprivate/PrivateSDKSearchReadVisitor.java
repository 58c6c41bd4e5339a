package com.dorviza.webcenter.search.sdkprivate;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.Properties;

/**
 * Reads the advanced search of a private SDK call: the search's default setup with, as its
 * criteria, those of the fields the call passes; a field's criterion reads its values as the
 * search pages send them (the parameter named as the field is its "value", a parameter
 * field.key its key).
 */
public class PrivateSDKSearchReadVisitor {

	private final SearchInformationProvider info;

	public PrivateSDKSearchReadVisitor(SearchInformationProvider info, HttpServletResponse response, HttpSession session) {
		this.info = info;
	}

	public SearchSetupInformation readSDK(SearchFieldFeaturesInfo features, Properties requestParams) {
		SearchSetupInformation setup = info.getDefaultSearch(false);
		setup.getFeatures().setFrom(features);
		setup.getCriteriaList().getList().clear();
		for (SearchField field : info.getFields()) {
			ValueData values = new ValueData();
			boolean passed = false;
			for (String name : requestParams.stringPropertyNames()) {
				if (name.equals(field.getFieldId())) {
					values.setValue("value", requestParams.getProperty(name));
					passed = true;
				} else if (name.startsWith(field.getFieldId() + ".")) {
					values.setValue(name.substring(field.getFieldId().length() + 1), requestParams.getProperty(name));
					passed = true;
				}
			}
			SearchCriterion criterion = passed && field.getSupportsDesignPanel() ? field.makeEmptySearchCriterion() : null;
			if (criterion != null) {
				criterion.fromValueData(values, setup.getFeatures(), SearchDataEntryOriginEnum.FRONTEND);
				if (!criterion.isEmpty()) {
					setup.getCriteriaList().addCriterion(criterion);
				}
			}
		}
		return setup;
	}
}
