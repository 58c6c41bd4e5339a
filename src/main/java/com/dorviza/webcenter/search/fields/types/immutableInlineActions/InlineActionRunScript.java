/*
 * Builds the search field for a run-script action button. It sets the icon, a translated label,
 * button styling, the configuration UI plugins and the action implementation, and stores the given
 * script text in the field's "script" custom property. The action is offered only in the UPDATE
 * context and only as a BUTTON.
 */
package com.dorviza.webcenter.search.fields.types.immutableInlineActions;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldActionContext;
import com.dorviza.webcenter.search.fields.SearchFieldActionType;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.util.Arrays;

public class InlineActionRunScript {

    /**
     * The "run script" action button without an initial script.
     */
    public static SearchField build() {
        // Delegates with an empty string, so the "script" custom property is still set, just
        // without content.
        return build("");
    }

    /**
     * The script text is stored unchanged as the field's "script" custom property. Every call
     * creates and returns a new field.
     */
    public static SearchField build(String exampleScript) {
        final SearchField runScriptSearchField = new SearchField("action_docop_runscript");

        runScriptSearchField.setIcon("icon-WCR_Actions-JavaScript12");
        runScriptSearchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_RUNSCRIPT"));
        runScriptSearchField.setCustomProperty("btnstyle", "SMALL_FILL");
        runScriptSearchField.setCustomProperty("style", "icon_style");

        runScriptSearchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("actionbtn_styling");
        runScriptSearchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("actionbtn_buttontype");
        runScriptSearchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("runscript");
        runScriptSearchField.setCustomProperty("scriptType", "actionbutton");

        runScriptSearchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("visibility_requires_not_forced_readonly");

        runScriptSearchField.setActionImpl("docop_runscript");
        // Arrays.asList returns fixed-size lists, so elements can be replaced but not added or
        // removed.
        runScriptSearchField.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
        runScriptSearchField.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));

        runScriptSearchField.setUserConfigurableAsCanCustomizeLabel(true);

        // This is set after all other configuration and is the only value that depends on the
        // caller.
        runScriptSearchField.setCustomProperty("script", exampleScript);

        return runScriptSearchField;
    }

}
