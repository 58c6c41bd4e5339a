/*
 * Imports the JavaScript scripts of a self-contained project and returns an XML report with one
 * entry per script. Each script is looked up by name and runs in its own sub-transaction on the
 * context's connection. An existing, loaded script is updated in place; otherwise a new one is
 * inserted under a fresh ID. A changed or created event is submitted on the event bus. If any step
 * throws, the script's partial output is replaced by an error entry and its writes are rolled
 * back.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleCreatedByImportEvent;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.javascript.JavaScriptScriptDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.sql.SubTransaction;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless
@LocalBean
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class ImportJSActionsBean extends GenericImportBean<ImportJavaScriptScript> {

    @EJB
    private EventBusBean eventbus;

    private static final Logger _logger = LogMgr.getLogger(ImportJSActionsBean.class);

    /**
     * Tag that wraps each script's entry in the report, on both the success path and the error
     * path.
     */
    private static final String JS_MIGRATED = "javascript_migrated";

    @Override
    protected Logger getLogger() {
        return _logger;
    }

    @Override
    protected List<ImportJavaScriptScript> getImportItems(ImportSelfContainedProject selfContainedProject) {
        return selfContainedProject.getJSActions();
    }

    @Override
    protected String importItemsImpl(
            AppContext ctx,
            Operator operator,
            MigrationChangeComment comment,
            List<ImportJavaScriptScript> items,
            ImportSelfContainedProject selfContainedProject) throws SQLException, NameConflictException, Exception {

        StringBuilder resultBuffer = new StringBuilder();

        JavaScriptScriptDB scriptDB = new JavaScriptScriptDB();

        for (ImportJavaScriptScript jsAction : items) {

            // Records where this script's entry starts. For example, if the buffer holds 120
            // characters, a failure truncates it back to 120, so half-written success XML never
            // mixes with the error entry.
            int resultMark = resultBuffer.length();
            // A separate sub-transaction per script lets one failed script roll back only its own
            // writes while the loop goes on to the next.
            SubTransaction t = SubTransaction.getSubTransaction(ctx.getConnection());
            try {
                JavaScriptScript jsScript = scriptDB.findByName(ctx, jsAction.getScriptName(), true);

                resultBuffer.append(Xml.getBeginTag(JS_MIGRATED));

                // A script that was found and loaded is updated; a null result or an unloaded
                // object falls through to the insert path.
                if (jsScript != null && jsScript.isLoaded()) {
                    // The copy is taken before the setters run, so the changed event carries both
                    // the prior and the imported state.
                    JavaScriptScript oldJSScript = new JavaScriptScript();
                    oldJSScript.copy(jsScript);

                    jsScript.setDescription(jsAction.getScriptDescription());
                    jsScript.setName(jsAction.getScriptName());
                    jsScript.setScript(jsAction.getScript());

                    scriptDB.update(ctx, jsScript);
                    resultBuffer.append("<action>modified</action>");
                    eventbus.submitEvent(
                            new JavaScriptRuleChangedByImportEvent(ctx, operator, comment, oldJSScript, jsScript));
                } else {
                    // creating a new one
                    jsScript = new JavaScriptScript();
                    jsScript.setDescription(jsAction.getScriptDescription());
                    jsScript.setName(jsAction.getScriptName());
                    jsScript.setScript(jsAction.getScript());

                    // The new script's ID comes from the context's generator for the current site.
                    scriptDB.insert(ctx, ctx.getIdGenerator().getNextJavaScriptScriptID(ctx.getSiteID()), jsScript);
                    resultBuffer.append("<action>created</action>");
                    eventbus.submitEvent(new JavaScriptRuleCreatedByImportEvent(ctx, operator, comment, jsScript));
                }

                // After the action tag, the entry holds the saved script's own XML form.
                resultBuffer.append(jsScript.getInXml());
                resultBuffer.append(Xml.getEndTag(JS_MIGRATED));

                t.commit();
            } catch (Exception e) {
                resultBuffer.setLength(resultMark);
                resultBuffer.append(Xml.getBeginTag(JS_MIGRATED));
                resultBuffer.append(Xml.getFieldXml("name", jsAction.getScriptName()));
                resultBuffer.append(Xml.getFieldXml("error", XMLUtils.encodeXml(e.getMessage())));
                resultBuffer.append("<javascript_action>error</javascript_action>");
                resultBuffer.append(Xml.getEndTag(JS_MIGRATED));
                try {
                    // A failed rollback is only logged, so the error entry stays in the report and
                    // the loop moves on.
                    t.rollback();
                } catch (Exception ex) {
                    _logger.log(Level.SEVERE, "MigrationTMBean:saveJSActionsToDatabase", ex);
                }
            } finally {
                // The close call runs after either commit or rollback, releasing this script's
                // sub-transaction before the next one opens.
                t.close();
            }
        }
        return resultBuffer.toString();
    }
}
