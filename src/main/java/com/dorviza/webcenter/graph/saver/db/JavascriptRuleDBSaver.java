/*
 * Persists imported JavaScript rules through JavaScriptScriptDB and announces each creation or
 * change on the event bus. insert draws a new site-scoped ID from the context's ID generator
 * before writing the row. update writes the incoming object over the stored row and never reads
 * the existing import data. onCreate and onUpdate do no database work; they only publish import
 * events, and the change event carries both the old and the new rule.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleCreatedByImportEvent;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.IJavascriptRuleSaver;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.javascript.JavaScriptScriptDB;
import com.google.inject.Inject;

public class JavascriptRuleDBSaver extends AbstractDBSaver<JavaScriptScript> implements IJavascriptRuleSaver {

    @Inject
    private JavaScriptScriptDB db;

    @Override
    public JavaScriptScript update(JavaScriptScript data, ImportData<JavaScriptScript> existing) throws Exception {
        db.update(ctx, data);
        return data;
    }

    @Override
    public JavaScriptScript insert(JavaScriptScript data) throws Exception {
        db.insert(ctx, ctx.getIdGenerator().getNextJavaScriptScriptID(ctx.getSiteID()), data);
        return data;
    }

    @Override
    public void onCreate(JavaScriptScript ruleAction){
        eventBus.submitEvent(
                new JavaScriptRuleCreatedByImportEvent(ctx, operator, comment, ruleAction));
    }

    @Override
    public void onUpdate(JavaScriptScript ruleAction, JavaScriptScript oldRuleAction){
        eventBus.submitEvent(
                new JavaScriptRuleChangedByImportEvent(ctx, operator, comment, oldRuleAction, ruleAction));
    }
}
