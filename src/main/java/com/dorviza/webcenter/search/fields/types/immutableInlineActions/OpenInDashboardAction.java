/*
 * Builds the search field for an "open in dashboard" button. The field gets an icon, a translated
 * label, button styling, the configuration type and UI plugins used to set it up, and the action
 * implementation key. Each call returns a new SearchField that appears as a button in the update
 * context, with a label users may customise.
 */
package com.dorviza.webcenter.search.fields.types.immutableInlineActions;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldActionContext;
import com.dorviza.webcenter.search.fields.SearchFieldActionType;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.util.Arrays;

public class OpenInDashboardAction {

    /**
     * Same as build(null): no preferredDashboardContext property is set.
     */
    public static SearchField build() {
        return build(null);
    }

    public static SearchField build(String preferredDashboardContext) {
        SearchField action = new SearchField("action_openindashboard");
        action.setIcon("icon-WCR_Dashboard12");
        action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_OPEN_IN_DASHBOARD"));
        action.setCustomProperty("btnstyle", "SMALL_FILL");
        action.setCustomProperty("style", "icon_style");
        // The preferred context is stored only when one is given, so a null argument leaves the
        // property absent rather than setting it to null.
        if (preferredDashboardContext != null) {
            action.setCustomProperty("preferredDashboardContext", preferredDashboardContext);
        }
        action.setJavaClassForRepresentingCustomConfiguration(SearchInstanceConfigDataTypeEnum.ACTIONBTN_OPENINDASHBOARD);
        // Three configuration UI plugins are registered, one per call: button type, styling and
        // the dashboard picker.
        action.addJSPluginForAdditionalFieldSpecificConfigurationUI("actionbtn_buttontype");
        action.addJSPluginForAdditionalFieldSpecificConfigurationUI("actionbtn_styling");
        action.addJSPluginForAdditionalFieldSpecificConfigurationUI("dashboard_picker");
        action.setActionImpl("open_in_dashboard");
        // Arrays.asList gives fixed-size lists of one element each, limiting the action to the
        // update context and the button type.
        action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
        action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
        action.setUserConfigurableAsCanCustomizeLabel(true);

        return action;
    }
}
