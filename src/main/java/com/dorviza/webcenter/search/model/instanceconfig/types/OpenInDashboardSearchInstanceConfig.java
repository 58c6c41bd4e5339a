/*
 * Holds the settings for an action button that opens a dashboard, adding a dashboard id and a
 * popup width to what ActionButtonSearchInstanceConfig keeps. Both values go to and from a
 * ValueData map after the base class has handled its own entries. A static generator builds
 * instances from a field id, and visit hands the object to the matching visitor method.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

public class OpenInDashboardSearchInstanceConfig extends ActionButtonSearchInstanceConfig {
    private static final long serialVersionUID = 1L;

    /**
     * The ID of the Dashboard to be opened
     */
    private String dashboardId;

    /**
     * Has no accessor here, so it is set only by fromValueData and written only by toValueData.
     */
    private String popupWidth;

    public OpenInDashboardSearchInstanceConfig(String fieldId) {
        super(fieldId);
    }

    public String getDashboardId() {
        return dashboardId;
    }

    public void setDashboardId(String dashboardId) {
        this.dashboardId = dashboardId;
    }

    @Override
    public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
        // The parent's entries go into the same ValueData first, and the two keys of this class
        // are added after them.
        super.toValueData(data, features, origin);
        data.setValue("dashboardId", dashboardId);
        data.setValue("popupWidth", popupWidth);
    }

    @Override
    public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
        super.fromValueData(data, features, origin);
        // No default is passed, so these fields take whatever getValue returns for a missing key.
        this.dashboardId = data.getValue("dashboardId");
        this.popupWidth = data.getValue("popupWidth");
    }

	/**
	 * This is a constructor reference, so calling the generator with a field id creates a new
	 * instance.
	 */
	public static SearchDataEntryGenerator<SearchInstanceConfig> generator = OpenInDashboardSearchInstanceConfig::new;

    @Override
    public <R, D> R visit(SearchInstanceConfigVisitor<R, D> visitor, D data) {
        return visitor.visitOpenInDashboardSearchInstanceConfig(this, data);
    }

}
